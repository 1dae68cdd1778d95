/*
 * Row type for ReceiptRequests, with one row per batch of saved answer changes, holding the JSON
 * sent to the receipt endpoint and the signed reply. buildRequest fills RequestContents once from
 * the manifest and the newest answers, and links each reported answer row to this request.
 * findMissingConsents reads that JSON back to find granted services whose local active answer is
 * not a grant. ConsentDatabase sends these rows in row-id order and sets ResponseDate when a
 * verified reply arrives.
 */
package unnamed;

import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

public final class ReceiptRequest extends DataObject {
  public static Lazy2<TableDefinition> tableDefinition = new Lazy2(() -> {return ReceiptRequest.createTableDefinition();});
  
  public static TableDefinition getTableDefinition() {
    return ReceiptRequest.tableDefinition.get();
  }
  
  public ReceiptRequest(EntityDatabase context) {
    this(-1L, context);
  }
  
  public ReceiptRequest(long requestId, EntityDatabase context) {
    super(requestId, context);
  }
  
  private static TableDefinition createTableDefinition() {
    TableDefinition definition = new TableDefinition("ReceiptRequests");
    ColumnDefinition createdDateColumn = new ColumnDefinition();
    createdDateColumn.type = 1;
    createdDateColumn.name = "CreatedDate";
    createdDateColumn.checkConstraint = "datetime('now')";
    definition.addColumn(createdDateColumn);
    definition.column("ResponseDate", 1);
    definition.column("RequestContents", 1);
    definition.column("ResponseContents", 1);
    return definition;
  }
  
  /**
   * Returns the keys of services that the stored request reported as granted but whose local
   * active answer is missing or declined. Missing or malformed JSON yields an empty set.
   */
  public final ObjectSet<String> findMissingConsents() {
    ObjectSet<String> results = new ObjectSet(new String[0]);
    ConsentDatabase context = ComparableObject.asType(this.mContext, ConsentDatabase.class);
    String requestContents = this.GetString("RequestContents");
    JsonObjectValue json = ComparableObject.asType(requestContents == null ? null : JsonFactory.parse(requestContents), JsonObjectValue.class);
    JsonObjectValue consentJson = json == null ? null : json.getObject("consent");
    JsonArrayValue groupsJson = consentJson == null ? null : consentJson.getArray("groups");
    if(groupsJson != null && groupsJson.array.length() != 0) {
      for(int g = 0; g < groupsJson.array.length(); ++g) {
        JsonObjectValue groupItemJson = groupsJson.getObject(g);
        JsonArrayValue servicesJson = groupItemJson == null ? null : groupItemJson.getArray("services");
        if(servicesJson != null && servicesJson.array.length() != 0) {
          for(int s = 0; s < servicesJson.array.length(); ++s) {
            JsonObjectValue serviceJson = servicesJson.getObject(s);
            if(serviceJson != null) {
              String serviceId = serviceJson.getString("id");
              String key = serviceJson.getString("key");
              long version = serviceJson.getLong("version");
              boolean regionalState = serviceJson.getBoolean("consent_granted");
              // A positive version matches only the exact version sent, so an answer stored under
              // another version does not count.
              ServiceRecord serviceRecord = context.findService(serviceId, version);
              ServiceResponse consentRecord = serviceRecord == null?null:serviceRecord.getActiveResponse();
              // Example: the request listed a service as granted, but the newest answer that
              // counts locally is a decline, or there is none, so the service's key is added.
              if(regionalState && (consentRecord == null || !consentRecord.GetBool("ConsentValue"))) {
                results.add(key);
              }
            }
          }
        }
      }
    }
  
    return results;
  }
  
  public final void buildRequest(ConsentSettings settings) {
    String existingContents = this.GetString("RequestContents");
    // Once the contents are set they are never rebuilt, so the JSON and its timestamp are fixed
    // for this request. The row must already be saved, because request_id is its object id.
    if(!OTString.isNullOrEmpty(existingContents)) {
      return;
    }
    JsonObjectValue json = new JsonObjectValue();
    ConsentDatabase context = ComparableObject.asType(this.mContext, ConsentDatabase.class);
    json.putLong("request_id", this.GetObjectId());
    json.putString("install_id", otDevice.getInstance().getDisplayName());
    json.putString("vendor_bundle_id", otApplication.Instance().GetBuildIdentifier().value);
    json.putString("app_build_hash", context.currentSet.manifestVersion);
    long accountId = MelvoVioAccountManager.getInstance().getCustomerId(false);
    // customer_id is sent only for a positive account id.
    if(accountId > 0L) {
      json.putLong("customer_id", accountId);
    }
    
    json.putBoolean("showed_religious_disclaimer", settings.isDisclaimerRequired());
    json.putString("local_country", otDevice.getInstance().getUserAgent());
    json.putString("ip_country", settings.getIpCountry());
    json.putString("display_locale", otDevice.getInstance().getLocale());
    json.putString("consent_timestamp", DateValue.now().format("yyyy-MM-dd HH:mm:ss"));
    JsonObjectValue consentSetJson = new JsonObjectValue();
    consentSetJson.putLong("version", context.currentSet.version);
    IndexedIterable<ConsentGroup> groups = context.currentSet.groups;
    JsonArrayValue groupsJson = new JsonArrayValue();
    boolean result = true;
    SqliteTransaction transaction = this.mContext.BeginTransaction();
  
    try {
      for(ConsentGroup group : groups) {
        CategoriesTable groupRecord = context.getOrCreateGroup(group);
        JsonObjectValue groupJson = new JsonObjectValue();
        groupJson.putString("id", groupRecord.GetString("Identifier"));
        groupJson.putLong("version", groupRecord.GetInt64("Version"));
        groupJson.putString("key", groupRecord.GetString("Title"));
        CategoryResponsesTable groupConsent = groupRecord.getLatestRecord();
        // A group gets consent_granted only when it has a stored answer. Services with no answer
        // are left out of the services array.
        if(groupConsent != null) {
          groupJson.putBoolean("consent_granted", groupConsent.GetBool("ConsentValue"));
          result &= this.mContext.AssociateEntities(this, groupConsent);
        }

        JsonArrayValue servicesJson = new JsonArrayValue();
        for(ConsentService service : group.services) {
          ServiceRecord serviceRecord = context.getOrCreateService(service);
          ServiceResponse serviceConsent = serviceRecord.getLatestResponse();
          if(serviceConsent != null) {
            JsonObjectValue serviceJson = new JsonObjectValue();
            serviceJson.putString("id", serviceRecord.GetString("Identifier"));
            serviceJson.putLong("version", serviceRecord.GetInt64("Version"));
            serviceJson.putBoolean("consent_granted", serviceConsent.GetBool("ConsentValue"));
            serviceJson.putString("key", serviceRecord.GetString("Title"));
            servicesJson.addObject(serviceJson);
            result &= this.mContext.AssociateEntities(this, serviceConsent);
          }
        }

        groupJson.putArray("services", servicesJson);
        groupsJson.addObject(groupJson);
      }
      
      consentSetJson.putArray("groups", groupsJson);
      json.putObject("consent", consentSetJson);
      // The contents are stored only if every association succeeded. Otherwise RequestContents
      // stays empty, and a later call can build the JSON again.
      if(result) {
        this.PutString("RequestContents", json.json.toString());
        this.Save();
      }
      
      transaction.commit();
    } finally {
      if(transaction != null) {
        transaction.Dispose();
      }
  
    }
  }
  
  public static String tableName() {
    return "ReceiptRequests";
  }
  
  @Override
  public final String GetTableName() {
    return "ReceiptRequests";
  }
}
