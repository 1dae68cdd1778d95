/*
 * Declares a key made of book, chapter and verse numbers.
 */
package unnamed;

public interface VerseKey
{
    long getBook();
    long getChapter();
    long getVerse();
}
