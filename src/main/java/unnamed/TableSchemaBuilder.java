package unnamed;

/**
 * Definition of an rtree virtual table.
 * 
 * @class TableSchemaBuilder
 */
public final class TableSchemaBuilder extends TableDefinition implements
		Labelled {
	// ------------------------------------------ construction

	public TableSchemaBuilder(String aname) {
		super(aname);
	}

	/**
	 * @method getText
	 * @return String
	 */
	@Override
	public final String getText() {
		// Builds, for example, "CREATE VIRTUAL TABLE IF NOT EXISTS boxes USING
		// rtree(rowid,minX,maxX)", with the columns in the order they were added.
		MutableString sql = MutableString.format(
				"CREATE VIRTUAL TABLE IF NOT EXISTS %1$s USING rtree(rowid",
				tableName);
		for (int i = 0; i < columns.size(); i++) {
			ColumnDefinition tcol = columns.getAt(i);
			sql.appendFormat(",%1$s", new Object[] { tcol.name });
		}
		sql.appendString(")");

		return sql.buffer.toString();
	}

	/**
	 * 
	 * Adds the minimum and maximum columns of one dimension.
	 * 
	 * @param amindim
	 * @param amaxdim
	 */
	public final void addDimension(String amindim, String amaxdim) {
		// rtree reads each dimension as a consecutive min, max pair, so the min column must be
		// created first.
		createColumn(amindim, 4, 0);
		createColumn(amaxdim, 4, 0);
	}

}
