/*
 * Keeps last-read text positions in the recent_text_locations table, one row per document and
 * device model. It also keeps a per-device current-location row keyed by the device model's hash
 * alone. createLocation and findLocation compute the same record id from the document's object id
 * and the device hash, so a row made by one is found by the other. getLocations collects the rows
 * other devices saved for a document, toLocation turns a row's block, word and verse columns into
 * a Location, and isIgnored compares the row with its IgnoredLocation entry.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.device.otDevice;

public final class RecentTextLocation extends ManagedDataObject2
{
    public final long getBlockId()
    {
        return this.getInt64AtColumnNamed("block_id");
    }
    
    public final long getWordId()
    {
        return this.getInt64AtColumnNamed("word_id");
    }
    
    public static RecentTextLocation createLocation(LibraryDocument document)
    {
        // The device model string is read before the null checks; it serves as the device_id value
        // and seeds the record id.
        OTString deviceId = new OTString(otDevice.getInstance().getModel());
        otLibrary library = otLibrary.getInstance();
        if( document == null || library == null)
            return null;
        
        DataContext ctx = library.GetManagedDataContext();
        if(ctx == null)
            return null;
        
        // Only doc_id_version (the document's build timestamp), device_id and product_id are set
        // here; the block, word and verse columns are left unset.
        ValueDictionary dictionary = new ValueDictionary();
        {{
                dictionary.putLong("doc_id_version", document.getBuildTimestamp());
                dictionary.putString("device_id", deviceId);
                dictionary.putLong("product_id", document.GetObjectId());
            }}
        
        long recordId = RecentTextLocation.getRecordId(document, deviceId);
        // A failed insert yields null rather than an object for a row that was not written.
        if (ctx.insertObject(recordId, RecentTextLocation.getTableName(), dictionary)) {
            return new RecentTextLocation(recordId, library);
        }
        else {
            return null;
        }
    }
    
    public static RecentTextLocation findLocation(LibraryDocument document)
    {
        OTString deviceId = new OTString(otDevice.getInstance().getModel());
        otLibrary library = otLibrary.getInstance();
        if( document == null || library == null)
            return null;
        
        DataContext ctx = library.GetManagedDataContext();
        if(ctx == null)
            return null;
        
        long recordId = RecentTextLocation.getRecordId(document, deviceId);
        if ( ctx.hasObject(recordId, RecentTextLocation.getTableName(), false) ) {
            return new RecentTextLocation(recordId, library);
        }
        else{
            return null;
        }
    }
    
    public static PcList<ComparableObject> getLocations(LibraryDocument document, boolean sortedByRecent)
    {
        otLibrary library = otLibrary.getInstance();
        if( document == null || library == null)
            return null;
        
        DataContext ctx = library.GetManagedDataContext();
        if(ctx == null)
            return null;
        
        // Filters on the document's product id, then on a device_id that differs from this
        // device's raw model string.
        FetchPredicate where = new FetchPredicate();
        
        where.whereEquals("product_id", document.GetObjectId());
        
        // Locations saved by other devices only
        OTString deviceId = new OTString(otDevice.getInstance().getModel());
        where.addCondition("device_id", deviceId, " != ");
        RowIdQuery query = new RowIdQuery(RecentTextLocation.getTableName());
        query.setWhereClause(where);
        
        // Rows come back as ids. Each is checked again below, and null or missing ones are
        // skipped, so the list can be shorter than resultCount.
        PcList<LongValue> results = ctx.queryRows(query, false);
        
        if(results != null && results.size() > 0){
            int resultCount = results.size();
            
            SortableList<ComparableObject> list = new SortableList<ComparableObject>(resultCount, 5);
            
            for(int i = 0; i < resultCount; ++i){
                LongValue row = results.getAt(i);
                if(row != null && ctx.hasObject(row.getValue(), RecentTextLocation.getTableName(), false))
                {
                    list.add(new RecentTextLocation(row.getValue(), library));
                }
            }
            
            return list;
        }
        
        // An empty or failed query gives null, not an empty list.
        return null;
    }
    
    public static RecentTextLocation getCurrentLocation()
    {
        OTString deviceId = new OTString(otDevice.getInstance().getModel());
        otLibrary library = otLibrary.getInstance();
        
        if( library == null )
            return null;
        
        DataContext ctx = library.GetManagedDataContext();
        if(ctx == null)
            return null;
        
        // Unlike getRecordId, this id uses the device hash alone, so each device model has one
        // current location regardless of document.
        long recordId = deviceId.GetHash();
        
        boolean hasObject = ctx.hasObject(recordId, RecentTextLocation.getTableName(), false);
        if ( !hasObject ){
            // Creates an empty row when none exists; a failed insert leaves hasObject false, and
            // the method returns null.
            hasObject = ctx.insertObject(recordId, RecentTextLocation.getTableName(), (ValueDictionary)null);
        }
        
        if(hasObject) {
            RecentTextLocation obj = new RecentTextLocation(recordId, library);
            
            // Default to book 43, chapter 1, verse 1
            if(obj.getInt64AtColumnNamed("book") == 0){
                obj.putInt64AtColumnNamed("book", 43L);
                obj.putInt64AtColumnNamed("chapter", 1);
                obj.putInt64AtColumnNamed("verse", 1);
            }
            // device_id is written and the row saved on every call, not only when the row was just
            // created.
            obj.putStringAtColumnNamed("device_id", deviceId);
            obj.Save();
            
            return obj;
        }
        
        return null;
    }
    
    public RecentTextLocation(long recordId, otLibrary library)
    {
        super(recordId, RecentTextLocation.getTableName(), library != null ? library.GetManagedDataContext() : null);
        this.library = library;
        
        this.cachedId = 0;
        this.dirty = false;
    }
    
    public final Location toLocation()
    {
        Location recentLocation = null;
        long siteId = this.getInt64AtColumnNamed("product_id");
        
        int blockId = (int)this.getInt64AtColumnNamed("block_id");
        int wordId = (int)this.getInt64AtColumnNamed("word_id");
        otEPubWordLocation wordLocation = null;
        // A word location needs a non-zero product id, a block id above 0 and a word id of 0 or
        // more; for example, block 0 or a missing product id skips it.
        if(siteId != 0 && blockId > 0 && wordId >= 0){
            wordLocation = otEPubWordLocation.create(siteId, blockId, wordId);
            recentLocation = wordLocation;
        }
        
        int book = (int)this.getInt64AtColumnNamed("book");
        int chapter = (int)this.getInt64AtColumnNamed("chapter");
        int verse = (int)this.getInt64AtColumnNamed("verse");
        
        otVerseLocation verseLocation = null;
        // A verse location needs a book above 0. When both parts exist, the verse is attached to
        // the word location, and that word location is returned.
        if(book > 0){
            verseLocation = new otVerseLocation(siteId, book, chapter, verse, 0);
            
            if(wordLocation != null){
                wordLocation.setVerseLocation(verseLocation);
                
                recentLocation = wordLocation;
            }
            else{
                recentLocation = verseLocation;
            }
        }
        
        // Null when neither a word nor a verse part could be built.
        return recentLocation;
    }
    
    @Override
    public final OTString GetTableName()
    {
        // The constructor calls getTableName first, so the static field is filled before any
        // instance reaches this.
        return RecentTextLocation.tableDefinition.getFullName();
    }
    
    public static OTString getTableName()
    {
        return getTableDefinition().getFullName();
    }
    
    public static TableDefinition getTableDefinition()
    {
        // Built once on the first call and kept in the static field. The double braces are plain
        // nested blocks that give each ColumnDefinition its own scope.
        if(tableDefinition == null)
        {
            TableDefinition t = new TableDefinition("recent_text_locations");
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "doc_id_version";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "block_id";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "word_id";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "book";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "chapter";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "verse";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "window_id";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "device_id";
                    d.type = 1;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            
            // product_id is added through createColumn rather than with an explicit
            // ColumnDefinition like the columns above.
            t.createColumn("product_id", 2, 0);
            
            tableDefinition = t;
        }
        
        return tableDefinition;
    }
    
    private static long getRecordId(LibraryDocument document, OTString deviceId)
    {
        // The device model string is hashed first, then Hash64 combines that hash with the
        // document's object id.
        long hash = deviceId.GetHash();
        long recordId = Hash64.hash(document.GetObjectId(), hash);
        
        return recordId;
    }
    
    public final boolean isIgnored()
    {
        // True only when a data context exists, an IgnoredLocation row shares this record's id,
        // and its ignored_sequence_number equals this row's current sequence number. A stored
        // number that differs from the current one does not count as ignored.
        return this.mManagedDataContext != null && this.mManagedDataContext.hasObject(this.GetObjectId(), IgnoredLocation.getTable(), false) &&
            new IgnoredLocation(this.GetObjectId(), library).getInt64AtColumnNamed("ignored_sequence_number") == this.getSequenceNumber();
    }
    
    public static TableDefinition tableDefinition;
    /**
     * Kept for building the IgnoredLocation in isIgnored.
     */
    private otLibrary library;
    private long cachedId;
    private boolean dirty;
}
