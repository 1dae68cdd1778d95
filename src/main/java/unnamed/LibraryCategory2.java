/*
 * Represents a row in the categories table together with the documents linked to it through a
 * mapping table. Static factories create or look up category rows, and fromCategoryFlags turns a
 * bit mask into default categories, inserting any that are missing. Each instance registers with
 * LibraryChangeBroadcaster and loads its document list lazily into cachedObjects under mLock. That
 * cache is cleared when removeObject runs or a matching change event arrives. Titles are looked up
 * in the localizer by a key derived from the stored title and then cached, and CompareToObject
 * orders default categories by a fixed rank.
 */
package unnamed;

import core.otBook.library.otLibrary;

/**
 * Class representing a library category, which is in turn a collection of library
 * objects.
 */
public class LibraryCategory2 extends ManagedDataObject2 implements LibraryChangeListener, ProductListSource {
    /**
     * Display names are localized once when the class is initialized, and mapsCategory and
     * mapsCategoryAlt use the same key.
     */
    public static String academicCategory = Localizer.localize("lib_cat_academic");
    public static String apparatusCategory = Localizer.localize("lib_cat_apparatus");
    public static String biblesCategory = Localizer.localize("lib_cat_bibles");
    public static String mapsCategory = Localizer.localize("lib_cat_maps");
    public static String bibleStudyToolsCategory = Localizer.localize("lib_cat_bible_study_tools");
    public static String bibleStudyGuideCategory = Localizer.localize("lib_cat_bible_study_guide");
    public static String christianEbooksCategory = Localizer.localize("lib_cat_christian_ebooks");
    public static String christianFictionCategory = Localizer.localize("lib_cat_christian_fiction");
    public static String christianLivingCategory = Localizer.localize("lib_cat_christian_living");
    public static String commentariesCategory = Localizer.localize("lib_cat_commentaries");
    public static String crossReferencesCategory = Localizer.localize("lib_cat_cross_references");
    public static String dailyReadingCategory = Localizer.localize("lib_cat_daily_reading");
    public static String devotionalsCategory = Localizer.localize("lib_cat_devotionals");
    public static String dictionariesCategory = Localizer.localize("lib_cat_dictionaries");
    public static String ebooksCategory = Localizer.localize("lib_cat_ebooks");
    public static String favoritesCategory = Localizer.localize("lib_cat_favorites");
    public static String greekAndHebrewToolsCategory = Localizer.localize("lib_cat_greek_and_hebrew_tools");
    public static String imagesCategory = Localizer.localize("lib_cat_images");
    public static String mapsCategoryAlt = Localizer.localize("lib_cat_maps");
    public static String originalLanguagesCategory = Localizer.localize("lib_cat_original_languages");
    public static String outlinesCategory = Localizer.localize("lib_cat_outlines");
    public static String prayerCategory = Localizer.localize("lib_cat_prayer");
    public static String quickReferenceCategory = Localizer.localize("lib_cat_quick_reference");
    public static String sermonsCategory = Localizer.localize("lib_cat_sermons");
    public static String studyBibleCategory = Localizer.localize("lib_cat_study_bible");
    public static String studyBiblesCategory = Localizer.localize("lib_cat_study_bibles");
    public static String theologyCategory = Localizer.localize("lib_cat_theology");
    public static String wordStudyCategory = Localizer.localize("lib_cat_word_study");
    /**
     * Built lazily by getCategoriesTable. GetTableName reads this field directly, which works
     * because every constructor calls getCategoriesTable first.
     */
    public static TableDefinition categoriesTable = null;

    /**
     * Inserts a row holding the given title and returns a wrapper for it. Returns null when the
     * library or its data context is null or when the insert fails.
     */
    public static LibraryCategory2 createWithTitle(otLibrary aLib, long id, String title, boolean userCategory) {
        if (aLib != null) {
            DataContext dm = aLib.GetManagedDataContext();
            if (dm != null) {
                ValueDictionary dict = new ValueDictionary();
                dict.putText("title", title);

                if (dm.insertObject(id, getCategoriesTable().getFullName(), dict)) {
                    return new LibraryCategory2(id, aLib);
                }
            }
        }
        return null;
    }

    /**
     * Return the category for the specified id.
     */
    public static LibraryCategory2 getById(long id) {
        // Looks the id up in the shared library instance and returns null when no row has this id.
        return findInLibrary(otLibrary.getInstance(), id);
    }

    public static LibraryCategory2 findInLibrary(otLibrary aLib, long id) {
        if (aLib != null) {
            DataContext dm = aLib.GetManagedDataContext();
            if (dm != null) {
                // Only checks that the row exists. The wrapper is a new object on every call, so
                // two lookups of one id give two instances with separate caches.
                if (dm.hasObject(id, getCategoriesTable().getFullName(), false)) {
                    return new LibraryCategory2(id, aLib);
                }
            }
        }
        return null;
    }

    /**
     * Return a list of categories associated with the specified
     * set of flag bits. Non-default (user) categories are not included.
     */
    public static PcList<LibraryCategory2> fromCategoryFlags(long catFlags) {
        // Bits are visited from lowest to highest, and the result keeps that order. For example,
        // catFlags 0x5 yields the categories with ids 262 and then 297, when both exist or can be
        // created.
        SortableList categories = new SortableList();
        final int MaxFlagBit = 32;
        for (int flagBit = 0; flagBit < MaxFlagBit; flagBit++) {
            int flag = 1 << flagBit;
            if ((catFlags & flag) != 0) {
                // Found a set bit, so map it to a category (me hard coded, ugly, ick...)
                int catID = -1;
                // Each bit maps to a fixed category id. Bits with no branch, such as 0x40, 0x400
                // or 0x40000, leave catID at -1 and are skipped, and bit 0x1000000 maps to
                // Integer.MAX_VALUE.
                if ((flag & 0x1) != 0)
                    catID = 262;
                else if ((flag & 0x2) != 0)
                    catID = 298;
                else if ((flag & 0x4) != 0)
                    catID = 297;
                else if ((flag & 0x8) != 0)
                    catID = 269;
                else if ((flag & 0x10) != 0)
                    catID = 302;
                else if ((flag & 0x20) != 0)
                    catID = 267;
                else if ((flag & 0x80) != 0)
                    catID = 311;
                else if ((flag & 0x100) != 0)
                    catID = 316;
                else if ((flag & 0x800) != 0)
                    catID = 343;
                else if ((flag & 0x4000000) != 0)
                    catID = 390;
                else if ((flag & 0x2000) != 0)
                    catID = 317;
                else if ((flag & 0x200) != 0)
                    catID = 300;
                else if ((flag & 0x1000) != 0)
                    catID = 261;
                else if ((flag & 0x4000) != 0)
                    catID = 318;
                else if ((flag & 0x8000) != 0)
                    catID = 319;
                else if ((flag & 0x10000) != 0)
                    catID = 320;
                else if ((flag & 0x20000) != 0)
                    catID = 321;
                else if ((flag & 0x800000) != 0)
                    catID = 322;
                else if ((flag & 0x100000) != 0)
                    catID = 323;
                else if ((flag & 0x200000) != 0)
                    catID = 278;
                else if ((flag & 0x400000) != 0)
                    catID = 324;
                else if ((flag & 0x1000000) != 0)
                    catID = Integer.MAX_VALUE;

                // It's possible to have legitimate bits set that don't correspond to
                // a real category, so only look up the category if the id is valid.
                if (catID > 0) {
                    // An existing row is reused as is, and its stored title is not touched.
                    LibraryCategory2 found = findInLibrary(otLibrary.getInstance(), (long) catID);
                    if (found == null) {
                        // Create it on the fly if it didn't exist.
                        found = null;
                        otLibrary aLib = otLibrary.getInstance();
                        if (aLib != null) {
                            // Attempt to create empty record in categories table.
                            DataContext dm = aLib.GetManagedDataContext();
                            if (dm != null) {
                                // A missing default category is inserted with no values, announced
                                // with change code 5 and its id, and then given a title below.
                                if (dm.insertObject(catID, getCategoriesTable().getFullName(), null)) {
                                    // Create a shadow object from it
                                    found = new LibraryCategory2(catID, aLib);
                                    long myUID = catID;
                                    aLib.notifyChangedIds(5, new long[]{myUID});
                                }
                            }
                        }
                        // found is non-null here only when the insert above succeeded, so only
                        // newly inserted rows get a title and a save.
                        if (found != null) {
                            // Set created object's title from the flag.
                            OTString title = OTString.fromString((flag & 0x1) != 0 ? "Bibles" : (flag & 0x2) != 0 ? "Commentaries" : (flag & 0x4) != 0 ? "Dictionaries" : (flag & 0x8) != 0 ? "eBooks" : (flag & 0x10) != 0 ? "Cross References" : (flag & 0x20) != 0 ? "Devotionals" : (flag & 0x40) != 0 ? "Publisher Notes" : (flag & 0x80) != 0 ? "Maps" : (flag & 0x100) != 0 ? "Time Line" : (flag & 0x400) != 0 ? "Hidden File" : (flag & 0x800) != 0 ? "Original Languages" : (flag & 0x4000000) != 0 ? "Apparatuses" : (flag & 0x2000) != 0 ? "Daily Reading" : (flag & 0x40000) != 0 ? "Search Results" : (flag & 0x200) != 0 ? "Study Bible" : (flag & 0x1000) != 0 ? "Bible Study Tools" : (flag & 0x4000) != 0 ? "Audio" : (flag & 0x8000) != 0 ? "Video" : (flag & 0x10000) != 0 ? "Images" : (flag & 0x20000) != 0 ? "Sermons" : (flag & 0x800000) != 0 ? "Charts" : (flag & 0x100000) != 0 ? "Outlines" : (flag & 0x200000) != 0 ? "Academic" : (flag & 0x400000) != 0 ? "Word Study" : "Unknown");
                            found.setTitle(title);
                            found.Save();
                        }
                    }
                    // Bits whose category neither exists nor could be created add nothing to the
                    // list.
                    if (found != null) {
                        categories.add(found);
                    }
                }
            }
        }
        return categories;
    }

    /**
     * Tests run in the order written and the first match wins, so a title matching several names
     * gets the flag of the earliest test. A null title or no match gives 0. The returned values
     * are the bit masks read by fromCategoryFlags, so Commentaries gives 2, which maps to id 298
     * there.
     */
    public static int flagForTitle(OTString title) {
        if (title == null) {
            return 0;
        }
        if (title.containsOption("Bible", false) || title.containsOption("Bibles", false)) {
            return 1;
        }
        if (title.containsOption("Commentary", false) || title.containsOption("Commentaries", false)) {
            return 2;
        }
        if (title.containsOption("Dictionary", false) || title.containsOption("Dictionaries", false)) {
            return 4;
        }
        if (title.containsOption("eBook", false) || title.containsOption("eBooks", false) || title.containsOption("Christian eBooks", false)) {
            return 8;
        }
        if (title.containsOption("Cross Reference", false) || title.containsOption("Cross References", false)) {
            return 16;
        }
        if (title.containsOption("Devotional", false) || title.containsOption("Devotionals", false)) {
            return 32;
        }
        if (title.containsOption("Publisher Note", false) || title.containsOption("Publisher Notes", false)) {
            return 64;
        }
        if (title.containsOption("Map", false) || title.containsOption("Maps", false) || title.containsOption("Bible Maps", false)) {
            return 128;
        }
        if (title.containsOption("Time Line", false) || title.containsOption("Time Lines", false)) {
            return 256;
        }
        if (title.containsOption("Hidden File", false)) {
            return 1024;
        }
        if (title.containsOption("Original Language", false) || title.containsOption("Original Languages", false)) {
            return 2048;
        }
        if (title.containsOption("Study Bible", false) || title.containsOption("Study Bibles", false)) {
            return 512;
        }
        if (title.containsOption("Bible Study Tool", false) || title.containsOption("Bible Study Tools", false)) {
            return 4096;
        }
        if (title.containsOption("Audio", false)) {
            return 16384;
        }
        if (title.containsOption("Video", false) || title.containsOption("Videos", false)) {
            return 32768;
        }
        if (title.containsOption("Image", false) || title.containsOption("Images", false)) {
            return 65536;
        }
        if (title.containsOption("Sermon", false) || title.containsOption("Sermons", false)) {
            return 131072;
        }
        if (title.containsOption("Chart", false) || title.containsOption("Charts", false)) {
            return 8388608;
        }
        if (title.containsOption("Outline", false) || title.containsOption("Outlines", false)) {
            return 1048576;
        }
        if (title.containsOption("Academic", false)) {
            return 2097152;
        }
        if (title.containsOption("Word Study", false) || title.containsOption("Word Studies", false)) {
            return 4194304;
        }
        return 0;
    }

    /**
     * Get a category's localized name. If no localized value can be found,
     * the default title will be returned.
     */
    public final OTString getTitle() {
        // Built once and kept until setTitle replaces it, so later changes to the stored column
        // made any other way are not seen here.
        if (cachedTitle == null) {
            OTString defaultTitle = getStringAtColumnNamed("title");
            // The key is lib_cat_ plus the stored title, lowercased, with spaces replaced by
            // underscores, so Bible Study Tools becomes lib_cat_bible_study_tools.
            MutableString title = MutableString.format("lib_cat_%1$s", defaultTitle.value);

            title.toLowerCaseInPlace();
            title.replaceRegex(" ", "_", false);

            String string = Localizer.localize(title.buffer.toString());
            // A null result, or one equal to the key, falls back to the stored title.
            if (string != null && !title.contentEquals(string)) {
                cachedTitle = new OTString(string);
            } else {
                cachedTitle = defaultTitle;
            }
        }
        return cachedTitle;
    }

    public final void setTitle(OTString aValue) {
        // Writes the column only when nothing is cached yet or the value differs from the cached
        // title, and keeps the cache in step with what was written.
        if (cachedTitle == null || !cachedTitle.equalsOther(aValue)) {
            putStringAtColumnNamed("title", aValue);
            cachedTitle = aValue;
        }
    }

    public LibraryCategory2() {
        // A category built this way has id -1 and no library, so addObject and removeObject do
        // nothing, getObjects returns null and isEmpty reports true.
        this(-1, null);
    }

    public LibraryCategory2(long id, otLibrary aLib) {
        // Every instance, including those returned by getById and findInLibrary, registers itself
        // as a change listener once the superclass is set up.
        super(id, getCategoriesTable().getFullName(), ((aLib != null) ? aLib.GetManagedDataContext() : null));

        // Register for library change notifications.
        LibraryChangeBroadcaster.getInstance().addListener(this);
        library = aLib;
        cachedTitle = null;
    }

    @Override
    public OTString GetTableName() {
        return categoriesTable.getFullName();
    }

    public static OTString tableNameStatic() {
        return getCategoriesTable().getFullName();
    }

    public static TableDefinition getCategoriesTable() {
        // Created on the first call without locking, with a nullable title column and a nullable
        // user_category column.
        if (categoriesTable == null) {
            categoriesTable = new TableDefinition("categories", false);

            ColumnDefinition titleColumn = new ColumnDefinition();
            titleColumn.name = "title";
            titleColumn.type = 1;
            titleColumn.nullable = true;
            titleColumn.unique = false;
            categoriesTable.addColumn(titleColumn);

            ColumnDefinition userColumn = new ColumnDefinition();
            userColumn.name = "user_category";
            userColumn.type = 2;
            userColumn.nullable = true;
            userColumn.unique = false;
            categoriesTable.addColumn(userColumn);
        }

        return categoriesTable;
    }


    /**
     * Remove the document from the category. This will cause the old relationship to be removed and will
     * clear the cached document list.
     */
    public final void removeObject(LibraryDocument doc) {
        // Does nothing without a library or when the document is not linked to this category.
        if (library != null) {
            if (isMappedTo(doc)) {
                library.DeassociateManagedDataObjects(this, doc);

                long myUID = mObjectId;
                // No change notice is sent for the category whose id is Integer.MAX_VALUE, the id
                // fromCategoryFlags gives bit 0x1000000. The cache is still cleared in that case.
                if (myUID != 2147483647L) {
                    library.notifyChangedIds(8, myUID, doc.GetObjectId());
                }

                clearObjectCache();
            }
        }
    }

    /**
     * Add the document to the category. This will cause the new relationship to be created if
     * necessary.
     */
    public final void addObject(LibraryDocument doc) {
        if (doc != null && library != null) {
            // Linking happens only once per document, so a second add of the same document is a
            // no-op.
            if (!isMappedTo(doc)) {
                library.AssociateManagedDataObjects(this, doc);

                long myUID = mObjectId;
                // The notice is sent only for documents with store info set, and never for id
                // Integer.MAX_VALUE. Unlike removeObject, addObject does not clear the cache
                // itself, so a cached list is refreshed only when a change event clears it.
                if (myUID != 2147483647L && doc.isStoreInfoSet()) {
                    library.notifyChangedIds(7, myUID, doc.GetObjectId());
                }
            }
        }
    }

    private boolean isMappedTo(LibraryDocument doc) {
        if (doc != null) {
            // Callers check library for null before calling, and a null document counts as not
            // linked.
            return library.IsObjectMappedToObjectInTable(this, doc.GetObjectId(), LibraryDocument.getSchemaName());
        } else {
            return false;
        }
    }

    public final OTString getTitleValue() {
        return getTitle();
    }

    /**
     * Return a flag indicating whether the category has no listable objects.
     */
    public final boolean isEmpty(boolean requireOpenableItem) {
        // Peek at the cache first to avoid a query if it's around
        boolean isEmpty;

        synchronized (mLock) {
            // A non-empty cache answers false without a query, even when requireOpenableItem is
            // set, since cached documents were filtered for access but not checked for content. An
            // empty or missing cache falls through to the query.
            if (cachedObjects != null && cachedObjects.size() > 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
        }

        // If no cached objects then query
        if (isEmpty && library != null) {
                // Without a library and without a cache, the answer stays true. The query lists
                // the mapping rows whose left column holds this category id.
                TableNames names = library.GetMappingTableStringsForTables(LibraryDocument.getSchemaName(), getCategoriesTable().getFullName());
                String mappingTable = names.getMappingTable();
                String leftTable = names.getLeftTable();
                String rightTable = names.getRightTable();

                RowIdQuery select = new RowIdQuery(mappingTable);
                FetchPredicate clause = new FetchPredicate();
                clause.whereEquals(leftTable, GetObjectId());
                select.setWhereClause(clause);

                OTString queryString = OTString.format("SELECT id, %1$s FROM %2$s", rightTable, mappingTable);
                select.setSourceAndDefault(queryString, null);
                select.setOffset(0);
                select.setPageIndex(1);

                PcList<LongValue> results = library.GetManagedDataContext().queryRows(select, false);

                // Check for empty result
                if (results.size() <= 0) {
                    // All we need to do is test for the empty case
                    isEmpty = true;
                } else {
                    // Just test all IDs to make sure there is an openable object in the bunch
                    LongValue value;

                    int count = results.size();
                    for (int i = 0; i < count; i++) {
                        value = results.getAt(i);

                        LibraryDocument doc = library.getDocumentCached(value.getValue());
                        // A document counts when it can be loaded, is listable and, if
                        // requireOpenableItem is true, has content. The first such document ends
                        // the scan.
                        if (doc != null && doc.isListable() && (!requireOpenableItem || doc.hasContent())) {
                            isEmpty = false;
                            break;
                        }
                    }
                }
        }

        return isEmpty;
    }

    @Override
    public final PcList<LibraryDocument> getDocuments() {
        return getObjects();
    }

    public final PcList<LibraryDocument> getObjects() {
        SortableList objects = null;

        synchronized (mLock) {
            // The lock covers only reading and writing cachedObjects, and the load itself runs
            // outside it.
            objects = cachedObjects;
        }

        if (objects != null) {
            return objects;
        }

        // Load from db
        PcList<LibraryDocument> queryResult = loadObjects();
        // loadObjects returns null when no rows match or there is no library, so null is cached
        // and the next call queries again.
        if (queryResult != null) {
            objects = queryResult.toSqList();
        }

        synchronized (mLock) {
            cachedObjects = objects;
        }

        return objects;
    }

    private PcList<LibraryDocument> loadObjects() {
        SortableList<LibraryDocument> objects = null;

        DataContext dm;
        synchronized (mLock) {
            // The data context is read under the lock, and its database supplies the transaction
            // around the query below.
            dm = mManagedDataContext;
        }

        if (library == null) {
            return null;
        }
        // Joins the documents table with the mapping table, keeps rows whose left column equals
        // this category id, bound as the single parameter, and sorts by title ignoring case.
        TableNames names = library.GetMappingTableStringsForTables(GetTableName(), LibraryDocument.getSchemaName());
        String mappingTable = names.getMappingTable();
        String leftTable = names.getLeftTable();
        String rightTable = names.getRightTable();
        RowIdQuery select = new RowIdQuery();

        OTString selectString = OTString.format("SELECT %1$s.rowid, %2$s.id FROM %1$s INNER JOIN %2$s ON %1$s.rowid = %2$s.%4$s " +
                " WHERE %2$s.%3$s = ?                                             ORDER BY %5$s COLLATE NOCASE",
                LibraryDocument.getSchemaName().value,
                mappingTable,
                leftTable,
                rightTable,
                "title");
        select.setTableName(mappingTable);
        select.setSourceAndDefault(selectString, ValueList.fromLong(GetObjectId()));
        select.setPageIndex(0);
        select.setOffset(1);

        dm.database.beginTransaction();

        PcList<LongValue> result = mManagedDataContext.queryRows(select, false);

        dm.database.endTransaction();

        // objects stays null unless at least one row came back.
        if (result != null && result.size() > 0) {
            objects = new SortableList();
        }

        if (result != null && result.size() > 0) {
            // create objects and fill em
            int count = result.size();
            for (int i = 0; i < count; i++) {
                long rowId = result.getAt(i).getValue();
                if (rowId > 0) {
                    LibraryDocument document = library.getDocumentCached(rowId);
                    // Rows with id zero or below are left out. So are documents getDocumentCached
                    // cannot return, unlisted documents and documents whose handler denies access.
                    if (document != null && document.isListable() && document.createHandler().hasAccess()) {
                        objects.add(document);
                    }
                }
            }
        }
        return objects;
    }

    private void clearObjectCache() {
        synchronized (mLock) {
            cachedObjects = null;
        }
    }

    /**
     * Library change notification handler.
     */
    @Override
    public void OnLibraryChange(LibraryChangeEvent ids) {
        // Codes in the first group clear the cache on any change. 7 and 8 are the codes addObject
        // and removeObject pass to notifyChangedIds, with the category id first; they clear it
        // only when this category's id is in the list.
        int type = ids.getId();
        // Codes in the first group return straight away, and any other code not handled below
        // leaves the cache as it is.
        switch (type) {
            case 1:
            case 3:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 28:
            case 29:
            {
                // Clear cache so object list stays up to date.
                clearObjectCache();
            }
            return;

            case 7: {
                if (ids.contains(GetObjectId())) {
                    clearObjectCache();
                }
            }
            break;

            case 8: {
                long myId = GetObjectId();
                if (ids.contains(myId)) {
                    clearObjectCache();
                }
            }
            break;

            default:
                break;
        }
    }

    // Fixed display order for default categories; all others sort last.
    private int sortRank() {
        // Ranks apply only to default ids. For example, 298, 300 and 261 share rank 1, while any
        // id not listed, or any non-default category, gets 42.
        if (hasDefaultUniqueId()) {
            int objectId = (int) GetObjectId();
            if (objectId == 298 || objectId == 300 || objectId == 261) {
                return 1;
            }
            if (objectId == 297) {
                return 2;
            }
            if (objectId == 343) {
                return 3;
            }
            if (objectId == 262) {
                return 4;
            }
            if (objectId == 267 || objectId == 317) {
                return 5;
            }
            if (objectId == 302) {
                return 6;
            }
            if (objectId == 320) {
                return 7;
            }
            if (objectId == 311) {
                return 8;
            }
            if (objectId == 319) {
                return 9;
            }
        }
        return 42;
    }

    @Override
    public long CompareToObject(Matchable rhs) {
        LibraryCategory2 cat = ComparableObject.asType(rhs, LibraryCategory2.class);
        // A null or non-category argument compares as equal.
        if (rhs == null || cat == null) {
            return 0;
        } else {
            // Subtracts this rank from the other's. This 298 (rank 1) against 262 (rank 4) gives
            // 3, and two categories of equal rank give 0.
            return cat.sortRank() - sortRank();
        }
    }

    /**
     * Null for categories built with the default constructor, and checked before any membership
     * change or query.
     */
    protected otLibrary library;
    /**
     * Document list filled by getObjects and guarded by mLock. Null means it is not loaded yet, or
     * the load found no rows.
     */
    protected SortableList<LibraryDocument> cachedObjects = null;
    /**
     * Localized title from getTitle, null until it is first read or set.
     */
    protected OTString cachedTitle;
}
