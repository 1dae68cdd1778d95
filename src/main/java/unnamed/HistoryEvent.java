package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

/**
 * One step in a window's history. source_engine holds the window, parentid the event before it
 * (0 for the first), and productId, book, chapter, verse, record (block id) and offset (word index)
 * the location shown. An event without a location can hold content in a HistoryContentEvent.
 */
public final class HistoryEvent extends ManagedDataObject2
{
  public static TableDefinition table;
  
  public HistoryEvent(long objectId, HistoryManager manager)
  {
    super(objectId, getStaticTableName(), manager.GetManagedDataContext());
  }
  
  @Override
  public final OTString GetTableName()
  {
    return getTable().getFullName();
  }
  
  public static OTString getStaticTableName()
  {
    return getTable().getFullName();
  }
  
  public static TableDefinition getTable()
  {
    if (table == null)
    {
      TableDefinition t = new TableDefinition("history_events", false);
      t.addIntegerColumn("source_engine", 2, 2, 0);
      t.addIntegerColumn("parentid", 2, 2, 0);
      t.addIntegerColumn("productId", 2, 2, 0);
      t.addIntegerColumn("book", 2, 2, 0);
      t.addIntegerColumn("chapter", 2, 2, 0);
      t.addIntegerColumn("verse", 2, 2, 0);
      t.addIntegerColumn("record", 2, 2, 0);
      t.addIntegerColumn("offset", 2, 2, 0);
      t.createColumn("timestamp", 4, 2).setDoubleValue(0);
      t.addIntegerColumn("days_since_epoch", 2, 2, 0);
      t.addIndex("source_engine");
      t.addIndex("parentid");
      
      // Version 2 added the engine type of the window; performUpgradePreDataManager relies on it.
      t.defineVersion(2, (TableDefinition v) -> { v.addIntegerColumn("source_engine_type", 2, 2, 0); });
      
      table = t;
    }
    
    return table;
  }
  
  public final long getProductId()
  {
    return getInt64AtColumnNamed("productId");
  }
  
  /** Seconds since 1970 at which the event was made. */
  public final long getTimestamp()
  {
    return (long) getDoubleAtColumnNamed("timestamp");
  }
  
  public final DateValue getTimestampObject()
  {
    return new DateValue(getTimestamp());
  }
  
  public final void setSourceEngineType(int sourceEngineType)
  {
    putInt64AtColumnNamed("source_engine_type", sourceEngineType);
  }
  
  /** The event this one follows, or null for the first event of a chain. */
  public final HistoryEvent getPreviousEvent()
  {
    long parentId = getInt64AtColumnNamed("parentid");
    return parentId > 0 ? HistoryManager.getInstance().getEventById(parentId) : null;
  }
  
  /** The newest event whose parentid names this one, or null. */
  public final HistoryEvent getNextEvent()
  {
    if (mManagedDataContext == null)
    {
      return null;
    }
    
    RowIdQuery query = new RowIdQuery(getStaticTableName());
    FetchPredicate where = new FetchPredicate();
    where.whereEquals("parentid", GetObjectId());
    query.setWhereClause(where);
    query.setOrderColumns(new String[] { "timestamp DESC" });
    query.setLimit(1);
    
    PcList<LongValue> rows = mManagedDataContext.queryRows(query, false);
    return (rows != null && rows.size() > 0) ? HistoryManager.getInstance().getEventById(rows.getAt(0L).getValue()) : null;
  }
  
  /** The content row attached to this event, or null. */
  public final HistoryContentEvent getContentEvent()
  {
    if (mManagedDataContext == null)
    {
      return null;
    }
    
    RowIdQuery query = new RowIdQuery(HistoryContentEvent.getStaticTableName());
    FetchPredicate where = new FetchPredicate();
    where.whereEquals("target_event", GetObjectId());
    query.setWhereClause(where);
    query.setLimit(1);
    
    PcList<LongValue> rows = mManagedDataContext.queryRows(query, false);
    return (rows != null && rows.size() > 0) ? new HistoryContentEvent(rows.getAt(0L).getValue(), HistoryManager.getInstance()) : null;
  }
  
  public final HistoryContentEvent getContent()
  {
    return getContentEvent();
  }
  
  /**
   * Stores the product, the verse (0s when there is none) and the word position. Without a word
   * location, record is the id of the block at the physical location, the value removeLocationEvent
   * compares against.
   */
  public final void setLocation(Location location)
  {
    long productId = location.getProductId();
    putInt64AtColumnNamed("productId", productId);
    
    otVerseLocation verse = location.getVerseLocation();
    putInt64AtColumnNamed("book", verse != null ? verse.getBook() : 0);
    putInt64AtColumnNamed("chapter", verse != null ? verse.getChapter() : 0);
    putInt64AtColumnNamed("verse", verse != null ? verse.getVerseNumber() : 0);
    
    long record = 0;
    long offset = 0;
    otEPubWordLocation word = location.getWordLocation();
    
    if (word != null)
    {
      record = word.getBlockId();
      offset = word.wordIndex;
    }
    else
    {
      Book doc = otLibrary.getInstance().getEpubByProductId(productId);
      BlockRepository content = doc != null ? doc.getSidePart() : null;
      Block block = content != null ? content.getLastBlockAt(location.getPhysicalLocation()) : null;
      
      if (block != null)
      {
        record = block.GetObjectId();
      }
    }
    
    putInt64AtColumnNamed("record", record);
    putInt64AtColumnNamed("offset", offset);
  }
  
  /**
   * A word location when a block is stored, carrying the verse when one is stored; a verse
   * location when only the verse is stored; otherwise null.
   */
  public final Location getLocation()
  {
    long productId = getInt64AtColumnNamed("productId");
    long record = getInt64AtColumnNamed("record");
    long offset = getInt64AtColumnNamed("offset");
    int book = (int) getInt64AtColumnNamed("book");
    int chapter = (int) getInt64AtColumnNamed("chapter");
    int verse = (int) getInt64AtColumnNamed("verse");
    
    if (productId == 0)
    {
      return null;
    }
    
    otVerseLocation verseLocation = book > 0 ? new otVerseLocation(productId, book, chapter, verse, 0) : null;
    
    if (record > 0)
    {
      otEPubWordLocation wordLocation = otEPubWordLocation.create(productId, record, offset);
      
      if (verseLocation != null)
      {
        wordLocation.setVerseLocation(verseLocation);
      }
      
      return wordLocation;
    }
    
    return verseLocation;
  }
}
