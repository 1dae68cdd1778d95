/*
 * Holds a search query's text together with its database type, sort mode and filter id, and turns
 * the text into the formatted query string. When the instance is the settings manager's override
 * store, the getters and setters read from or write to the shared SearchOptions defaults instead
 * of relying only on the fields. formatQuery normalizes whitespace, may rebuild the text from
 * QueryParser2 tokens, and, when a book with a positive id is given, wraps each word in
 * bracket-and-star markers. g/h numbers are padded to four digits, and Greek or Hebrew words are
 * bracketed according to the database type.
 */
package unnamed;

public final class SearchQuery3 extends ComparableObject {
    /**
     * Set to true by setText and setDescription respectively and never reset in this class.
     */
    protected boolean textSet;
    protected boolean descriptionSet;
    protected String text = "";
    /**
     * Result of the most recent formatQuery call, stored on every return path including the
     * empty-text one.
     */
    protected OTString formattedQuery = new OTString("");
    protected boolean locked = false;
    /**
     * -1 means no filter is attached; getObjectRecord and setObjectRecord keep it in step with
     * SearchOptions.
     */
    protected long objectId = -1L;
    protected int pageSize = 6;
    protected int maxDepth = 2;
    protected int level = 1;
    protected int databaseType = 1;
    protected boolean databaseTypeLoaded = false;
    protected int sortMode = 1;
    protected String description = "";
    /**
     * Dirty flag set only when setDatabaseType or setObjectRecord actually changes a value; it is
     * cleared only through setChanged.
     */
    protected boolean changed = false;

    public final String getText() { return text; }
    public final void setText(String value) { textSet = true; text = value; }

    /**
     * For the override store the stored "sort" option 0, 1 or 2 is mapped to sortMode 1, 2 or 3,
     * so a stored 1 returns 2; any other stored value leaves the previous sortMode in place.
     */
    public final int getSortMode() {
        if (this == SettingsManager.getInstance().getOverrideStore()) {
            long options = (int) SearchOptions.getInstance().getDefaults().getInt64AtColumnNamed("sort");
            if (options == 0L) sortMode = 1;
            else if (options == 1L) sortMode = 2;
            else if (options == 2L) sortMode = 3;
        }
        return sortMode;
    }

    public final void setDatabaseType(int value) {
        // The defaults are written and saved only when the value differs, and this must be checked
        // before the field is assigned below, after which the two would always match.
        if (this == SettingsManager.getInstance().getOverrideStore()
            && databaseType != value) {
            SearchOptionsSet options = SearchOptions.getInstance().getDefaults();
            options.putInt64AtColumnNamed("database_type", value);
            options.Save();
        }
        if (databaseType != value) {
            databaseType = value;
            databaseTypeLoaded = true;
            changed = true;
        }
    }

    /**
     * The override store always rereads the stored "database_type", so outside changes are seen.
     * Other instances load settings integer 1276, with fallback 1, only once and then keep the
     * cached field.
     */
    public final int getDatabaseType() {
        if (this == SettingsManager.getInstance().getOverrideStore()) {
            databaseType = (int) SearchOptions.getInstance().getDefaults().getInt64AtColumnNamed("database_type");
            databaseTypeLoaded = true;
        } else if (!databaseTypeLoaded) {
            databaseType = (int) SettingsManager.getInstance().getInt(1276, 1);
            databaseTypeLoaded = true;
        }
        return databaseType;
    }

    /**
     * Reads the text and databaseType fields directly, not through getDatabaseType. Without a book
     * whose id is positive, or when the text already contains '[', only the normalization steps
     * run.
     */
    public final OTString formatQuery(Book libraryItem) {
        boolean hasBook = libraryItem != null && libraryItem.getLibraryBookId() > 0L;
        String source = text;
        int dbType = databaseType;
        MutableString mutablestring = MutableString.of(source);
        if (mutablestring.buffer.length() <= 0) return (formattedQuery = mutablestring.ToOTString());
        mutablestring.trim();
        mutablestring.replaceRegex("\n", " ", false);
        mutablestring.replaceRegex("\t", " ", false);
        mutablestring.replaceRegex("\r", " ", false);
        // replaceRegex is repeated until it reports no replacement, so three or more spaces
        // collapse to one, and spaces just inside parentheses are removed.
        while (mutablestring.replaceRegex("  ", " ", false)) {
        }
        while (mutablestring.replaceRegex(" )", ")", false)) {
        }
        while (mutablestring.replaceRegex("( ", "(", false)) {
        }
        // Only plain text without grouping, wildcard, quote or bar characters is re-tokenized.
        // Each token gets a trailing space, so "a b" becomes "a b ".
        if (mutablestring.indexOfAnyFrom(0, "()[]*?\"|") < 0) {
            PcList<OTString> words = QueryParser2.parse(mutablestring.ToOTString(),
                false);
            if (words != null) {
                mutablestring.clear();
                int i = 0;
                for (;i < words.size(); i++) {
                    OTString word = words.getAt(i);
                    mutablestring.appendOtString(word);
                    mutablestring.appendString(" ");
                }

            }
        }
        mutablestring.applyCharTransform(false);
        if (!hasBook || mutablestring.indexOfFrom(0, '[') >= 0) return (formattedQuery = mutablestring.ToOTString());
        // Ensures the last word is followed by a boundary character so the scan below also closes
        // it. A trailing quote or ')' already serves as one.
        if (mutablestring.buffer.length() > 0 && mutablestring.charAt(mutablestring.buffer.length() - 1) != ' ') {
            char last = mutablestring.charAt(mutablestring.buffer.length() - 1);
            if (last != '"' && last != ')') mutablestring.appendString(" ");
        }
        // Toggled by every double quote, so a quote seen while this is nonzero after toggling is a
        // closing quote and ends a word.
        int outsideQuotes = 1;
        int wordStart = 0;
        int bracketOpen = 0;
        for (int pos = 0; pos < mutablestring.buffer.length(); pos++) {
            char c = mutablestring.charAt(pos);
            if (c == '"') outsideQuotes ^= 1;
            if (c == '(') wordStart = pos + 1;
            else if ((c == ' ' || c == ')') || c == '"' && outsideQuotes != 0) {
                char fieldPrefix = mutablestring.charAt(wordStart);
                // a g/h prefix followed by digits is bracketed and padded to four digits
                if ((fieldPrefix == 'g' || fieldPrefix == 'G' || fieldPrefix == 'h') || fieldPrefix == 'H') {
                    int numeric = 1;
                    int digits = 0;
                    int wildcard = 0;
                    // Every character except the one just before the boundary must be a digit or
                    // '*'. Digits are counted and any '*' marks the word as wildcarded.
                    for (int k = wordStart + 1; numeric != 0 && k < pos;
                        k++) {
                        fieldPrefix = mutablestring.charAt(k);
                        if (fieldPrefix == '*') wildcard = 1;
                        if (k < pos - 1 && (
                            fieldPrefix < '0' || fieldPrefix > '9') &&
                            fieldPrefix != '*') numeric = 0;
                        if (fieldPrefix >= '0' && fieldPrefix <= '9') digits++;
                    }

                    // For example "G25 " becomes "*[g0025 ": the prefix is lowercased, "*[" is
                    // inserted before it, and zeros follow the letter until there are four digits.
                    // pos is advanced by each insertion so it still points at the boundary.
                    if (numeric != 0 && digits > 0) {
                        fieldPrefix = mutablestring.charAt(wordStart);
                        if (fieldPrefix == 'G') {
                            mutablestring.deleteCharAt(wordStart);
                            mutablestring.insertString(wordStart, "g");
                        } else if (fieldPrefix == 'H') {
                            mutablestring.deleteCharAt(wordStart);
                            mutablestring.insertString(wordStart, "h");
                        }
                        mutablestring.insertString(wordStart, "*[");
                        pos += 2;
                        if (wildcard == 0) {
                            int padding = 4 - digits;
                            for (int p = 0; p < padding; p++) {
                                mutablestring.insertString(wordStart + 3 + p, "0");
                                pos++;
                            }
                        }
                        bracketOpen = 1;
                    }
                }
                // fieldPrefix is tested against the Greek block (U+0370 to U+03FF) and the Hebrew
                // block (U+0590 to U+05FF).
                if ((fieldPrefix < '\u0370' || fieldPrefix > '\u03FF') && (fieldPrefix < '\u0590' || fieldPrefix > '\u05FF')) {
                    char next;
                    // Skips leading spaces, quotes and ')' but stops at the second-to-last
                    // position so the read stays inside the buffer.
                    while (true) {
                        next = mutablestring.charAt(wordStart);
                        if (wordStart >= mutablestring.buffer.length() - 1 || next != ' ' && next != '"' && next != ')') break;
                        wordStart++;
                    }

                    String rest = mutablestring.substring2(wordStart,
                        mutablestring.buffer.length() - 1).value;
                    // No marker is added when the text from the word start matches the
                    // digits-then-v-or-w pattern, or when the word starts with '&' or '|'.
                    if (!RegexMatcher.matches(rest, "^[0-9]+[vw]") &&
                        next != '&' && next != '|') {
                        // Closes an open "*[" with "]*"; otherwise "[*" is appended after the
                        // word.
                        mutablestring.insertString(pos, bracketOpen != 0 ? "]*" : "[*");
                        pos += 2;
                        bracketOpen = 0;
                    }
                } else {
                    // Greek or Hebrew word
                    if (dbType == 1) {
                        mutablestring.insertString(wordStart, "*[");
                        pos += 2;
                        bracketOpen = 1;
                    }
                    boolean terminated = false;
                    // Moves pos forward to the word's boundary, or to the last character, before
                    // closing the marker.
                    while (!terminated && pos < mutablestring.buffer.length()) {
                        c = mutablestring.charAt(pos);
                        if (c != ' ' && c != ')' && (c != '"' || outsideQuotes == 0) && pos != mutablestring.buffer.length() - 1) {
                            pos++;
                            continue;
                        }
                        // a final sigma at the end of the word becomes a medial sigma
                        if (pos > 0 && mutablestring.charAt(pos - 1) ==  '\u03C2') mutablestring.setCharAt('\u03C3', pos -
                            1);
                        else if (pos > 1 && mutablestring.charAt(pos -
                            1) == '*' && mutablestring.charAt(pos - 2) ==
                            '\u03C2') mutablestring.setCharAt('\u03C3',
                            pos - 2);
                        mutablestring.insertString(pos, dbType == 1 ? "]*" :
                            "[*");
                        pos += 2;
                        terminated = true;
                        bracketOpen = 0;
                    }
                }
                // After a ')' the scan skips to the next space and then past it, so the next word
                // starts after the group.
                if (c == ')') {
                    pos++;
                    if (pos < mutablestring.buffer.length()) c = mutablestring.charAt(
                        pos);
                    for (;c != ' ' && pos < mutablestring.buffer.length(); pos++) c = mutablestring.charAt(
                        pos);

                    if (c == ' ' && pos < mutablestring.buffer.length()) c = mutablestring.charAt(
                        ++pos);
                }
                // The next word starts at the current character, or just after it when that
                // character is a space.
                wordStart = c != ' ' ? pos : pos + 1;
            }
        }

        // Removes the padding space added before the scan.
        mutablestring.trim();
        return (formattedQuery = mutablestring.ToOTString());
    }

    /**
     * Returns null while no filter id is known. The override store first takes its filter from the
     * defaults and caches that filter's id, and the id is then resolved through SearchOptions.
     */
    public final SearchFilter getObjectRecord() {
        SearchFilter searchfilter = null;
        if (objectId == -1L && this == SettingsManager.getInstance().getOverrideStore()) {
            SearchOptionsSet searchoptionsset = SearchOptions.getInstance().getDefaults();
            
            if (searchoptionsset != null) {
                searchfilter = searchoptionsset.getFilter();
                if (searchfilter != null) objectId = searchfilter.GetObjectId();
            }
        }
        if (objectId != -1L) searchfilter = SearchOptions.getInstance().getFilter(objectId);
        return searchfilter;
    }

    /**
     * A filter with a different id updates objectId and marks the query changed; null clears the
     * id without marking it. The override store also passes the filter, null included, to the
     * defaults.
     */
    public final void setObjectRecord(SearchFilter searchfilter) {
        if (searchfilter != null && objectId != searchfilter.GetObjectId()) {
            changed = true;
            objectId = searchfilter.GetObjectId();
        } else if (searchfilter == null)
          objectId = -1L;
        if (this == SettingsManager.getInstance().getOverrideStore())
            SearchOptions.getInstance().getDefaults().setFilter(searchfilter);
    }

    public final int getLevel() { return level; }
    public final void setDescription(String value) { descriptionSet = true;
																		description = value; }

    public final boolean isChanged() { return changed; }

    /**
     * The only way to clear the dirty flag set by the setters.
     */
    public final void setChanged(boolean value) {
			changed = value;
			}
}
