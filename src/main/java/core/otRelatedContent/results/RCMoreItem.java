/*
 * Placeholder entry at the end of a capped section that fetches the remaining items on demand. It
 * holds either a ready array, or a weak link to its section plus the number of items already
 * shown. LoadMore reloads the whole section without a limit and caches the result. GetTitle then
 * reports how many extra items that result holds.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.items.IRCItem;

import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.Localizer;
import unnamed.TypedArray2;
import unnamed.WeakHolder;

public class RCMoreItem extends ComparableObject implements IRCItem {

    /**
     * Held weakly so this item does not keep its section alive; once the section is collected,
     * LoadMore returns an empty array.
     */
    private WeakHolder<IRCSection> mSection;
    private int mLoadedCount;
    private TypedArray2<IRCItem> mItems; // Set if items are already ready
    private TypedArray2<IRCItem> mSectionItems;
    private Object mSectionItemsLock = new Object(); // Object for synchronized mSectionItems
    private Object mLoadMoreLock = new Object(); // Object for synchronized LoadMore()

    public RCMoreItem() {
    }

    public RCMoreItem(IRCSection section, int loadedCount) {
        this();
        mSection = new WeakHolder<>(section);
        mLoadedCount = loadedCount;
    }

    public RCMoreItem(TypedArray2<IRCItem> items) {
        this();
        mItems = items;
    }

    /* IRCItem */

    @Override
    public String GetTitle() {
        int count = GetMoreCount();
        return count > 0 ? String.format(Localizer.localize("search_show_XdX_more_results"), count) : Localizer.localize("rg_more");
    }


    @Override
    public String GetSubtitle() {
        return null;
    }

    public int GetMoreCount() {
        TypedArray2<IRCItem> items = _getCachedSectionItems();
        // With 5 items shown and 12 loaded this gives 7; before loading, or in the ready-array
        // mode, it is 0 and the title falls back to the plain more label.
        return items != null ? items.Length() - mLoadedCount : 0;
    }

    public TypedArray2<IRCItem> LoadMore(CancelToken cancelToken) {
        if (mItems != null) {
            return mItems;
        }

        // Loads run one at a time, so concurrent callers run LoadData once and the later ones get
        // the cached array.
        synchronized (mLoadMoreLock) {
            TypedArray2<IRCItem> sectionItems = _getCachedSectionItems();
            if (sectionItems != null) {
                return sectionItems;
            }

            if (this.mSection != null) {
                IRCSection section = this.mSection.ref.get();
                if (section != null) {
                    TypedArray2<IRCItem> items = section.LoadData(cancelToken);
                    // A cancelled load is still returned but not cached, so a later call loads
                    // again.
                    if (!cancelToken.cancelled.get()) {
                        _setCachedSectionItems(items);
                    }
                    return items;
                }
            }
        }

        return TypedArray2.newArray(IRCItem.class, 0);
    }

    public boolean HasLoadedMore() {
        return _getCachedSectionItems() != null || mItems != null;
    }

    public TypedArray2<IRCItem> _getCachedSectionItems() {
        synchronized (mSectionItemsLock) {
            return mSectionItems;
        }
    }

    public void _setCachedSectionItems(TypedArray2<IRCItem> value) {
        synchronized (mSectionItemsLock) {
            mSectionItems = value;
        }
    }
}
