package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * A table row whose column writes stay pending in memory until Save. Each getter returns a pending
 * value first, and otherwise reads the stored value through the context.
 */
public abstract class DataObject extends ComparableObject implements TableEntity {
	protected EntityDatabase mContext;
	protected long mObjectId;
	private DefaultValueMap<String, ComparableObject> mModifiedProperties;

	public DataObject(EntityDatabase context) {
		// An id of -1 marks an object that has not been stored yet, so the first Save inserts it.
		this(-1, context);
	}

	public DataObject(long inintialObjectId, EntityDatabase context) {
		super();

		if (context == null)
			throw new otArgumentNullException("context");

		mContext = context;
		mObjectId = inintialObjectId;
		mModifiedProperties = new DefaultValueMap<String, ComparableObject>(
				ComparableObject.class);
	}

	/**
	 * Logs any changes that were never saved.
	 */
	@Override
	protected void finalize() {
		if (mContext != null) {
			// Entries whose pending value is null (set by PutNull) are left out of the logged
			// list.
			if (mModifiedProperties.map.size() > 0) {
				MutableString message = MutableString.format(
						"%1$s was dealloc'd with pending changes: ", getClass()
								.getName());
				IndexedIterable<String> akeys = mModifiedProperties
						.snapshotKeys();
				int length = akeys.Length();
				for (int i = 0; i < length; i++) {
					String key = akeys.GetAt(i);
					ComparableObject avalue = mModifiedProperties.get(key);
					if (avalue != null)
						message.appendFormat("\n    %1$s :: %2$s", new Object[] { key, avalue
								.ToOTString().value });
				}
				otLogger.Instance().LogError(message.ToOTString());
			}
		}

		mModifiedProperties = null;
		mContext = null;
	}

	/**
	 * @method GetObjectId
	 * @return long
	 */
	@Override
	public long GetObjectId() {
		return mObjectId;
	}

	/**
	 * 
	 * Returns true if the save was successful.
	 * @method Save
	 * @return boolean
	 */
	public boolean Save() {
		// The pending map is emptied only after a successful write. The context only ever
		// sees the copy.
		DefaultValueMap<String, ComparableObject> map = mModifiedProperties.copy();

		boolean result = false;

		if (mObjectId < 0) {
			// The id returned by Insert replaces -1. A result of 0 counts as failure, but since 0
			// is not negative, the next Save goes to Update.
			mObjectId = mContext.Insert(this, map);
			result = (mObjectId > 0);
		} else {
			result = mContext.Update(this, map);
		}

		if (result)
			mModifiedProperties.map.clear();

		return result;
	}

    /**
     * get value by column name
     * @param amoncol
     * @return String
     */
	public String GetString(String amoncol) {
		// A column set by PutNull has a pending null, which is returned instead of the stored
		// value.
		OTString stringValue = asType(getModifiedValue(amoncol), OTString.class);

		if (stringValue != null)
			return stringValue.value;
		else if (mModifiedProperties.containsKey(amoncol) && mModifiedProperties.get(amoncol) == null)
			return null;
		else
			return mContext.GetStringForColumn(this, amoncol);
	}

    /**
     * set value by column name
     * @param amoncol
     * @param avalue
     */
	public void PutString(String amoncol, String avalue) {
		if (avalue == null) {
			PutNull(amoncol);
			return;
		}
		OTString stringValue = new OTString(avalue);
		mModifiedProperties.put2(amoncol, stringValue);
	}

    /**
     * get value by column name
     * @param amoncol
     * @return long
     */
	public long GetInt64(String amoncol) {
		LongValue longValue = asType(getModifiedValue(amoncol), LongValue.class);

		if (longValue != null)
			return longValue.getValue();
		else
			return mContext.GetInt64ForColumn(this, amoncol);
	}

    /**
     * get value by column name
     * @param amoncol
     * @return boolean
     */
	public boolean GetBool(String amoncol) {
		// Any nonzero value is true. PutBool stores 1 or 0.
		return (GetInt64(amoncol) != 0);
	}

    /**
     * set value by column name
     * @param amoncol
     * @param avalue
     */
	public void PutInt64(String amoncol, long avalue) {
		LongValue longValue = new LongValue(avalue);
		mModifiedProperties.put2(amoncol, longValue);
	}

    /**
     *
     * @param amoncol
     * @param bval
     */
	public void PutBool(String amoncol, boolean bval) {
		PutInt64(amoncol, bval ? 1 : 0);
	}

    /**
     * get value by column name
     * @param amoncol
     * @return double
     */
	public double GetDouble(String amoncol) {
		DoubleValue nval = asType(getModifiedValue(amoncol), DoubleValue.class);

		if (nval != null)
			return nval.getValue();
		else
			return mContext.GetDoubleForColumn(this, amoncol);
	}

    /**
     *
     * @param amoncol
     * @param avalue
     */
	public void PutDouble(String amoncol, double avalue) {
		DoubleValue nval = new DoubleValue(avalue);
		mModifiedProperties.put2(amoncol, nval);
	}

    /**
     * get value by column name
     * @param amoncol
     * @return ByteBlockData
     */
	public ByteBlockData GetBlob(String amoncol) {
		ByteBlockData bdat = asType(getModifiedValue(amoncol), ByteBlockData.class);

		if (bdat != null)
			return bdat;
		else
			return mContext.GetBlobForColumn(this, amoncol);
	}

    /**
     * set value by column name
     * @param amoncol
     * @param bdata
     */
	public void PutBlob(String amoncol, ByteBlockData bdata) {
		// bdata must not be null. Only its first getLength() bytes are kept.
		ByteBuf byteBuf = new ByteBuf(bdata.getData(), bdata.getLength());

		mModifiedProperties.put2(amoncol, byteBuf);
	}

	/**
	 *
	 * @param key
	 * @return DateValue
	 */
	public DateValue GetDate(String key) {
		DateValue date = asType(getModifiedValue(key), DateValue.class);
		if (date != null)
			return date;
		else
			return mContext.GetDateForColumn(this, key);
	}

	/**
	 *
	 * @param key
	 * @param value
	 */
	public void PutDate(String key, DateValue value) {
		mModifiedProperties.put2(key, value);
	}

    /**
     *
     * @param amoncol
     */
	public void PutNull(String amoncol) {
		mModifiedProperties.put2(amoncol, null);
	}

	/**
	 * 
	 * Returns the pending value for a column, or null if it has none.
	 * @param key
	 * @return Entity
	 */
	public ComparableObject getModifiedValue(String key) {
		if (mModifiedProperties.containsKey(key)) {
			return mModifiedProperties.get(key);
		}
		return null;
	}

    /**
     *
     * @param rhs
     * @return boolean
     */
	public boolean Equals(final TableEntity rhs) {
		final DataObject robj = asType(rhs, DataObject.class);
		// Table names match ignoring case. Two unsaved objects both have id -1, so they compare
		// equal whenever table and context match.
		return (robj != null) && (GetObjectId() == robj.GetObjectId())
				&& ((GetTableName() == robj.GetTableName()) || StringUtils.equalsIgnoreCase(GetTableName(), robj.GetTableName()))
				&& mContext.Equals(robj.mContext);
	}

	@Override
	abstract public String GetTableName();
}
