package core.otRelatedContent.query;

import unnamed.HistoryRecord;
import unnamed.Listener;
import unnamed.PartSet;

/**
 * Allows a view of a defined book from the resource guide query
 * to be exposed.
 */
public interface IRCQueryBook extends Listener {
	/** Gets the access level required to expose the book to the user.  */
	int AccessLevel();

	/**
	 * Gets an object that can be used to test for content in the results.
	 */
	IRCContentSource GetContentSource();

	/** Gets the document to query.  */
	HistoryRecord GetDocument();

	/**
	 * Gets the product ID associated with this book.
	 */
	long GetProductId();

	/** Gets the resource that should be displayed based on the reference within this book.  */
	PartSet GetResource();

	/** Gets the title of the book to query.  */
	String GetTitle();

	/** Gets a value indicating whether the book should be queried.  */
	boolean IsEnabled();
}
