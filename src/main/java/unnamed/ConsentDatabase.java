/*
 * Stores consent answers in a local SQLite database through one shared instance, and sends
 * receipts for them to a server. saveConsents appends a ServiceResponse for each changed service
 * answer and then queues a ReceiptRequest, whose JSON is built from the newest answers.
 * processPendingReceipts sends the oldest unanswered request with an HMAC signature, and
 * handleReceiptResponse stores a verified reply and moves on to the next request. Key lookups go
 * through the shared currentSet manifest, so setCurrentSet must run before answers are saved or
 * queried. Listeners receive the keys or titles of revoked or missing consents.
 */
package unnamed;

import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.text.otEncoding;

public class ConsentDatabase extends SqliteDataContext implements TrustChangeEvent {
  /**
   * The holder calls createInstance, which opens the database before returning it, so every caller
   * of getInstance gets an already opened database.
   */
  static Lazy2<ConsentDatabase> instanceHolder = new Lazy2(() -> {return ConsentDatabase.createInstance();});
  static Lazy2<DataModel> dataModelHolder = new Lazy2(() -> {return ConsentDatabase.createDataModel();});
  
  public static ConsentDatabase getInstance() {
    return ConsentDatabase.instanceHolder.get();
  }
  
  public static void setCurrentSet(ConsentManifest manifest) {
    // Swapping the manifest also tries to send a receipt that is still waiting, so sending starts
    // once a manifest is in place.
    ConsentDatabase.instanceHolder.get().currentSet = manifest;
    ConsentDatabase.instanceHolder.get().processPendingReceipts();
  }
  
  private static ConsentDatabase createInstance() {
    FolderEntry dataFolder = AppFolders.getAppData().GetLocalFolder().getFolder("trust", 3);
    FileEntry consentFile = dataFolder.getFileEntry("trust.sqlite", 3);
    ConsentDatabase consentDb = new ConsentDatabase(consentFile);
    consentDb.Open(2);
    return consentDb;
  }
  
  /**
   * Receipt requests are linked to both response tables. buildRequest relies on this to associate
   * each reported answer with its request, and ServiceResponse.hasResponseContents relies on it to
   * find the requests that reported a response.
   */
  private static DataModel createDataModel() {
    DataModel model = new DataModel();
    TableDefinition consentSets = ConsentSet.getTableDefinition();
    TableDefinition categories = CategoriesTable.getTable();
    TableDefinition services = ServiceRecord.getTableDefinition();
    TableDefinition categoryResponses = CategoryResponsesTable.getTable();
    TableDefinition serviceResponses = ServiceResponse.getTableDefinition();
    TableDefinition requests = ReceiptRequest.getTableDefinition();
    categories.dependOn(services);
    categories.dependOn(categoryResponses);
    services.dependOn(serviceResponses);
    requests.linkTable(categoryResponses, 0,0);
    requests.linkTable(serviceResponses, 0, 0);
    model.addTable(consentSets);
    model.addTable(categories);
    model.addTable(services);
    model.addTable(categoryResponses);
    model.addTable(serviceResponses);
    model.addTable(requests);
    return model;
  }
  
  @Override
  public IndexedIterable<ConnectionFilter> GetMigrations() {
    return new TypedArray2(ConnectionFilter.class, new ConnectionFilter[] {ConsentSaver.create()});
  }
  
  /**
   * Guards only the listener list; pendingSync is synchronized on its own monitor.
   */
  private Object lock;
  private WeakList<TrustChangeListener> listeners;
  public ConsentManifest currentSet;
  private Requester httpClient;
  /**
   * Signaled means no receipt is in flight. It starts signaled, processPendingReceipts clears it
   * before sending, and handleReceiptResponse sets it again when any reply arrives, so only one
   * receipt is out at a time.
   */
  private ManualResetEvent pendingSync;
  private ConsentDatabase(FileEntry file) {
    this(file, null, null);
  }
  
  /**
   * Whatever client and manifest are passed, a fresh HttpSession is used and currentSet starts as
   * null until setCurrentSet fills it.
   */
  private ConsentDatabase(FileEntry file, Requester client, ConsentManifest manifest) {
    super(file);
    this.httpClient = new HttpSession();
    this.currentSet = null;
    this.lock = new Object();
    this.pendingSync = new ManualResetEvent(true);
    this.listeners = new WeakList(TrustChangeListener.class);
  }
  
  public final void addListener(TrustChangeListener listener) {
    synchronized(this.lock) {
      this.listeners.add(listener);
    }
  }
  
  private void notifyListeners(ObjectSet<String> affectedRecords) {
    IndexedIterable<TrustChangeListener> localListeners;
    // The list is copied under the lock and the callbacks run after the lock is released, so
    // listener code never runs while the lock is held.
    synchronized(this.lock) {
      localListeners = this.listeners.toStrongList();
    }
    for(int i = 0; i < localListeners.Length(); i++) {
      localListeners.GetAt(i).OnTrustChanged(this, affectedRecords);
    }
  }
  
  // 0: no answer stored, 2: consent granted and confirmed by a receipt, 1: otherwise
  public final int getConsentState(String serviceKey) {
    ServiceRecord serviceEntity = this.findServiceForKey(serviceKey);
    if(serviceEntity == null) {
      return 0;
    }
    ConsentService service = this.currentSet.findService(serviceKey);
    if(service == null) {
      return 0;
    }
    ConsentGroup group = service.group;
    CategoryResponsesTable groupConsent = null;
    // getActiveResponse passes over a newer grant whose receipt has no stored reply, so an
    // unconfirmed grant does not count here.
    ServiceResponse serviceConsent = serviceEntity.getActiveResponse();
    ConsentAnswer mostRecentAnswer = serviceConsent;
    CategoriesTable localGroup = this.findGroup(group.id, group.version);
    if(localGroup != null) {
      groupConsent = localGroup.findLatestConsent();
    }

    // The group answer wins when there is no active service answer or its ConsentCounter is
    // higher. Example: service counter 3 and group counter 5 selects the group answer; equal
    // counters keep the service answer.
    if(groupConsent != null && (mostRecentAnswer == null || groupConsent.GetInt64("ConsentCounter") > serviceConsent.GetInt64("ConsentCounter"))) {
      mostRecentAnswer = groupConsent;
    }
    
    if(mostRecentAnswer == null) {
      return 0;
    }
    
    // A result of 2 needs a grant that some linked receipt request has a stored reply for; a grant
    // without one falls through to 1.
    if(mostRecentAnswer.isConsented() && mostRecentAnswer.hasResponseContents()) {
      return 2;
    }
    
    return 1;
  }
  
  /**
   * Resolves a manifest key to the stored row for that service's id and version. Returns null when
   * no manifest is set, the key is unknown, or no row exists yet. A version of 0 or less matches
   * the newest stored version.
   */
  private ServiceRecord findServiceForKey(String serviceKey) {
    if(this.currentSet == null) {
      return null;
    } else {
      ConsentService service = this.currentSet.findService(serviceKey);
      return service == null ? null : this.findService(service.id, service.version);
    }
  }
  
  // 0: no answer stored, 2: consent granted, 1: consent declined
  public final int getServiceConsent(String serviceKey) {
    ServiceRecord serviceEntity = this.findServiceForKey(serviceKey);
    ServiceResponse consent = null;
    if(serviceEntity != null) {
      // Uses the newest answer whether or not it has a receipt, unlike getConsentState.
      consent = serviceEntity.getLatestResponse();
    }
    
    return consent == null ? 0 : (consent.GetBool("ConsentValue") ? 2 : 1);
  }
  
  /**
   * In one transaction, this makes sure a Sets row exists for the manifest version and appends an
   * answer for each service key whose newest answer differs. It queues one ReceiptRequest if
   * anything changed. Returns false if the transaction cannot start or any save fails, and the
   * commit is then skipped.
   */
  public final boolean saveConsents(DefaultValueMap<String, Boolean> groupConsents, ConsentSettings settings) {
    boolean result = true;
    boolean newConsents = false;
    ObjectSet<String> revocations = new ObjectSet(new String[0]);
    SqliteTransaction sqliteTransaction = this.BeginTransaction();
    if(sqliteTransaction == null) {
      if(sqliteTransaction != null) {
        sqliteTransaction.Dispose();
      }
      
      return false;
    } else {
      try {
        long currentVersion = this.currentSet.version;
        // Looks for the Sets row of the current manifest version; it is written only when absent,
        // so there is one row per version.
        LongBlockData setRecord = this.Query(ConsentSet.tableName(), String.format("%1$s = ?", new Object[]{"Version"}), BindArguments.of(new Object[]{Long.valueOf(currentVersion)}));
        if(setRecord == null || setRecord.size() <= 0) {
          ConsentSet set = new ConsentSet(this);
          set.PutInt64("Version", currentVersion);
          set.PutString("CommitHash", this.currentSet.manifestVersion);
          result &= set.Save();
        }
  
        // The keys of groupConsents are service keys resolved through currentSet, not group ids.
        for(String service : groupConsents) {
          ConsentService currentService = this.currentSet.findService(service);
          CategoriesTable currentGroup = this.getOrCreateGroup(currentService.group);
          ServiceRecord currentServiceEntry = this.getOrCreateService(currentService);
          boolean currentConsent = groupConsents.get(service).booleanValue();
          ServiceResponse oldResponse = currentServiceEntry.getLatestResponse();
          // Unchanged answers are skipped, so saving the same choices twice adds no rows and
          // queues no receipt.
          if(oldResponse == null || oldResponse.GetBool("ConsentValue") != currentConsent) {
            ServiceResponse activeServiceConsent = currentServiceEntry.getActiveResponse();
            // A revocation is reported only when the active answer (a decline, or a grant with a
            // receipt reply) was a grant and the new answer declines.
            if(activeServiceConsent != null && activeServiceConsent.GetBool("ConsentValue") && !currentConsent) {
              revocations.add(currentServiceEntry.GetString("Title"));
            }
            
            ServiceResponse newResponse = new ServiceResponse(this);
            newResponse.PutBool("ConsentValue", currentConsent);
            // The answer takes the group counter before it is incremented, so answers in one group
            // get 0, 1, 2 and so on in save order; the group row is saved with the increased
            // value.
            long counter = currentGroup.GetInt64("ResponseCounter");
            currentGroup.PutInt64("ResponseCounter", counter + 1L);
            result &= currentGroup.Save();
            newResponse.PutInt64("ConsentCounter", counter);
            result &= newResponse.Save();
            result &= this.AssociateEntities(newResponse, currentServiceEntry);
            newConsents = true;
          }
        }
        
        
        if(newConsents) {
          // The request is saved before buildRequest so that it has an object id to send as
          // request_id and to link answers to.
          ReceiptRequest newRequest = new ReceiptRequest(this);
          result &= newRequest.Save();
          newRequest.buildRequest(settings);
        }
        
        if(result) {
          result &= sqliteTransaction.commit();
        }
      } finally {
        if(sqliteTransaction != null) {
          sqliteTransaction.Dispose();
        }
  
      }
  
      // Listeners hear of revocations only after a successful commit, but pending receipts are
      // tried either way.
      if(result && revocations.items.size() > 0) {
        this.notifyListeners(revocations);
      }
  
      this.processPendingReceipts();
      return result;
    }
  }
  
  /**
   * True when the manifest version has no Sets row, when any manifest group has no row at its
   * version, or when any service has no row or no stored answer. False only when every manifest
   * service has an answer.
   */
  public final boolean needsConsentUpdate() {
    long currentVersion = this.currentSet.version;
    LongBlockData setRecord = this.Query(ConsentSet.tableName(), String.format("%1$s = ?", new Object[]{"Version"}), BindArguments.of(new Object[]{Long.valueOf(currentVersion)}));
    if(setRecord != null && setRecord.size() != 0) {
      for(ConsentGroup group : this.currentSet.groups) {
        CategoriesTable categoryRecord = this.findGroup(group.id, group.version);
        if(categoryRecord == null) {
          return true;
        }

        for(ConsentService service : group.services) {
          ServiceRecord serviceRecord = this.findService(service.id, service.version);
          if(serviceRecord == null || serviceRecord.getLatestResponse() == null) {
            return true;
          }
        }
      }
      
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * An existing row is returned as it is, so a changed key under the same id and version is not
   * written. A new row is linked under its group, and the group is created if needed.
   */
  public final ServiceRecord getOrCreateService(ConsentService service) {
    ServiceRecord existingRecord = this.findService(service.id, service.version);
    if(existingRecord == null) {
      existingRecord = new ServiceRecord(this);
      existingRecord.PutString("Identifier", service.id);
      existingRecord.PutInt64("Version", service.version);
      existingRecord.PutString("Title", service.key);
      existingRecord.Save();
      CategoriesTable categoryRecord = this.getOrCreateGroup(service.group);
      this.AssociateEntities(categoryRecord, existingRecord);
    }
  
    return existingRecord;
  }
  
  public final CategoriesTable getOrCreateGroup(ConsentGroup group) {
    CategoriesTable finalRecord = this.findGroup(group.id, group.version);
    if(finalRecord == null) {
      finalRecord = new CategoriesTable(this);
      finalRecord.PutString("Identifier", group.id);
      finalRecord.PutInt64("Version", group.version);
      finalRecord.PutString("Title", group.key);
      finalRecord.Save();
    }
  
    return finalRecord;
  }
  
  private void processPendingReceipts() {
    // waitForSignal(0) checks without waiting whether a receipt is in flight. The check and the
    // clear both happen under the pendingSync monitor, so two callers cannot both send. Only the
    // oldest unanswered request is sent; the rest follow one at a time as replies arrive.
    synchronized(this.pendingSync) {
      if(this.pendingSync.waitForSignal(0)) {
        // IFNULL treats a missing ResponseDate as 0, so rows that were never answered count as
        // pending.
        String filter = String.format("IFNULL(%1$s, 0) = 0", new Object[]{"ResponseDate"});
        String ordering = String.format("%1$s.rowid ASC", new Object[]{ReceiptRequest.tableName()});
        LongBlockData pendingIds = this.Query(ReceiptRequest.tableName(), filter, null, ordering);
        if(pendingIds.size() != 0) {
          this.pendingSync.signaled = false;
          ReceiptRequest receiptRequest = new ReceiptRequest(pendingIds.getLong(0), this);
          this.sendReceipt(receiptRequest);
        }
      }
    }
  }
  
  /**
   * Posts the stored JSON unchanged and puts a hex HMAC of its UTF-8 bytes in the signature
   * header, so the signed bytes match the bytes sent. The reply goes to handleReceiptResponse
   * through the session callback.
   */
  private void sendReceipt(final ReceiptRequest request) {
    String requestContents = request.GetString("RequestContents");
    JsonBody body = new JsonBody(requestContents, "application/json");
    HttpRequest jsonRequest = new HttpRequest(HttpMethod.POST, ReceiptUrls.getReceiptUrl());
    jsonRequest.setBody(body);
    HMACVerification verifier = new HMACVerification(ConsentManifest.getSigningKey());
    ByteBlock signature = verifier.GetSignature(otEncoding.Utf8().GetBytes(requestContents));
    jsonRequest.setHeader("signature", ByteBuf.toHex(signature.getData(), 0, signature.getLength()));
    this.httpClient.requestAsync(jsonRequest, (response) -> {
      this.handleReceiptResponse(request, response);
    });
  }
  
  private void handleReceiptResponse(ReceiptRequest request, HttpResponse response) {
    // Computed before the reply is stored: the keys that the request reported as granted but whose
    // local active answer is not a grant.
    ObjectSet<String> revocations = request.findMissingConsents();
    boolean success = false;
    boolean isSuccess = response.isSuccess();
    if(isSuccess) {
      String body = response.readString();
      String signature = response.getHeader("signature");
      ByteBuf sigBytes = signature == null ? null : ByteBuf.fromHexString(MutableString.of(signature));
      HMACVerification verifier = new HMACVerification(ConsentManifest.getSigningKey());
      // The reply counts only if its signature header is valid hex and matches an HMAC of the body
      // under the same key.
      isSuccess = sigBytes != null && verifier.VerifyMessage(otEncoding.Utf8().GetBytes(body), sigBytes);
      if(isSuccess) {
        JsonValue returnedValue = JsonFactory.parse(body);
        JsonObjectValue returnedJson = ComparableObject.asType(returnedValue, JsonObjectValue.class);
        if(returnedJson != null) {
          // A signed reply that names another request_id is ignored, and this request stays
          // pending.
          if(returnedJson.getLong("request_id") == request.GetObjectId()) {
            // The signature hex is appended directly after the body, with no separator.
            request.PutString("ResponseContents", OTString.joinStrings("", new String[]{body, signature}));
            request.PutString("ResponseDate", DateValue.now().format("yyyy-MM-dd HH:mm:ss"));
            success = request.Save();
          }
        }
      }
    }
  
    // Set in every case so that the next send can start. After a failure, nothing is sent again
    // until setCurrentSet or saveConsents calls processPendingReceipts.
    this.pendingSync.set();
    if(success) {
      if(revocations.items.size() > 0) {
        this.notifyListeners(revocations);
      }
  
      this.processPendingReceipts();
    }
  }
  
  /**
   * A version of 0 or less drops the version filter, and descending order makes the newest version
   * win. Example: with rows at versions 1 and 3, findGroup(id, 0) returns the version 3 row.
   */
  private CategoriesTable findGroup(String id, long version) {
    final MutableString filter = MutableString.format("%1$s = ?", new Object[]{"Identifier"});
    if(version > 0L) {
      filter.appendFormat(" AND %1$s = ?", new Object[]{"Version"});
    }
    
    String ordering = String.format("%1$s DESC", new Object[]{"Version"});
    BindArguments args = version > 0L ? BindArguments.of(new Object[]{id, Long.valueOf(version)}):BindArguments.of(new Object[]{id});
    LongBlockData queryResult = this.Query(CategoriesTable.getCategoryTableName(), filter.buffer.toString(), args, ordering);
    return queryResult.size() == 0?null:new CategoriesTable(queryResult.getLong(0), this);
  }
  
  public final ServiceRecord findService(final String id, long version) {
    final MutableString filter = MutableString.format("%1$s = ?", new Object[]{"Identifier"});
    if(version > 0L) {
      filter.appendFormat(" AND %1$s = ?", new Object[]{"Version"});
    }
  
    String ordering = String.format("%1$s DESC", new Object[]{"Version"});
    BindArguments args = version > 0L ? BindArguments.of(new Object[]{id, Long.valueOf(version)}):BindArguments.of(new Object[]{id});
    LongBlockData queryResult = this.Query(ServiceRecord.tableName(), filter.buffer.toString(), args, ordering);
    return queryResult.size() == 0?null:new ServiceRecord(queryResult.getLong(0), this);
  }
  
  @Override
  public DataModel GetDataModel() {
    return ConsentDatabase.dataModelHolder.get();
  }
  
  @Override
  public int GetExpectedVersion() {
    return 2;
  }
}
