package quabevio.melvovio.fragments.versechooser.data;

/**
 * A book, chapter and verse, posted on the buses to update the chooser headers.
 */
public class Reference {
    public final int book;
    public final int chapter;
    public final int verse;

    public Reference(int book, int chapter, int verse) {
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
    }
}
