package unnamed;

/**
 * The history a web text view writes to and moves through, window by window.
 */
public interface HistoryEventStore
{
  void removeLocationEvent(Location location, long windowId, int sourceEngineType);
  
  void addLocationEvent(Location location, long windowId, int sourceEngineType);
  
  void addTargetEvent(HistoryTarget data, long windowId, int sourceEngineType);
  
  boolean hasEvent(long windowId);
  
  HistoryEvent getEvent(long windowId);
  
  boolean hasEventAt(long windowId);
  
  HistoryEvent getEventByRowId(long windowId);
  
  HistoryEvent getLatestEvent(long windowId);
}
