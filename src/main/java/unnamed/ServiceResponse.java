/*
 * Row type for one stored service answer: the consent flag and the ConsentCounter that
 * getConsentState compares against the group answer's counter.
 */
package unnamed;

public final class ServiceResponse extends DataObject implements ConsentAnswer {
  public static Lazy2<TableDefinition> tableDefinition = new Lazy2(() -> {return ServiceResponse.createTableDefinition();});
  
  public static TableDefinition getTableDefinition() {
    return ServiceResponse.tableDefinition.get();
  }
  
  public ServiceResponse(EntityDatabase context) {
    this(-1L, context);
  }
  
  public ServiceResponse(long requestId, EntityDatabase context) {
    super(requestId, context);
  }
  
  private static TableDefinition createTableDefinition() {
    TableDefinition definition = new TableDefinition("ServiceResponses");
    definition.column("ConsentValue", 2);
    definition.column("ConsentCounter", 2);
    return definition;
  }
  
  @Override
  public final boolean isConsented() {
    return this.GetBool("ConsentValue");
  }
  
  @Override
  public final boolean hasResponseContents() {
    String filter = String.format("%1$s.rowid DESC", new Object[]{ReceiptRequest.tableName()});
    LongBlockData recordIds = this.mContext.Query(this, ReceiptRequest.tableName(), filter);
    
    for(int i = 0; i < recordIds.size(); ++i) {
      ReceiptRequest req = new ReceiptRequest(recordIds.getLong(i), this.mContext);
      boolean hasResponse = !OTString.isNullOrEmpty(req.GetString("ResponseContents"));
      if(hasResponse) {
        return hasResponse;
      }
    }
    
    return false;
  }
  
  public static String tableName() {
    return "ServiceResponses";
  }
  
  @Override
  public final String GetTableName() {
    return "ServiceResponses";
  }
}
