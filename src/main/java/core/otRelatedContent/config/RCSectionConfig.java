/*
 * Persists one study guide section as a row of title, type, content type, enabled flag, sort
 * order, grouping and display flags. It links that row to RCBookConfig rows for its books and to
 * class ids in the section class table. Association table and column names come from
 * RCUserQueryProvider.DataModel(), and the queries run through the inherited data context.
 * GetBooks and GetContentClasses read those links. CheckDocument decides from the section type and
 * content classes whether a library document belongs here, then adds or removes its book row
 * inside one database transaction, using Contains and RemoveDocument, which both rest on
 * _getExistingBookConfigId.
 */
package core.otRelatedContent.config;

import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;

import unnamed.BookContentSource;
import unnamed.ContentItem;
import unnamed.Book;
import unnamed.LibraryDocument;
import unnamed.SqliteDataContext;
import unnamed.ManagedDataObject2;
import unnamed.TableNames;
import unnamed.TableDefinition;
import unnamed.IQueryResult;
import unnamed.ValueList;
import unnamed.IndexedIterable;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.Lazy2;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.Localizer;

/**
 * Related Content Section Configuration object. User configuration object for a selected (subscribed to) section that is part of a Study Guide configuration.
 */
public class RCSectionConfig extends ManagedDataObject2 implements IRCQuerySection {
    // ****************************************************************************************
    // Constants

    // Table columns
    public static final String CONTENT_SECTION_TABLE_NAME_WCHAR = "study_guide_content_sections";
    public static final String SECTION_TITLE_COL_WCHAR = "title";
    public static final String SECTION_CONTENT_TYPE_COL_WCHAR = "section_content_type";
    public static final String SECTION_ENABLED_COL_WCHAR = "enabled";
    public static final String SECTION_SORT_ORDER_COL_WCHAR = "sort_order";
    public static final String SECTION_OPEN_BOOK_TO_FIRST_LOC_WCHAR = "open_to_first_loc";
    public static final String SECTION_TYPE_COL_WCHAR = "section_type";
    public static final String SECTION_GROUP_BY_COL_WCHAR = "group_by";
    public static final String SECTION_SHOW_EMPTY_HITS_COL_WCHAR = "show_empty_hits";
    public static final String SECTION_EXPANDED_COL_WCHAR = "section_expanded";

    /**
     * Schema for the section table. The show-empty-hits and expanded columns are added with
     * addIntegerColumn and extra arguments, unlike the other columns.
     */
    public static Lazy2<TableDefinition> sTableModel = new Lazy2<>(() -> {
        TableDefinition table = new TableDefinition(CONTENT_SECTION_TABLE_NAME_WCHAR);
        table.column(SECTION_TYPE_COL_WCHAR, 2);
        table.column(SECTION_CONTENT_TYPE_COL_WCHAR, 2);
        table.column(SECTION_ENABLED_COL_WCHAR, 2);
        table.column(SECTION_TITLE_COL_WCHAR, 1);
        table.column(SECTION_SORT_ORDER_COL_WCHAR, 2);
        table.column(SECTION_OPEN_BOOK_TO_FIRST_LOC_WCHAR, 2);
        table.column(SECTION_GROUP_BY_COL_WCHAR, 2);
        table.addIntegerColumn(SECTION_SHOW_EMPTY_HITS_COL_WCHAR, 2, 0, 1L);
        table.addIntegerColumn(SECTION_EXPANDED_COL_WCHAR, 1, 0, 1L);
        return table;
    });

    /**
     * May be null; GetBooks then returns an empty list, and the base object gets a null data
     * context.
     */
    public RCUserQueryProvider mManager;

    // ****************************************************************************************
    // Public properties
    public OTString Get_Title() { return getStringAtColumnNamed(SECTION_TITLE_COL_WCHAR); }
    public void Set_Title(OTString title) { putStringAtColumnNamed(SECTION_TITLE_COL_WCHAR, title); }
    /**
     * Wraps the plain string in an OTString before storing it.
     */
    public void Set_Title(String title) { Set_Title(new OTString(title)); }

    @Override
    public boolean IsEnabled() { return (getInt64AtColumnNamed(SECTION_ENABLED_COL_WCHAR) != 0); }
    /**
     * Booleans are stored as 1 or 0 and read back as nonzero, here and in the flag accessors
     * below.
     */
    public void SetEnabled(boolean enabled) { putInt64AtColumnNamed(SECTION_ENABLED_COL_WCHAR, enabled ? 1 : 0); }

    public boolean IsOpenBookToFirstLocation() { return (getInt64AtColumnNamed(SECTION_OPEN_BOOK_TO_FIRST_LOC_WCHAR) != 0); }
    public void SetOpenBookToFirstLocation(boolean openToFirstLoc) {
        putInt64AtColumnNamed(SECTION_OPEN_BOOK_TO_FIRST_LOC_WCHAR, openToFirstLoc ? 1 : 0);
    }

    /**
     * Stored as a 64-bit value; GetSectionType narrows it to int, and CheckDocument switches on
     * that int.
     */
    public long Get_SectionType() { return getInt64AtColumnNamed(SECTION_TYPE_COL_WCHAR); }
    public void Set_SectionType(long sectionType) { putInt64AtColumnNamed(SECTION_TYPE_COL_WCHAR, sectionType); }

    public long GetContentType() { return getInt64AtColumnNamed(SECTION_CONTENT_TYPE_COL_WCHAR);}
    public void SetContentType(long contentType) { putInt64AtColumnNamed(SECTION_CONTENT_TYPE_COL_WCHAR, contentType);}

    public long GetSortIndex() { return getInt64AtColumnNamed(SECTION_SORT_ORDER_COL_WCHAR); }
    public void SetSortIndex(long sortIndex) { putInt64AtColumnNamed(SECTION_SORT_ORDER_COL_WCHAR, sortIndex); }

    public long Get_GroupBy() { return getInt64AtColumnNamed(SECTION_GROUP_BY_COL_WCHAR); }
    public void Set_GroupBy(long groupBy) { putInt64AtColumnNamed(SECTION_GROUP_BY_COL_WCHAR, groupBy); }

    @Override
    public boolean IsShowEmptyHits() { return (getInt64AtColumnNamed(SECTION_SHOW_EMPTY_HITS_COL_WCHAR) != 0); }
    public void SetShowEmptyHits(boolean showEmptyHits) {
        putInt64AtColumnNamed(SECTION_SHOW_EMPTY_HITS_COL_WCHAR, showEmptyHits ? 1 : 0);
    }

    public boolean IsSectionExpanded() { return (getInt64AtColumnNamed(SECTION_EXPANDED_COL_WCHAR) != 0); }
    public void SetSectionExpanded(boolean expand) {
        putInt64AtColumnNamed(SECTION_EXPANDED_COL_WCHAR, expand ? 1 : 0);
    }

    // ****************************************************************************************
    // Constructor

    public RCSectionConfig(long objectId, RCUserQueryProvider manager){
        super(objectId, TableName(), manager != null ? manager.GetManagedDataContext(): null);

        mManager = manager;
    }

    // ****************************************************************************************
    // Protected overrides

    @Override
    public OTString GetTableName() { return TableName(); }

    public static OTString TableName() { return TableModel().getFullName(); }

    public static TableDefinition TableModel() { return sTableModel.get(); }

    // ****************************************************************************************
    // Public overrides
    public void SetTitle(String title) { Set_Title(title); }

    // ****************************************************************************************
    // IRCQuerySection implementation
    @Override
    public String GetTitle()
    {

        OTString title = Get_Title();
        // A null or empty title returns an empty string without a localization lookup.
        if (title == null || title.value.length() == 0)
            return "";

        // Builds a resource key from the title. For example, "Word Study" becomes "rg_section_Word
        // Study", is lowered to "rg_section_word study", and the space is replaced to give
        // "rg_section_word_study", which is passed to Localizer.
        MutableString sectionResourceName = MutableString.format("%1$s_%2$s", "rg_section", title.value);

        sectionResourceName.toLowerCaseInPlace();
        sectionResourceName.replaceRegex(" ", "_", false);

        return Localizer.localize(sectionResourceName.buffer.toString());
    }

    @Override
    public int GetSectionType() { return (int)Get_SectionType(); }
    public void SetSectionType(int sectionType) { Set_SectionType(sectionType); }

    /* Returns the book configurations of this section ordered by sort index */
    @Override
    public IndexedIterable<IRCQueryBook> GetBooks() {
        // Without a manager there is nothing to query, so an empty array is returned.
        if (mManager == null)
            return TypedArray2.newArray(IRCQueryBook.class, 0);

        // The association supplies the column, getLeftTable(), that ties book rows to a section;
        // the filter compares it with this section's object id.
        TableNames tableNames = RCUserQueryProvider.DataModel().getAssociation(TableName(), RCBookConfig.TableName());

        // Rows are ordered by the literal "sort_index", which matches PRODUCT_SORT_INDEX_WCHAR.
        // Each id becomes an RCBookConfig that uses the default library lookup.
        TypedArray2<RCBookConfig> records = mManager.QueryRows(
                RCBookConfig.class,
                RCBookConfig.TableName().value,
                String.format("%1$s = %2$d", tableNames.getLeftTable(), this.GetObjectId()),
                "sort_index",
                id -> new RCBookConfig(id, mManager));

        // Copies into a list typed by the interface, since a TypedArray2 of RCBookConfig is not an
        // IndexedIterable of IRCQueryBook under Java generics.
        TypedList<IRCQueryBook> rbc = new TypedList<IRCQueryBook>(IRCQueryBook.class);

        for(IRCQueryBook queryBook : records)
            rbc.Append(queryBook);

        return rbc;
    }

    public int GetGroupBy() { return (int)Get_GroupBy();}
    public void SetGroupBy(int groupBy) { Set_GroupBy(groupBy);}

    //retrieves only the array of content class ids for this section
    @Override
    public TypedArray2<Integer> GetContentClasses(){

        // Selects the class id column from the class table for rows whose association column
        // matches the bound section id, sorted by class id.
        final String contentSectionClassFormatWChar
                = "        SELECT %1$s         FROM %2$s         WHERE %3$s = ?         ORDER BY %1$s";

        final String contentSectionClassIDCol 	= RCSectionContentType.CONTENT_SECTION_CLASS_ID_WCHAR;
        final String contentSectionClassTable 	= RCSectionContentType.CONTENT_SECTION_CLASS_TABLE_NAME_WCHAR;

        TableNames tableNames = RCUserQueryProvider.DataModel().getAssociation(TableName(), RCSectionContentType.TableName());

        String queryCommand = String.format(contentSectionClassFormatWChar,
                contentSectionClassIDCol, // 1
                contentSectionClassTable, // 2
                tableNames.getLeftTable()); // 3

        // The section's object id is the single bound argument, and each row's first column is
        // narrowed to int.
        return mManagedDataContext.database.queryList(Integer.class, queryCommand, ValueList.fromLong(GetObjectId()), row -> (int)row.getLong(0));
    }

    public boolean Contains(LibraryDocument document) {
        if (document == null)
            return false;

        // _getExistingBookConfigId returns -1 when no row matches, so only a positive row id
        // counts as contained; a null document is never contained.
        return _getExistingBookConfigId(document.GetObjectId()) > 0;
    }

    public void RemoveDocument(long productId) {
        long bookConfigId = _getExistingBookConfigId(productId);
        // Does nothing when the product has no book row in this section; otherwise the row is
        // deleted by its id and table name.
        if(bookConfigId > 0){
            RCBookConfig bookConfig = new RCBookConfig(bookConfigId, mManager);
            mManagedDataContext.deleteObject(bookConfig.GetObjectId(), bookConfig.GetTableName());
        }
    }

    public long _getExistingBookConfigId(long productId) {

        final long lNoMatch = -1;

        TableNames tableNames = RCUserQueryProvider.DataModel().getAssociation(TableName(), RCBookConfig.TableName());
        // Looks up the book row whose product id and section link both match; only the first
        // result row is read.
        String existingContentDocQuery = String.format("SELECT rowid FROM %1$s WHERE %2$s = ? AND %3$s = ?",
                tableNames.getRightName(), // 1
                RCBookConfig.PRODUCT_ID_WCHAR, // 2
                tableNames.getLeftTable()); // 3

        // Arguments are appended in placeholder order: product id first, then this section's
        // object id.
        ValueList args = ValueList.fromLong(productId);
        args.appendLong(this.GetObjectId());

        IQueryResult query = mManagedDataContext.database.rawQueryNamed(existingContentDocQuery, args);

        long lMatch = lNoMatch;

        // The result is disposed in finally, so it is released even if reading the value throws; a
        // null or empty result leaves -1.
        try {
            if (query != null && query.canStep())
                lMatch = query.getLong(0);
        }
        finally {
            if (query != null)
                query.Dispose();
        }

        return lMatch;
    }

    public void CheckDocument(LibraryDocument document){
        if (document == null)
            return;

        // The checks and the insert or delete below run between this call and endTransaction at
        // the end of the method.
        mManagedDataContext.database.beginTransaction();

        // Stays false for section types other than 1, 2 and 3. It also stays false for types 1 and
        // 3 when the section has no content classes, so such a document is removed if present.
        boolean shouldInclude = false;

        //retrieve content documents classes
        TypedArray2<Integer> contentClasses = GetContentClasses();

        //all the routines needed to actually check
        switch (GetSectionType()) {

            case 1:
            case 3:
                // Tries each content class in order and stops at the first that matches.
                for (int i = 0; i < contentClasses.Length(); i++) {

                    int curContentClass = contentClasses.GetAt(i);

                    Book book = document.getBookInfo();

                    // Class 14 needs isBible, class 2 a "commentary" category and class 17
                    // isDictionary, each together with a listable document that has content. Other
                    // classes fall through to the body-part query.
                    switch (curContentClass) {
                        case 14: {
                            if((null != book && book.isBible() && document.isListable() && document.hasContent())) {
                                shouldInclude = true; //break if we have a match
                            }
                        }
                        break;
                        case 2: {
                            if((null != book && book.hasCategory("commentary") && document.isListable() && document.hasContent())) {
                                shouldInclude = true; //break if we have a match
                            }
                        }
                        break;
                        case 17: {
                            if((null != book && book.isDictionary() && document.isListable() && document.hasContent())) {
                                shouldInclude = true; //break if we have a match
                            }
                        }
                        break;
                    }

                    if(shouldInclude){
                        break;
                    }

                    //Lastly check if there is a body part that matches the section's content classes
                    if (null != book) {
                        BookContentSource part = book.getBodyPart();
                        String command = BookContentSource.buildSelect(
                                String.format("%1$s.rowid", ContentItem.tableName()), null, contentClasses);
                        if (part.database.Query(command, SqliteDataContext.Any).booleanValue()) {
                            shouldInclude = true;
                            break;
                        }
                    }
                }
                break;
            // Type 2 ignores the content classes and includes any dictionary or any book whose
            // body part has entities.
            case 2:

                Book book = document.getBookInfo();
                if(null != book && (book.isDictionary() || book.getBodyPart().HasEntities()))
                    shouldInclude = true;
                break;
        }

        // Reconciles the result with storage: remove the row when present but not matching, add it
        // when matching but absent, otherwise leave it unchanged.
        boolean bookInStudyGuide = Contains(document);
        if (!shouldInclude && bookInStudyGuide) {
            RemoveDocument(document.GetObjectId());
        }
        else if (!bookInStudyGuide && shouldInclude) {
            TableNames bookTableCreateInfo = RCUserQueryProvider.DataModel().getAssociation(TableName(), RCBookConfig.TableName());
            // A non-positive id from createManagedData skips the insert, and the transaction still
            // ends.
            long objectId = mManagedDataContext.createManagedData(RCBookConfig.TableName(), null);
            if(objectId > 0){
                RCBookConfig bookConfig = new RCBookConfig(objectId, mManager);
                // The new row is linked to this section before its fields are set and saved.
                mManagedDataContext.linkObjects(this, bookConfig);
                bookConfig.SetProductId(document.GetObjectId());
                bookConfig.SetEnabled(true);

                long lastSortNumber = 0;
                // The next sort index is the largest among this section's book rows plus one; with
                // existing indexes 1, 2 and 5, the new book gets 6.
                String command = String.format("SELECT max(%1$s) FROM %2$s WHERE %3$s = ?",
                        RCBookConfig.PRODUCT_SORT_INDEX_WCHAR, // 1
                        bookTableCreateInfo.getRightName(), // 2
                        bookTableCreateInfo.getLeftTable() // 3
                );
                IQueryResult cursor = mManagedDataContext.database.rawQueryNamed(command, ValueList.fromLong(GetObjectId()) );

                try {
                    // Disposed in finally; if no row can be stepped, lastSortNumber stays 0 and
                    // the new book gets 1.
                    if (null != cursor && cursor.canStep())
                        lastSortNumber = cursor.getLong(0);
                }finally {
                    if(cursor != null){
                        cursor.Dispose();
                    }
                }

                lastSortNumber++;
                bookConfig.SetSortIndex(lastSortNumber);

                // Writes the product id, enabled flag and sort index set above.
                bookConfig.Save();
            }
        }

        mManagedDataContext.database.endTransaction();
    }
}
