/*
 * Holds one result row as DynamicValue entries, kept in arrival order by columnNames and looked up
 * by name through columnValues. The IParameterSetter put methods each build an entry, tag it with
 * the column name and route it through addEntry, which updates both containers. Readers fetch by
 * position through getEntry, or by name straight from the map. A missing column yields 0, 0.0 or
 * null rather than an exception.
 */
package unnamed;

public class ResultRow extends ComparableObject implements IParameterSetter {

	/**
	 * Positional order of columns; a repeated name is appended again, and every position holding
	 * it resolves to whatever the map now holds for that name.
	 */
	protected TypedList<String> columnNames;
	protected DefaultValueMap<String, DynamicValue> columnValues;
	
	public ResultRow() {
		this.columnNames = new TypedList<String>(String.class);
		this.columnValues = new DefaultValueMap<String, DynamicValue>(DynamicValue.class);
	}
	
	public ResultRow(int columnCount) {
		this.columnNames = new TypedList<String>(String.class, columnCount);
		this.columnValues = new DefaultValueMap<String, DynamicValue>(DynamicValue.class, columnCount);
	}
	
	/**
	 * The entry must be non-null and already carry its column name, since that name drives both
	 * the ordering and the map key.
	 */
	public final void addEntry(DynamicValue entry) {
		// add the column-name:
		String name = entry.getColumnName();
		this.columnNames.Append(name);
		
		// map the entry to the column-name:
		this.columnValues.put2(name, entry);
	}
	
	@Override
	public final void putLong(String name, long value) {
		DynamicValue entry = new DynamicValue();
		entry.setColumnName(name);
		entry.setLong(value);
		addEntry(entry);
	}
	
	@Override
	public final void putString(String name, String value) {
		DynamicValue entry = new DynamicValue();
		entry.setColumnName(name);
		entry.setText(value);
		addEntry(entry);
	}
	
	@Override
	public final void putDouble(String name, double value) {
		DynamicValue entry = new DynamicValue();
		entry.setColumnName(name);
		entry.setDouble(value);
		addEntry(entry);
	}
	
	@Override
	public final void putNull(String name) {
		DynamicValue entry = new DynamicValue();
		entry.setColumnName(name);
		entry.setNull();
		addEntry(entry);
	}
	
	/**
	 * An index outside 0 to size()-1 returns null instead of throwing; with three columns,
	 * getEntry(3) gives null.
	 */
	public final DynamicValue getEntry(int column) {
		DynamicValue value = null;
		if (column >= 0 && column < this.columnNames.Length())
		{
			String name = this.columnNames.GetAt(column);
			value = this.columnValues.get(name);
		}
		return value;
	}
	
	public final int size() {
		return this.columnNames.Length();
	}
	
	/**
	 * A missing column returns 0L, which can't be told apart from a stored zero.
	 */
	public final long getLongAt(int column) {
		long value = 0L;
		DynamicValue entry = getEntry(column);
		if (entry != null) {
			value = entry.getLong();
		}
		return value;
	}
	
	/**
	 * A null reference returns 0L without touching the map.
	 */
	public final long getLongByRef(OTString colRef) {
		long value = 0L;
		if (colRef != null)
			return getLongByName(colRef.value);
		return value;
	}
	
	private long getLongByName(String attrName) {
		long value = 0L;
		DynamicValue entry = this.columnValues.get(attrName);
		if (entry != null) {
			value = entry.getLong();
		}
		return value;
	}
	
	public final double getDoubleByName(String attrName) {
		double value = 0.0;
		DynamicValue entry = this.columnValues.get(attrName);
		if (entry != null) {
			value = entry.getDouble();
		}
		return value;
	}
	
	/**
	 * Returns null both for an out-of-range column and for an entry whose text is null.
	 */
	public final String getStringAt(int column) {
		String value = null;
		DynamicValue entry = getEntry(column);
		if (entry != null) {
			value = entry.getText();
		}
		return value;
	}
	
	public final String getStringByRef(OTString name) {
		String value = null;
		if (name != null)
			return getStringByName(name.value);
		return value;
	}
	
	private String getStringByName(String name) {
		String value = null;
		DynamicValue entry = this.columnValues.get(name);
		if (entry != null) {
			value = entry.getText();
		}
		return value;
	}
}
