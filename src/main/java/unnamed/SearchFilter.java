/*
 * Represents a row of the "search_filters" table together with the book ranges linked to it in the
 * range-filter table. queryRangeRows finds the linking column once from the data model's
 * relationships, caches it statically, then fetches the row ids of ranges whose link column holds
 * this filter's id. getRangeVerses, removeRangesForBook and hasSameRanges all build on those row
 * ids, resolving each through the owning SearchOptions. The range-name strings are localized once
 * when the class is initialized.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

public final class SearchFilter extends ManagedDataObject2 {
   /**
    * Name of the column in the range-filter table that points back to a filter; it stays null
    * until queryRangeRows runs with a non-null database and a data model, then is shared by all
    * instances.
    */
   static OTString rangeLinkColumn;
   /**
    * These labels are looked up through Localizer only once, at class initialization, so they keep
    * the language active at that moment.
    */
   public static String bookFilterName = Localizer.localize("book_filter");
   public static String oldTestamentRangeName = Localizer.localize("search_range_old_testament");
   public static String newTestamentRangeName = Localizer.localize("search_range_new_testament");
   public static String lawRangeName = Localizer.localize("search_range_law");
   public static String historyRangeName = Localizer.localize("search_range_history");
   public static String psalmsRangeName = Localizer.localize("search_range_psalms");
   public static String wisdomRangeName = Localizer.localize("search_range_wisdom_incl_psalms");
   public static String prophetsRangeName = Localizer.localize("search_range_prophets");
   public static String gospelsRangeName = Localizer.localize("search_range_gospels");
   public static String actsRangeName = Localizer.localize("search_range_acts");
   public static String allEpistlesRangeName = Localizer.localize("search_range_all_epistles");
   public static String paulineEpistlesRangeName = Localizer.localize("search_range_pauline_epistles");
   public static String revelationRangeName = Localizer.localize("search_range_revelation");
   public static TableDefinition schema = null;
   public SearchOptions database;

   public final OTString getFilterTitle() {
      return this.getStringAtColumnNamed("filter_title");
   }

   public final long getUserPriority() {
      return this.getInt64AtColumnNamed("user_priority");
   }

   public SearchFilter(long objectId, SearchOptions database) {
      super(objectId, buildSchema().getFullName(), database.GetManagedDataContext());
      this.database = database;
   }

   @Override
   public final OTString GetTableName() {
      return schema.getFullName();
   }

   public static OTString tableName() {
      return buildSchema().getFullName();
   }

   public static TableDefinition buildSchema() {
      if (schema == null) {
         schema = new TableDefinition("search_filters");
         ColumnDefinition column = new ColumnDefinition();
         column.name = "filter_title";
         column.type = 1;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
         column = new ColumnDefinition();
         column.name = "user_priority";
         column.type = 2;
         column.primaryKey = false;
         column.setLongValue(0L);
         column.unique = false;
         schema.addColumn(column);
      }

      return schema;
   }

   /**
    * The relationship loop does not stop at the first hit, so if several relationships reach the
    * range-filter table the last one's order column is kept.
    */
   public final PcList<LongValue> queryRangeRows() {
      if (rangeLinkColumn == null && this.database != null) {
         DataModel model = SearchOptions.buildDataModel();
         if (model != null) {
            PcList<RelationshipEnd> relationships = model.getTable(buildSchema().getFullName()).getAllRelationships();

            for(int i = 0; i < relationships.size(); ++i) {
               RelationshipEnd relationship = relationships.getAt(i);
               if (relationship != null && relationship.table != null && relationship.table.getFullName().equalsOther(SearchRangeFilter.tableName())) {
                  rangeLinkColumn = relationship.getOrderColumn();
               }
            }
         }
      }

      RowIdQuery query = new RowIdQuery();
      query.setTableName(SearchRangeFilter.tableName());
      // The predicate reads "<link column> = ?" with this filter's object id bound, so for id 7
      // only range rows whose link column is 7 are returned.
      MutableString where = new MutableString();
      where.appendOtString(rangeLinkColumn);
      where.appendString(" = ?");
      ValueList values = new ValueList();
      values.appendLong(this.GetObjectId());
      query.setWhereClause(new FetchPredicate(where, values));
      // Without a managed data context the method returns null instead of running the query.
      return this.mManagedDataContext != null ? this.mManagedDataContext.executeQuery(query, false) : null;
   }

   /**
    * Collects the book numbers of every linked range into one list and sorts it; overlaps are
    * kept, so ranges 1–3 and 2–4 give 1,2,2,3,3,4.
    */
   public final PcList<IntValue> getRangeVerses() {
      SortableList books = new SortableList();
      PcList<LongValue> rows = this.queryRangeRows();

      for(int i = 0; i < rows.size(); ++i) {
         LongValue row = rows.getAt(i);
         SearchRangeFilter range = this.database.getBookRange(row.getValue());
         if (range != null) {
            books.addAll(range.getBookRange());
         }
      }

      books.sortNatural();
      return books;
   }

   /**
    * Removes each linked range whose start-to-end book span includes the given book, not only
    * ranges equal to it, then posts "SearchRangesChanged" once, even when nothing was removed.
    */
   public final void removeRangesForBook(int book) {
      PcList<LongValue> rows = this.queryRangeRows();

      for(int i = 0; i < rows.size(); ++i) {
         LongValue row = rows.getAt(i);
         SearchRangeFilter range = this.database.getBookRange(row.getValue());
         if (range != null && range.containsBook(book)) {
            this.database.removeBookRange(range);
         }
      }

      otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
   }

   /**
    * No column is written here; the priority and this filter are handed to
    * SearchOptions.linkBookToFilter.
    */
   public final void setUserPriority(int priority) {
      this.database.linkBookToFilter(priority, this);
   }

   /**
    * A null other counts as equal only when this filter covers no books at all.
    */
   public final boolean hasSameRanges(SearchFilter other) {
      SortableList books = this.getRangeVerses().toSqList();
      boolean same = true;
      if (other == null) {
         return books.size() == 0;
      }

      SortableList otherBooks = other.getRangeVerses().toSqList();
      // Lists of different length are never equal; equal-length lists are compared item by item
      // after sorting, so [1,2] and [2,1] match, and duplicates must appear the same number of
      // times.
      if (books.size() == otherBooks.size()) {
         books.sortNatural();
         otherBooks.sortNatural();
         int i = 0;

         while(true) {
            if (i >= books.size()) {
               return same;
            }

            long index = i;
            IntValue book = (IntValue)books.getAt(index);
            IntValue otherBook = (IntValue)otherBooks.getAt(index);
            if (book.value != otherBook.value) {
               break;
            }

            ++i;
         }
      }

      return false;
   }
}
