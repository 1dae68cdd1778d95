package unnamed;

/**
 * This class defines the column of a table in the database.
 */

public final class ColumnDefinition extends ValueHolder {
	/**
	 * NameInFile of the column.
	 */
	public String name = null;

	/**
	 * Determines whether or not the column can be null.
	 */
	public boolean nullable = false;

	/**
	 * Determines if the column type is primary key.
	 */
	public boolean primaryKey = false;

	/**
	 * Determines if the column will have only unique values.
	 */
	public boolean unique = false;

	/**
	 * ColumnType of the column: 1 text, 2 integer, 4 double, 5 large text.
	 */
	public int type = 1;

	/**
	 * Check statement for the column, if any.
	 */
	public String checkConstraint = null;

	/**
	 * Determines whether the column gets an index of its own.
	 */
	public boolean indexed = false;

	//
	// SetValue
	//

	public final void setStringValue (String value) {
		this.setValue (new OTString (value));
	}

	public final void setValue (OTString value) {
		if (this.value != value) {
			this.value = null;
			this.value = value;
		}
	}

	public final OTString getDefaultValue () {
		return this.getValue ();
	}

	//
	// SetLongValue
	//
	public final void setLongValue (long value) {
		this.setValue (OTString.format ("%1$d", value));
	}

	public final void setBooleanValue (boolean value) {
		this.setLongValue (value ? 1 : 0);
	}

	//
	// SetDoubleValue
	//

	public final void setDoubleValue (double value) {
		// Sixteen decimals, so 0.5 is stored as 0.5000000000000000.
		this.setValue (OTString.format ("%1$.16f", value));
	}

	//
	// GetSqlType
	//

	public final String getSqlType () {
		// Type 1 maps to VARCHAR and type 5 to TEXT; an unknown type gives null.
		switch (this.type) {
		case 2:
			return "INTEGER";
		case 5:
			return "TEXT";
		case 4:
			return "DOUBLE";
		case 1:
			return "VARCHAR";
		default:
			return null;
		}
	}

	//
	// GetColumnDefinition
	//

	public final String getColumnDefinition () {
		// A check constraint takes precedence over any default. A value matched by
		// containsOption("NULL", true) gives null. Only type 1 is quoted: abc becomes "abc", while
		// a type 5 value stays bare.
		OTString val = this.getValue ();
		if (this.checkConstraint != null) {
			return String.format ("(%1$s)", this.checkConstraint);
		} else if (val == null
			|| val.containsOption ("NULL", true)) {
			return null;
		}

		// Text values are quoted.
		if (this.type == 1) {
			return String.format ("\"%1$s\"", val.value);
		}

		return val.value;
	}

};
