package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.math.otMath;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otReader.lifecycle.otLifecycleManager;
import core.otRelatedContent.items.IMediaItem;

/**
 * A service object that tracks how users use the app.
 */
public final class UsageManager extends DisposableBase implements StateListener, UsageStore {
  /*********************************************************************************\
 Public Entry Point
  \*********************************************************************************/

  /**
   * @return Returns the singleton instance to the service.
   */
  public static UsageManager getInstance() {
    // The first call builds the manager through createInstance. That also opens the database,
    // queues pending uploads and starts the timeout request.
    return instance.get();
  }

  /** The singleton instance of the usage manager */
  static Lazy2<UsageManager> instance = new Lazy2<>(UsageManager::createInstance);
  /** The lock object for syncing access to resources */
  private Object lock = new Object();
  /** The context factory to talk to the DB */
  private ConnectionProvider contextFactory;
  /** An open connection to the DB */
  private EntityDatabase database;
  /** Provides an up-to-date account number */
  private NumericValue accountManager;
  /** Converts verse keys into word counts. */
  private WordCounter timeConverter;
  /** Provides product info */
  private HistoryLookup resourceProvider;
  /** Provides active subscriptions */
  private SubscriptionStore subscriptionsProvider;
  /** A map of window IDs to cross reference activities */
  private DefaultValueMap<Long, XrefRecord> xrefsByWindow;
  /** The task runner that performs the uploads */
  private NoteStore uploader;
  /** The read timeout received from the server, or -1 */
  private int readTimeout;
  /** The image timeout received from the server, or -1 */
  private int imageTimeout;

  /*********************************************************************************\
 Constructors
  \*********************************************************************************/

  /**
   * Creates a usage manager from the provided dependencies.
   */

  private UsageManager(ConnectionProvider contextFactory, NumericValue accountManager, WordCounter timeConverter, HistoryLookup resourceProvider, SubscriptionStore subscriptionsProvider, NoteStore uploader) {
    // Validate
    if (contextFactory == null) { throw new otArgumentNullException("contextFactory"); }
    if (accountManager == null) { throw new otArgumentNullException("accountManager"); }
    if (resourceProvider == null) { throw new otArgumentNullException("resourceProvider"); }
    if (subscriptionsProvider == null) { throw new otArgumentNullException("subscriptionsProvider"); }


    // Create the DB connection
    this.contextFactory = contextFactory;
    // The connection stays open for the manager's lifetime and is released only by Dispose(true).
    this.database = contextFactory.getConnection();

    // Record everything else
    this.accountManager = accountManager;
    this.timeConverter = timeConverter;
    this.resourceProvider = resourceProvider;
    this.subscriptionsProvider = subscriptionsProvider;
    this.xrefsByWindow = new DefaultValueMap<>(XrefRecord.class);
    this.uploader = uploader;
    // -1 means no value has arrived yet. applyTimeouts replaces both values together, never one
    // alone.
    this.readTimeout = -1;
    this.imageTimeout = -1;
  }

  /**
   * Creates an instance of the usage manager.
   */

  private static UsageManager createInstance() {
    // Dig out the database connection properties
    FolderEntry folders = AppFolders.getLibrariesFolder();
    FileEntry file = folders.getFileEntry("reporting_v2.sqlite", 3);
    LazyConnectionProvider contextFactory = new LazyConnectionProvider();
    contextFactory.factory = ReadingDatabase.factory;
    // Without a file, creation throws rather than producing a manager with no storage.
    if (file == null) {
      throw new otArgumentNullException("file");
    }
    contextFactory.key = file;

    // Create members of the usage manager
    otLibrary library = otLibrary.getInstance();
    DatabaseWordCounter timeConverter = new DatabaseWordCounter(library);
    // The same library object is passed below as both the product lookup and the subscription
    // source.
    UsageUploader uploader = new UsageUploader(contextFactory, HttpClientFactory.create());

    // Create the usage manager
    UsageManager manager = new UsageManager(
      contextFactory,
      MelvoVioAccountManager.getInstance(),
      timeConverter,
      library,
      library,
      uploader
    );

    // Register for app notifications
    Runnable onMainThread = () -> otLifecycleManager.getInstance().addListener(manager);
    // Listener registration is posted to the main thread. syncAll below runs on the calling thread
    // without waiting for it.
    IoC.Graph().ThreadDelegate().runInMainThread(onMainThread);

    // Sync pending items
    manager.syncAll(CancelToken.instance);

    // And query the best timeout values
    HttpSession hm = new HttpSession();
    // The request is asynchronous, so both getters report -1 until the response has been applied.
    hm.getAsync("https://www.vendor.example/static/app_assets/timeouts.json", response -> manager.applyTimeouts(response));

    return manager;
  }

  /**
   * Stops tracking usage.
   */
  @Override
  public void Dispose(boolean disposing) {
    // Only an explicit dispose releases the connection.
    if (!disposing) { return; }
    database.Dispose();
  }

  /**
   * Applies the timeouts downloaded from the server.
   */
  private void applyTimeouts(HttpResponse response) {
    // A body that is not a JSON object, or a field that is missing or not a primitive, counts as
    // -1.
    JsonObjectValue json = ComparableObject.asType(response.parseBody(), JsonObjectValue.class);
    JsonPrimitive readTimeout = json == null ? null : ComparableObject.asType(json.getField("readTimeout"), JsonPrimitive.class);
    JsonPrimitive imageTimeout = json == null ? null : ComparableObject.asType(json.getField("imageTimeout"), JsonPrimitive.class);
    int readValue = readTimeout == null ? -1 : readTimeout.toInt();
    int imageValue = imageTimeout == null ? -1 : imageTimeout.toInt();
    // Both values must be present and non-negative, or neither is replaced. For example, a body
    // with only readTimeout: 30 keeps both previous values. The notification below is posted
    // either way.
    if (readValue >= 0 && imageValue >= 0) {
      synchronized (lock) {
        this.readTimeout = readValue;
        this.imageTimeout = imageValue;
      }
    }

    // Announce the update
    otNotificationCenter.Instance().PostNotification(this, "USAGE_TIMEOUTS_UPDATED");
  }

  /**
   * @return Returns the read timeout, or -1 if none has been received.
   */

  @Override
  public int getUsageCount() {
    // Guarded by the same lock that applyTimeouts writes under.
    synchronized (lock) {
      return this.readTimeout;
    }
  }

  /**
   * @return Returns the image timeout, or -1 if none has been received.
   */

  @Override
  public int getReadRangeCount() {
    synchronized (lock) {
      return this.imageTimeout;
    }
  }

  /**
   * Starts uploading any reports that are yet to be sent.
   */

  private void syncAll(CancelToken token) {
    // Add nulls as necessary
    if (token == null) {
      // A null token is treated as the shared CancelToken.instance.
      token = CancelToken.instance;
    }

    // Sync each of the types
    queuePending(ReadRange.tableName(), UsageManager::createReading, token);
    queuePending(ImageUsage.tableName(), UsageManager::createImage, token);
    queuePending(XrefRecord.tableName(), UsageManager::createXref, token);
  }

  /**
   * Creates a reading.
   */

  private static TimestampedRecord createReading(EntityDatabase shell, Long rowId) {
    // Create the reading
    return new ReadRange(rowId, shell);
  }


  /**
   * Creates a image.
   */

  private static TimestampedRecord createImage(EntityDatabase shell, Long rowId) {
    // Create the image
    return new ImageUsage(rowId, shell);
  }


  /**
   * Creates an xref record.
   */

  private static TimestampedRecord createXref(EntityDatabase shell, Long rowId) {
    // Create the xref
    return new XrefRecord(rowId, shell);
  }

  /**
   * Kicks off a sync whenever we're told to.
   */

  @Override
  public void onEvent(CancelToken token) {
    // Sync ALL of the data
    syncAll(token);
  }

  /**
   * Kicks off a sync whenever the app resets.
   */

  @Override
  public void reset() {
    // Sync ALL of the data
    syncAll(CancelToken.instance);
  }

  /**
   * Executes any reports that haven't been sent.
   */

  private void queuePending(String table, Func2<EntityDatabase, Long, TimestampedRecord> builder, CancelToken token) {
    // Succeed immediately if already cancelled
    if (token.cancelled.get()) { return; }

    // Query all of the un-posted records
    String where = String.format("NOT %1$s", "posted");
    // Every unposted row is queued, even one already queued. A row already marked posted when its
    // task runs is skipped there.
    for (Long rowId : this.database.Query(table, where, BindArguments.EMPTY)) {
      // Bail if we get cancelled
      if (token.cancelled.get()) { return; }

      // And upload the data
      this.uploader.fetchNotes(rowId, builder);
    }
  }


  /**
   * Gets the JSON representation of the current set of relevant subscriptions.
   */

  private String getSubscriptionsJson(long productId) {
    // Don't bother with anything we already own
    if (this.subscriptionsProvider.containsProduct(productId)) {
      // Products the customer already owns are never reported. Null makes every caller skip
      // recording.
      return null;
    }

    // Find all of the subscriptions that include the product
    IndexedIterable<Subscription3> subscriptions = this.subscriptionsProvider.getSubscriptions();
    // If nothing matches, serialize returns null for the empty list, which callers also treat as
    // nothing to record.
    TypedList<Subscription3> active = new TypedList<>(Subscription3.class);
    for (Subscription3 subscription : subscriptions) {
      // Null entries and subscriptions that do not contain the product are left out.
      if (subscription == null || subscription.Contains(productId) == false) {
        continue;
      }

      // This purchase includes it, so accept it
      active.Append(subscription);
    }

    // Serialize the packet
    return this.uploader.serialize(active);
  }

  /**
   * Gets a reading record for the given product window.
   */

  @Override
  public ReadRange getReadRange(ProductWindow window, VerseKey start, VerseKey end) {
    // Validate
    if (start == null) {
      throw new otArgumentNullException("start");
    }
    if (end == null) {
      throw new otArgumentNullException("end");
    }

    // Verse keys become word positions, and the stored start and end and the touching test below
    // compare these numbers.
    long packedStart = this.timeConverter.countWords(start);
    long packedEnd = this.timeConverter.countWords(end);
    long customerId = this.accountManager.getValue();
    long windowId = window.GetWindowId();
    long productId = window.GetProductId();

    // Recovery from out of order ranges
    if (packedStart > packedEnd) {
      // A reversed range is logged and dropped before any xref session or row is touched.
      String message = String.format("Out of order reading range from window %d", window.GetWindowId());
      otLogger.Instance().LogWarning(message, "otUsageManager");
      return null;
    }

    // Fix the cross-reference session
    this.updateWordCount(window, start, end);

    // No need to do all of this work if we don't have a valid subscription
    String subscriptions = this.getSubscriptionsJson(productId);
    // The window's xref session was already completed above, even when this returns null for a
    // product without a qualifying subscription.
    if (OTString.isBlank(subscriptions)) {
      return null;
    }

    // Find a reading session that is (a) still relevant (i.e.: gathered within the  last two
    // hours and (b) within touching range.
    String where = String.format(""
        + "        NOT %1$s            /* completed          */"
        + "         AND %2$s = ?        /* customerId         */"
        + "         AND %3$s = ?        /* windowId           */"
        + "         AND %4$s = ?        /* productId          */"
        + "         AND %5$s <= ? + 1   /* start <= packedEnd */"
        + "         AND %6$s >= ? - 1   /* end >= packedStart */"
        + "         AND %7$s >= datetime('now', '-2 hours')",
      "completed",
      "customer",
      "windowId",
      "productId",
      "start",
      "end",
      "date"
    );

    // Search through th DB for matching objects
    synchronized (this.lock) {
      // Extend a matching range, or start a new one.
      String tableName = ReadRange.tableName();
      SqliteTransaction transac = this.database.BeginTransaction();
      try {
        // The argument order must follow the ? order in the where clause: customer, window and
        // product, then packedEnd for the start test and packedStart for the end test. The ±1 lets
        // adjacent ranges merge. A stored 10–20 matches a new 21–30 (20 >= 21 - 1) and grows to
        // 10–30, while 22–30 starts a new row.
        BindArguments parms = BindArguments.of(customerId, windowId, productId, packedEnd, packedStart);
        String order = String.format("%1$s DESC", "date");
        // Newest match first. findReading reads only the first row, so at most one range is
        // extended.
        ReadRange range = this.database.Query("rowid", tableName, where, parms, order, UsageManager::findReading);

        // If no object was found, insert a new one
        boolean saved = true;
        if (range != null) {
          // Update and save the record
          range.PutBool("posted", false);
          // The range only widens (min of starts, max of ends). posted was cleared above so the
          // widened range is uploaded again.
          range.PutInt64("start", otMath.min(packedStart, range.GetInt64("start")));
          range.PutInt64("end", otMath.max(packedEnd, range.GetInt64("end")));
        }

        // Put a new reading range into the database
        else {
          // We've hit a new range, so finish our current reading record
          where = String.format("NOT %1$s AND NOT %2$s AND %3$s = ?", "completed", "posted", "windowId");
          // Only this window's open, unposted rows are completed. Each queued upload reloads its
          // row by id when it runs.
          BindArguments windowArgs = BindArguments.of(windowId);
          for (Long oldId : this.database.Query(ReadRange.tableName(), where, windowArgs)) {
            // Finish the reader session
            this.uploader.fetchNotes(oldId, UsageManager::loadReading);
            ReadRange record = new ReadRange(oldId, this.database);
            record.PutBool("completed", true);

            // Keep rolling back if waiting on the save fails
            saved &= record.Save();
          }

          // Create the row
          range = new ReadRange(this.database);
          range.PutInt64("customer", customerId);
          range.PutString("subscriptions", subscriptions);
          range.PutInt64("windowId", windowId);
          range.PutInt64("productId", productId);
          range.PutDate("productBuild", this.getProductBuild(productId));
          range.PutInt64("start", packedStart);
          range.PutInt64("end", packedEnd);
        }

        // If the save failed, bail
        saved &= range.Save();
        // A failed save, whether of a completed row or of the range itself, returns null without
        // commit. The transaction is then disposed in finally with its changes uncommitted.
        if (!saved) {
          return null;
        }

        // Complete the transaction
        transac.commit();
        return range;
      } finally {
        if (transac != null) {
          transac.Dispose();
        }
      }
    }
  }

  /**
   * Fetches the reading record at the provided key.
   */

  private static ReadRange findReading(EntityDatabase shell, RowReader reader) {
    // Bail if we have no objects
    if (!reader.step()) {
      // No row means the caller inserts a new range.
      return null;
    }

    // Create the range object
    long rangeId = reader.getInt64(0);
    return new ReadRange(rangeId, shell);
  }

  /**
   * Loads a reader, given a shell and a record ID.
   */

  private static TimestampedRecord loadReading(EntityDatabase shell, Long rowId) {
    // Return the completed object
    return new ReadRange(rowId, shell);
  }

  /*********************************************************************************\
 Image Handling
  \*********************************************************************************/

  /**
   * Gets an image usage record for the provided media item.
   */

  public ImageUsage recordImage(IMediaItem media) {
    // Validate
    if (media == null) {
      throw new otArgumentNullException("media");
    }

    // The location isn't null
    otEPubLocation location = media.GetLocation();
    // A location is required because its offset is used as the image id.
    if (location == null) {
      throw new otArgumentException("media", "Image doesn't have a valid location.");
    }

    // Request an image usage object
    return this.getImageUsage(location.getOffset(), media.GetIdref());
  }

  /**
   * @return Returns a matching image usage, given the provided properties
   */
  @Override
  public ImageUsage getImageUsage(long imageId, String idref) {
    // Validate
    if (OTString.isBlank(idref)) {
      // A blank idref throws rather than recording an unnamed image.
      throw new otArgumentNullException("idref");
    }

    // No need to do all of this work if we don't have a valid subscription
    String subscriptions = this.getSubscriptionsJson(imageId);
    if (OTString.isBlank(subscriptions)) {
      return null;
    }

    long customerId = this.accountManager.getValue();

    // And record that we've just seen it
    synchronized (this.lock) {
      // Insert a new image into the database
      ImageUsage imageUsage = new ImageUsage(this.database);
      // Every call inserts a new row, so repeated views of the same image are never merged.
      imageUsage.PutInt64("customer", customerId);
      imageUsage.PutInt64("productId", imageId);
      imageUsage.PutDate("productBuild", this.getProductBuild(imageId));
      imageUsage.PutString("subscriptions", subscriptions);
      imageUsage.PutString("idref", idref);

      // Bail if we fail to save
      if (!imageUsage.Save()) {
        return null;
      }

      // Upload the image
      this.uploader.fetchNotes(imageUsage.GetObjectId(), UsageManager::loadImage);
      return imageUsage;
    }
  }


  /**
   * Loads an image usage, given a shell and a record ID.
   */

  private static TimestampedRecord loadImage(EntityDatabase shell, Long rowId) {
    // Return the completed object
    return new ImageUsage(rowId, shell);
  }


  /*********************************************************************************\
 Cross Reference handling
  \*********************************************************************************/

  /**
   * Starts a cross-reference session for the provided window and book.
   */

  public XrefRecord startXref(ProductWindow window, long xrefBook) {
    // No need to do all of this work if we don't have a valid subscription
    String subscriptions = this.getSubscriptionsJson(xrefBook);
    // Same subscription gate as reading ranges. Without it, no session starts.
    if (OTString.isBlank(subscriptions)) {
      return null;
    }

    long customerId = this.accountManager.getValue();
    long windowId = window.GetWindowId();

    // Create a transaction record for the xref
    XrefRecord xref = new XrefRecord(this.database);
    // The record is only built here. Nothing is saved until updateWordCount sees a valid range in
    // this window.
    xref.PutInt64("customer", customerId);
    xref.PutString("subscriptions", subscriptions);
    xref.PutInt64("productId", xrefBook);
    xref.PutDate("productBuild", this.getProductBuild(xrefBook));

    // Save the xref so we can update it later.
    synchronized (this.lock) {
      // Keyed by window, so the next reading range in that window completes this session.
      this.xrefsByWindow.put2(windowId, xref);
    }

    return xref;
  }

  /**
   * Ends an xref session for the provided window.
   */

  private boolean updateWordCount(ProductWindow window, VerseKey packedStart, VerseKey packedEnd) {
    long windowId = window.GetWindowId();
    synchronized (this.lock) {
      // Bail if there's nothing to do
      XrefRecord session = this.xrefsByWindow.get(windowId);
      if (session == null) {
        // No pending session counts as success.
        return true;
      }

      // Bail if the word count is invalid
      long start = this.timeConverter.countWords(packedStart);
      long end = this.timeConverter.countWords(packedEnd);
      // The count is inclusive, so words 100 to 104 give 5. A zero or negative count keeps the
      // session pending for a later range.
      long wordCount = end - start + 1;
      if (wordCount <= 0) {
        return true;
      }

      // Record the cross-reference usage
      session.PutInt64("wordCount", wordCount);

      // Write the finished object
      if (!session.Save()) {
        // After a failed save the session stays in the map, so the next range in this window tries
        // again.
        return false;
      }

      // Post the note
      this.xrefsByWindow.remove(windowId);
      // The session is removed before queueing, so it is uploaded at most once from here.
      this.uploader.fetchNotes(session.GetObjectId(), UsageManager::loadXref);
      return true;
    }
  }

  /**
   * Loads a xref, given a shell and a record ID.
   */

  private static TimestampedRecord loadXref(EntityDatabase shell, Long rowId) {
    // Return the completed object
    return new XrefRecord(rowId, shell);
  }

  /**
   * @return Returns the product build for the provided product.
   */

  private DateValue getProductBuild(long productId) {
    ConfigSource config = this.resourceProvider.getConfig(productId);
    BookSettings settings = config == null ? null : config.getStyle();
    // A missing config or settings gives a build value of 0.
    long productBuild = settings == null ? 0 : settings.getSize();
    return new DateValue(productBuild, 1);
  }
}
