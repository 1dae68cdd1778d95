/*
 * Cross-reference item exposing its start and end Location.
 */
package core.otRelatedContent.entity;

import core.otRelatedContent.items.IRCItem;

import unnamed.Location;

public interface ICrossReference extends IRCItem {
  Location GetStart();

  Location GetEnd();
}
