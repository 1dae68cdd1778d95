/*
 * Listener that looks up RCEntity objects by object id, or by entity type within location ranges,
 * optionally building each through a caller-supplied creator, and counts such matches.
 */
package core.otRelatedContent.entity;

import core.otBook.util.otLocationRange;

import unnamed.EntityDatabase;
import unnamed.Func2;
import unnamed.Listener;
import unnamed.TypedArray2;

public interface IEntitiesProvider extends Listener {
  RCEntity GetEntity(long objectId);

  TypedArray2<RCEntity> GetEntities(int entityType, TypedArray2<otLocationRange> ranges);

  TypedArray2<RCEntity> GetEntities(int entityType, TypedArray2<otLocationRange> ranges, Func2<EntityDatabase, Long, RCEntity> creator);

  int CountEntities(int entityType, TypedArray2<otLocationRange> ranges);
}
