/*
 * Declares a listener that can supply a verse location.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public interface HasVerseLocation extends Listener
{
    otVerseLocation getVerseLocation();
}
