/*
 * Event pairing a location range with a library document and an integer type, and turning them
 * into a label. Both text methods build the label the same way: the display string of the range's
 * start verse, then the document's abbreviated title when present. When no verse location is
 * found, they return the title alone. getAsText differs only by adding a trailing space after the
 * title.
 */
package quabevio.melvovio.UXControl.events;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

import unnamed.LibraryDocument;

public class VerseChangeEvent {
    private otLocationRange mRange;
    private LibraryDocument mDoc;

    private int mType;

    public VerseChangeEvent(otLocationRange range, LibraryDocument doc, int type) {
        mRange = range;
        mDoc = doc;
        mType = type;
    }

    public int getType() { return mType; }

    public String getAsText() {

        String returnString = null;

        otVerseLocation verseLocation = null;
        try {
            // A null range or null start throws NullPointerException, which is caught so
            // verseLocation stays null.
            verseLocation = mRange.getStart().getVerseLocation();
        } catch (NullPointerException npe) {
            // verseLocation is null
        }

        // Any failure while building the label is swallowed and keeps whatever returnString
        // already held. A null result becomes the empty string.
        try {
            if (verseLocation != null) {
                returnString = verseLocation.toDisplayString().value;
                if (mDoc != null && mDoc.getAbbreviatedTitle() != null) {
                    returnString =  returnString + " " + mDoc.getAbbreviatedTitle() + " ";
                }

            } else if (mDoc != null){
                returnString = mDoc.getAbbreviatedTitle();
            }
        } catch (Throwable t) {}

        if (returnString != null) { return returnString; }
        else return "";
    }

    public String getAsTextRange() {

        String returnString = null;

        otVerseLocation verseLocation = null;
        try {
            verseLocation = mRange.getStart().getVerseLocation();
        } catch (NullPointerException npe) {
            // verseLocation is null
        }

        try {
            if (verseLocation != null) {
                returnString = verseLocation.toDisplayString().value;
                if (mDoc != null && mDoc.getAbbreviatedTitle() != null) {
                    returnString =  returnString + " " + mDoc.getAbbreviatedTitle();
                }
            } else if (mDoc != null){
                returnString = mDoc.getAbbreviatedTitle();
            }
        } catch (Throwable t) {}

        if (returnString != null) { return returnString; }
        else return "";
    }

}
