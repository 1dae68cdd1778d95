/*
 * Represents one database row, identified by object id and table name and bound to a DataContext,
 * and keeps column edits in memory until Save writes them. The put methods store boxed values in
 * mModifiedProperties under mLock. The get methods read a pending value of the matching type first
 * and otherwise fall back to the row the context holds. Save takes the pending changes, writes
 * them with updateRow between beginOperation and endOperation, and on failure merges them back.
 * Hashing and equality are based on the store name, the table name and the object id, and finalize
 * logs any changes that were never saved.
 */
package unnamed;

import core.otData.managedData.otInvalidManagedDataAccessException;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

public class ManagedDataObject2 extends ComparableObject {    
    /*Base object identification*/
    protected long mObjectId; /**< The identifier of the object in its table.*/
    protected OTString mTableName; /**< The table name value.*/
    protected DataContext mManagedDataContext; /**< The context that assigned the object id. */
    /**
     * Keys are column names and values are OTString, LongValue or DoubleValue boxes from the put
     * methods; getStringAtColumnNamed treats a key mapped to null as a pending null.
     */
    protected DefaultValueMap<String, ComparableObject> mModifiedProperties;/**< Work-in-progress properties to be stored in the database.*/
    /**
     * Held by every method that reads or changes mModifiedProperties; Save releases it while the
     * database write runs.
     */
    protected Object mLock = new Object(); /**< Lock for synchronizing this object. */
    /**
     * 1048576 is 2^20, so ids 0 through 1048575 count as default ids.
     */
    public static final int MAX_DEFAULT_UNIQUE_ID = 1048576;/**< Upper bound (exclusive) of the reserved default object ids. */
    
    /**
     * Zero means not computed yet; GetHash(long) fills it in lazily.
     */
    protected long mCachedHashValue;
    
    /**
     * context may be null, which makes an unmanaged object: Save then throws and
     * SetObjectIdForUnmanagedObject is allowed.
     */
    public ManagedDataObject2(long objectId, OTString tableName, DataContext context) {
        this.mObjectId = objectId;
        this.mManagedDataContext = context;
        this.mTableName = tableName;
        this.mModifiedProperties = new DefaultValueMap<>(ComparableObject.class);
        this.mCachedHashValue = 0;
    }
    public ManagedDataObject2() {
        // Creates an unmanaged object with id -1 and no table or context.
        this(-1, null, null);
    }    
    
    /**Called just before this object is garbage-collected; logs any changes that were never saved.*/
    @Override
    protected void finalize() {
        // Only objects bound to a context that still have pending changes are reported.
        if(this.mManagedDataContext != null && this.mModifiedProperties.map.size() > 0){            
            MutableString errorDescription = MutableString.format("%1$s : %2$d was dealloc'd with pending changes: ",
                    this.getClass().getName(), this.GetHash());
            
            IndexedIterable<String> keys = this.mModifiedProperties.snapshotKeys();
            for(int iter = 0; iter< keys.Length(); ++iter) {
                String objKey = keys.GetAt(iter);
                ComparableObject value = this.mModifiedProperties.get(objKey);
                // Pending nulls are left out of the log text.
                if(value != null) {
                    errorDescription.appendFormat("\n    %1$s :: %2$s", objKey, value.ToOTString().value);
                }
            }
            otLogger.Instance().LogError(errorDescription.ToOTString());
        }
    }
    
    
    /**Returns the id of the database object. */    
    public long GetObjectId() {
        return mObjectId;
    }
    
    /**Get the table name of this managed data object.*/
    public OTString GetTableName(){
        return this.mTableName;
    }
    
    /** @return Calculates a unique hash value.*/
    @Override
    public long GetHash() {
        return this.GetHash(0);
    }
    /**
     * @param crc not used
     * @return Calculates a hash value from the store name, the table name and the object id.
     */
    @Override
    public long GetHash(long crc) {
        // Computed only once a context with a store name is present; until then 0 is returned and
        // nothing is cached. The crc argument is ignored: the store name hash seeds the table name
        // hash, and that result is combined with the object id.
        if(this.mCachedHashValue == 0) {
            if(this.mManagedDataContext != null && this.mManagedDataContext.storeName != null) {
                long storeNameCrc = this.mManagedDataContext.storeName.GetHash();
                long tableNameCrc = this.GetTableName().GetHash(storeNameCrc);                
                this.mCachedHashValue = LongValue.combineHash(this.mObjectId, tableNameCrc);                
            }
        }        

        return this.mCachedHashValue;
    }

    
    /**Get the sequence number of this object, or -1 if it has no database.*/        
    public long getSequenceNumber(){
        // Stays -1 when there is no context or the context has no database.
        long numberResult = -1;
        
        DataContext ctx = this.mManagedDataContext;
        if(ctx != null && ctx.database != null){
            ctx.database.beginOperation();        
            numberResult = ctx.database.getSequenceNumberFor(this.GetTableName(), this.GetObjectId());
            ctx.database.endOperation();
        }        
        
        return numberResult;
        
    }
    
    
    
    /** Returns whether this object's id is one of the reserved default ids (0 up to MAX_DEFAULT_UNIQUE_ID).*/
    public boolean hasDefaultUniqueId() {
        // Examples: id 0 and id 1048575 give true, while 1048576 and -1 give false.
        return this.mObjectId > -1 && this.mObjectId < MAX_DEFAULT_UNIQUE_ID;        
    }
    
    /** Returns whether this object's id is one of the reserved default ids.*/
    public boolean IsADefaultObject() {
        return this.hasDefaultUniqueId();
    }
    
    /**Stores all pending changes to the parent database. Returns true on success, false on failure.*/
    public boolean Save() {        
        // Unmanaged objects cannot be saved; the check runs before any pending change is touched.
        if(this.mManagedDataContext == null) {
            throw new otInvalidManagedDataAccessException();
        }
        
        DefaultValueMap pendingChanges;
        // The map is copied and cleared under the lock so that puts made during the database write
        // go into a fresh map; the failure branch relies on this to tell newer values from failed
        // ones.
        synchronized (this.mLock) {
            pendingChanges = this.mModifiedProperties.copy();
            this.mModifiedProperties.map.clear();
        }
        
        // With nothing pending, the method returns true without touching the database or posting a
        // notification.
        if(pendingChanges.map.size() == 0) {
            return true;
        }
        
        boolean success = false;        
        DataContext ctx = this.mManagedDataContext;
        if(pendingChanges == null){
            throw new otArgumentNullException("changes");
        }
        else if(pendingChanges.map.size() == 0){
            success = true;
        } 
        else {
            // The copied changes become the column/value dictionary passed to updateRow.
            ValueDictionary changeDict = new ValueDictionary(pendingChanges);
            ctx.database.beginOperation();                
            success = ctx.database.updateRow(this.GetTableName(), this.GetObjectId(), changeDict);
            ctx.database.endOperation();
            if(success){
                // On success the context caches this object, and ChangedManagedDataObject is
                // posted with the context and this object.
                ctx.cacheManagedData(this);
                otNotificationCenter.Instance().PostNotification(ctx, "ChangedManagedDataObject", this);
            }
        }
        
        // On failure the changes are logged and, under the lock, put back into the pending map.
        if (success == false) {
            otLogger.Instance().LogError(String.format("Failed to save object with changes: %1$s", pendingChanges.ToOTString().value));
            synchronized(this.mLock) {
                IndexedIterable<String> pendingKeys = pendingChanges.snapshotKeys();
                for(int iter = 0; iter< pendingKeys.Length(); ++iter) {
                    String key = pendingKeys.GetAt(iter);
                    // Example: pending {a:1, b:2} fails to save while b was set to 3 in the
                    // meantime, so a is restored to 1, b keeps 3, and the lost 2 is logged.
                    ComparableObject newPendingValue = this.mModifiedProperties.get(key);
                    if(newPendingValue == null) {
                        ((DefaultValueMap) this.mModifiedProperties).put2(key, pendingChanges.get(key));
                    }
                    else {
                        /*The property was set again while saving; the newer value is kept
                         and the change that failed to save is dropped.*/
                        ComparableObject failedToSetValue = (ComparableObject)pendingChanges.get(key);
                        otLogger.Instance().LogError(String.format("Dropped change for key \'%1$s\'.  Save failed for \'%2$s\', updated in the meantime to \'%3$s\'", key, failedToSetValue.ToOTString().value, newPendingValue.ToOTString().value));                        
                    }
                }
            }
        }
        return success;        
    }
    
    
    //Getting and setting properties
    public OTString getStringAtColumnNamed(OTString colName){
        OTString valueResult;
        synchronized (this.mLock) {
            {
                // getCachedValueForColumn takes mLock again; Java monitors are reentrant, so the
                // nested lock does not block. A pending value of another type, such as a
                // LongValue, yields null here and the lookup falls through to the stored value.
                OTString pendingValueResult = asType(getCachedValueForColumn(colName), OTString.class);
                if (pendingValueResult != null) {
                    valueResult = pendingValueResult;
                } else if (this.mModifiedProperties.containsKey(colName.value) && this.mModifiedProperties.get(colName.value) == null) {
                    // A pending null is returned instead of the stored value.
                    valueResult = null;
                } else {
                    DataContext ctx = this.mManagedDataContext;
                    if (ctx != null) {
                        // The context supplies the stored value of the column for this object;
                        // without a context the result is null.
                        valueResult = ctx.getColumnName(this, colName);
                    } else {
                        valueResult = null;
                    }
                }
            }

            return valueResult;
        }

    }
    public OTString getStringAtColumnNamed(String colNameStr){
    	OTString colName = new OTString(colNameStr);
    	return getStringAtColumnNamed(colName);
    }
    
    public   long getInt64AtColumnNamed(OTString colName){
        synchronized(this.mLock)
        {
            {
                long valueResult;
                // A pending LongValue wins; otherwise the value comes from the context's row for
                // this object.
                LongValue pendingValueResult = asType(getCachedValueForColumn(colName), LongValue.class);
                if (pendingValueResult != null) {
                    valueResult = pendingValueResult.getValue();
                } else {
                    DataContext ctx = this.mManagedDataContext;
                    if (ctx != null) {
                        if (colName == null) {
                            throw new otArgumentNullException("colName");
                        }
                        final ResultRow row = ctx.getManagedDataObject(this);                    
                        // A missing row reads as 0, just as a missing context does.
                        final long value = row != null ? row.getLongByRef(colName) : 0;
                        valueResult = value;
                    } else {
                        valueResult = 0;
                    }
                }

                return valueResult;
            }

        }

    }
    public   long getInt64AtColumnNamed(String colName){
        return getInt64AtColumnNamed(new OTString(colName));
    }
    
    public   double getDoubleAtColumnNamed(OTString colName){
        synchronized(this.mLock)
        {
            {
                double valueResult;
                // The same order as the long getter applies, except that the stored row is read by
                // the plain column name string.
                DoubleValue pendingValueResult = asType(getCachedValueForColumn(colName), DoubleValue.class);
                if (pendingValueResult != null) {
                    valueResult = pendingValueResult.getValue();
                } else {
                    DataContext ctx = this.mManagedDataContext;
                    if (ctx != null) {
                        if (colName == null) {
                            throw new otArgumentNullException("colName");
                        }
                        ResultRow row = ctx.getManagedDataObject(this);
                        if (row != null && colName != null) {
                            // A missing row or context yields 0.0.
                            valueResult = row.getDoubleByName(colName.value);
                        } else {
                            valueResult = 0;
                        }
                    } else {
                        valueResult = 0;
                    }
                }

                return valueResult;
            }

        }

    }
    public   double getDoubleAtColumnNamed(String colName){
        return getDoubleAtColumnNamed(new OTString(colName));
    }
    


    
    public   void putStringAtColumnNamed(OTString colName, OTString value)
    {
        this.putStringAtColumnNamed(colName.value, value);
    }
    public   void putStringAtColumnNamed(String colName, OTString value)
    {
        synchronized(this.mLock)
        {
            // A null value is recorded as a pending null, which getStringAtColumnNamed then
            // returns instead of the stored value.
            this.mModifiedProperties.put2(colName,value);
        }

    }
    public   void putInt64AtColumnNamed(OTString colName, long value)
    {
        this.putInt64AtColumnNamed(colName.value, value);
    }
    public   void putInt64AtColumnNamed(String colName, long value)
    {
        synchronized(this.mLock)
        {

            // Boxed in a LongValue so that getInt64AtColumnNamed finds it; getStringAtColumnNamed
            // does not see it as a pending string.
            LongValue box = new LongValue(value);
            this.mModifiedProperties.put2(colName, box);
        }

    }
    public   void putDoubleAtColumnNamed(OTString colName, double value)
    {
        putDoubleAtColumnNamed(colName.value, value);
    }
    public   void putDoubleAtColumnNamed(String colName, double value)
    {
        synchronized(this.mLock)
        {
            DoubleValue box = new DoubleValue(value);
            this.mModifiedProperties.put2(colName, box);
        }

    }
    
    
    public   void SetObjectIdForUnmanagedObject(long objId)
    {
        // Only unmanaged objects may have their id changed; a managed object keeps the id its
        // context assigned.
        if(this.mManagedDataContext != null)
            throw new otInvalidManagedDataAccessException();

        this.mObjectId = objId;
    }  
    
    
    @Override
    public boolean IsEqual(ComparableObject rhs) {
        boolean isEqual = false;
        final ManagedDataObject2 other
            = ComparableObject.asType(rhs, ManagedDataObject2.class);
        if (other != null
            && this.mTableName != null
            && other.mTableName != null
            && this.mManagedDataContext != null
             && other.mManagedDataContext != null
             && this.mManagedDataContext.storeName != null
             && other.mManagedDataContext.storeName != null
        ) {
            if(this.mObjectId != other.mObjectId) {
                isEqual = false;
            } else if( ! this.mTableName.IsEqual(other.mTableName) ) {
                isEqual = false;
            } else if (this.mManagedDataContext != other.mManagedDataContext
                        && !this.mManagedDataContext.storeName.IsEqual(other.mManagedDataContext.storeName)
            ) {
                isEqual = false;
            } else {
                isEqual = true;
            }
        }
        return isEqual;
    }
    
	public void abandonChanges() {
		synchronized (this.mLock)
		{
			// Only pending edits are discarded; stored values stay unchanged, and finalize then
			// has nothing to report.
			this.mModifiedProperties.map.clear();	
		}
	}
	
	/**
	 * Gets the value from the cache based on the specified key.
	 * */
	public ComparableObject getCachedValueForColumn(OTString colName)
	{
		synchronized (this.mLock)
		{
		    String col = colName.value;
                
		    ComparableObject pendingValueResult = null;
		    // Both an absent key and a pending null return null here; callers that need to tell
		    // them apart call containsKey themselves.
		    if (this.mModifiedProperties.containsKey(col)) {
		        pendingValueResult = this.mModifiedProperties.get(col);
		    }
            
		    return pendingValueResult;
		}
	}    
}
