package core.otRelatedContent.items;

import unnamed.Listener;

/**
 * Represents an abstract item that may be displayed to the user.
 */
public interface IRCItem extends Listener
{
    /**
     * Gets the title.
     *
     * @return the title.
     */
    String GetTitle();

    /**
     * Gets the subtitle.
     *
     * @return the subtitle.
     */
    String GetSubtitle();
}
