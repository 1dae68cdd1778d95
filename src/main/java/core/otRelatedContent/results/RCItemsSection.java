/*
 * Holds a fixed, caller-built list of items and returns all of them on every load, ignoring count
 * and cancellation.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.items.IRCItem;

import unnamed.CancelToken;
import unnamed.TypedArray2;
import unnamed.TypedList;

public class RCItemsSection extends RCSection{

    private TypedList<IRCItem> mItems;

    public RCItemsSection(String title) {
        super(title, null);
        mItems = new TypedList<>(IRCItem.class);
    }

    public RCItemsSection(String title, IRCItem ...items) {
        this(title);
        for (IRCItem item : items) {
            mItems.Append(item);
        }
    }

    /**
     * The passed list is stored directly, so later changes made by the caller show up in loads.
     */
    public RCItemsSection(String title, TypedList<IRCItem> items) {
        super(title, null);
        mItems = items;
    }

    public long GetCount() {
        return mItems.Length();
    }

    public void Prepend(IRCItem item) {
        // Inserting at index 0 puts the item ahead of all existing ones.
        mItems.Insert(0L, item);
    }

    public void Append(IRCItem item) {
        mItems.Append(item);
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        return mItems.ToArray();
    }
}
