package unnamed;

/**
 * Each of these accumulates entries into a section and knows it's standalone size.
 * These sections will be added to the record sequentially in each data resource.
 */
public final class DictionarySection extends ComparableObject {

    protected SortableList<DictionaryEntry> entries;

    protected int totalLength;

    protected int startIndex;

    public DictionarySection() {
        super();
        this.entries = new SortableList<DictionaryEntry>();
        this.totalLength = 0;
        this.startIndex = 0;
    }

    /**
     * The start index comes from the first entry only; later entries do not change it.
     */
    public final void addEntry(int index, String word, int section) {

        if (entries.size() == 0)
            startIndex = section;

        DictionaryEntry entry = new DictionaryEntry(index, word);
        entries.add(entry);

        int length = word.length();

        // Add length of the word, plus one for its length prefix
        totalLength += length + 1;
    }

    /** Total length of this section in 16-bit units, including each entry's length prefix */
    public final int getTotalLength() {
        return totalLength;
    }

    /** First word in this section */
    public final int getFirstOffset() {
        // Returns 0 when empty, the same value as a first word with index 0.
        return entries.size() > 0 ? entries.getAt(0).getOffset() : 0;
    }

    /** Last word in this section */
    public final int getLastOffset() {
        return entries.size() > 0 ? entries.getAt(entries.size() - 1).getOffset() : 0;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    /** Write the entries in this section, each prefixed with its length, to given buffer */
    public final void writeTo(ByteWriter out) {
        int entryCount = entries.size();
        for (int i = 0; i < entryCount; i++) {
            String word = entries.getAt(i).getText();

            int wordLength = word.length();
            // Writes exactly getTotalLength() * 2 bytes, the size buildRecord reserves for each
            // section.
            out.writeShort(wordLength);
            for (int j = 0; j < wordLength; j++) {
                out.writeShort((int) word.charAt(j));
            }
        }
    }
}
