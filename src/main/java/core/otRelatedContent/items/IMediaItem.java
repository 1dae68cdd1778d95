package core.otRelatedContent.items;

import core.otBook.location.otEPubLocation;

import unnamed.ContentSource;

/**
 * Represents a media item.
 */
public interface IMediaItem extends IRCItem
{
    /**
     * Gets the content source.
     *
     * @return the content source.
     */
    ContentSource GetSource();

    /**
     * Gets the idref.
     *
     * @return the idref.
     */
    String GetIdref();

    /**
     * Gets the location to which this media is anchored.
     *
     * @return the location to which this media is anchored.
     */
    otEPubLocation GetLocation();

    /**
     * Gets the media type.
     *
     * @return the media type;
     */
    int GetMediaType();

    /**
     * Gets the thumbnail source.
     *
     * @return the thumbnail source.
     */
    ContentSource GetThumbnail();
}
