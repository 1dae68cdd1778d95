package unnamed;

/**
 * This represents a word in a Dictionary together with its index.
 */
public final class DictionaryEntry extends ComparableObject {

    /**
     * The word's index handed out by DictionaryBuilder.
     */
    protected int offset;

    protected String text;

    public DictionaryEntry(int offset, String text) {
        this.offset = offset;
        this.text = text;
    }

    /**
     * The word.
     */
    public final String getText() {
        return text;
    }

    /** The index of the word. */
    public final int getOffset() {
        return offset;
    }
}
