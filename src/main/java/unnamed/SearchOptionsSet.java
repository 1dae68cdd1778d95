/*
 * Maps a row of the "search_options_sets" table and manages its optional link to a single
 * SearchFilter. getFilter finds the linking column from the data model's relationships, caches it
 * statically, selects that column for this row by rowid, and resolves a non-zero value through the
 * owning SearchOptions. setFilter adds a link or removes the current one through the managed data
 * context.
 */
package unnamed;

public final class SearchOptionsSet extends ManagedDataObject2 {
   public static TableDefinition schema;
   /**
    * Stays null until getFilter first runs with a database and a data model, and is then shared by
    * every instance.
    */
   public static OTString filterLinkColumn;
   private SearchOptions database;

   public SearchOptionsSet(long objectId, SearchOptions database) {
      super(objectId, buildSchema().getFullName(), database.GetManagedDataContext());
      this.database = database;
   }

   public final SearchFilter getFilter() {
      if (filterLinkColumn == null && this.database != null) {
         DataModel model = SearchOptions.buildDataModel();
         if (model != null) {
            // Only relationships on the filters table whose other end is this table are
            // considered, and if there are several the last match wins.
            PcList<RelationshipEnd> relationships = model.getTable(SearchFilter.tableName()).getAllRelationships();

            for(int i = 0; i < relationships.size(); ++i) {
               RelationshipEnd relationship = relationships.getAt(i);
               if (relationship != null && relationship.table != null && relationship.table.getFullName().equalsOther(buildSchema().getFullName())) {
                  filterLinkColumn = relationship.getOrderColumn();
               }
            }
         }
      }

      RowIdQuery query = new RowIdQuery();
      query.setTableName(buildSchema().getFullName());
      // The source is built as "SELECT <link column> FROM <this table>" and is then restricted to
      // this object's row by the rowid predicate.
      MutableString select = new MutableString("SELECT ");
      select.appendOtString(filterLinkColumn);
      select.appendString(" FROM ");
      select.appendOtString(buildSchema().getFullName());
      OTString source = select.ToOTString();
      SearchFilter filter = null;
      query.setSourceAndDefault(source, null);
      MutableString where = new MutableString("rowid = ?");
      ValueList values = new ValueList();
      values.appendLong(this.GetObjectId());
      query.setWhereClause(new FetchPredicate(where, values));
      PcList<LongValue> rows = this.mManagedDataContext.executeQuery(query, false);
      SearchOptions options = ComparableObject.asType(this.database, SearchOptions.class);
      // A filter is returned only when exactly one row comes back and its value is non-zero; no
      // rows, several rows, or a 0 all give null.
      if (rows != null && rows.size() == 1) {
         long filterId = rows.getAt(0L).getValue();
         if (filterId != 0L) {
            filter = options.getFilter(filterId);
         }
      }

      return filter;
   }

   public final void setFilter(SearchFilter filter) {
      // A null argument removes whichever filter is currently linked, if there is one; a non-null
      // argument adds a link, and this method removes no earlier link itself.
      if (filter == null) {
         SearchFilter current = this.getFilter();
         if (current != null) {
            this.mManagedDataContext.removeLink(this, current);
         }

      } else {
         this.mManagedDataContext.addLink(this, filter);
      }
   }

   @Override
   public final OTString GetTableName() {
      return schema.getFullName();
   }

   public static OTString tableName() {
      return buildSchema().getFullName();
   }

   /**
    * Creates four columns on the first call; database_type defaults to 1, context defaults to 2,
    * and the other two default to 0.
    */
   public static TableDefinition buildSchema() {
      if (schema == null) {
         schema = new TableDefinition("search_options_sets");
         ColumnDefinition column = new ColumnDefinition();
         column.name = "title";
         column.type = 1;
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
         column.name = "database_type";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(1L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "context";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(2L);
         column.unique = false;
         schema.addColumn(column);
      }

      return schema;
   }
}
