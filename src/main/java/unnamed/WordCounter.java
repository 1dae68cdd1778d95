/*
 * Listener contract returning a word count for a verse location.
 */
package unnamed;

public interface WordCounter extends Listener {
    long countWords(VerseKey location);
}
