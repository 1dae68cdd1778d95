/*
 * Immutable record of one log entry: its text, timestamp, category and verbosity level. otLogger
 * builds it when a message is logged and passes it unchanged to each listener.
 */
package core.otFoundation.logging;

import unnamed.ComparableObject;

public class otLogMessage extends ComparableObject {

    public otLogMessage(String message, long timestamp, String category, int verbosity) {
        mMessage = message;
        mCategory = category;
        mTimestamp = timestamp;
        mVerbosity = verbosity;
    }

    public String GetCategory() {
        return mCategory;
    }

    public String GetMessage() {
        return mMessage;
    }

    public long GetTimestamp() {
        return mTimestamp;
    }

    public int GetVerbosity() {
        return mVerbosity;
    }

    private String mCategory;

    private String mMessage;

    /**
     * Device clock time taken when the entry was queued, not when it was delivered.
     */
    private long mTimestamp;

    private int mVerbosity;
}
