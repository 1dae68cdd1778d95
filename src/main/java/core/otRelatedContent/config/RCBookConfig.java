/*
 * Persists one book entry of a study guide section as a row holding a product id, an enabled flag
 * and a sort index, read and written through the inherited column accessors. The query-book
 * methods look up the stored product id through a HistoryLookup, which is the library instance
 * unless another is passed in, to get the title, record, parts and access level. GetContentSource
 * also asks BookContextMigrator to remove content for each document id at most once across all
 * instances, tracked in a static set.
 */
package core.otRelatedContent.config;

import core.otBook.library.otLibrary;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCQueryBook;

import unnamed.ConfigSource;
import unnamed.PartSet;
import unnamed.BookContextMigrator;
import unnamed.HistoryRecord;
import unnamed.LocationInfo;
import unnamed.HistoryLookup;
import unnamed.ManagedDataObject2;
import unnamed.TableDefinition;
import unnamed.ObjectSet;
import unnamed.Lazy2;
import unnamed.OTString;

/**
 * Related Content Book Configuration object. User configuration object for a selected book (product) that is part of a Study Guide section configuration.
 */
public class RCBookConfig extends ManagedDataObject2 implements IRCQueryBook {

    /**
     * Static lock and set shared by every RCBookConfig. GetContentSource only adds ids to the set,
     * so a document id stays marked after its first request.
     */
    static Object mMigrationSetLock = new Object();
    static ObjectSet<Long> mMigrationsRequested = new ObjectSet<>(new Long[0]);

    // ****************************************************************************************
    // Constants

    // Table columns
    public static final String CONTENT_SECTION_PRODUCT_TABLE_NAME_WCHAR = "study_guide_content_documents"; //used for product configuration
    public static final String PRODUCT_ID_WCHAR = "product_id";
    public static final String PRODUCT_SORT_INDEX_WCHAR = "sort_index";
    public static final String PRODUCT_ENABLED_WCHAR = "document_enabled";

    /**
     * Table model behind TableModel() and TableName(). The column names here are the ones the
     * property accessors read and write.
     */
    public static Lazy2<TableDefinition> sTableModel = new Lazy2<>(() -> {
        TableDefinition table = new TableDefinition(CONTENT_SECTION_PRODUCT_TABLE_NAME_WCHAR);
        table.column(PRODUCT_ID_WCHAR, 2);
        table.column(PRODUCT_ENABLED_WCHAR, 2);
        table.column(PRODUCT_SORT_INDEX_WCHAR, 2);
        return table;
    });

    // ****************************************************************************************
    // Public properties
    @Override
    public long GetProductId()									{ return getInt64AtColumnNamed(PRODUCT_ID_WCHAR); }
    public void SetProductId(long productId)					{ putInt64AtColumnNamed(PRODUCT_ID_WCHAR, productId); }

    public long GetSortIndex()									{ return getInt64AtColumnNamed(PRODUCT_SORT_INDEX_WCHAR); }
    public void SetSortIndex(long sortIndex)					{ putInt64AtColumnNamed(PRODUCT_SORT_INDEX_WCHAR, sortIndex); }

    @Override
    public boolean IsEnabled() { return (getInt64AtColumnNamed(PRODUCT_ENABLED_WCHAR) != 0); }
    /**
     * Stored as 1 or 0; IsEnabled treats any nonzero value as enabled.
     */
    public void SetEnabled(boolean enabled)						{ putInt64AtColumnNamed(PRODUCT_ENABLED_WCHAR, enabled ? 1 : 0); }

    /**
     * Source of records, parts and config sources; every interface method looks up GetProductId()
     * through it.
     */
    private HistoryLookup mDocumentProvider;

    // ****************************************************************************************
    // Constructor

    public RCBookConfig(long objectId, RCUserQueryProvider userQuery){
        this(objectId, userQuery, otLibrary.getInstance());
    }

    /**
     * A null userQuery passes a null data context to the base object.
     */
    public RCBookConfig(long objectId, RCUserQueryProvider userQuery, HistoryLookup documentProvider){
        super(objectId,
        TableName(),
        userQuery != null ? userQuery.GetManagedDataContext(): null);

        mDocumentProvider = documentProvider;
    }

    // ****************************************************************************************
    // Protected overrides

    @Override
    public OTString GetTableName() {
        return TableName();
    }

    public static OTString TableName() { return TableModel().getFullName(); }

    public static TableDefinition TableModel() {
        return sTableModel.get();
    }

    // ****************************************************************************************
    // IRCQueryBook implementation
    @Override
    public String GetTitle() {
        long documentId = GetProductId();
        HistoryRecord document = mDocumentProvider.getRecord(documentId);

        // Returns null rather than failing when the lookup has no record for the product id.
        if (document == null)
            return null;

        return document.GetTitle();
    }

    @Override
    public IRCContentSource GetContentSource() {
        long documentId = GetProductId();

        // Request the content migration only once per document
        synchronized (mMigrationSetLock) {
            // The check and the add run under one lock, so concurrent calls for the same id
            // request removal once. The id is marked even when getConfigSource returns null, and
            // it is not retried.
            if(!mMigrationsRequested.contains(documentId)) {
                mMigrationsRequested.add(documentId);
                ConfigSource mgr = mDocumentProvider.getConfigSource(documentId);
                if(null != mgr)
                    BookContextMigrator.getInstance().removeContent(mgr.getSettings());
            }
        }

        PartSet parts = mDocumentProvider.getParts(documentId);

        // No parts for the product gives a null content source.
        if (parts == null)
            return null;

        return parts.getBodyPart();
    }

    @Override
    public PartSet GetResource() {
        long documentId = GetProductId();
        // Passes the lookup result through unchanged, null included.
        return  mDocumentProvider.getParts(documentId);
    }

    @Override
    public HistoryRecord GetDocument(){
        return mDocumentProvider.getRecord(GetProductId());
    }

    @Override
    public int AccessLevel(){
        // Returns 0 without access. The type/subscription test runs before the status switch,
        // so an owned document (type 1) or one with a subscription gives 2 whatever its status.
        // Otherwise only statuses 2 and 5 give 1.
        HistoryRecord document = GetDocument();
        LocationInfo location = document == null ? null: document.getLocationInfo();
        // Worked cases: a null record, a null location or an inactive location gives 0. An active
        // location of type 3 with no subscription gives 1 for count 5 and 0 for count 4.
        if(location == null || !location.isActive())
            return 0;
        if(location.getType() == 1 || location.getSubscription() != null)
            return 2;
        switch (location.getCount()) {
            case 2:
            case 5:
                return 1;
            default:
                return 0;
        }
    }
}
