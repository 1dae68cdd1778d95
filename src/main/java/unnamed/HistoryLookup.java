package unnamed;

/**
 * Looks up configs, records and parts by object id; configs also by product UUID. The library
 * implements the four getItem/getHistoryRecord lookups; the other names are the forms its callers
 * use for the same lookups.
 */
public interface HistoryLookup extends Listener
{
  ConfigSource getItemById(long objectId);
  
  ConfigSource getItemByName(String productUuid);
  
  HistoryRecord getHistoryRecord(long objectId);
  
  BookPart getItemForId(long objectId);

  default ConfigSource getConfig(long objectId) { return getItemById(objectId); }

  default ConfigSource getConfigSource(long objectId) { return getItemById(objectId); }

  default ConfigSource findById(long objectId) { return getItemById(objectId); }

  default ConfigSource getConfig(String productUuid) { return getItemByName(productUuid); }

  default ConfigSource findByName(String productUuid) { return getItemByName(productUuid); }

  default HistoryRecord getRecord(long objectId) { return getHistoryRecord(objectId); }

  default HistoryRecord findRecord(long objectId) { return getHistoryRecord(objectId); }

  default HistoryRecord getDocumentById(long objectId) { return getHistoryRecord(objectId); }

  default PartSet getParts(long objectId) { return getItemForId(objectId); }

  default PartSet findParts(long objectId) { return getItemForId(objectId); }

  default BookPart findPart(long objectId) { return getItemForId(objectId); }
}
