/*
 * Defines the named_gps_locations table: a nullable name, non-nullable centroid_lat, centroid_long
 * and radius columns of type code 4, and a nullable user_sort_index of type 2 given the long value
 * 99999. getTable builds the definition on its first call and caches it in the static field. Later
 * calls return that same object.
 */
package unnamed;

public final class GpsLocationTable extends ManagedDataObject2  {

    public static TableDefinition gpsLocationTable;

    @Override
    public final OTString GetTableName() {
        return gpsLocationTable.getFullName();
    }

    public static TableDefinition getTable() {
        // Building only when the field is null means repeated calls do not add the columns again.
        if (gpsLocationTable == null) {
            gpsLocationTable = new TableDefinition("named_gps_locations");
            ColumnDefinition column = new ColumnDefinition();
            column.name = "name";
            column.type = 1;
            column.nullable = true;
            column.unique = false;
            gpsLocationTable.addColumn(column);

            column = new ColumnDefinition();
            column.name = "centroid_lat";
            column.type = 4;
            column.nullable = false;
            column.unique = false;
            gpsLocationTable.addColumn(column);

            column = new ColumnDefinition();
            column.name = "centroid_long";
            column.type = 4;
            column.nullable = false;
            column.unique = false;
            gpsLocationTable.addColumn(column);

            column = new ColumnDefinition();
            column.name = "radius";
            column.type = 4;
            column.nullable = false;
            column.unique = false;
            gpsLocationTable.addColumn(column);

            column = new ColumnDefinition();
            column.name = "user_sort_index";
            column.type = 2;
            column.nullable = true;
            column.setLongValue(99999L);
            column.unique = false;
            gpsLocationTable.addColumn(column);
        }

        return gpsLocationTable;
    }
}
