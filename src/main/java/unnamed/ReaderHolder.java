/*
 * Holds a library document together with the web text view and manifest entry it is shown with;
 * only the document has a getter.
 */
package unnamed;

import core.otReader.webTextView.otWebTextView;

public final class ReaderHolder extends ComparableObject
{
	protected LibraryDocument book;
	protected otWebTextView webView;
	protected ManifestEntry callback;

	public ReaderHolder(LibraryDocument book, otWebTextView webView, ManifestEntry callback)
	{
		this.book = book;
		this.webView = webView;
		this.callback = callback;
    }
    
	public final LibraryDocument getBook()
	{
		return book;
	}
}
