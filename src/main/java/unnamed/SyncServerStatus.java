/*
 * Collects the sync server's reply: an overall status code, minimum and client version numbers,
 * and per-collection counters and timestamps. Keys, values and timestamps are three parallel lists
 * that the setters keep the same length, so index i refers to the same collection in each. Both
 * setters look a key up first, so a key is added only once.
 */
package unnamed;

/**
 * @category Entity
 */
public class SyncServerStatus extends ComparableObject {
    public SyncServerStatus() {}
    
    /**
     * Stays at this default unless setStatus is called.
     */
    protected int status = 12303;
    public final void setStatus(int status) {
        this.status = status;
    }
    public final int getStatus() {
        return this.status;
    }

    
    protected int minVersion = 0;
    public final void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }
    protected int clientVersion;
    public final void setClientVersion(int clientVersion){
        this.clientVersion = clientVersion;
    }
    public final int getClientVersion(){
        return this.clientVersion;
    }
    
    protected SortableList<ComparableObject> keys = new SortableList<ComparableObject>();
    protected SortableList<ComparableObject> values = new SortableList<ComparableObject>();
    protected SortableList<ComparableObject> timestamps = new SortableList<ComparableObject>();
    
    public final boolean hasUpdate(OTString keyObj) {
        int length = this.keys.size();
        boolean result = false;
        // Scans every key; the result is true only when a matching key has a counter above zero.
        // For example, a counter of 3 gives true and 0 gives false.
        for (int i = 0; i < length; i++) {
            OTString currentKey = asType(this.keys.getAt(i), OTString.class);
            if (currentKey != null && currentKey.equalsOther((TextSequence) keyObj)) {
                LongValue longNumber = asType(this.values.getAt(i), LongValue.class);
                if (longNumber != null && longNumber.getValue() > 0L) {
                    return true;
                }
            }
        }
        return result;
    }
    
    public final void setTimestamp(OTString keyObj, long timestamp) {
        if (keyObj != null) {
            // For a known key only its timestamp is replaced. A new key gets a counter created by
            // LongValue's no-argument constructor.
            int index = this.keys.indexOfEqual(keyObj);
            if (index != -1) {
                LongValue longNumberForSet = new LongValue(timestamp);
                this.timestamps.setAt(longNumberForSet, index);
            } else {
                LongValue longNumberForSetNew = new LongValue();
                LongValue longNumberTime = new LongValue(timestamp);
                // The key is copied into a new OTString before it is stored.
                OTString keyObjSet = new OTString(keyObj);
                this.keys.add(keyObjSet);
                this.values.add(longNumberForSetNew);
                this.timestamps.add(longNumberTime);
            }
        }
    }
    
    public final void setCounter(OTString keyObj, long value) {
        if (keyObj != null) {
            int index = this.keys.indexOfEqual(keyObj);
            if (index != -1) {
                LongValue longNumberForSet = new LongValue(value);
                this.values.setAt(longNumberForSet, index);
            } else {
                
                LongValue longNumberForSetNew = new LongValue(value);
                // A key first seen through setCounter gets a timestamp of -1 until setTimestamp is
                // called.
                LongValue longNumberTime = new LongValue(-1L);
                OTString keyObjSet = new OTString(keyObj);
                this.keys.add(keyObjSet);
                this.values.add(longNumberForSetNew);
                this.timestamps.add(longNumberTime);
            }
        }
    }
    
}
