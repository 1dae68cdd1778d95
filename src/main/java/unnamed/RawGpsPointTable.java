/*
 * Schema holder for the raw_gps_points table: createTableDefinition builds the definition once
 * into a shared static field, and GetTableName reads that field's full name.
 */
package unnamed;

public final  class RawGpsPointTable extends ManagedDataObject2 {
	@Override
	public final OTString GetTableName() {
		// Throws NullPointerException unless createTableDefinition has already filled the static
		// field.
		return tableDefinition.getFullName();
	}




	public static TableDefinition tableDefinition;
	public static TableDefinition createTableDefinition() {
		// Later calls skip the build and return the cached instance, so the columns are added only
		// once.
		if(RawGpsPointTable.tableDefinition == null) {
			RawGpsPointTable.tableDefinition = new TableDefinition("raw_gps_points");

			// Four measured values (lattitude, longitude, radius, altitude) are required. Each is
			// followed by a nullable _error column defaulting to 0, and all eight use the same
			// type code 4. The names are stored as written, so changing one changes the schema.
			ColumnDefinition def = new ColumnDefinition();
			def.name = "lattitude";
			def.type = 4;
			def.nullable = false;
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);

			def = new ColumnDefinition();
			def.name = "lattitude_error";
			def.type = 4;
			def.nullable = true;
			def.setDoubleValue(0);
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);

			def = new ColumnDefinition();
			def.name = "longitude";
			def.type = 4;
			def.nullable = false;
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);

			def = new ColumnDefinition();
			def.name = "longitude_error";
			def.type = 4;
			def.nullable = true;
			def.setDoubleValue(0);
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);

			def = new ColumnDefinition();
			def.name = "radius";
			def.type = 4;
			def.nullable = false;
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);

			def = new ColumnDefinition();
			def.name = "radius_error";
			def.type = 4;
			def.nullable = true;
			def.setDoubleValue(0);
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);

			def = new ColumnDefinition();
			def.name = "altitude";
			def.type = 4;
			def.nullable = false;
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);

			def = new ColumnDefinition();
			def.name = "altitude_error";
			def.type = 4;
			def.nullable = true;
			def.setDoubleValue(0);
			def.unique = false;
			RawGpsPointTable.tableDefinition.addColumn(def);
		}
		return RawGpsPointTable.tableDefinition;
	}



}
