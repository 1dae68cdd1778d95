package unnamed;

import core.otRelatedContent.items.IRCItem;

/**
 * Only getters: a history entry that can also serve as an IRCItem.
 */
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
}
