/*
 * Keeps each window's navigation history in the sync database. A pointer row's target_event names
 * the window's current event, and events link to earlier ones through parentid, so going back or
 * forward moves the pointer along that chain. Adding a location or target creates an event, cuts
 * any forward branch after the current event and retargets the pointer, but a duplicate of the
 * current event is skipped. Library change ids 10 and 12 prune the removed products' pointers and
 * events, and the two upgrade hooks reshape the tables around the data manager step.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;

/**
 * Implements HistoryEventStore for the window history operations and LibraryChangeListener so that
 * the history of removed products can be pruned.
 */
public final class HistoryManager extends ManagedDataSet implements HistoryEventStore, LibraryChangeListener
{
  /**
   * Created lazily by getInstance while holding instanceLock; no shown code replaces it once it is
   * set.
   */
  static HistoryManager instance;
  /**
   * The table model is shared by all instances and built on the first GetDataModel call; the
   * constructor resets it to null, so each new instance rebuilds it.
   */
  static DataModel dataModel;
  static Object instanceLock = new Object();
  /**
   * Set by performUpgradePreDataManager when the stored version is below 4 and read by
   * performUpgradePostDataManager, so the pre step must run first or the column copy never
   * happens.
   */
  protected boolean needsEngineTypeUpdate;
  
  public HistoryManager()
  {
    super("managed_history_events", "History");
    mManagedDataContext = null;
    dataModel = null;
    needsEngineTypeUpdate = false;
    
    // Registers every constructed instance for library change events, so OnLibraryChange can prune
    // the history of removed products.
    LibraryChangeBroadcaster.getInstance().addListener(this);
  }
  
  /// <summary>
  /// Notify the manager that the sync client database handle it is working with has changed
  /// </summary>
  @Override
  public final void SyncClientDatabaseHandleChanged()
  {
    // Missing tables are created on the new handle before the base class handles the change, so
    // the base handling already finds the history tables.
    PrepareDatabaseForFirstUse();
    super.SyncClientDatabaseHandleChanged();
  }
  
  /// <summary>
  /// Notify the manager that the sync client database handle is about to change
  /// </summary>
  @Override
  public final void SyncClientDatabaseHandleWillChange()
  {
    super.SyncClientDatabaseHandleWillChange();
  }
  
  @Override
  public final boolean performUpgradePreDataManager()
  {
    int version = GetCurrentDatabaseVersion();
    
    // Stores below version 3 drop the history_events and history_pointers tables, and the rows in
    // __1_dirty_items__ whose referring_table names them are deleted, so no dirty-item rows are
    // left pointing at dropped tables.
    if (version < 3)
    {
      // delete old tables
      mManagedDataContext.database.deleteTableNamed("DROP TABLE IF EXISTS history_events");
      mManagedDataContext.database.deleteTableNamed("DROP TABLE IF EXISTS history_pointers");

      // delete outstanding dirty items for these tables
      mManagedDataContext.database.deleteTable(OTString.format("DELETE FROM %1$s WHERE %2$s = '%3$s'", "__1_dirty_items__", "referring_table", "history_events"));

      mManagedDataContext.database.deleteTable(OTString.format("DELETE FROM %1$s WHERE %2$s = '%3$s'", "__1_dirty_items__", "referring_table", "history_pointers"));
    }
  
    String tableName = HistoryEvent.getStaticTableName().value;
    PcList<OTString> columns = mManagedDataContext.database.getColumnNames(HistoryEvent.getStaticTableName());
    int tableVersion = mManagedDataContext.database.getTableVersion(tableName);
    OTString diffName = OTString.fromString("source_engine_type");
    boolean containsDiff = columns.containsEqual(diffName);
    
    // If the event table already has the source_engine_type column but its recorded version is
    // below 2, the recorded version is raised to 2 to match the columns that are present.
    if (tableVersion < 2 && containsDiff)
    {
      mManagedDataContext.database.setTableVersion(tableName, 2);
    }
    
    // The limit 4 is the value GetExpectedVersion returns; the flag defers the data copy to
    // performUpgradePostDataManager, which runs after the data manager step.
    if (GetCurrentDatabaseVersion() < 4)
    {
      this.needsEngineTypeUpdate = true;
    }
    
    return true;
  }
  
  @Override
  public final boolean performUpgradePostDataManager()
  {
	  // Stays true when no copy is needed, so this step reports failure only when the SQL run
	  // fails.
	  boolean success = true;
	  
		if (this.needsEngineTypeUpdate)
		{
			// The two statements copy source_engine into source_engine_type for the values 1 and 2
			// only; rows with any other source_engine keep their current source_engine_type.
			String sql = String.format("                     UPDATE %1$s SET %2$s=1 WHERE %3$s=1;                      UPDATE %1$s SET %2$s=2 WHERE %3$s=2;", HistoryEvent.getStaticTableName().value, "source_engine_type", "source_engine");
			
			success = mManagedDataContext.database.deleteTableNamed(sql);
		}
  
  	return success;
  }
  
  @Override
  public final boolean PrepareDatabaseForFirstUse()
  {
    // Table creation runs inside one transaction; endTransaction runs whether or not creation
    // succeeded, and that result is returned.
    mManagedDataContext.database.beginTransaction();
    boolean success = mManagedDataContext.createMissingTables();
    mManagedDataContext.database.endTransaction();
    
    return success;
  }
  
  public static HistoryManager getInstance()
  {
    synchronized(instanceLock)
    {
      // Construction and InitContextManager both happen inside the lock, so concurrent first
      // callers wait and all receive the same initialized instance.
      if (instance == null)
      {
        instance = new HistoryManager();
        instance.InitContextManager(false, false);
      }
      
      return instance;
    }
  }
  
  public final HistoryEvent getEventById(long eventId)
  {
    // Wraps the id only when the row exists in the event table; a null context or a missing row
    // gives null instead of an object for a nonexistent row.
    return (mManagedDataContext != null && mManagedDataContext.hasObject(eventId, HistoryEvent.getStaticTableName(), false)) ? new HistoryEvent(eventId, this) : null;
  }
  
  private HistoryPointer getPointer(long pointerId)
  {
    // Same existence check as getEventById, made against the pointer table.
    return (mManagedDataContext != null && mManagedDataContext.hasObject(pointerId, HistoryPointer.getSqlTableName(), false)) ? new HistoryPointer(pointerId, this) : null;
  }
  
  @Override
  public final void OnLibraryChange(LibraryChangeEvent event)
  {
    int changeType = event.getId();
    
    // Only change ids 10 and 12 are handled; every other change id is ignored.
    if (changeType == 10 || changeType == 12)
    {
      for (long productId : event.getIds())
      {
        RowIdQuery query = new RowIdQuery();
        query.setTableName(HistoryPointer.getSqlTableName());
        // All pointer rows are queried, not just one window's, because the chain of any window may
        // contain events of the removed product.
        PcList<LongValue> pointerRows = mManagedDataContext.queryRows(query, false);
        
        if (pointerRows != null)
        {
          for (LongValue row : pointerRows)
          {
            HistoryPointer pointer = getPointer(row.getValue());
            
            if (pointer != null)
            {
              // Relinks the pointer and its chain off this product, or deletes the pointer when
              // its chain holds only this product. This runs before the background deletion below,
              // so no pointer is left targeting an event that deleteEventsForProduct removes.
              pointer.removeFromProduct(productId);
            }
          }
          
          // delete the product's events in the background
          otTask.Run(() -> { deleteEventsForProduct(productId); });
        }
      }
    }
  }  
    
  /// <summary>
  /// Add an event for window windowID to the history.
  /// </summary>
  /// <param name="location">An otLocationDescriptor object describing the location.</param>
  /// <param name="windowId">ID of the window.</param>
  @Override
  public final void removeLocationEvent(Location location, long windowId, int sourceEngineType)
  {
    // A null location throws before any pointer is looked up or created.
    if (location == null)
    {
      throw new otArgumentNullException("location");
    }
    
    // Creates the window's pointer if needed; a new pointer has target_event 0, so oldEvent is
    // null and a parentless first event is added.
    HistoryPointer pointer = findPointer(windowId, true);
    HistoryEvent oldEvent = pointer == null ? null : pointer.getTargetEvent();
    // Starts false, so a window with no current event always gets a new event.
    boolean eventIsIdenticalToLocation = false;
    
    if (oldEvent != null)
    {
      // First test: the old event's productId column must equal location.getVerse(); the later
      // tests can only narrow a match, never widen it.
      eventIsIdenticalToLocation = oldEvent.getInt64AtColumnNamed("productId") == location.getVerse();
      
      if (eventIsIdenticalToLocation)
      {
        long book = oldEvent.getInt64AtColumnNamed("book");
        long chapter = oldEvent.getInt64AtColumnNamed("chapter");
        long verse = oldEvent.getInt64AtColumnNamed("verse");
        otVerseLocation loc = location.asVerseLocation();
        
        // For a verse location, book, chapter and verse must also match; for other locations only
        // productId has been compared at this point.
        if (loc != null)
        {
          eventIsIdenticalToLocation &= (
              book == loc.getBook()
              && chapter == loc.getChapter()
              && verse == loc.getVerseNumber());
        }
      }
      
      if (eventIsIdenticalToLocation)
      {
        long record = oldEvent.getInt64AtColumnNamed("record");
        long offset = oldEvent.getInt64AtColumnNamed("offset");
        otEPubWordLocation wordLocation = location.asEPubWordLocation();
        
        // Without a word location, record is compared with the id of the last block at the
        // physical location in the EPUB found by location.getVerse(); if that EPUB or its side
        // part is missing, the earlier result stands.
        if (wordLocation == null)
        {
          Book doc = otLibrary.getInstance().getEpubByProductId(location.getVerse());
          BlockRepository content = doc != null ? doc.getSidePart() : null;
          
          if (doc != null && content != null)
          {
            Block block = content.getLastBlockAt(location.getPhysicalLocation());
            eventIsIdenticalToLocation = block != null && record == block.GetObjectId();
          }
        }
        else
        {
          // For a word location both the block id and the word index must match the stored record
          // and offset.
          eventIsIdenticalToLocation = record == wordLocation.getBlockId() && offset == wordLocation.wordIndex;
        }
      }
    }
    
    // Re-adding the current location leaves the history and the pointer unchanged and posts no
    // notification.
    if (eventIsIdenticalToLocation)
    {
      return;
    }
    
    // The old event becomes the parent, so createEvent cuts off any forward branch that followed
    // it.
    HistoryEvent candidate = createEvent(windowId, sourceEngineType, oldEvent);
    
    if (candidate != null)
    {
      candidate.setLocation(location);
      candidate.Save();
    }
    
    // Retargets the pointer at the new event, so getLatestEvent and the back and forward calls
    // start from it.
    if (pointer != null)
    {
      pointer.putInt64AtColumnNamed("target_event", candidate.GetObjectId());
      pointer.Save();
    }
    
    otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
  }
  
  @Override
  public final void addLocationEvent(Location location, long windowId, int sourceEngineType) 
  {
    // Rewrites the window's current event in place instead of adding one, so no new back step is
    // created.
    HistoryEvent at = getLatestEvent(windowId);
    
    if (at == null)
    {
      // With no current event it falls back to removeLocationEvent, which creates the pointer and
      // the first event.
      removeLocationEvent(location, windowId, sourceEngineType);
      return;
    }
    
    try
    {
      at.setLocation(location);
      at.Save();
    }
    catch (otException ex)
    {
      // Save failures are logged and not rethrown, so the caller gets no sign that the update
      // failed.
      otLogger.Instance().LogException("Uncaught Exception in otHistoryManager::UpdateLocationForWindow", ex);
    }
  }
  
  @Override
  public final void addTargetEvent(HistoryTarget data, long windowId, int sourceEngineType)
  {
    if (data == null)
    {
      throw new otArgumentNullException("data");
    }
    
    HistoryPointer pointer = findPointer(windowId, true);
    HistoryEvent oldEvent = pointer.getTargetEvent();
    HistoryEvent candidate = null;
    
    if (oldEvent != null)
    {
      HistoryContentEvent content = oldEvent.getContentEvent();
      
      if (content != null)
      {
        OTString oldContent = content.getStringAtColumnNamed("data");
        String newContentLabel = data.getContent().getValue().toString();
        
        // Adding is skipped when the current event's content data already contains the new content
        // text, as tested by containsOption with its second argument true.
        if (oldContent.containsOption(newContentLabel, true))
        {
          return;
        }
      }
    }
    
    // As with locations, the old event becomes the parent and any forward branch after it is
    // dropped.
    candidate = createEvent(windowId, sourceEngineType, oldEvent);
    
    if (candidate != null)
    {
      candidate.putInt64AtColumnNamed("productId", data.getId());
      
      // The content is stored in its own row, linked back to the event through target_event; if
      // the new row id is not positive, the event is saved without content.
      long contentRowId = mManagedDataContext.createManagedData(HistoryContentEvent.getStaticTableName(), null);
      
      if (contentRowId > 0)
      {
        HistoryContentEvent contentEvent = new HistoryContentEvent(contentRowId, this);
        contentEvent.putInt64AtColumnNamed("target_event", candidate.GetObjectId());
        
        if (data == null)
        {
          contentEvent.setData(null);
          contentEvent.putInt64AtColumnNamed("type", 0);
          contentEvent.Save();
        }
        else
        {
          contentEvent.setData(data.getContent().getValue().toString());

          // type records the kind of target: 1 for a ParsingItem, 0 for any other target.
          if (data instanceof ParsingItem)
          {
            contentEvent.putInt64AtColumnNamed("type", 1);
          }
          else
          {
            contentEvent.putInt64AtColumnNamed("type", 0);
          }
          
          contentEvent.Save();
        }
        
        contentEvent.Save();
      }
      
      candidate.Save();
      
      // The pointer is saved after the event, so its target_event names a row that has already
      // been stored.
      pointer.putInt64AtColumnNamed("target_event", candidate.GetObjectId());
      pointer.Save();
      
      otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
    }
  }

  /// <summary>
  /// Returns true iff the current event of the provided window has an earlier event.
  /// </summary>
  /// <param name="windowId">Window to check for history events.</param>
  @Override
  public final boolean hasEvent(long windowId)
  {
    // The lookup does not create a pointer, so asking about an unknown window leaves the database
    // unchanged and gives false.
    HistoryEvent pointer = getLatestEvent(windowId);
    return pointer != null && pointer.getPreviousEvent() != null;
  }

  /// <summary>
  /// Moves the window's pointer to the earlier event and returns it. Returns null if none exists.
  /// </summary>
  /// <param name="windowId">ID of the window.</param>
  @Override
  public final HistoryEvent getEvent(long windowId)
  {
    // Navigation looks up the pointer without creating one, so going back never adds pointers.
    HistoryPointer pointer = findPointer(windowId, false);
    
    if (pointer == null)
    {
      return null;
    }
    
    HistoryEvent event = pointer.getTargetEvent();
    
    if (event == null)
    {
      return null;
    }
    
    event = event.getPreviousEvent();
    
    // The pointer moves and the notification is posted only when an earlier event exists; at the
    // start of the chain the pointer stays put and null is returned.
    if (event != null)
    {
      pointer.putInt64AtColumnNamed("target_event", event.GetObjectId());
      pointer.Save();
      otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
    }
    
    return event;
  }

  /// <summary>
  /// Returns true iff the current event of the provided window has a later event.
  /// </summary>
  /// <param name="windowId">Window to check for history events.</param>
  @Override
  public final boolean hasEventAt(long windowId)
  {
    // Like hasEvent, but checks for a later event from the current one.
    HistoryEvent pointer = getLatestEvent(windowId);
    return pointer != null && pointer.getNextEvent() != null;
  }

  /// <summary>
  /// Moves the window's pointer to the later event and returns it. Returns null if none exists.
  /// </summary>
  /// <param name="windowId">ID of the window.</param>
  @Override
  public final HistoryEvent getEventByRowId(long windowId)
  {
    HistoryPointer pointer = findPointer(windowId, false);
    
    if (pointer == null)
    {
      return null;
    }
    
    HistoryEvent event = pointer.getTargetEvent();
    
    if (event == null)
    {
      return null;
    }
    
    event = event.getNextEvent();
    
    // The pointer moves only when a later event exists; at the end of the chain nothing is saved
    // and null is returned.
    if (event != null)
    {
      pointer.putInt64AtColumnNamed("target_event", event.GetObjectId());
      pointer.Save();
      otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
    }
    
    return event;
  }

  /// <summary>
  /// Gets an array of the top IDs in the history.
  /// </summary>
  public final TypedArray2<Long> getTopProductIds()
  {
    // At most three product ids are returned; the loop stops as soon as three available documents
    // have been collected.
    final int siRecentEvents = 3;
    // Takes the 300 newest events with source_engine 1 and positive book, chapter and verse, then
    // weights each product by the sum of its timestamps minus the oldest of those. For example,
    // timestamps 100 and 150 for product A and 200 for product B give A 0+50=50 and B 100, so B
    // ranks first.
    String sql = String.format("        WITH recent(id, ts) AS              (SELECT rowid, %2$s               FROM %1$s              WHERE %4$s = 1 AND %5$s > 0 AND %6$s > 0 AND %7$s > 0              ORDER BY %2$s DESC LIMIT 300)                  SELECT %3$s, sum(%2$s-(SELECT min(ts) FROM recent)) as weight         FROM %1$s, recent USING(id)         GROUP BY %3$s         ORDER BY weight DESC     ", HistoryEvent.getStaticTableName().value, "timestamp", "productId", "source_engine", "book", "chapter", "verse");
    TypedList<Long> runs = new TypedList<Long>(Long.class);
    
    SyncDatabase database = this.GetManagedDataContext().database;
    
    if (database != null)
    {
      IQueryResult statement = database.queryCursorNamed(sql);
      
      try
      {
        while (statement != null && statement.canStep())
        {
          long productId = statement.getLong(0);
          
          LibraryDocument document = otLibrary.getInstance().getDocumentCached(productId);
          
          // Products whose document is not cached or not available are skipped and do not count
          // toward the three.
          if (document != null && document.isAvailable())
          {
            runs.Append(productId);
          }
          
          if (runs.Length() == siRecentEvents)
          {
            break;
          }
        }
      }
      finally
      {
        // The cursor is disposed even when a document lookup throws.
        if (statement != null)
        {
          statement.Dispose();
        }
      }
    }
    
    // An empty array results when the database is null or no product qualifies.
    return runs.ToArray();
  }

  /// <summary>
  /// Looks up the latest event for a passed window ID.
  /// </summary>
  /// <param name="windowId">ID of the window whose event should be obtained.</param>
  @Override
  public final HistoryEvent getLatestEvent(long windowId)
  {
    // A window with no pointer, or whose pointer has no target, gives null.
    HistoryPointer latestEventPointer = findPointer(windowId, false);
    return latestEventPointer != null ? latestEventPointer.getTargetEvent() : null;
  }
  
  public final HistoryEvent getLatestEvent(OTString condition)
  {
    // condition is inserted verbatim as a SQL predicate in both queries, so it must be valid SQL
    // over the event table's columns. The outer query lists products by their latest matching
    // timestamp, newest first.
    OTString sql = OTString.format("SELECT %1$s FROM %2$s WHERE %3$s GROUP BY %4$s ORDER BY max(%5$s) DESC", "productId", HistoryEvent.getStaticTableName().value, condition.value, "productId", "timestamp");
    HistoryEvent event = null;
    
    IQueryResult statement = GetManagedDataContext().database.queryCursor(sql);
    
    try
    {
      // The scan stops at the first product that yields an acceptable event.
      while (statement != null && statement.canStep() && event == null)
      {
        long productId = statement.getLong(0);
        
        LibraryDocument doc = otLibrary.getInstance().getDocumentCached(productId);
        
        if (doc != null && doc.isAvailable())
        {
          OTString innerSql = OTString.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND %4$s ORDER BY %5$s DESC", HistoryEvent.getStaticTableName().value, "productId", productId, condition.value, "timestamp");
          
          IQueryResult innerStatement = GetManagedDataContext().database.queryCursor(innerSql);
          
          try
          {
            while (innerStatement != null && innerStatement.canStep())
            {
              event = getEventById(innerStatement.getLong(0));
              
              Location loc = event == null ? null : event.getLocation();
              otVerseLocation vloc = loc == null ? null : loc.getVerseLocation();
              // Rejects events with no verse location, or whose verse location has a chapter name
              // or a book name, and moves on to the next older event of the same product.
              if (vloc == null || vloc.hasChapterName() || vloc.hasBookName())
              {
                event = null;
                continue;
              }
              else
              {
                break;
              }
            }
          }
          finally
          {
            if (innerStatement != null)
            {
              innerStatement.Dispose();
            }
          }
        }
      }
    }
    finally
    {
      if (statement != null)
      {
        statement.Dispose();
      }
    }
    
    // null when no available product has an acceptable event.
    return event;
  }
  
  private HistoryPointer findPointer(long windowId, boolean createIfNecessary)
  {
    String eventTableName = HistoryEvent.getStaticTableName().value;
    String pointerTableName = HistoryPointer.getSqlTableName().value;
    
    // get the pointer whose target event belongs to the window
    OTString sql = OTString.format("         SELECT %1$s.id         FROM %2$s         JOIN %3$s ON %4$s.id = %5$s.%6$s         WHERE %7$s = %8$d", pointerTableName, eventTableName, pointerTableName, eventTableName, pointerTableName, "target_event", "source_engine", windowId);
    
    HistoryPointer latestEventPointer = null;
    // The query joins each pointer to its target event and keeps pointers whose event's
    // source_engine equals windowId. Only the first row is read, so when several pointers match,
    // just one of them is returned.
    SyncDatabase database = mManagedDataContext.database;
    
    // The read runs inside a transaction on the context's database; endTransaction runs after the
    // cursor has been disposed.
    database.beginTransaction();
    
    IQueryResult statement = database.queryCursor(sql);
    
    try
    {
      if (statement != null && statement.hasRow())
      {
        long eventPointerRowId = statement.getLong(0);
        latestEventPointer = getPointer(eventPointerRowId);
      }
    }
    finally
    {
      if (statement != null)
      {
        statement.Dispose();
      }
    }
    
    database.endTransaction();
    
    // A pointer is created only when none matched. pointer_type is set to 2 but not saved here,
    // and target_event stays 0 until the caller sets and saves it. Until then the join above
    // cannot find this pointer again.
    if (latestEventPointer == null && createIfNecessary)
    {
      long eventId = mManagedDataContext.createManagedData(HistoryPointer.getSqlTableName(), null);
      
      if (eventId > 0)
      {
        latestEventPointer = getPointer(eventId);
        latestEventPointer.putInt64AtColumnNamed("pointer_type", 2);
      }
      
      // Logs when the row was not created or could not be read back; the caller then receives
      // null.
      if (latestEventPointer == null)
      {
        otLogger.Instance().LogError(OTString.format("Something has gone wrong. Inserted history pointer is null (window ID %1$d, generated ID %2$d).", windowId, eventId));
      }
    }
    
    return latestEventPointer;
  }
  
  private HistoryEvent createEvent(long windowId, int sourceEngineType, HistoryEvent parent)
  {
    long eventId = mManagedDataContext.createManagedData(HistoryEvent.getStaticTableName(), null);
    HistoryEvent event = null;
    
    if (eventId > 0)
    {
      event = getEventById(eventId);
      
      if (event == null)
      {
        // The new row could not be read back, so the caller receives null and must handle a
        // missing event.
        return null;
      }
      
      // The window id is stored in source_engine, the column that findPointer and deleteEvents
      // filter on.
      event.putInt64AtColumnNamed("source_engine", windowId);
      event.setSourceEngineType(sourceEngineType);
      
      long now = otDevice.getInstance().getCurrentTime();

      event.putDoubleAtColumnNamed("timestamp", now);
      // Treats now as seconds: the device offset in seconds is added, then the sum is divided by
      // 86400. For example, now 90000 with offset -3600 gives 86400 / 86400 = 1.
      event.putInt64AtColumnNamed("days_since_epoch", ((now + otDevice.getInstance().getOffsetSeconds()) / (60 * 60 * 24)));
      
      if (parent != null)
      {
        // drop the events that followed the parent
        detachFromParent(parent.getNextEvent());

        event.putInt64AtColumnNamed("parentid", parent.GetObjectId());
      }
      
      event.Save();
    }
    
    return event;
  }
  
  private void detachFromParent(HistoryEvent parent)
  {
    // No successor means there is no forward branch to drop.
    if (parent == null)
    {
      return;
    }
    
    // Only the first event of the dropped branch is unlinked here; the parentid of the events
    // after it is cleared in a background task.
    parent.putInt64AtColumnNamed("parentid", 0);
    parent.Save();
    
    long eventId = parent.GetObjectId();
    
    otTask.Run(() -> { clearParentChain(eventId); });
  }
  
  private void clearParentChain(long eventId)
  {
    // Walks forward from the detached event with getNextEvent, zeroing each successor's parentid;
    // detachFromParent has already cleared the starting event.
    HistoryEvent next = getEventById(eventId);
    
    while (next != null)
    {
      next = next.getNextEvent();
      
      if (next != null)
      {
        next.putInt64AtColumnNamed("parentid", 0);
        next.Save();
      }
    }
  }
  
  public final void deleteEvents(long windowId)
  {
    HistoryPointer pointer = null;
    
    // -1 means all windows: every pointer and then every event is deleted.
    if (windowId == -1)
    {
      RowIdQuery query = new RowIdQuery();
      query.setTableName(HistoryPointer.getSqlTableName());
      PcList<LongValue> rows = mManagedDataContext.queryRows(query, false);
      
      if (rows != null && rows.size() > 0)
      {
        for (int i = 0, len = rows.size(); i < len; ++i)
        {
          pointer = getPointer(rows.getAt(i).getValue());
          
          if (pointer != null)
          {
            mManagedDataContext.handleDelete(pointer);
          }
        }
      }
    }
    else
    {
      // findPointer returns one pointer per call, so it is called repeatedly until no pointer of
      // this window remains.
      while (true)
      {
        pointer = findPointer(windowId, false);
        
        if (pointer == null)
        {
          break;
        }
        
        mManagedDataContext.handleDelete(pointer);
      }
    }
    
    RowIdQuery query = new RowIdQuery();
    query.setTableName(HistoryEvent.getStaticTableName());
    
    // For a single window, only the events whose source_engine equals windowId are selected.
    if (windowId != -1)
    {
      MutableString whereStr = new MutableString("source_engine");
      whereStr.appendString(" = ?");
      
      ValueList args = new ValueList();
      args.appendLong(windowId);
      
      FetchPredicate whereClause = new FetchPredicate(whereStr, args);
      
      query.setWhereClause(whereClause);
    }
    
    PcList<LongValue> rows = mManagedDataContext.queryRows(query, false);
    
    if (rows != null && rows.size() > 0)
    {
      for (int i = 0, len = rows.size(); i < len; ++i)
      {
        HistoryEvent event = getEventById(rows.getAt(i).getValue());
        
        if (event != null)
        {
          HistoryContentEvent content = event.getContentEvent();
          
          if (content != null)
          {
            // Each event's content row is deleted together with the event.
            mManagedDataContext.handleDelete(content);
          }
          
          mManagedDataContext.handleDelete(event);
        }
      }
    }
    
    // The notification is posted even when there was nothing to delete.
    otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
  }
  
  /**
   * Run as a background task from OnLibraryChange; deletes every event whose productId matches,
   * inside one transaction.
   */
  private void deleteEventsForProduct(long productId)
  {
    RowIdQuery query = new RowIdQuery();
    query.setTableName(HistoryEvent.getStaticTableName());
    
    // The product id is formatted into the predicate as an integer literal, and no bound arguments
    // are passed.
    query.setWhereClauseForColumn(OTString.format("%1$s = %2$d", "productId", productId),null);
    
    mManagedDataContext.database.beginTransaction();
    
    PcList<LongValue> events = mManagedDataContext.queryRows(query,false);
    
    if (events != null)
    {
      for (LongValue row : events)
      {
        HistoryEvent event = getEventById(row.getValue());
        
        if (event != null)
        {
          mManagedDataContext.handleDelete(event);
        }
      }
    }
    
    mManagedDataContext.database.endTransaction();
  }

  @Override
  public final DataModel GetDataModel()
  {
    // Built once and cached in the static field, with three tables: events, pointers and content
    // events.
    if (dataModel == null)
    {
      dataModel = new DataModel();
      TableDefinition eventTB = HistoryEvent.getTable();
      TableDefinition pointerTB = HistoryPointer.createTableDefinition();
      TableDefinition contentTB = HistoryContentEvent.getContentTable();
      
      dataModel.addTable(eventTB);
      dataModel.addTable(pointerTB);
      dataModel.addTable(contentTB);
    }
    
    return dataModel;
  }
  
  @Override
  public final int GetExpectedVersion()
  {
    // The same value that performUpgradePreDataManager compares the stored version against when it
    // sets needsEngineTypeUpdate.
    return 4;
  }
}
