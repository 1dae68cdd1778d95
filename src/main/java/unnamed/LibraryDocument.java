/*
 * Wraps one row of the "documents_as_products" table, keyed by product id, as a library document,
 * and reads and writes its flags, title and type through named columns. Static factories look up
 * the row or insert it in the library's managed data context. Each instance they build registers
 * with LibraryChangeBroadcaster, so library change events clear its lazily built caches. Derived
 * values such as the title, author names, file list, primary file, Book, cover, description and
 * publisher name are computed outside any lock and then published under `lock`, or `cacheLock` for
 * the file list, where the first writer wins. Author links and content deletion run their database
 * work in transactions and then notify the library with numeric event ids, which OnLibraryChange
 * reacts to.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otException;
import core.otFoundation.image.otImage;
import core.otFoundation.logging.otLogger;
import core.otFoundation.util.otIncomparableException;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances are lightweight views: findExisting and the factories construct a new one on every
 * call, so several instances with separate caches can exist for one product id, and each stays in
 * sync only through change events.
 */
public class LibraryDocument extends ManagedDataObject2 implements HistoryRecord, LibraryChangeListener {
    /**
     * The managed data context comes from the library, or is null when no library is given; the
     * shown factories only call this with a non-null library.
     */
    private LibraryDocument(long productId, otLibrary library) {
        super(productId, LibraryDocument.getSchema().getFullName(), library != null ? library.GetManagedDataContext() : null);
        this.library = library;
        this.authorsCache = null;
        this.authorNamesCache = null;
        this.firstAssociatedName = null;
        this.libraryListener = null;
        this.secondaryListener = null;
        this.cachedTitle = null;
        // Registration happens for every constructed instance, including each lookup through
        // findExisting, so that OnLibraryChange can drop this instance's caches.
        LibraryChangeBroadcaster.getInstance().addListener(this);
    }

    public otLibrary library;
    public RecentTextLocation libraryListener;
    public RecentTextLocation secondaryListener;
    /**
     * Guards the title, author, description, cover, thumbnail, primary file, book and publisher
     * caches; the file list has its own cacheLock so getFiles does not contend with these.
     */
    public Object lock = new Object();
    public OTString cachedTitle;

    /**
     * Separate monitor used only around filesCache, in getFiles, clearCaches and OnLibraryChange.
     */
    private Object cacheLock = new Object();
    private ProductFileRecord primaryFile = null;
    private Book bookInfo = null;
    private OTString description = null;
    private SortableList<LibraryAuthor> authorsCache;
    private OTString cachedLabel = null;
    private SortableList<OTString> authorNamesCache;
    private PcList<ProductFile> filesCache = null;
    private OTString firstAssociatedName;
    private CoverImage coverImageCache = null;
    private CoverImage thumbnailCache = null;
    /**
     * Built lazily by getSchema; GetTableName reads the field directly, which relies on the
     * constructor having already called getSchema.
     */
    public static TableDefinition schema;

    /**
     * Boolean columns are stored as int64 values 0 or 1, and any nonzero value reads as true.
     */
    public final boolean isStoreInfoSet() {
        return getInt64AtColumnNamed("store_info_set") != 0;
    }

    public final void setStoreInfoSet(boolean storeInfoSet) {
        putInt64AtColumnNamed("store_info_set", storeInfoSet ? 1 : 0);
    }

    private boolean isLocalFileInfoSet() {
        return getInt64AtColumnNamed("local_file_info_set") != 0;
    }

    /**
     * The int64 column value is narrowed to int by the cast.
     */
    public final int getDocumentType() {
        return (int) getInt64AtColumnNamed("document_type");
    }

    public final void setDocumentType(int documentType) {
        putInt64AtColumnNamed("document_type", documentType);
    }

    public final boolean isDisplayInLibrary() {
        return getInt64AtColumnNamed("display_in_library") != 0;
    }

    public final boolean isUserHidden() {
        return getInt64AtColumnNamed("user_hidden") != 0;
    }

    /**
     * Writes the column only; applyUserHidden is the path that also saves and notifies the
     * library.
     */
    private void setUserHidden(boolean userHidden) {
        putInt64AtColumnNamed("user_hidden", userHidden ? 1 : 0);
    }

    public final boolean isOwnsProduct() {
        return getInt64AtColumnNamed("owns_product") != 0;
    }

    public final void setOwnsProduct(boolean ownsProduct) {
        putInt64AtColumnNamed("owns_product", ownsProduct ? 1 : 0);
    }

    /**
     * Inserts without checking for an existing row first and fires the creation notification;
     * getOrCreateIn is the variant that looks up an existing row.
     */
    public static LibraryDocument create(otLibrary library, long productId) {
        return createDocument(library, productId, true);
    }

    /**
     * Returns null when the library or its context is missing or the insert fails, and logs the
     * last two cases to telemetry. With triggerChange, the library is notified with event 9 for
     * this id, which OnLibraryChange handles by dropping cover, thumbnail and file caches.
     */
    private static LibraryDocument createDocument(otLibrary library, long productId, boolean triggerChange) {
        if (library == null) return null;
        DataContext context = library.GetManagedDataContext();
        if (context == null) {
            otTelemetry.LogExceptionMessage("context is null, productId=" + productId);
            return null;
        }
        if (!context.insertObject(productId, LibraryDocument.getSchema().getFullName(), (ValueDictionary) null)) {
            otTelemetry.LogExceptionMessage("Could not create new managed data, productId=" + productId);
            return null;
        }
        // The instance is constructed, and so registered as a listener, before the notification
        // below is sent.
        LibraryDocument result = new LibraryDocument(productId, library);
        if (triggerChange) {
            library.notifyChangedIds(9, new long[]{productId});
        }
        return result;
    }

    /**
     * Uses the library singleton and always sends the creation notification when a row has to be
     * inserted.
     */
    public static LibraryDocument getOrCreate(long productId) {
        return getOrCreateIn(otLibrary.getInstance(), productId, true);
    }

    public static LibraryDocument obtain(otLibrary library, long productId) {
        return getOrCreateIn(library, productId, true);
    }

    /**
     * Returns an existing row untouched and with no notification; only a freshly inserted row goes
     * through createDocument and, for the special id below, gets its display flag changed.
     */
    public static LibraryDocument getOrCreateIn(otLibrary library, long productId, boolean triggerChange) {
        if (library == null) return null;
        LibraryDocument existing = findExisting(library, productId);
        if (existing != null) return existing;
        LibraryDocument newDoc = createDocument(library, productId, triggerChange);
        // The system dictionary is not shown in the library
        if (newDoc != null && productId == 21698) {
            // The flag is written and saved only on creation, so an existing row keeps whatever
            // value it has stored, which by schema default is true.
            newDoc.putInt64AtColumnNamed("display_in_library", 0);
            newDoc.Save();
        }
        return newDoc;
    }

    public static LibraryDocument findById(long productId) {
        return findExisting(otLibrary.getInstance(), productId);
    }

    /**
     * Returns null for a missing library, a missing context or an absent row; otherwise it returns
     * a fresh instance each time, so nothing is shared with earlier lookups.
     */
    public static LibraryDocument findExisting(otLibrary library, long productId) {
        if (library == null) return null;
        DataContext context = library.GetManagedDataContext();
        if (context == null) return null;
        if (!context.hasObject(productId, LibraryDocument.getSchema().getFullName(), false)) return null;
        return new LibraryDocument(productId, library);
    }

    @Override
    public String GetTitle() {
        // The cache is read without the lock first. On a miss, certain product ids map to
        // localized labels. For example, 21047 or 21050 yields the search results label, 21048 or
        // 21053 yields morphology, and 21698 yields the system dictionary. Any id outside those
        // sets reads the title column.
        OTString current = cachedTitle;
        if (current == null) {
            if (GetObjectId() == 21698) {
                current = new OTString(Localizer.localize("library_system_dictionary"));
            } else if (GetObjectId() == 21699) {
                current = new OTString(Localizer.localize("library_morphology"));
            } else if (GetObjectId() != 21047 && (GetObjectId() < 21049 || GetObjectId() > 21051)) {
                if (GetObjectId() != 21048 && (GetObjectId() < 21052 || GetObjectId() > 21054)) {
                    current = getStringAtColumnNamed("title");
                } else {
                    current = new OTString(Localizer.localize("library_morphology"));
                }
            } else {
                current = new OTString(Localizer.localize("library_search_results"));
            }
            // First writer wins, so a caller that lost the race returns the value another thread
            // stored.
            synchronized (lock) {
                if (cachedTitle == null) {
                    cachedTitle = current;
                }
                current = cachedTitle;
            }
        }
        // A null title column leaves cachedTitle null, so the column is read again on the next
        // call.
        if (current == null) return null;
        try {
            return current.value;
        } catch (NullPointerException e) {
            otTelemetry.LogExceptionMessage("Result string is null. productId=" + GetObjectId());
            otTelemetry.LogException(new otException());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cache is cleared before the column is written so the next GetTitle reads the new value;
     * this method does not call Save.
     */
    public final void setTitle(OTString title) {
        synchronized (lock) {
            cachedTitle = null;
        }
        putStringAtColumnNamed("title", title);
    }

    @Override
    public String GetSubtitle() {

        // The abbreviated title is used only when isBookInfoReady holds, meaning the Book opened
        // and reports isBible; otherwise the subtitle is the "by ..." authors line, which may be
        // null.
        return this.isBookInfoReady() ? this.getAbbreviatedTitle() : getAuthorsLine();
    }

    @Override
    public OTString GetTableName() {
        // Reads the static field directly; it is non-null here because every constructor call goes
        // through getSchema.
        return schema.getFullName();
    }

    public static OTString getSchemaName() {

        return getSchema().getFullName();
    }

    /**
     * Defines the table once and reuses it. The title column defaults to the placeholder that
     * isListable treats as not yet fetched, can_auto_download defaults to 1, and both info-set
     * flags default to 0.
     */
    public static TableDefinition getSchema() {
        if (schema == null) {
            schema = new TableDefinition("documents_as_products", false);

            ColumnDefinition title = new ColumnDefinition();
            title.name = "title";
            title.type = 1;
            title.nullable = true;
            title.unique = false;
            title.setValue(new OTString("Fetching info..."));
            schema.addColumn(title);

            ColumnDefinition abbreviatedTitle = new ColumnDefinition();
            abbreviatedTitle.name = "abbreviated_title";
            abbreviatedTitle.type = 1;
            abbreviatedTitle.nullable = true;
            abbreviatedTitle.unique = false;
            schema.addColumn(abbreviatedTitle);

            ColumnDefinition canAutoDownload = new ColumnDefinition();
            canAutoDownload.name = "can_auto_download";
            canAutoDownload.type = 2;
            canAutoDownload.nullable = true;
            canAutoDownload.unique = false;
            canAutoDownload.setLongValue(1);
            schema.addColumn(canAutoDownload);

            ColumnDefinition storeInfoSet = new ColumnDefinition();
            storeInfoSet.name = "store_info_set";
            storeInfoSet.type = 2;
            storeInfoSet.nullable = true;
            storeInfoSet.unique = false;
            storeInfoSet.setLongValue(0);
            schema.addColumn(storeInfoSet);

            ColumnDefinition localFileInfoSet = new ColumnDefinition();
            localFileInfoSet.name = "local_file_info_set";
            localFileInfoSet.type = 2;
            localFileInfoSet.nullable = true;
            localFileInfoSet.unique = false;
            localFileInfoSet.setLongValue(0);
            schema.addColumn(localFileInfoSet);

            schema.addIntegerColumn("user_categories", 2, 2, 0L);
            schema.addIntegerColumn("document_type", 2, 2, 0L);
            schema.addBooleanColumn("display_in_library", 2, 0, true);
            schema.addBooleanColumn("user_hidden", 2, 0, false);
            schema.column("last_opened", 2, 0);
            schema.addBooleanColumn("owns_product", 2, 2, false);
        }
        return schema;
    }

    @Override
    public final long getProductId() {
        return GetObjectId();
    }

    /**
     * A document with store info whose title is still the placeholder (compared ignoring case) is
     * never listable. For example, store_info_set=0, local_file_info_set=1, display_in_library=1
     * and user_hidden=0 gives true, while store_info_set=1 with title "fetching info..." gives
     * false.
     */
    public final boolean isListable() {
        String title = GetTitle();
        if (isStoreInfoSet() && title != null && ("Fetching info..." == title || StringUtils.equalsIgnoreCase("Fetching info...", title))) {
            return false;
        }
        return isDisplayInLibrary()
                && (isStoreInfoSet() || isLocalFileInfoSet())
                && !isUserHidden();
    }

    /**
     * Clears every derived cache except bookInfo and primaryFile; those are dropped only by
     * clearLocalContent or event 11 in OnLibraryChange.
     */
    public final void clearCaches() {
        synchronized (lock) {
            cachedTitle = null;
            coverImageCache = null;
            thumbnailCache = null;
            description = null;
            authorNamesCache = null;
            authorsCache = null;
            firstAssociatedName = null;
        }
        synchronized (cacheLock) {
            filesCache = null;
        }
    }

    /**
     * Returns the Book's getLength value, or 0 when no Book opens or the call throws otException,
     * which is logged.
     */
    public final long getBuildTimestamp() {
        Book bookInfo = getBookInfo();
        if (bookInfo != null) {
            try {
                return bookInfo.getLength();
            } catch (otException ex) {
                otLogger.Instance().LogError("Failed to get Build timestamp");
            }
        }
        return 0;
    }

    /**
     * May open the primary file and the Book on first use, because it goes through getBookInfo.
     */
    @Override
    public final boolean isBookInfoReady() {
        Book bookInfo = getBookInfo();
        return bookInfo != null && bookInfo.isBible();
    }

    @Override
    public final boolean isBookFlagged() {
        Book bookInfo = getBookInfo();
        return bookInfo != null && bookInfo.isDictionary();
    }

    /**
     * For each author, uses the per-document display_name when one exists, or else the author's
     * own display name. Empty names are dropped, names that compare equal are kept once, and the
     * result is sorted naturally, so the authors line ignores the sort_order used by getAuthors.
     */
    private PcList<OTString> getAuthorNames() {

        SortableList<OTString> result = authorNamesCache;
        if (result == null) {
            PcList<LibraryAuthor> authors = getAuthors();
            if (authors != null) {
                result = new SortableList<>(authors.size(), 5);
                for (int i = 0, c = authors.size(); i < c; i++) {
                    LibraryAuthor current = authors.getAt(i);
                    if (current != null) {
                        DocumentAuthor documentAuthor = DocumentAuthor.find(current, this);
                        OTString value = documentAuthor == null ? null : documentAuthor.getStringAtColumnNamed("display_name");
                        if (value == null) {
                            value = current.getDisplayName(true);
                        }

                        OTString normalized = OTString.fromString(value != null ? value.value : null);
                        if (normalized.value.length() > 0 && !result.containsEqual(normalized)) {
                            result.add(normalized);
                        }
                    }
                }
                result.sortNatural();
            }
            // Publishes under the lock with first writer wins; a null result, which comes from
            // having no data context, leaves the cache empty.
            synchronized (lock) {
                if (authorNamesCache == null) {
                    authorNamesCache = result;
                }
                result = authorNamesCache;
            }
        }

        return result;
    }

    /**
     * Queries this document's linked authors through the shared data model's mapping tables and
     * builds a LibraryAuthor per row. Authors with a pdb_value are returned when the document has
     * content. Without content, only authors that have both a first and a last name are returned.
     */
    private PcList<LibraryAuthor> getAuthors() {
        SortableList<LibraryAuthor> result = authorsCache;
        if (result == null && mManagedDataContext != null) {
            TableNames d2afMap = otLibrary.getSharedDataModel().getMappingTable(LibraryAuthor.getAuthorsTableName(), getSchema().getFullName());
            TableNames d2aMap = otLibrary.getSharedDataModel().getMappingTable(DocumentAuthor.tableName(), LibraryAuthor.getAuthorsTableName());
            TableNames d2dMap = otLibrary.getSharedDataModel().getMappingTable(DocumentAuthor.tableName(), getSchema().getFullName());
            // %1 is the document-author link table, %3 and %7 are its author and document columns,
            // and %8 is this object id. The optional per-document author rows are joined on both
            // ids so that ordering can use their sort_order and then their id.
            OTString sql = OTString.format(
                    "SELECT authors.id FROM %1$s authorsDocs LEFT JOIN %2$s authors ON authors.id = authorsDocs.%3$s                                                        LEFT JOIN %4$s docAuthors ON docAuthors.%5$s = authorsDocs.%3$s AND docAuthors.%6$s = authorsDocs.%7$s                                                        WHERE authorsDocs.%7$s = %8$d ORDER BY docAuthors.%9$s, docAuthors.id",
                    d2afMap.getLinkTableName(),
                    LibraryAuthor.getAuthorsTableName().value,
                    d2afMap.getLeftTable(),
                    DocumentAuthor.tableName().value,
                    d2aMap.getLeftTable(),
                    d2dMap.getLeftTable(),
                    d2afMap.getRightTable(),
                    GetObjectId(),
                    "sort_order");

            SortableList<LibraryAuthor> pdbSources = new SortableList<>();
            SortableList<LibraryAuthor> bookSources = new SortableList<>();
            // Evaluated before the query because it can itself run queries, through getPrimaryFile
            // and getFiles.
            boolean hasContent = hasContent();


            // The cursor is disposed in the finally block even if building an author from a row
            // throws.
            IQueryResult c = mManagedDataContext.database.executeQuery(sql);
            try {
                while (c != null && c.canStep()) {
                    LibraryAuthor current = new LibraryAuthor(c.getLong(0), library);
                    OTString firstName = current.getStringAtColumnNamed("first_name");
                    OTString lastName = current.getStringAtColumnNamed("last_name");
                    if (current.getStringAtColumnNamed("pdb_value") != null) {
                        pdbSources.add(current);
                    } else {
                        // Both names must be non-empty and must pass the containsOption check for
                        // "null", and this is only collected when the document has no content.
                        if (!hasContent && firstName != null && firstName.value.length() > 0 && lastName != null && lastName.value.length() > 0
                                && !firstName.containsOption("null", false) && !lastName.containsOption("null", false)) {
                            bookSources.add(current);
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.Dispose();
                }
            }
            // With no content the name-qualified authors replace the pdb-valued ones entirely.
            if (!hasContent) {
                pdbSources = bookSources;
            }
            synchronized (lock) {
                if (authorsCache == null) {
                    authorsCache = pdbSources;
                }
                result = authorsCache;
            }
        }
        return result;
    }

    /**
     * Joins author names with list punctuation: one name gives "by A", two give "by A and B", and
     * three give "by A; B; and C". It returns null when there are no names.
     */
    @Override
    public final String getAuthorsLine() {
        String result = null;
        PcList<OTString> authors = getAuthorNames();
        if (authors != null && authors.size() > 0) {
            MutableString sb = new MutableString("by ");
            for (int i = 0; i < authors.size(); i++) {
                OTString author = authors.getAt(i);
                // Separators depend on the index rather than on how many names were written, which
                // is consistent here because getAuthorNames already removed empty names.
                if (author != null && author.value.length() > 0) {
                    if (i > 0 && i < authors.size() - 1) { // between first and last
                        sb.appendString("; ");
                    } else if (i > 0 && authors.size() > 2) { // last of 3+
                        sb.appendString("; and ");
                    } else if (i > 0) {
                        sb.appendString(" and ");
                    }

                    sb.appendOtString(author);
                }
            }
            result = sb.buffer.toString();
        }
        return result;
    }

    /**
     * Links the author in a transaction. Only if the link succeeded and metadata is given does it
     * create the per-document author row, copying role, file-as, the numeric display sequence and
     * the display name. Event 16 is sent after the transaction ends, and only when store info is
     * set; it makes instances drop their author caches.
     */
    public final void associateAuthor(LibraryAuthor author, ResourceMap metadata) {
        if (author == null || mManagedDataContext == null || library == null) {
            return;
        }
        mManagedDataContext.database.beginTransaction();
        boolean swork = library.AssociateManagedDataObjects(this, author);
        if (swork && metadata != null) {
            DocumentAuthor documentAuthor = DocumentAuthor.create(author, this);
            if (documentAuthor != null) {
                OTString role = metadata.get("role");
                if (role != null) {
                    documentAuthor.putStringAtColumnNamed("role_code", role);
                }
                OTString fileAs = metadata.get("file-as");
                if (fileAs != null) {
                    documentAuthor.putStringAtColumnNamed("file_as", fileAs);
                }
                OTString number = metadata.get("display-seq");
                // A sequence that does not parse as a number leaves sort_order unset, so that
                // author falls back to ordering by row id in getAuthors.
                LongValue displaySequence = number == null ? null : number.toNumber();
                if (displaySequence != null) {
                    documentAuthor.putInt64AtColumnNamed("sort_order", displaySequence.getValue());
                }
                documentAuthor.putStringAtColumnNamed("display_name", metadata.getValueKey());
                documentAuthor.Save();
            }
        }
        mManagedDataContext.database.endTransaction();
        if (swork && isStoreInfoSet()) {
            library.notifyChanged(16, true, GetObjectId());
        }
    }

    /**
     * A null argument leaves existing authors untouched. Otherwise every current link is removed
     * first, each in its own transaction and each followed by event 17, and then the given entries
     * are linked.
     */
    public final void setAuthors(IndexedIterable<ResourceMap> pdbContent) {
        if (pdbContent == null) {
            return;
        }
        PcList<LibraryAuthor> current = getAuthors();
        for (LibraryAuthor item : current.<LibraryAuthor>copy()) {
            if (item != null && mManagedDataContext != null && library != null) {
                mManagedDataContext.database.beginTransaction();
                boolean swork = library.DeassociateManagedDataObjects(this, item);
                mManagedDataContext.database.endTransaction();
                if (swork) {
                    library.notifyChanged(17, true, GetObjectId(), item.GetObjectId());
                }
            }
        }
        for (ResourceMap author : pdbContent) {
            OTString authorValue = author.getValueKey();
            // Entries with an empty value, or one that matches the "--" option check, are skipped.
            if (authorValue != null && authorValue.value.length() > 0 && !authorValue.containsOption("--", true)) {
                LibraryAuthor matchingAuthor = LibraryAuthor.findByName(authorValue);
                if (matchingAuthor == null) {
                    // An author is reused by name or added from the pdb value. An existing author
                    // without a pdb_value gets this value stamped on it, so getAuthors counts it
                    // among pdb-valued sources.
                    matchingAuthor = LibraryAuthor.addByPdbValue(authorValue);
                }
                if (matchingAuthor != null) {
                    OTString pdbValue = matchingAuthor.getStringAtColumnNamed("pdb_value");
                    if (pdbValue == null || pdbValue.value.length() == 0) {
                        matchingAuthor.putStringAtColumnNamed("pdb_value", authorValue);
                        matchingAuthor.Save();
                    }
                    associateAuthor(matchingAuthor, author);
                }
            }
        }
    }

    private boolean hasCachedLabel() {
        return cachedLabel != null;
    }

    /**
     * The Book's cover is loaded on every call, but it only becomes the cached image when nothing
     * is cached yet. The lookup by object is the fallback, and the result is read under the lock.
     */
    public final otImage getCoverImage(boolean lowriteBook) {
        otImage resolvedImage = null;
        Book bookInfo = getBookInfo();
        if (bookInfo != null) {
            resolvedImage = bookInfo.loadCoverImage();
        }
        synchronized (lock) {
            if (coverImageCache == null && resolvedImage != null) {
                coverImageCache = new CoverImage(GetObjectId(), resolvedImage, false);
            }
            if (coverImageCache == null) {
                coverImageCache = CoverImage.getCoverForObject(this);
            }
            return coverImageCache == null ? null : coverImageCache.getImage();
        }
    }

    /**
     * Prefers the Book's own cover image and falls back to the per-object cover lookup; once set,
     * thumbnailCache is reused until a change event or clearCaches drops it.
     */
    public final otImage getThumbnail(boolean lowriteBook) {
        Book bookInfo = getBookInfo();
        if (thumbnailCache == null && bookInfo != null && bookInfo.getCoverImage() != null) {
            thumbnailCache = new CoverImage(GetObjectId(), bookInfo.getCoverImage(), false);
        }
        if (thumbnailCache == null) {
            thumbnailCache = CoverImage.getCoverForObject(this);
        }
        return thumbnailCache != null ? thumbnailCache.getImage() : null;
    }

    /**
     * Returns "missing" when there is no content. Otherwise the first matching bit group in this
     * fixed order picks the label, and no match gives "ebook". For example, categories 5 (bits 1
     * and 4) yields "dictionary" because bit 4 is tested before bit 1, and 256 yields "ebook".
     */
    public final OTString getCategoryLabel(boolean resolve) {
        if (!this.hasContent()) {
            return OTString.fromString("missing");
        }
        long categories = getInt64AtColumnNamed("user_categories");
        OTString result = null;
        if (categories != 0) {
            if ((categories & 2) != 0 || (categories & 512) != 0 || (categories & 4096) != 0) {
                result = OTString.fromString("commentary");
            } else if ((categories & 4) != 0) {
                result = OTString.fromString("dictionary");
            } else if ((categories & 2048) != 0) {
                result = OTString.fromString("original language");
            } else if ((categories & 1) != 0) {
                result = OTString.fromString("bible");
            } else if ((categories & 32) != 0 || (categories & 8192) != 0) {
                result = OTString.fromString("devotional");
            } else if ((categories & 16) != 0 || (categories & 64) != 0) {
                result = OTString.fromString("cross ref");
            } else if ((categories & 65536) != 0) {
                result = OTString.fromString("image");
            } else if ((categories & 128) != 0) {
                result = OTString.fromString("map");
            } else if ((categories & 32768) != 0) {
                result = OTString.fromString("video");
            }
        }
        if (result == null) {
            result = OTString.fromString("ebook");
        }

        return result;
    }

    public final boolean isAvailableInLibrary() {
        return library.hasProductLink(this);
    }

    /**
     * Deletes local content, including files on disk, before the hidden flag is set and saved.
     */
    public final void hideDocument() {
        if (hasContent()) {
            clearLocalContent(true);
        }
        applyUserHidden(true);
    }

    /**
     * Does nothing when the state already matches, so there is no save and no notification;
     * otherwise it saves and sends event 12 when hiding or 13 when unhiding.
     */
    public final void applyUserHidden(boolean state) {
        if (state != isUserHidden()) {
            setUserHidden(state);
            Save();
            int notification = state ? 12 : 13;
            library.notifyChanged(notification, true, GetObjectId());
        }
    }

    /**
     * Dropping bookInfo and primaryFile afterwards makes the next getBookInfo look up the files
     * again instead of using the deleted ones.
     */
    public final void clearLocalContent(boolean deleteFiles) {
        deleteContentFiles(deleteFiles);
        bookInfo = null;
        primaryFile = null;
    }

    /**
     * Purges this product from the block cache and clears caches, then deletes every file record
     * in one transaction, and finally sends event 11 so all instances for this id drop their Book
     * and primary file.
     */
    private void deleteContentFiles(boolean deleteFromFs) {
        if (library == null || mManagedDataContext == null) {
            return;
        }

        BlockCache.getInstance().deleteProduct(GetObjectId());
        // Clearing caches first makes getFiles below read the current rows from the database
        // rather than a cached list.
        clearCaches();
        mManagedDataContext.database.beginTransaction();

        // Delete the file records and the underlying storage item
        for (ProductFile frd : getFiles()) {
            if (frd != null) {
                // With deleteFromFs false the records are removed but the stored files stay on
                // disk.
                if (deleteFromFs) {
                    frd.deleteFile();
                }
                mManagedDataContext.handleDelete(frd);
            }
        }
        mManagedDataContext.database.endTransaction();
        library.notifyChanged(11, true, GetObjectId());
    }

    public final boolean isDrmProtected() {
        return DRMManager.getInstance().isBlocked(GetObjectId());
    }

    /**
     * True only when a Book opens and its getDrmViolationAction value is positive.
     */
    public final boolean hasPages() {
        Book bookInfo = getBookInfo();
        return bookInfo != null && bookInfo.getDrmViolationAction() > 0;
    }

    @Override
    public final AccessHandler createHandler() {
        return new DocumentAccess(this, library);
    }

    /**
     * Only another LibraryDocument is comparable, and only with no field or the "TITLE" field.
     */
    @Override
    public boolean CanCompare(Matchable element, String field) {
        return element instanceof LibraryDocument && (field == null || "TITLE".equals(field));
    }

    @Override
    public long CompareToObject(Matchable element) {
        return CompareToObject(element, null);
    }

    /**
     * Throws otIncomparableException for a null element, or when either side refuses the
     * comparison. Otherwise titles are compared as OTString values, so the order follows
     * OTString.CompareToObject.
     */
    @Override
    public long CompareToObject(Matchable element, String field) {
        if (element == null) {
            throw new otIncomparableException(this.getClass().getName(), null, null, field);
        } else if (!CanCompare(element, field) || !element.CanCompare(this, field)) {
            ComparableObject comparable = ComparableObject.asType(element, ComparableObject.class);
            throw new otIncomparableException(this.getClass().getName(), (comparable != null ? comparable : element).getClass().getName(), null, field);
        }

        LibraryDocument candidate = ComparableObject.asType(element, LibraryDocument.class);
        long result = -1;
        if (candidate != null && (field == null || "TITLE".equals(field))) {
            result = OTString.fromString(GetTitle()).CompareToObject(OTString.fromString(candidate.GetTitle()));
        }

        return result;
    }

    /**
     * Built only when the document has content and a Book opens: the style slug is
     * entity-unescaped and its three br tag spellings become newlines, so "Line<br/>Two" becomes
     * "Line", a newline and "Two". Without a Book nothing is cached and the next call tries again.
     */
    public final OTString getDescription() {
        OTString result = description;
        if (result == null && this.hasContent()) {
            Book bookInfo = this.getBookInfo();
            if (bookInfo != null) {
                BookSettings pdMetadata = bookInfo.getStyle();
                result = pdMetadata != null ? OTString.fromString(pdMetadata.getSlug()) : null;
                if (result != null && result.value.length() > 0) {
                    OTString xml = EntityUnescaper.unescapeToTextNode(result, null);
                    MutableString str = new MutableString(xml);
                    str.replaceRegex("<br>", "\n", false);
                    str.replaceRegex("<br/>", "\n", false);
                    str.replaceRegex("<br />", "\n", false);
                    result = str.ToOTString();
                }
                synchronized (lock) {
                    if (description == null) {
                        description = result;
                    }
                    result = description;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first file whose file_type column equals 6, or null when none match.
     */
    public final ProductFile getCoverFile() {
        PcList<ProductFile> files = getFiles();
        if (files == null) return null;
        ProductFile result = null;
        for (int i = 0; i < files.size(); i++) {
            ProductFile current = files.getAt(i);
            if ((int) current.getInt64AtColumnNamed("file_type") == 6) {
                result = current;
                break;
            }
        }
        return result;
    }

    /**
     * Picks the first entry of getFiles that is a ProductFileRecord. A null result is stored but
     * still reads as missing, so the search repeats on later calls.
     */
    public final ProductFileRecord getPrimaryFile() {
        ProductFileRecord file = null;
        synchronized (lock) {
            file = primaryFile;
        }
        if (file == null) {
            PcList<ProductFile> files = getFiles();
            if (files != null && files.size() > 0) {
                for (int i = 0; i < files.size(); i++) {
                    ProductFile current = files.getAt(i);
                    if (current instanceof ProductFileRecord) {
                        file = (ProductFileRecord) current;
                        break;
                    }
                }
            }
            synchronized (lock) {
                if (primaryFile == null) {
                    primaryFile = file;
                }
                file = primaryFile;
            }
        }
        return file;
    }

    /**
     * Opens the primary file's storage and parses a Book from it. Only a non-null Book is cached;
     * if two threads both open one, the first stored is returned to both.
     */
    public final Book getBookInfo() {
        Book result = null;
        synchronized (lock) {
            result = this.bookInfo;
        }
        if (result == null) {
            ProductFileRecord frd = this.getPrimaryFile();
            if (frd != null) {
                StorageItem2 sid = frd.openFile();
                if (sid != null) {
                    result = Book.open(sid);
                }
            }
            if (result != null) {
                synchronized (lock) {
                    if (bookInfo == null) {
                        bookInfo = result;
                    }
                    result = bookInfo;
                }
            }
        }
        return result;
    }

    /**
     * The cached list itself is returned, so all callers share one list until it is cleared. On a
     * miss, the rows with this product_id are queried in a transaction and each id is resolved
     * through the library, dropping ids it cannot resolve.
     */
    public final PcList<ProductFile> getFiles() {
        synchronized (cacheLock) {
            if (filesCache != null) {
                return filesCache;
            }
        }
        SortableList<ProductFile> fileList = new SortableList<>();
        if (library != null && mManagedDataContext != null) {
            RowIdQuery query = new RowIdQuery();
            query.setTableName(ProductFile.tableName());
            String sql = String.format("%1$s = ?",
                    "product_id");
            query.setWhereClause(new FetchPredicate(sql, ValueList.fromLong(GetObjectId())));
            mManagedDataContext.database.beginTransaction();
            for (LongValue id : mManagedDataContext.queryRows(query, false)) {
                ProductFile file = library.getFileRecord(id.getValue());
                if (file != null) {
                    fileList.add(file);
                }
            }
            mManagedDataContext.database.endTransaction();
            synchronized (cacheLock) {
                filesCache = fileList;
                return fileList;
            }
        }
        // Without a library or context, an empty list is returned and not cached.
        return fileList;
    }

    /**
     * Takes the name of the first associated Publisher, or an empty string when none is linked;
     * the empty string is cached too, so the lookup is not repeated until caches are cleared.
     */
    public final OTString getAssociatedName() {
        OTString result;
        synchronized (lock) {
            result = firstAssociatedName;
        }
        if (result == null) {
            library.GetManagedDataContext().database.beginTransaction();
            PcList<LongValue> ids = library.GetAssociatedObjectIds(this, Publisher.getTableKey(), 0);
            result = ids != null && ids.size() > 0 ? new OTString(new Publisher(ids.getAt(0L).getValue(), library).getStringAtColumnNamed("name")) : new OTString("");
            library.GetManagedDataContext().database.endTransaction();
            synchronized (lock) {
                if (firstAssociatedName == null) {
                    firstAssociatedName = result;
                }
                result = firstAssociatedName;
            }
        }
        return result;
    }

    /**
     * Can trigger file queries through getPrimaryFile and getCoverFile, so it is not a cheap flag
     * read.
     */
    public final boolean hasContent() {

        return getPrimaryFile() != null || getCoverFile() != null || hasCachedLabel();
    }

    /**
     * Events 1 and 3 clear caches on every instance, whatever ids they carry; any other event is
     * ignored unless it names this product id. Events 9, 11, 14, 15 and 21 drop the cover,
     * thumbnail and file list, and 11 additionally drops the Book and primary file, while the
     * others only clear the Book's own caches. Events 16 and 17 drop the author caches, 24 drops
     * the images only, and 28 clears everything clearCaches covers.
     */
    @Override
    public void OnLibraryChange(LibraryChangeEvent evt) {
        int id = evt.getId();
        if (id == 1 || id == 3) {
            this.clearCaches();
        } else {
            if (!evt.contains(GetObjectId())) {
                return;
            }
            if (id == 9 || id == 11 || id == 14 || id == 15 || id == 21) {
                synchronized (lock) {
                    coverImageCache = null;
                    thumbnailCache = null;
                }
                synchronized (cacheLock) {
                    filesCache = null;
                }
                if (id == 11) {
                    bookInfo = null;
                    primaryFile = null;
                } else {
                    Book currentBook = bookInfo;
                    if (currentBook != null) {
                        currentBook.clearCaches();
                    }
                }
            } else if (id == 16 || id == 17) {
                synchronized (lock) {
                    authorNamesCache = null;
                    authorsCache = null;
                }
            } else if (id == 24) {
                synchronized (lock) {
                    coverImageCache = null;
                    thumbnailCache = null;
                }
            } else if (id == 28) {
                clearCaches();
            }
        }
    }

    /**
     * Read from the column on each call, with no caching.
     */
    @Override
    public final String getAbbreviatedTitle() {
        OTString value = this.getStringAtColumnNamed("abbreviated_title");
        return value == null ? null : value.value;
    }

    public final void setAbbreviatedTitle(OTString title) {
        putStringAtColumnNamed("abbreviated_title", title);
    }

    @Override
    public final String getTitle() {
        return GetTitle();
    }

    @Override
    public final String getText() {
        return getAuthorsLine();
    }

    @Override
    public final long getId() {
        return getProductId();
    }

    /**
     * Each call builds a new DocumentAccess handler bound to this document and its library.
     */
    @Override
    public final LocationInfo getLocationInfo() {
        return createHandler();
    }

    /**
     * Same result as isBookInfoReady, so it requires a Book that opens and reports isBible.
     */
    @Override
    public final boolean isValid() {
        return isBookInfoReady();
    }

    /**
     * Same result as isBookFlagged, which is true only when a Book opens and reports isDictionary.
     */
    @Override
    public final boolean hasParent() {
        return isBookFlagged();
    }

    /**
     * A document that history can open again: listed in the library and with content.
     */
    public final boolean isAvailable() {
        // Both checks can query the database and open the primary file.
        return isListable() && hasContent();
    }
}
