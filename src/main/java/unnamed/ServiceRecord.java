/*
 * Row type for Services, identified by Identifier and Version, with the manifest key kept as
 * Title. Both of its lookups read the service's linked ServiceResponses newest first by row id.
 */
package unnamed;

public final class ServiceRecord extends DataObject {
  public static Lazy2<TableDefinition> tableDefinition = new Lazy2(() -> {return ServiceRecord.createTableDefinition();});
  
  public static TableDefinition getTableDefinition() {
    return ServiceRecord.tableDefinition.get();
  }
  
  public ServiceRecord(EntityDatabase context) {
    this(-1L, context);
  }
  
  public ServiceRecord(long requestId, EntityDatabase context) {
    super(requestId, context);
  }
  
  private static TableDefinition createTableDefinition() {
    TableDefinition definition = new TableDefinition("Services");
    definition.column("Title", 1);
    definition.column("Version", 2);
    definition.column("Identifier", 1);
    return definition;
  }
  
  /**
   * Returns the newest answer that counts: a decline right away, or a grant only once a linked
   * receipt has a stored reply. A newer unconfirmed grant is passed over. Example: newest grant
   * without a reply, then a decline, so the decline is returned.
   */
  public final ServiceResponse getActiveResponse() {
    String filter = String.format("%1$s.rowid DESC", new Object[]{ServiceResponse.tableName()});
    LongBlockData recordIds = this.mContext.Query(this, ServiceResponse.tableName(), filter);
    
    for(int i = 0; i < recordIds.size(); ++i) {
      ServiceResponse response = new ServiceResponse(recordIds.getLong(i), this.mContext);
      if(!response.GetBool("ConsentValue")) {
        return response;
      }
  
      if(response.GetBool("ConsentValue") && response.hasResponseContents()) {
        return response;
      }
    }
  
    return null;
  }

  /**
   * The newest answer by row id, whatever its receipt state; null when the service has none.
   */
  public final ServiceResponse getLatestResponse() {
    String filter = String.format("%1$s.rowid DESC", new Object[]{ServiceResponse.tableName()});
    LongBlockData recordIds = this.mContext.Query(this, ServiceResponse.tableName(), filter);
    return recordIds.size() > 0?new ServiceResponse(recordIds.getLong(0), this.mContext):null;
  }
  
  public static String tableName() {
    return "Services";
  }
  
  @Override
  public final String GetTableName() {
    return "Services";
  }
}
