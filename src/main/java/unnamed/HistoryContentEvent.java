package unnamed;

/**
 * Content attached to a history event (target_event): data holds the target's content as JSON text
 * and type tells what it is (1 a ParsingItem, 0 anything else).
 */
public final class HistoryContentEvent extends ManagedDataObject2
{
  public static TableDefinition table;
  
  public HistoryContentEvent(long objectId, HistoryManager manager)
  {
    super(objectId, getStaticTableName(), manager.GetManagedDataContext());
  }
  
  @Override
  public final OTString GetTableName()
  {
    return getContentTable().getFullName();
  }
  
  public static OTString getStaticTableName()
  {
    return getContentTable().getFullName();
  }
  
  public static TableDefinition getContentTable()
  {
    if (table == null)
    {
      TableDefinition t = new TableDefinition("history_content_events", false);
      t.addIntegerColumn("target_event", 2, 2, 0);
      t.addIntegerColumn("type", 2, 2, 0);
      t.createColumn("data", 5, 0);
      t.addIndex("target_event");
      table = t;
    }
    
    return table;
  }
  
  public final void setData(String data)
  {
    putStringAtColumnNamed("data", data == null ? null : new OTString(data));
  }
  
  /** The stored target rebuilt from its data, or null when it cannot be rebuilt. */
  public final HistoryTarget getTarget()
  {
    OTString data = getStringAtColumnNamed("data");
    
    if (data == null || data.value == null || getInt64AtColumnNamed("type") != 1)
    {
      return null;
    }
    
    JsonObjectValue json = ComparableObject.asType((ComparableObject) JsonFactory.parse(data.value), JsonObjectValue.class);
    return json != null ? ParsingItem.fromJson(json) : null;
  }
}
