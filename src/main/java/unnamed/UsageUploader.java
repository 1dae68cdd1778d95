package unnamed;

import android.os.Build;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.exception.otArgumentNullException;

/**
 * Uploads usage records to the server.
 */
public final class UsageUploader extends ComparableObject implements NoteStore {
  /**
   * The factory for database connections.
   */
  private ConnectionProvider contextFactory;
  /** The handler for reporting objects over HTTP. */
  private Requester httpHandler;
  /** Provides app and device info. */
  private AppInfoProvider sessionFactory;
  /** Passed along to each task. */
  private EmptyObject sender;
  /** The background task runner used to handle new tasks */
  private ThrottledTaskRunner deviceInfo;

  /**
   * A task that posts a single usage record.
   */

  static final class UsageLogTask extends ComparableObject implements Task {
    /**
     * The ID of the record being posted
     */
    private long recordId;
    /** The connection provider that gives us the database */
    private ConnectionProvider contextFactory;
    /** The handler for reporting objects over HTTP. */
    private Requester httpHandler;
    /** Loads the record from the database */
    Func2<EntityDatabase, Long, TimestampedRecord> builder;
    /** Provides app and device info. */
    private AppInfoProvider sessionFactory;
    /** Passed along from the uploader. */
    private EmptyObject sender;

    /*********************************************************************************\
   Constructors
    \*********************************************************************************/

    /**
     * Creates an instance that posts the record to the server.
     */

    public UsageLogTask(long recordId, Func2<EntityDatabase, Long, TimestampedRecord> builder, ConnectionProvider contextFactory, Requester httpHandler, AppInfoProvider sessionFactory, EmptyObject sender) {
      // Record everything
      this.recordId = recordId;
      this.builder = builder;
      this.contextFactory = contextFactory;
      this.httpHandler = httpHandler;
      this.sessionFactory = sessionFactory;
      this.sender = sender;
    }

    /*********************************************************************************\
   Public Interface
    \*********************************************************************************/

    /**
     * @return Returns a human-readable name of the task to use for debugging.
     */

    @Override
    public String TaskName() {
      return "com.vendor.otUsageReporter";
    }

    /**
     * Posts the record to the server.
     */

    @Override
    public void doTask(CancelToken token) {
      // Bail if we've been cancelled
      if (token.cancelled.get()) {
        // A cancelled task stops before touching the database.
        return;
      }

      // Fetch the record for the usage
      EntityDatabase shell = this.contextFactory.getConnection();
      JsonObjectValue root;
      try {
        // Fetch any newly saved records
        TimestampedRecord record = this.builder.invoke(shell, this.recordId);

        // Bail if this usage has already been posted
        if (token.cancelled.get() || record.GetBool("posted")) {
          // A row posted since it was queued is not sent again. The finally block still releases
          // the connection.
          return;
        }

        root = new JsonObjectValue();

        // Identification
        root.putString("id", record.GetString("uid"));
        root.putValue("date", JsonPrimitive.fromDate(record.getDate()));

        // The customer
        JsonObjectValue customer = new JsonObjectValue();
        customer.putLong("id", record.GetInt64("customer"));
        root.putValue("customer", customer);

        // The outer component
        JsonObjectValue component = new JsonObjectValue();
        component.putLong("id", record.GetInt64("productId"));
        component.putValue("build", JsonPrimitive.fromDate(record.GetDate("productBuild")));
        root.putValue("component", component);

        // Installation
        JsonObjectValue installation = new JsonObjectValue();
        installation.putString("vendor_bundle_id", this.sessionFactory.getBuildIdentifier());
        installation.putString("version", this.sessionFactory.getAppVersion());
        installation.putString("device_model", this.sessionFactory.getDeviceName());
        JsonObjectValue osObject = new JsonObjectValue();
        osObject.putString("name","Android");
        osObject.putString("version", Build.VERSION.RELEASE);
        installation.putValue("operating_system",osObject);

        String OS  = "unknown";

        // Codes not listed give "unknown". The operating_system block above says Android
        // regardless of this value.
        switch (this.sessionFactory.getPlatformId()) {
          case 26:
            OS = "android";
            break;
          case 24:
            OS = "iphone";
            break;
          case 30:
            OS = "mac";
            break;
          case 29:
            OS = "windows";
            break;
          case 27:
            OS = "ipad";
        }

        installation.putString("platform",OS);

        installation.putString("locale", this.sessionFactory.getLocale());
        installation.putString("region", this.sessionFactory.getRegion());
        root.putValue("installation", installation);

        // The subscriptions
        JsonValue subscriptions = JsonFactory.parse(record.GetString("subscriptions"));
        // subscriptions was stored as a JSON string, and parsing it back makes it nest as JSON
        // rather than as a quoted string.
        root.putValue("subscriptions", subscriptions);

        // Get details about what was read.
        JsonObjectValue usage = null;

        // A reading
        ReadRange reading = ComparableObject.asType(record, ReadRange.class);
        // The record's class picks the usage type. A record of none of the three classes leaves
        // usage null.
        if (reading != null) {
          JsonObjectValue readingObject = new JsonObjectValue();
          long start = reading.GetInt64("start");
          long end = reading.GetInt64("end");
          readingObject.putLong("start", start);
          readingObject.putLong("end", end);
          usage = new JsonObjectValue();
          usage.putString("type", "reading");
          usage.putObject("data", readingObject);
        } else {
          // An image usage
          ImageUsage imgUsage = ComparableObject.asType(record, ImageUsage.class);
          if (imgUsage != null) {
            JsonObjectValue imgUsageObj = new JsonObjectValue();
            String idref = imgUsage.GetString("idref");
            imgUsageObj.putString("idref", idref);
            usage = new JsonObjectValue();
            usage.putString("type", "image");
            usage.putObject("data", imgUsageObj);
          } else {
            // An xref
            XrefRecord xref = ComparableObject.asType(record, XrefRecord.class);
            if (xref != null) {
              JsonObjectValue xrefUsageObj = new JsonObjectValue();
              long wordCount = xref.GetInt64("wordCount");
              // The word count is sent as a string, unlike the reading's start and end.
              xrefUsageObj.putLongAsString("word_count", wordCount);
              usage = new JsonObjectValue();
              usage.putString("type", "xref");
              usage.putObject("data", xrefUsageObj);
            }
          }
        }

        // Add the usage to our payload
        root.putValue("usage", usage);
      } finally {
        if (shell != null) {
          shell.Dispose();
        }
      }

      // Create the resource for uploading
      HttpMethod post = HttpMethod.POST;

      // Create and send the note
      HttpRequest request = new HttpRequest(post, OTString.joinStrings("", "https://", "privacy.vendor.example", "/api/v1", "/subscription/log_usage"));
      BodyDescriptor body = JsonBody.fromJson(root);
      request.setBody(body);


      // The signature covers the exact body descriptor being sent, so the body must not change
      // after this point.
      HMACVerification hmac = new HMACVerification( otTelemetry.Key());
      ByteBlock signature = hmac.GetSignature(body.getDescriptor());
      // The signature travels hex-encoded in the "signature" header.
      request.setHeader("signature", ByteBuf.toHex(signature.getData(),0,signature.getLength()));


      // Cancel if we've been told to
      if (token.cancelled.get()) {
        // This is the last cancellation check before the request goes out.
        return;
      }

      // Upload the note
      HttpResponse response = this.httpHandler.requestWith(request, token);
      try {

        Log2.getInstance().printMessage(" ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ ");
        Log2.getInstance().printMessage(" Responce: "+response.statusCode);
        Log2.getInstance().printMessage(" ---------------------------------------------------------------------------------------- ");

        // Bail if cancelled
        if (token.cancelled.get() || !response.isSuccess()) {
          // A failed or cancelled request leaves posted false, so the next syncAll queues the row
          // again.
          return;
        }

        // Record the attempt in the DB
        EntityDatabase reloadShell = this.contextFactory.getConnection();
        // The first connection is already released, so a fresh one is opened and the record is
        // reloaded by id before being marked posted.
        try {
          // Mark the record as posted
          TimestampedRecord reloadedRecord = this.builder.invoke(reloadShell, this.recordId);
          reloadedRecord.PutBool("posted", true);
          reloadedRecord.Save();
        } finally {
          if (reloadShell != null) {
            reloadShell.Dispose();
          }
        }
      } finally {
        if (response != null) {
          response.Dispose();
        }
      }
    }
  }

  /**
   * Maps platform codes to their names.
   */

  private static String platformName(Integer platform) {
    // Unboxing a null platform throws NullPointerException.
    int platformInt = platform;

    // And return the platform name
    switch (platformInt) {
      // Codes other than 1 to 4 map to "unknown".
      case 1:
        return "apple";
      case 2:
        return "google";
      case 3:
        return "microsoft";
      case 4:
        return "vendor";
    }

    // No name
    return "unknown";
  }

  /**
   * Creates the uploader.
   */

  public UsageUploader(ConnectionProvider contextFactory, CallbackRequester httpHandler) {
    // Validate
    if (contextFactory == null) throw new otArgumentNullException("contextFactory");
    if (httpHandler == null) throw new otArgumentNullException("httpHandler");

    // Record everything
    this.contextFactory = contextFactory;
    this.httpHandler = new HttpSession(httpHandler);
    this.sessionFactory = new DeviceAppInfo();
    this.sender = new EmptyObject();
    this.deviceInfo = new ThrottledTaskRunner(1);
  }

  /**
   * @return Returns a JSON representation of the provided subscriptions list, or null if it is empty.
   */

  @Override
  public String serialize(IndexedIterable<Subscription3> subscriptions) {
    // Maps platform codes to names
    Func1<Integer, String> serializePlatform = UsageUploader::platformName;

    // Serialize each subscription
    JsonArrayValue sub = new JsonArrayValue();
    for (Subscription3 subscription : subscriptions) {
      // Ignore invalid purchases
      if (subscription == null) {
        // Null entries are skipped and do not count toward the empty check below.
        continue;
      }

      // Generate the node
      JsonObjectValue node = new JsonObjectValue();
      node.putLongAsString("id", subscription.GetUniqueId());
      node.putLongAsString("billing_id", subscription.GetBillingId());
      node.putLongAsString("subscription_product_id", subscription.GetSubscriptionId());
      node.putValue("purchased", JsonPrimitive.fromDate(subscription.GetPurchased()));
      node.putString("platform", serializePlatform.invoke(subscription.GetPlatform()));
      sub.add(node);
    }

    // Save the serialized representation
    String result = sub.array.length() > 0 ? sub.array.toString() : null;
    // An empty array yields null, which UsageManager treats as no qualifying subscription.
    return result;
  }

  /*********************************************************************************\
 Post Management
  \*********************************************************************************/

  /**
   * Queues a task that posts the record to the server. The task does nothing if the
   * record has already been posted.
   */

  @Override
  public void fetchNotes(long objectId, Func2<EntityDatabase, Long, TimestampedRecord> builder) {
    // Create the task
    UsageLogTask task = new UsageLogTask(objectId, builder, this.contextFactory, this.httpHandler, this.sessionFactory, this.sender);
    // The task keeps only the id and reads the row when it runs, so values saved after queuing are
    // still sent.
    this.deviceInfo.enqueue(task);
  }
}
