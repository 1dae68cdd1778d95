/*
 * Maps one row of the "search_events" table onto a managed data object, reading and writing its
 * columns through the inherited column-name accessors. The constructor calls buildSchema before
 * anything else, so the shared static schema exists before GetTableName reads it. getFilter
 * follows the row's filter_id column to a SearchFilter through the owning SearchOptions, which
 * also supplies the managed data context.
 */
package unnamed;

public final class SearchEvent extends ManagedDataObject2 {
   /**
    * Built lazily once by buildSchema and shared by every instance; GetTableName reads it
    * directly, so it relies on buildSchema having run already, which the constructor guarantees.
    */
   public static TableDefinition schema;
   private SearchOptions database;

   public final OTString getSearchString() {
      return this.getStringAtColumnNamed("search_string");
   }

   public final OTString getDisplayString() {
      return this.getStringAtColumnNamed("display_string");
   }

   public final void setTimestamp(double timestamp) {
      this.putDoubleAtColumnNamed("timestamp", timestamp);
   }

   public final void setHidden(boolean hidden) {
      // The flag is stored as an integer in an int64 column, so true is written as 1L and false as
      // 0L.
      this.putInt64AtColumnNamed("hidden", hidden ? 1L : 0L);
   }

   public SearchEvent(long objectId, SearchOptions database) {
      // buildSchema runs before the super call completes, so the static schema is non-null for
      // every constructed instance.
      super(objectId, buildSchema().getFullName(), database.GetManagedDataContext());
      this.database = database;
   }

   public final SearchFilter getFilter() {
      // The stored filter_id is passed unchanged to SearchOptions.getFilter, so what comes back
      // for an unset id of 0 is decided there.
      return this.database.getFilter(this.getInt64AtColumnNamed("filter_id"));
   }

   @Override
   public final OTString GetTableName() {
      return schema.getFullName();
   }

   public static OTString tableName() {
      return buildSchema().getFullName();
   }

   /**
    * The first call creates the table with eight columns added in a fixed order, all non-key,
    * non-unique and defaulting to 0; later calls return the cached definition untouched.
    */
   public static TableDefinition buildSchema() {
      if (schema == null) {
         schema = new TableDefinition("search_events");
         ColumnDefinition column = new ColumnDefinition();
         column.name = "search_string";
         column.type = 1;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "display_string";
         column.type = 1;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "timestamp";
         column.type = 4;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "product_id";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "sort";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "filter_id";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "database_type";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "hidden";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
      }

      return schema;
   }
}
