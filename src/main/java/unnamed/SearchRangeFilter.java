/*
 * Maps a row of the "search_range_filters" table, which holds the start and end book, chapter and
 * verse of a range. The two helpers look only at the book columns, and SearchFilter uses them to
 * expand its linked ranges into book lists and to find the ranges that cover a given book.
 */
package unnamed;

public final class SearchRangeFilter extends ManagedDataObject2 {
   public static TableDefinition schema;

   /**
    * Only the context of the SearchOptions is handed to the superclass; unlike the sibling
    * classes, no reference to the options object is kept.
    */
   public SearchRangeFilter(long objectId, SearchOptions database) {
      super(objectId, buildSchema().getFullName(), database.GetManagedDataContext());
   }

   @Override
   public final OTString GetTableName() {
      return schema.getFullName();
   }

   public static OTString tableName() {
      return buildSchema().getFullName();
   }

   /**
    * The first call creates six integer columns, each defaulting to 0; later calls return the
    * cached definition.
    */
   public static TableDefinition buildSchema() {
      if (schema == null) {
         schema = new TableDefinition("search_range_filters");
         ColumnDefinition column = new ColumnDefinition();
         column.name = "start_book";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "start_chapter";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "start_verse";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "end_book";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "end_chapter";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "end_verse";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
      }

      return schema;
   }

   /**
    * Produces an inclusive list of book numbers, so start 40 and end 43 give 40, 41, 42, 43, while
    * an end book below the start book gives an empty list; the chapter and verse columns are
    * ignored.
    */
   public final PcList<IntValue> getBookRange() {
      SortableList books = new SortableList();
      int book = (int)this.getInt64AtColumnNamed("start_book");
      int endBook = (int)this.getInt64AtColumnNamed("end_book");

      while(book <= endBook) {
         books.add(new IntValue(book));
         ++book;
      }

      return books;
   }

   public final boolean containsBook(int book) {
      // The book is widened to long and checked against both inclusive bounds, so book 5 lies in a
      // 3–5 range but book 6 does not.
      long value = book;
      return value >= this.getInt64AtColumnNamed("start_book") && value <= this.getInt64AtColumnNamed("end_book");
   }
}
