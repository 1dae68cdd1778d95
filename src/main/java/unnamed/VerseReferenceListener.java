/*
 * Callback that receives a found reference's start and end book, chapter and verse with its start
 * and end index.
 */
package unnamed;

public interface VerseReferenceListener extends Listener
{
	void DidFindVerseReference(int book, int chapter, int verse, int endBook,
			int endChapter, int endVerse, int startIndex, int endIndex);
}
