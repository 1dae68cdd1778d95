package core.otRelatedContent.query;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCContent;

import unnamed.CancelToken;
import unnamed.Listener;
import unnamed.TypedArray2;

/**
 * Represents a class that provides content for related content
 * queries.
 */
public interface IRCContentSource extends Listener {

	//region Content Count

	/**
	 * Counts all of the content results located in a given location range.
	 *
	 * @param startLocation The start location.
	 * @param endLocation The end location.
	 * @param contentTypes The content types to count.
	 */
	long CountContent(otVerseLocation startLocation, otVerseLocation endLocation, TypedArray2<Integer> contentTypes);

	/**
	 * Counts all of the content results located in the given ranges.
	 *
	 * @param ranges The ranges to count.
	 * @param contentTypes The content types to count.
	 */
	long CountContent(TypedArray2<otLocationRange> ranges, TypedArray2<Integer> contentTypes);

	//endregion


	//region Get Content

	/**
	 * Retrieves the index documents related to the given location
	 * range that are of the specified content type.
	 *
	 * @param startLocation The start location to get content for.
	 * @param endLocation The end location to get content for.
	 * @param contentTypes The types of content that should be returned.
	 */
	TypedArray2<IRCContent> GetContent(otVerseLocation startLocation, otVerseLocation endLocation, TypedArray2<Integer> contentTypes);

	/**
	 * Retrieves the index documents related to the given location
	 * range that are of the specified content type.
	 *
	 * @param startLocation The start location to get content for.
	 * @param endLocation The end location to get content for.
	 * @param contentTypes The types of content that should be returned.
	 * @param token Used to cancel the request.
	 */
	TypedArray2<IRCContent> GetContent(otVerseLocation startLocation, otVerseLocation endLocation, TypedArray2<Integer> contentTypes, CancelToken token);

	/**
	 * Gets the content items that contain the given entity.
	 *
	 * @param entity The entity to get content for.
	 */
	TypedArray2<IRCContent> GetContent(RCEntity entity);

	/**
	 * Gets the content items that contain the given entity.
	 *
	 * @param entity The entity to get content for.
	 * @param token Used to cancel the request.
	 */
	TypedArray2<IRCContent> GetContent(RCEntity entity, CancelToken token);

	/**
	 * Retrieves the content related to the given range that are of
	 * the specified content types.
	 *
	 * @param ranges The ranges to get content for.
	 * @param contentTypes The types of content to get.
	 */
	TypedArray2<IRCContent> GetContent(TypedArray2<otLocationRange> ranges, TypedArray2<Integer> contentTypes);

	/**
	 * Retrieves the content related to the given range that are of
	 * the specified content types.
	 *
	 * @param ranges The ranges to get content for.
	 * @param contentTypes The types of content to get.
	 * @param token Used to cancel the request.
	 */
	TypedArray2<IRCContent> GetContent(TypedArray2<otLocationRange> ranges, TypedArray2<Integer> contentTypes, CancelToken token);

	//endregion


	//region Properties

	/**
	 * Gets whether the content source supports related object operations.
	 */
	boolean HasEntities();

	//endregion
}
