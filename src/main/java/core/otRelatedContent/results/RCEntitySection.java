/*
 * Lists entities of one type that the provider finds in the section's verse ranges, under that
 * type's plural title. Each entity is built by the factory lambda with the query config. The list
 * is capped at count items plus an RCMoreItem when two or more extras exist.
 */
package core.otRelatedContent.results;

import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.entity.IEntitiesProvider;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.query.IRCQueryProvider;

import unnamed.CancelToken;
import unnamed.TypedArray2;
import unnamed.TypedList;

public class RCEntitySection extends RCSection {

    private IRCQueryProvider mConfig;
    private IEntitiesProvider mProvider;
    private int mEntityType;

    public RCEntitySection(IRCQueryProvider config, IEntitiesProvider provider, int entityType, TypedArray2<otLocationRange> verseRanges) {
        super(RCEntity.GetPluralTitle(entityType), verseRanges);
        // Both collaborators are required at construction, because LoadData uses them without
        // checks.
        if (config == null) { throw new otArgumentNullException("config"); }
        if (provider == null) { throw new otArgumentNullException("provider"); }
        mConfig = config;
        mProvider = provider;
        mEntityType = entityType;
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        // The fields are copied into locals, and the factory lambda captures these values.
        IRCQueryProvider config = mConfig;
        IEntitiesProvider provider = mProvider;
        int type = mEntityType;
        TypedArray2<RCEntity> array = provider.GetEntities(type, GetVerseRanges(),
                (db, id) -> new RCEntity(id.longValue(), db, config)
        );
        TypedList<IRCItem> tl = new TypedList<>(IRCItem.class);
        // The cancel token is not consulted here; the whole entity array is fetched first and then
        // copied up to count + 2 items.
        for (int i = 0; i < array.Length(); i++) {
            if (tl.Length() == count + 2) {
                break;
            }
            IRCItem item = array.GetAt(i);
            tl.Append(item);
        }

        // Example with count 4: 6 copied entities become 4 entities plus a more item, while 5 are
        // returned unchanged.
        if (tl.Length() == count + 2) {
            tl.SetAt(count, new RCMoreItem(this, count));
            tl.RemoveAt(count + 1);
        }

        return tl.ToArray();
    }
}
