/*
 * Holds one named data set as an ordered list of named sync records, plus revision, last-modified
 * and server-time stamps, a status code and boolean flags. Each put method appends a new record,
 * so the same name can occur more than once. findField returns the first record with a matching
 * name, while getId takes the last field named "id". clear and copyFrom reset the stamps to their
 * defaults, and isEquivalentTo compares name, server time and field values against another
 * descriptor.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

/**
 * @category Entity
 */
public class DataSetDescriptor extends ComparableObject implements IParameterSetter {
    public DataSetDescriptor() {}
    
    /** Name of the data set */
    protected String name;
    
    /**
     * Not touched by clear or copyFrom, so it keeps its value across both.
     */
    protected int status = 0;
    
    // A list of CopyableSyncRecords
    protected TypedList<CopyableSyncRecord> fields = new TypedList<CopyableSyncRecord>(CopyableSyncRecord.class);
    
    /**
     * Read by getBooleanFlag, which unboxes whatever the map returns for the key.
     */
    protected DefaultValueMap<String,Boolean> booleanFlags = new DefaultValueMap<String,Boolean>(Boolean.class);
    /**
     * -1 means not set; clear restores -1 here and for revision, and 0 for serverTime.
     */
    protected long lastModified = -1;
    protected long revision = -1;
    protected long serverTime = 0;
    
    public final void setName(String nameIn) {
        this.name = (nameIn);
    }
    
    public final int getFieldCount() {
        // Zero when there is no field list.
        return (this.fields != null) ? (this.fields.Length()) : (0);
    }
    
    public final CopyableSyncRecord getField(int fieldNumber) {
        // An index out of range gives null rather than throwing. For example, with 3 fields, index
        // 3 or -1 returns null.
        return (this.fields != null && fieldNumber >= 0 && fieldNumber < this.fields.Length()) 
    		? (this.fields.GetAt(fieldNumber)) 
    		: (null);
    }
    
    /**
     * Attempts to find a field by the given name with a linear search.
     * 
     * @param name Name to search for.
     * @return The CopyableSyncRecord with the given name, or null. 
     */
    public final CopyableSyncRecord findField(String name) {
        for (CopyableSyncRecord field : this.fields) {
            // Records with a null name are skipped, so searching for null never matches. The
            // reference check is only a fast path before the value comparison.
            if (field != null && field.getName() != null && (field.getName() == name || StringUtils.equals(field.getName(), name))) {
                return field;
            }
        }
        return null;
    }
    
	/**
	 * Put a field associated with the key to be null
	 * @param name
	 */
	@Override
	public final void putNull (String name) { 

		// form a "field"
		CopyableSyncRecord field = new CopyableSyncRecord(); 
		field.setName(name);
		// The record carries only a name and the null marker. It is appended, not replaced, so an
		// earlier record with the same name stays.
		field.markNull();
		
		// commit changes
		this.fields.Append(field);  
	}
    public final void copyFrom(DataSetDescriptor rhs) {
        // Clearing first means a null rhs leaves this descriptor empty with default stamps.
        this.clear();
        if(rhs != null){
            if(this.name != rhs.name){
                this.name = rhs.name;
            }
            
            if(this.fields != null){
                int length = rhs.getFieldCount();
                for(int i = 0; i < length; i++){
                    CopyableSyncRecord nextForCopy = rhs.getField(i);
                    CopyableSyncRecord nextForAppend = new CopyableSyncRecord();
                    // Null records in rhs are skipped, so the copy can have fewer fields than the
                    // source. Each kept record is a new object filled by copyFrom, not shared with
                    // rhs.
                    if(nextForCopy != null){
                        nextForAppend.copyFrom(nextForCopy);
                        this.fields.Append(nextForAppend);
                    }
                }
            }
            
            // Status and booleanFlags are not copied.
            this.lastModified = rhs.lastModified;
            this.revision = rhs.revision;
            this.serverTime = rhs.serverTime;
        }
    }
    public final String getName(){
    	return this.name;
    }

    public final String getKey(){
    	return this.name;
    }

    public final String getTableName(){
    	return this.name;
    }

    public final String getDataSetName(){
    	return this.name;
    }
    
    /**
	 * Clears content and resets attributes to their defaults. 
	 */
    public final void clear(){
    	this.name = null;
    	if(this.fields != null){
    		this.fields.Clear();
    	}

    	this.lastModified = -1;
    	this.revision = -1;
    	this.serverTime = 0;
    }
    
    /**
	 * The equivalence relationship is defined for DataSetDescriptor so that it
	 * checks for key-value equality + property equivalence.
	 * @param other Thing with which to compare (equivalently) against.
	 * @return Whether otherthing is equivalent. 
	 */
    public final boolean isEquivalentTo(DataSetDescriptor other){
    	boolean result = true;
    	if(other != null){
	    	// Names are only compared when server times match. A null other leaves result true.
	    	if(this.serverTime == other.serverTime){
	    		result = this.name == other.name || StringUtils.equals(this.name, other.name);
	    	}else{
    			result = false;
    		}
    	
	    	if(this.fields != null){
	    		// Only fields of this descriptor are checked, each against the first same-named
	    		// field of other. Fields present only on other, or missing there, do not affect
	    		// the result.
	    		for(int i = 0, len = this.fields.Length(); i < len; ++i){
	    			CopyableSyncRecord field = this.fields.GetAt(i);
	    			if(field != null){
	    				CopyableSyncRecord otherField = other.findField(field.getName());
	    				if(otherField != null){
	    					// fields that are null or empty on both sides count as equal.
	    					
	    					boolean fieldNullOrEmpty = field.isNull() || (field.getStringValue().length() == 0);
	    					boolean otherFieldNullOrEmpty = otherField.isNull() || (otherField.getStringValue().length() == 0);
	    					// Skips the check when both sides are null or empty. For example, null
	    					// against "" counts as equal, while "a" against null, or "a" against
	    					// "b", returns false.
	    					if(!fieldNullOrEmpty || !otherFieldNullOrEmpty){
		    					if(field.isNull() || otherField.isNull() || (field.getStringValue() != otherField.getStringValue()) && !StringUtils.equals(field.getStringValue(), otherField.getStringValue())){
		    						return false;
		    					}
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
    	return result;
    }
    
    public final long getLastModified(){
    	return this.lastModified;
    }
    
    public final long getRevision(){
    	return this.revision;
    }
    
    public final long getServerTime(){
    	return this.serverTime;
    }
    

    public final void setLastModified(long lastModified){
        this.lastModified = lastModified;
    }
    
    public final void setRevision(long rev){
        this.revision = rev;
    }
    
    public final void setServerTime(long serverTime){
        this.serverTime = serverTime;
    }
    
    public final long getId() {
        long result = -1;
        if (this.fields != null && this.fields.Length() > 0) {
        	for(int i = 0, len = this.fields.Length(); i < len; ++i){
        		CopyableSyncRecord field = this.fields.GetAt(i);
        		// Every record is scanned and a later "id" overwrites an earlier one. The result
        		// is -1 when no record is named "id".
        		if(field != null && field.getName() != null && (field.getName() == "id" || StringUtils.equals(field.getName(), "id"))){
        			result = field.getLongValue();
        		}
        	}
        }
        return result;
    }

	public final int getStatus() {
		return this.status;
	}

	public final void setStatus(int newStatus) {
		this.status = newStatus;
	}

	public final boolean getBooleanFlag(String key) { 
		return booleanFlags.get(key).booleanValue();
	}

	@Override
	public final void putLong(String num, long val) {
		CopyableSyncRecord field = new CopyableSyncRecord(); 
		field.setName(num);
		field.setLongValue(val);
		this.fields.Append(field);  
	}

	@Override
	public final void putDouble(String name, double value) {
		CopyableSyncRecord field = new CopyableSyncRecord();
		field.setName(name);
		field.setDoubleValue(value);
		this.fields.Append(field);
	}

	@Override
	public final void putString(String key, String value) {

		// form a "field"
		CopyableSyncRecord field = new CopyableSyncRecord(); 
		field.setName(key);
		field.setStringValue(value);
		
		// commit changes
		this.fields.Append(field);
	}

	public final void putField(String key, String value) {
		// Same as putString: it appends a new string record.
		putString(key, value);
	}

	public final void putLongField(String key, long value) {
		putLong(key, value);
	}

	/**
	 * Adds a field that has a name and no value.
	 */
	public final void addField(String key) {
		CopyableSyncRecord field = new CopyableSyncRecord();
		field.setName(key);
		// The record gets a name but no value setter is called.
		this.fields.Append(field);
	}
}
