package unnamed;

import core.otFoundation.exception.otArgumentNullException;

/**
 * The SQLite database for one publication. Its components are separate index files, attached on
 * demand and tracked as bits in loadedFlags.
 */
public class EpubDatabase extends SqliteDataContext implements HitListener, ResultCallback {

    /**
     @memberof EpubDatabase
     */
    static Lazy2<DataModel>dataModel = new Lazy2<>(()->
    createDataModel()
    );

    // Private Fields
    /**
     @property loadedFlags
     @memberof EpubDatabase
     @private
     @brief The state of the database; which components have been loaded into the database.
     */
    protected int loadedFlags;

    /**
     @property service
     @memberof EpubDatabase
     @protected
     @brief The access point for external content.
     */
    protected ContentService service;
    /**
     @property epubFile
     @memberof EpubDatabase
     @protected
     @brief A file providing access to the epub book data.
     */
    protected SettingsSource epubFile;
    /**
     @property epubContents
     @memberof EpubDatabase
     @private
     @brief The resources from which content is loaded.
     */
    protected Lazy2<EpubPublication>epubContents;


    /**
     @property lock
     @memberof EpubDatabase
     @private
     @brief An object to synchronize on when changing the database state.
     */
    protected Object lock = new Object();

    /**
     * Built once through the static Lazy2 and shared by every instance. The
     * ContentItem–VerseRangeRef and RcEntityRef–ContentItem links are the associations
     * BookContentSource queries.
     */
    private static DataModel createDataModel() {
        DataModel value = new DataModel();

        // metadata
        value.addTable(Metadata2.getSchema());

        // various indexes

        // opf indexes
        value.addTable(ManifestItem.getSchema());
        value.addTable(Spine.getSchema());
        // Spine items
        TableDefinition spine_item = SpineItem.getSchema();
        {
            TableDefinition related = Spine.getSchema();
            spine_item.linkTablesOneWay(related, 0, 3);
        }

        {
            TableDefinition related = ManifestItem.getSchema();
            spine_item.linkTablesOneWay(related, 0, 3);
        }

        value.addTable(spine_item);
        TableDefinition guide_item = GuideItem.getSchema();
        {
            TableDefinition related = ManifestItem.getSchema();
            guide_item.linkTablesOneWay(related, 0, 3);
        }

        value.addTable(guide_item);

        // block index
        value.addTable(Block.getSchema());

        // anchor index
        value.addTable(AnchorsTable.getSchema());
        // Anchor refs
        TableDefinition anchor_ref = AnchorRefsTable.getSchema();
        {
            TableDefinition related = AnchorsTable.getSchema();
            anchor_ref.linkTablesOneWay(related, 0, 3);
        }

        value.addTable(anchor_ref);
        // TOC
        TableDefinition toc_entry = TocEntry2.getSchema();
        {
            TableDefinition related = AnchorsTable.getSchema();
            toc_entry.linkTablesOneWay(related, 0, 3);
        }

        value.addTable(toc_entry);
        // pages
        TableDefinition page = PageRow.getSchema();
        {
            TableDefinition related = AnchorsTable.getSchema();
            page.linkTablesOneWay(related, 0, 3);
        }

        value.addTable(page);

        // verses index
        value.addTable(VerseBook.getSchema());
        // VerseChapter
        value.addTable(VerseChapter.getSchema());
        {
            TableDefinition related = VerseBook.getSchema();
            VerseChapter.getSchema().linkTablesOneWay(related, 0, 3);
        }

        // Verse Content
        value.addTable(VerseContent.getSchema());
        {
            TableDefinition related = VerseChapter.getSchema();
            VerseContent.getSchema().linkTablesOneWay(related, 0, 3);
        }

        // shared tables
        value.addTable(VerseRangeRef.getSchema());
        TableDefinition xrg = CrossReferenceGroup.getSchema();
        {
            TableDefinition related = VerseRangeRef.getSchema();
            xrg.linkTable(related, 0, 0);
        }

        value.addTable(xrg);
        TableDefinition content_item = ContentItem.getSchema();
        {
            TableDefinition related = VerseRangeRef.getSchema();
            content_item.linkTable(related, 0, 0);
        }

        value.addTable(content_item);
        value.addTable(MediaContent.getSchema());
        value.addTable(BookContentRef.getSchema());
        TableDefinition rE = RcEntityRef.getSchema();
        {
            TableDefinition related = content_item;
            rE.linkTable(related, 0, 0);
        }

        value.addTable(rE);

        TableDefinition vlr = VerseLinkRefs.getSchema();
        {
            TableDefinition related = VerseRangeRef.getSchema();
            vlr.linkTablesOneWay(related, 0, 3);
        }

        value.addTable(vlr);

        // dictionary index
        value.addTable(DictLocation.getSchema());
        TableDefinition dictWord = DictWord.getSchema();
        {
            TableDefinition related = DictLocation.getSchema();
            dictWord.linkTable(related, 0, 0);
        }

        value.addTable(dictWord);

        // lexemes index
        value.addTable(Parsing.getSchema());
        value.addTable(Lexeme.getSchema());
        value.addTable(LexemeVerseInfo.getSchema());

        // creator attributes
        value.addTable(CreatorData.getSchema());

        return value;
    }


    // SECTION: LIFETIME

    /**
     Initializes the receiving database with its filename.
     @param $file
     @memberof EpubDatabase
     */
    private EpubDatabase(FileEntry $file) {
        super($file);

        // All 16 low bits start set. The full constructor clears them after checking its
        // arguments, so only a fully built database requests components.
        this.loadedFlags = 0xFFFF;
    }

    /**
     @memberof EpubDatabase
     @param $epubFile
     */
    public EpubDatabase(SettingsSource $epubFile) {
        // Uses BookContextMigrator's shared instance as the content service.
        this($epubFile, BookContextMigrator. getInstance());
    }

    /**
     @memberof EpubDatabase
     @param $epubFile
     @param $service
     */
    private EpubDatabase(SettingsSource $epubFile, ContentService $service) {
        this($epubFile, $service, $service. getContent($epubFile));
    }

    /**
     @memberof EpubDatabase
     @param $epubFile
     @param $service
     @param $file
     */
    public EpubDatabase(SettingsSource $epubFile, ContentService $service, FileEntry $file) {
        this($file);

        if ($epubFile == null) {
            throw new otArgumentNullException("epubFile");
        }
        if ($service == null) {
            throw new otArgumentNullException("service");
        }

        // Cleared so that the first onHitCount requests every component it names.
        this.loadedFlags = 0;

        this.service = $service;
        this.epubFile = $epubFile;
        // This object is the callback, so onResult later sets the file and opens the database.
        $service.requestContent($epubFile, this);
        EpubDatabase self = this;

        // The package is parsed only on the first epubContents.get(), which happens in onHitAt,
        // not at construction.
        this.epubContents = new Lazy2<>(()->
        self.openContents()
        );
    }

    private EpubPublication openContents () {
        return EpubPackageReader. loadPublication(this.epubFile);
    }

    /**
     @memberof EpubDatabase
     @return IndexedIterable<ConnectionFilter>
     @override
     */
    @Override
    public IndexedIterable<ConnectionFilter> GetMigrations() {
        return new TypedArray2<>(ConnectionFilter.class, new ConnectionFilter[]{ServiceListener.create(this.service)});
    }

    /**
     @brief The data model for this database.
     @memberof EpubDatabase
     @return DataModel The data model describing the table layout for the database.
     @override
     */
    @Override
    public DataModel GetDataModel() {
        return EpubDatabase.getSharedDataModel();
    }

    /**
     @memberof EpubDatabase
     @return DataModel The data model describing the table layout for the database.
     */
    public static DataModel getSharedDataModel() {
        return EpubDatabase.dataModel.get();
    }

    /**
     Sets the database file and opens the database.
     @memberof EpubDatabase
     @param $file The file to load.
     @implements ResultCallback
     */
    @Override
    public final void onResult(FileEntry $file) {
        this.SetFile($file);
        this.Open(1);
    }

    /**
     Requests that the specified components be loaded into the database.
     @memberof EpubDatabase
     @param $hit The flags of the components to load.
     @implements HitListener
     */
    @Override
    public final void onHitCount(int $hit) {
        // Does nothing unless the object was built with a publication and a service.
        if (this.epubFile!=null && this.epubContents !=null) {
            if (this.service == null) {
                return;
            }
            // Returns without locking when every requested bit is already set.
            if ($hit ==((this.loadedFlags)&$hit)) {
                return;
            }
            else if (0 !=this.GetCurrentVersion()) {
                this.loadedFlags = 0xFFFF;        // the database was already opened.
                return;
            }

            synchronized (this.lock) {
                // Checked again under the lock because another thread may have set the bits after
                // the first check. The bits are set only after notifyHits returns, so if it
                // throws, a later call retries.
                if ($hit !=((this.loadedFlags)&$hit)) {
                    this.service. notifyHits(this, $hit);
                    this.loadedFlags |= $hit;
                }
            }
        }
    }

    public final void setMode(int $hit) {
        this.onHitCount($hit);
    }

    public final void prepare(int $hit) {
        this.onHitCount($hit);
    }

    public final void initialize(int $hit) {
        this.onHitCount($hit);
    }

    // SECTION: MGMT

    /**
     Attaches the index files for the specified components.
     @memberof EpubDatabase
     @param $hit The flags of the components to attach.
     @return bool
     */
    @Override
    public final boolean onHitAt(int $hit) {
        // Each bit attaches one index: 1 opf, 2 anchor, 4 block, 8 dictionary, 16 related_content,
        // 32 toc, 64 verse, 128 lexemes, 256 parsings. `&=` does not short-circuit, so one missing
        // index makes the result false but the remaining bits are still attached.
        SettingsSource packageFile = this.epubFile;
        if (packageFile == null) {
            return false;
        }

        EpubPublication contents = this.epubContents.get();
        if (contents == null) {
            return false;
        }
        boolean success = true;
        Func1<String, FileEntry> getIndexFile = (indexName)-> findIndexFile(packageFile, contents, indexName);
        if (1 ==(($hit)&1)) {
            // File otPub
            String fileName = String.format("%1$s.sqlite",contents.getPath());
            // The opf index is named after the publication path plus ".sqlite" and bypasses
            // findIndexFile.
            FileEntry indexFile = this.epubFile.findValue(fileName);
            success &= this.attachIndex(indexFile,"opf");
        }

        if (2 ==(($hit)&2)) {
            // Anchor Index
            FileEntry indexFile = getIndexFile.invoke("AnchorIndex");
            success &= this.attachIndex(indexFile,"anchor");
        }

        if (4 ==(($hit)&4)) {
            // block id ranges
            FileEntry indexFile = getIndexFile.invoke("BlocksIndex");
            success &= this.attachIndex(indexFile,"block");
        }

        if (8 ==(($hit)&8)) {
            // Dictionary words
            FileEntry indexFile = getIndexFile.invoke("DictionaryIndex");
            success &= this.attachIndex(indexFile,"dictionary");
        }

        if (16 ==(($hit)&16)) {
            // Related Content
            FileEntry indexFile = getIndexFile.invoke("Content");
            success &= this.attachIndex(indexFile,"related_content");
        }

        if (32 ==(($hit)&32)) {
            // toc Entries
            FileEntry indexFile = getIndexFile.invoke("TocIndex");
            success &= this.attachIndex(indexFile,"toc");
        }

        if (64 ==(($hit)&64)) {
            // verse Data
            FileEntry indexFile = getIndexFile.invoke("VerseIndex");
            success &= this.attachIndex(indexFile, "verse");
        }

        if (256 ==(($hit)&256)) {
            // Parsings
            FileEntry indexFile = getIndexFile.invoke("parsings");
            success &= this.attachIndex(indexFile,"parsings");
        }

        if (128 ==(($hit)&128)) {
            // Lexemes
            FileEntry indexFile = getIndexFile.invoke("lexemes");
            success &= this.attachIndex(indexFile,"lexemes");
        }

        return success;
    }

    /// <summary>
    /// Finds the file for the secondary index with the specified name.
    /// </summary>
    /// <param name="packageFile">The publication settings information.</param>
    /// <param name="contents">The publication contents.</param>
    /// <param name="indexName">The name of the index to find.</param>
    /// <returns>The requested index file or null if it does not exist.</returns>
    private static FileEntry findIndexFile(SettingsSource packageFile, EpubPublication contents, String indexName) {
        // First look at the following path: OEBPS/indexes/[indexName].sqlite
        String fileName = String.format("OEBPS/indexes/%1$s.sqlite",indexName);
        // Lookup order for "AnchorIndex": "OEBPS/indexes/AnchorIndex.sqlite", then entry id
        // "otindex_anchorindex", then id "otIndex_AnchorIndex.sqlite", then the first entry
        // matching "(?i)AnchorIndex.sqlite$".
        FileEntry result = packageFile.findValue(fileName);

        if (result == null) {
            // Otherwise look the index up among the publication's entries.
            MutableString indexId = MutableString.of("otIndex_");
            indexId.appendString(indexName);

            // The whole id, prefix included, is lowercased; the second id lookup keeps the
            // original case.
            indexId.toLowerCaseInPlace();
            TextSource indexEntry = contents.getEntryById(indexId.buffer.toString());
            if (indexEntry == null) {
                fileName = String.format("otIndex_%1$s.sqlite",indexName);
                indexEntry = contents.getEntryById(fileName);

                if (indexEntry == null) {
                    String pathPattern = String.format("(?i)%1$s.sqlite$",indexName);

                    TypedArray2<TextSource> matches = contents.findEntries(pathPattern);
                    if (matches != null && matches.Length() > 0) {
                        indexEntry = matches.GetAt(0);
                    } else {
                        indexEntry = null;
                    }

                }
            }

            if (indexEntry != null) {
                // The found entry is resolved to a path and then to a package file. A null path
                // leaves the result null.
                fileName = contents.getEntryPath(indexEntry);
                if (fileName != null) {
                    result = packageFile.findValue(fileName);
                }
            }
        }

        return result;
    }

    /**
     * A null file reports failure without touching the connection.
     */
    private boolean attachIndex(FileEntry indexFile, String indexName) {
        if (indexFile == null) {
            return false;
        }

        // Single quotes are doubled so the path stays inside the SQL string literal.
        final String indexFilePath = indexFile.getPath().replaceAll("'", "''");
        SqliteConnection database = this.GetDatabase();
        // If a database with this name is already attached, ATTACH is skipped and success is
        // reported, so repeated requests are harmless.
        return database. hasDatabaseNamed(indexName) || database. executeSql(String.format("ATTACH '%1$s' AS '%2$s'",indexFilePath,indexName));
    }

    /**
     Returns the schema version this database expects.
     @memberof EpubDatabase
     @return The expected schema version number.
     @override
     */
    @Override
    public int GetExpectedVersion() {
        return 4;
    }
}
