/*
 * Lists content items of the given content types from a provider, without using verse ranges or
 * the cancel token. Long results are trimmed to the requested count and followed by an RCMoreItem
 * that carries the full result. A store link can be added, on request, when nothing is found.
 */
package core.otRelatedContent.results;

import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCContentClassProvider;

import unnamed.CancelToken;
import unnamed.TypedArray2;
import unnamed.TypedList;

public class RCContentClassSection extends RCSection {

    private IRCContentClassProvider mProvider;
    private TypedArray2<Integer> mTypes;
    private boolean mIncludeStoreItem;

    public RCContentClassSection(IRCContentClassProvider provider, String title, int... types) {
        super(title, null);
        if (provider == null) { throw new otArgumentNullException("provider"); }

        mProvider = provider;
        mIncludeStoreItem = false;

        // The varargs types are gathered into one TypedArray2 at construction, so every load and
        // the store link use the same type list.
        TypedList<Integer> tlTypes = new TypedList<>(Integer.class);
        for (int type : types) {
            tlTypes.Append(type);
        }
        mTypes = tlTypes.ToArray();
    }

    public void IncludeStoreItem(boolean value) {
        mIncludeStoreItem = value;
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        TypedArray2<IRCItem> results = mProvider.GetContent(mTypes);

        TypedList<IRCItem> itemsList = new TypedList<>(results.elementType, results.items, results.length);

        // With count 3, a result of 5 or more items is cut to 3 and followed by the more item,
        // while a result of exactly 4 is returned whole.
        if (itemsList.Length() >= count + 2) {
            while (itemsList.Length() > count) {
                itemsList.RemoveAt(count);
            }
            itemsList.Append(new RCMoreItem(results));
        }

        // The store link needs both the IncludeStoreItem opt-in and the global store-link setting,
        // and only applies to an empty result.
        if (mIncludeStoreItem && itemsList.Length() == 0 && ShowStoreLinks()) {
            itemsList.Append(RCStoreItem.Make(GetTitle(), mTypes));
        }

        return itemsList.ToArray();
    }
}
