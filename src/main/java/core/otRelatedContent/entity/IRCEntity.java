package core.otRelatedContent.entity;

import core.otRelatedContent.query.IRCQuery;

/**
 * A biblical entity (person, place, thing, event or topic) whose related content is a query.
 */
public interface IRCEntity extends IRCQuery {
  /**
   * Gets the entity type: 0 unknown, 1 person, 2 place, 3 thing, 4 event, 5 topic.
   */
  int GetEntityType();
}
