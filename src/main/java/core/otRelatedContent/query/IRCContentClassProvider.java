package core.otRelatedContent.query;

import core.otRelatedContent.items.IRCItem;

import unnamed.Listener;
import unnamed.TypedArray2;

/**
 * Represents an object that provides items associated with content type IDs.
 */
public interface IRCContentClassProvider extends Listener {
	/**
	 * Gets the items associated with the specified content classes.
	 *
	 * @param contentClasses The content classes to get items for.
	 */
	TypedArray2<IRCItem> GetContent(TypedArray2<Integer> contentClasses);
}
