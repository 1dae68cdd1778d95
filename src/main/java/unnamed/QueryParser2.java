package unnamed;

/**
 * Word breaker. Text handed in piece by piece (addText, parse, parseText) is split into words,
 * whitespace runs and punctuation runs, and each is reported to the WordBreakListener. A word may
 * run across several pieces: it stays open until whitespace, punctuation or endWord closes it.
 * Word handles of the form "|#", '@' markers, base-59 digits, "#|" are looked up through the
 * listener's TextForDecryptWordId; a handle the listener has no text for is read as plain
 * characters.
 */
public class QueryParser2 extends ComparableObject
{
    protected WordBreakListener listener;
    /** True between DidStartWordAtOffsetInString and DidEndWordAtOffsetInString. */
    protected boolean inWord;
    /** Accepted text of the open word. */
    protected StringBuilder word = new StringBuilder();
    /** Non-null attribute maps of the pieces of the open word. */
    protected SortableList<AttributeMap> wordAttributes = new SortableList<AttributeMap>();

    public QueryParser2()
    {
    }

    public final void setListener(WordBreakListener listener)
    {
        this.listener = listener;
    }

    /** Starts afresh; an open word is dropped without being reported. */
    public final void beginWord()
    {
        this.inWord = false;
        this.word.setLength(0);
        this.wordAttributes = new SortableList<AttributeMap>();
    }

    /** Closes the open word, if any, so text that follows starts a new word. */
    public final void endWord()
    {
        this.closeWord(-1, null);
    }

    public final void begin() { this.beginWord(); }

    public final void reset() { this.beginWord(); }

    public final void end() { this.endWord(); }

    public final void flush() { this.endWord(); }

    public final void addText(OTString text) { this.parseText(text, null); }

    public final void parse(OTString text) { this.parseText(text, null); }

    public final void parse(OTString text, AttributeMap attributes) { this.parseText(text, attributes); }

    /**
     * Reports the pieces of text to the listener. attributes is handed to every callback for this
     * text and is collected into the word's list at its end.
     */
    public final void parseText(OTString text, AttributeMap attributes)
    {
        if (text == null || text.value == null)
            return;
        String s = text.value;
        int len = s.length();
        int pos = 0;
        while (pos < len) {
            char ch = s.charAt(pos);
            if (ch == '|' && pos + 1 < len && s.charAt(pos + 1) == '#') {
                int next = this.parseHandle(text, pos, attributes);
                if (next > pos) {
                    pos = next;
                    continue;
                }
            }
            int start = pos;
            if (isWordChar(s, pos)) {
                while (pos < len && isWordChar(s, pos)
                        && !(s.charAt(pos) == '|' && pos + 1 < len && s.charAt(pos + 1) == '#'))
                    pos++;
                this.addWordPiece(new OTString(s.substring(start, pos)), start, text, attributes);
            }
            else if (isSpaceChar(ch)) {
                while (pos < len && isSpaceChar(s.charAt(pos)))
                    pos++;
                this.closeWord(start, text);
                if (this.listener != null)
                    this.listener.DidFindWhitespaceAtOffsetInString(this, new OTString(s.substring(start, pos)), start, text, attributes);
            }
            else {
                pos++;
                while (pos < len && !isSpaceChar(s.charAt(pos)) && !isWordChar(s, pos)
                        && !(s.charAt(pos) == '|' && pos + 1 < len && s.charAt(pos + 1) == '#'))
                    pos++;
                this.closeWord(start, text);
                if (this.listener != null)
                    this.listener.DidFindPunctuationAtOffsetInString(this, new OTString(s.substring(start, pos)), start, text, attributes);
            }
        }
    }

    private void addWordPiece(OTString piece, int offset, OTString text, AttributeMap attributes)
    {
        if (!this.inWord) {
            this.inWord = true;
            this.word.setLength(0);
            this.wordAttributes = new SortableList<AttributeMap>();
            if (this.listener != null)
                this.listener.DidStartWordAtOffsetInString(this, offset, text, attributes);
        }
        if (attributes != null)
            this.wordAttributes.add(attributes);
        boolean keep = this.listener == null
                || this.listener.DidFindTextInWordAtOffsetInString(this, piece, offset, text, attributes);
        if (keep)
            this.word.append(piece.value);
    }

    private void closeWord(int offset, OTString text)
    {
        if (!this.inWord)
            return;
        this.inWord = false;
        OTString done = new OTString(this.word.toString());
        SortableList<AttributeMap> attrs = this.wordAttributes;
        this.word.setLength(0);
        this.wordAttributes = new SortableList<AttributeMap>();
        if (this.listener != null)
            this.listener.DidEndWordAtOffsetInString(this, done, offset, text, attrs);
    }

    /**
     * Reads a word handle at pos ("|#" already seen). Returns the position after it, or pos when
     * there is no well-formed handle or the listener has no text for it.
     */
    private int parseHandle(OTString text, int pos, AttributeMap attributes)
    {
        String s = text.value;
        int len = s.length();
        int i = pos + 2;
        int markers = 0;
        while (i < len && s.charAt(i) == '@') {
            markers++;
            i++;
        }
        if (i >= len || s.charAt(i) < 'A' || s.charAt(i) > '{')
            return pos;
        int id = 0;
        while (i < len && s.charAt(i) >= '@' && s.charAt(i) <= '{') {
            id = id * 59 + (s.charAt(i) - '@');
            i++;
        }
        if (i + 1 >= len || s.charAt(i) != '#' || s.charAt(i + 1) != '|' || markers > 3)
            return pos;
        if (this.listener == null)
            return pos;
        String decoded = this.listener.TextForDecryptWordId(this, id, text, attributes);
        if (decoded == null)
            return pos;
        // No marker: a whole word. One: the first piece of a word. Two: its last piece. Three: a
        // piece from its middle.
        if (markers == 0 || markers == 1)
            this.closeWord(pos, text);
        this.addWordPiece(new OTString(decoded), pos, text, attributes);
        if (markers == 0 || markers == 2)
            this.closeWord(i + 2, text);
        return i + 2;
    }

    private static boolean isSpaceChar(char ch)
    {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    private static boolean isLetterLike(char ch)
    {
        if (Character.isLetterOrDigit(ch))
            return true;
        int type = Character.getType(ch);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK;
    }

    /** Letters, digits and marks; an apostrophe between two letters belongs to the word too. */
    private static boolean isWordChar(String s, int pos)
    {
        char ch = s.charAt(pos);
        if (isLetterLike(ch))
            return true;
        if (ch == '\'' || ch == '\u2019')
            return pos > 0 && pos + 1 < s.length() && isLetterLike(s.charAt(pos - 1))
                    && isLetterLike(s.charAt(pos + 1));
        return false;
    }

    // -------------------------------------------------------------------------
    //  One-shot helpers
    // -------------------------------------------------------------------------

    /**
     * The words of text in order. With keepCase false the words are lower-cased, as search
     * queries are.
     */
    public static PcList<OTString> splitWords(OTString text, boolean keepCase)
    {
        WordCollector collector = new WordCollector();
        QueryParser2 parser = new QueryParser2();
        parser.setListener(collector);
        parser.beginWord();
        parser.addText(text);
        parser.endWord();
        PcList<OTString> words = collector.getWords();
        if (keepCase)
            return words;
        SortableList<OTString> lowered = new SortableList<OTString>();
        for (int i = 0; i < words.size(); i++)
            lowered.add(new OTString(words.getAt(i).value.toLowerCase()));
        return lowered;
    }

    public static PcList<OTString> parse(OTString text, boolean keepCase)
    {
        return splitWords(text, keepCase);
    }

    public static PcList<OTString> parseQuery(OTString text, boolean keepCase)
    {
        return splitWords(text, keepCase);
    }
}
