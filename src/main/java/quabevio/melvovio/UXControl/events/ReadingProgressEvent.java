package quabevio.melvovio.UXControl.events;

import unnamed.ProgressRange;

/**
 * Immutable progress snapshot. ReadingProgressUtils posts type 5 or 6 and passes the start word's
 * block id as the product id.
 */
public class ReadingProgressEvent {

    /**
     * The type of progress update.
     */
    private int mType;

    /**
     * Product id associated with book of interest.
     */
    private long mProductId;

    /**
     * The range of currently visible text in terms of locations that the user has read.
     */
    private ProgressRange mProgress;

    public ReadingProgressEvent(int type, long productId, ProgressRange progress) {
        mType = type;
        mProductId = productId;
        mProgress = progress;
    }

    public int getType() {
        return mType;
    }

    public long getProductId() {
        return mProductId;
    }

    public ProgressRange getProgress() {
        return mProgress;
    }
}
