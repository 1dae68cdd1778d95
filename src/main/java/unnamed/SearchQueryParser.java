/*
 * Normalises a free-text search query and rewrites it into a fully parenthesised operator form.
 * parseQuery cleans the raw string: it handles whitespace, spelled-out AND/OR and curly quotes,
 * and lower-cases unless told not to. rewriteOperators then groups mixed implicit-AND and '|'
 * sequences left to right, recursing into each parenthesised group with a child parser.
 * processQuotes turns each quoted phrase into a parenthesised group ending with a
 * count-and-operator suffix. Every step edits the shared text buffer in place and records failures
 * in hasError and errorCode, and most helpers stop or return -1 once hasError is set.
 */
package unnamed;

public final class SearchQueryParser extends ComparableObject
{
    public boolean hasError;
    /**
     * Failure cause: 300 for empty text or an unclosed quote or group in a phrase, 301 for an
     * unmatched '(', 306 when a regroup or operator falls at position 0, and -3 for errors met
     * while scanning phrases.
     */
    private int errorCode;
    public MutableString text;

    public SearchQueryParser(String s)
    {
        hasError = false;
        errorCode = 0;
        text = new MutableString(s);
    }

    /**
     * Inserts parentheses so that an implicit-AND run followed by '|', or a complete OR pair
     * followed by another term, becomes one group; "a b | c" becomes "(a b) | c" and "a | b c"
     * becomes "(a | b) c". The flag is only handed on to child parsers.
     */
    private void rewriteOperators(boolean flag)
    {
        text.trim();
        if(text.buffer.length() == 0)
        {
            hasError = true;
            errorCode = 300;
            return;
        }
        boolean done = false;
        int pos = 0;
        // andPending is set once a term follows another term without '|' between them; orPending
        // and orOperandNext record that a '|' was read and whether its right operand is still to
        // come.
        boolean andPending = false;
        boolean orPending = false;
        boolean orOperandNext = false;
        boolean firstTerm = true;
        while(!done && pos < text.buffer.length()) 
            if(text.charAt(pos) == '(')
            {
                int close = findClosingParen(text.buffer.toString(), pos);
                if(close < 0)
                {
                    hasError = true;
                    errorCode = 301;
                    done = true;
                } else
                if(pos == 0 && close == text.buffer.length() - 1)
                {
                    // The whole text is one group, so the outer pair is dropped and scanning
                    // restarts at position 0; deleting close first keeps index 0 valid.
                    text.deleteCharAt(close);
                    text.deleteCharAt(0);
                } else
                {
                    // The inner group is rewritten by a child parser and spliced back between the
                    // same parentheses, and the child's error is copied up.
                    OTString inner = text.substring2(pos + 1, close);
                    SearchQueryParser sub = new SearchQueryParser(inner.value);
                    sub.rewriteOperators(flag);
                    OTString rewritten = sub.text.ToOTString();
                    if(sub.hasError)
                    {
                        hasError = true;
                        errorCode = sub.errorCode;
                    }
                    // After the splice the ')' sits at close + shifted, and pos steps past it and
                    // the character after it; e.g. pos 2, close 6, and an inner text growing from
                    // 3 to 5 characters give removed 3, shifted 2, pos 10.
                    int removed = close - (pos + 1);
                    text.deleteRange(pos + 1, removed);
                    text.insertString(pos + 1, rewritten.value);
                    close += 2;
                    int shifted = rewritten.value.length() - removed;
                    pos = close + shifted;
                    firstTerm = false;
                }
            } else
            if(text.charAt(pos) == '|')
            {
                // A '|' needs its left side grouped only when an AND run is pending; otherwise pos
                // just skips "| ". Either way the next term becomes the OR's right operand.
                if(andPending)
                    if(pos > 0)
                    {
                        // ')' goes before the space that precedes '|' and '(' goes at the start;
                        // the two inserts push '|' to pos + 2, so pos + 4 lands just after "| ".
                        text.insertString(pos - 1, ")");
                        text.insertString(0, "(");
                        pos += 4;
                    } else
                    {
                        hasError = true;
                        errorCode = 306;
                        done = true;
                    }
                else
                    pos += 2;
                andPending = false;
                orPending = true;
                orOperandNext = true;
            } else
            if(text.charAt(pos) == '"' || text.charAt(pos) == ' ')
                pos++;
            else
            if(text.charAt(pos) == '*' && isClosedBefore(pos))
                pos += 2;
            else
            {
                boolean skipTerm = false;
                // After an AND run, a digit run followed by 'v', 'w' or 'c' is the
                // count-and-operator form that rewriteTermGroup emits; it is skipped without
                // counting as a term, and scanning ends if no space follows it.
                if(text.charAt(pos) >= '0' && text.charAt(pos) <= '9' && andPending)
                {
                    int k = pos;
                    // k stops at the last index at most, so the check below never reads past the
                    // end.
                    for(; k < text.buffer.length() - 1 && text.charAt(k) >= '0' && text.charAt(k) <= '9'; k++);
                    if(k < text.buffer.length() && (text.charAt(k) == 'v' || text.charAt(k) == 'w' || text.charAt(k) == 'c'))
                    {
                        // The operator makes up the whole text and has no operand.
                        if(pos == 0 && text.buffer.length() == k + 1)
                        {
                            hasError = true;
                            errorCode = 306;
                            skipTerm = true;
                            done = true;
                        } else
                        {
                            pos = k + 1;
                            if(text.indexOfFrom(pos, ' ') <= 0)
                            {
                                skipTerm = true;
                                done = true;
                            } else
                            {
                                skipTerm = true;
                            }
                        }
                    }
                }
                if(!skipTerm)
                {
                    // A term after a complete OR pair, whose right operand is already read, closes
                    // that pair into a group as in "(a | b) c" and starts a new AND run.
                    if(!firstTerm && orPending && !orOperandNext)
                        if(pos > 0)
                        {
                            text.insertString(pos - 1, ")");
                            text.insertString(0, "(");
                            // Adding 2 for the two inserted parentheses lands back on the same
                            // term.
                            pos += 2;
                            andPending = true;
                            orPending = false;
                            orOperandNext = false;
                        } else
                        {
                            hasError = true;
                            errorCode = 306;
                            done = true;
                        }
                    if(!done)
                    {
                        // Moves to the character after the next space; with no space left this was
                        // the last term.
                        int space = text.indexOfFrom(pos, ' ');
                        if(space > 0)
                            pos = space + 1;
                        else
                            done = true;
                        // A term that is neither the first nor an OR's right operand joins an AND
                        // run.
                        if(!orOperandNext && !firstTerm)
                        {
                            andPending = true;
                            orPending = false;
                        }
                        orOperandNext = false;
                    }
                    firstTerm = false;
                }
            }
    }

    // True when position i lies inside a quoted phrase that is not nested in parentheses.
    private boolean isClosedBefore(int i)
    {
        // Any '(' before i whose match is at or past i puts i inside parentheses; an unmatched '('
        // sets error -3.
        int open = text.indexOfFrom(0, '(');
        while(!hasError && open >= 0 && open < i) 
        {
            int close = findClosingParen(text.buffer.toString(), open);
            if(close < 0)
            {
                hasError = true;
                errorCode = -3;
                return false;
            }
            if(close >= i)
                return false;
            open = text.indexOfFrom(open + 1, '(');
        }
        // Quote pairs starting before i are walked next, and i lies in a phrase when a pair ends
        // at or past i. A failed findQuoteEnd sets hasError, which ends the loop with false on the
        // next pass.
        int quote = text.indexOfFrom(0, '"');
        do
        {
            if(hasError || quote < 0 || quote >= i)
                return false;
            int quoteEnd = findQuoteEnd(quote);
            if(quoteEnd < 0)
            {
                hasError = true;
                errorCode = -3;
            } else
            {
                if(quoteEnd >= i)
                    return true;
                quote = text.indexOfFrom(quoteEnd + 1, '"');
            }
        } while(true);
    }

    /**
     * Counts nesting depth from the '(' at i, which is not itself checked, and returns the index
     * of its matching ')' or -1 when the string ends first; for "(a(b)c)" and i 0 depth goes 1, 2,
     * 1, 0 and 6 is returned.
     */
    public static int findClosingParen(String s, int i)
    {
        int depth = 1;
        int k = i + 1;
        do
        {
            if(k >= s.length())
                return -1;
            if(s.charAt(k) == '(')
                depth++;
            else
            if(s.charAt(k) == ')' && --depth == 0)
                return k;
            k++;
        } while(true);
    }

    /**
     * Finds the quote closing the phrase that opens at i and skips quotes inside a parenthesised
     * group: when a group starting before the candidate end closes after it, the search resumes at
     * the first quote after that group. Returns -1 with error 300 for a missing quote or unmatched
     * '(', and -1 whenever hasError is already set.
     */
    private int findQuoteEnd(int i)
    {
        int from = i + 1;
        int end = text.indexOfFrom(from, '"');
        if(end < 0)
        {
            hasError = true;
            errorCode = 300;
        }
        int open = text.indexOfFrom(from, '(');
        while(!hasError && open >= 0 && open < end)
        {
            int close = findClosingParen(text.buffer.toString(), open);
            if(close > 0)
            {
                if(close > end)
                {
                    end = text.indexOfFrom(close + 1, '"');
                    if(end > 0)
                        from = end + 1;
                    else
                    {
                        hasError = true;
                        errorCode = 300;
                    }
                } else
                {
                    from = close + 1;
                }
            } else
            {
                hasError = true;
                errorCode = 300;
            }
            if(!hasError)
                open = text.indexOfFrom(from, '(');
        }

        return hasError ? -1 : end;
    }

    /**
     * Rewrites quoted phrases one at a time. When another quote appears before a phrase's end,
     * meaning it sits inside a group in the phrase, the loop moves to that inner quote first, so
     * inner phrases are rewritten before outer ones.
     */
    private void processQuotes(boolean flag)
    {
        int start;
        int next = 0;
        for(start = text.indexOfFrom(0, '"'); start >= 0 && !hasError; start = text.indexOfFrom(next, '"'))
        {
            int end = findQuoteEnd(start);
            if(end < 0)
            {
                hasError = true;
                errorCode = -3;
            } else
            {
                next = text.indexOfFrom(start + 1, '"');
                if(next <= 0 || next >= end)
                {
                    // Digits starting one character after the closing quote form an explicit
                    // count, and k ends after them; k is clamped because a phrase ending at the
                    // last index gives end + 2 = length + 1.
                    int k = end + 2;
                    boolean hasCount = false;
                    for(; k < text.buffer.length() && text.charAt(k) >= '0' && text.charAt(k) <= '9'; k++)
                        hasCount = true;

                    if(k > text.buffer.length())
                        k = text.buffer.length();
                    rewriteTermGroup(start, end, hasCount, k, flag);
                    // The rewrite removes the quotes and shifts the text, so the search restarts
                    // from 0.
                    next = 0;
                }
            }
        }

    }

    /**
     * Rewrites one phrase in place, wrapping its terms in parentheses followed by " <spanCount -
     * 1><w or c>o)", with w when termCount equals spanCount and c otherwise; "a b c" with no count
     * and no '*' gives 3 and 3 and becomes "(a b c 2wo)". Each '*'-separated segment of two or
     * more terms gets its own suffix and the whole phrase then gets " 0vo)". With an explicit
     * count only an "o" is inserted.
     */
    private void rewriteTermGroup(int openQuote, int closeQuote, boolean hasCount, int groupEnd, boolean flag)
    {
        boolean finished = false;
        int contentStart = openQuote + 1;
        int pos = contentStart;
        int segmentTerms = 0;
        boolean afterStar = false;
        int spanCount = 0;
        int termCount = 0;
        int segmentStart = 0;
        while(!hasError && !finished && pos < closeQuote)
        {
            if(text.charAt(pos) == '(')
            {
                int close = findClosingParen(text.buffer.toString(), pos);
                // A nested group adds its countTerms results only while there is no explicit count
                // and no '*' has been seen.
                if(!hasCount && !afterStar)
                {
                    MutableString inner = new MutableString(text);
                    int counts[] = new int[2];
                    inner.setSubstring(pos + 1, close - (pos + 1));
                    OTString query = inner.ToOTString();
                    countTerms(query, counts, flag);
                    termCount += counts[0];
                    spanCount += counts[1];
                }
                // Skips the ')' and the character after it.
                pos = close + 2;
                if(segmentTerms == 0)
                    segmentStart = pos;
                segmentTerms++;
            } else
            if(text.charAt(pos) == '|')
            {
                // '|' and bare digits are not accepted inside a phrase.
                hasError = true;
                errorCode = -3;
            } else
            if(text.charAt(pos) >= '0' && text.charAt(pos) <= '9')
            {
                hasError = true;
                errorCode = -3;
            } else
            if(text.charAt(pos) == '*' && text.charAt(pos + 1) == ' ')
            {
                // A segment of two or more terms before this '*' is wrapped, with the suffix
                // before the '*' and '(' before the segment start; pos, closeQuote and groupEnd
                // move by the inserted length.
                if(segmentTerms > 1)
                {
                    MutableString suffix = new MutableString(" ");
                    suffix.appendInt(spanCount - 1);
                    suffix.appendChar(operatorChar(termCount, spanCount));
                    suffix.appendString("o)");
                    text.insertMutable(pos, suffix);
                    text.insertString(segmentStart, "(");
                    pos += 1 + suffix.buffer.length();
                    closeQuote += 1 + suffix.buffer.length();
                    groupEnd += 1 + suffix.buffer.length();
                }
                // Skips "* " and starts a new segment.
                pos += 2;
                segmentStart = pos;
                afterStar = true;
                segmentTerms = 0;
            } else
            {
                int space = text.indexOfFrom(pos, ' ');
                if(segmentTerms == 0)
                    segmentStart = pos;
                segmentTerms++;
                termCount++;
                spanCount++;
                if(space > 0)
                {
                    pos = space + 1;
                } else
                {
                    // No space remains after this term, so the scan jumps to groupEnd and stops.
                    pos = groupEnd;
                    finished = true;
                }
            }
        }
        // The last segment after a '*' is wrapped the same way.
        if(!hasError && segmentTerms > 1 && afterStar)
        {
            MutableString suffix = new MutableString(" ");
            suffix.appendInt(spanCount - 1);
            suffix.appendChar(operatorChar(termCount, spanCount));
            suffix.appendString("o)");
            text.insertMutable(pos, suffix);
            text.insertString(segmentStart, "(");
            closeQuote++;
            groupEnd += 1 + suffix.buffer.length();
        }
        if(hasError || hasCount)
        {
            if(hasCount)
                text.insertString(groupEnd + 1, "o");
        } else
        if(afterStar)
        {
            closeQuote++;
            text.insertString(closeQuote, " 0vo)");
            text.insertString(contentStart, "(");
        } else
        {
            MutableString suffix = new MutableString(" ");
            suffix.appendInt(spanCount - 1);
            suffix.appendChar(operatorChar(termCount, spanCount));
            suffix.appendString("o)");
            // Incrementing first accounts for the '(' inserted at contentStart, so the suffix
            // lands right after the closing quote and the quote is still at closeQuote when it is
            // deleted below.
            closeQuote++;
            text.insertMutable(closeQuote, suffix);
            text.insertString(contentStart, "(");
        }
        // The closing quote is deleted before the opening one so closeQuote stays valid; each " *
        // " inside the phrase is then cut to a single space.
        if(!hasError)
        {
            text.deleteCharAt(closeQuote);
            text.deleteCharAt(openQuote);
            MutableString marker = new MutableString(new char[] {
                ' ', '*', ' ', '\0'
            });
            for(int found = text.indexOfFrom(contentStart, marker.buffer.toString()); found >= 0 && found < closeQuote; found = text.indexOfFrom(found + 1, marker.buffer.toString()))
            {
                text.deleteCharAt(found);
                text.deleteCharAt(found);
                closeQuote -= 2;
            }

        }
    }

    /**
     * Fills counts[0] with the terms and counts[1] with the span of a sub-query, recursing into
     * parenthesised terms. In orMode 0 the counts of its terms add up; in orMode 1 the largest
     * wins and a plain term counts as at least 1; any other orMode leaves both at 0. When orMode
     * and kind are both 0 the span is fixed to the parser's value.
     */
    private static void countTerms(OTString query, int counts[], boolean flag)
    {
        counts[0] = 0;
        counts[1] = 0;
        QueryParser parsed = new QueryParser(query.value, flag);
        boolean fixedSpan = false;
        if(parsed.orMode == 0 && parsed.kind == 0)
        {
            fixedSpan = true;
            counts[1] = parsed.value;
        }
        for(int i = 0; i < parsed.terms.size(); i++)
        {
            MutableString term = parsed.terms.getAt(i).getEncoding();
            if(term.charAt(0) == '(')
            {
                // The outer parentheses are stripped before recursing.
                term.deleteCharAt(term.buffer.length() - 1);
                term.deleteCharAt(0);
                OTString innerQuery = term.ToOTString();
                int innerCounts[] = new int[2];
                countTerms(innerQuery, innerCounts, flag);
                if(parsed.orMode == 0)
                {
                    counts[0] += innerCounts[0];
                    if(!fixedSpan)
                        counts[1] += innerCounts[1];
                    continue;
                }
                if(parsed.orMode != 1)
                    continue;
                if(i == 0)
                {
                    counts[0] = innerCounts[0];
                    if(!fixedSpan)
                        counts[1] = innerCounts[1];
                    continue;
                }
                if(counts[0] < innerCounts[0])
                    counts[0] = innerCounts[0];
                if(!fixedSpan && counts[1] < innerCounts[1])
                    counts[1] = innerCounts[1];
                continue;
            }
            if(parsed.orMode == 0)
            {
                counts[0]++;
                if(!fixedSpan)
                    counts[1]++;
                continue;
            }
            if(parsed.orMode == 1)
            {
                if(counts[0] <= 0)
                    counts[0] = 1;
                if(!fixedSpan && counts[1] <= 0)
                    counts[1] = 1;
            }
        }

    }

    private static char operatorChar(int i, int j)
    {
        return i != j ? 'c' : 'w';
    }

    /**
     * Cleans s and runs both rewrite passes; i equal to 1 keeps the original case and any other
     * value lower-cases the query. The returned parser carries the rewritten text and any error.
     */
    public static SearchQueryParser parseQuery(String s, boolean flag, int i)
    {
        MutableString cleaned = new MutableString(s);
        cleaned.removeChars("\t\r\n");
        // Repeats until no double space remains, so any run of spaces becomes one.
        for(boolean replaced = cleaned.replaceRegex("  ", " ", false); replaced; replaced = cleaned.replaceRegex("  ", " ", false));
        cleaned.replaceRegex(" AND ", " ", true);
        cleaned.replaceRegex(" ANd ", " ", true);
        cleaned.replaceRegex(" And ", " ", true);
        cleaned.replaceRegex(" & ", " ", true);
        // Spelled-out OR becomes the '|' operator, while spelled-out AND and '&' above became a
        // plain space, the implicit AND.
        cleaned.replaceRegex(" OR ", " | ", true);
        cleaned.replaceRegex(" Or ", " | ", true);
        cleaned.replaceRegex("\u201C", "\"", false);
        cleaned.replaceRegex("\u201D", "\"", false);
        if(i != 1)
            cleaned.toLowerCaseInPlace();
        cleaned.replaceRegex("()", "", false);
        SearchQueryParser parser = new SearchQueryParser(cleaned.buffer.toString());
        parser.rewriteOperators(flag);
        parser.processQuotes(flag);
        return parser;
    }
}
