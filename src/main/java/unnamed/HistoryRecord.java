/*
 * Describes one history record: its title, text, id, product, location info and author line, plus
 * a handler factory and default aliases that map other callers' names onto these.
 */
package unnamed;

import core.otRelatedContent.items.IRCItem;

public interface HistoryRecord extends IRCItem
{
  String getTitle();
  
  String getText();
  
  long getId();
  
  LocationInfo getLocationInfo();
  
  boolean isValid();
  
  boolean hasParent();

  long getProductId();

  boolean isBookInfoReady();

  boolean isBookFlagged();

  String getAuthorsLine();

  AccessHandler createHandler();

  String getAbbreviatedTitle();

  // The names related content and search use for the same record.

  default LocationInfo getLocation() { return getLocationInfo(); }

  default boolean hasLocation() { return isValid(); }

  /**
   * True only for a non-null abbreviated title whose length is at least one.
   */
  default boolean hasDisplayName() { String name = getAbbreviatedTitle(); return name != null && name.length() > 0; }

  default String getDisplayName() { return getAbbreviatedTitle(); }

  default String getFullTitle() { return GetTitle(); }
}
