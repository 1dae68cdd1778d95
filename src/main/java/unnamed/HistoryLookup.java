package unnamed;

/**
 * Looks up configs, records and parts by object id; configs also by product UUID.
 */
public interface HistoryLookup extends Listener
{
  ConfigSource getConfig(long objectId);
  
  ConfigSource getConfig(String productUuid);
  
  HistoryRecord getRecord(long objectId);
  
  PartSet getParts(long objectId);
}
