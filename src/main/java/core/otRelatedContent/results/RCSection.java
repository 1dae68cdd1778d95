/*
 * Common base for related-content sections that holds the title and verse ranges. It maps the
 * uncapped load onto the capped one and exposes the global store-link setting.
 */
package core.otRelatedContent.results;

import core.otBook.util.otLocationRange;
import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.items.IRCItem;

import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.TypedArray2;

public abstract class RCSection extends ComparableObject implements IRCSection {

    private String mTitle;
    private TypedArray2<otLocationRange> mVerseRanges;

    public RCSection(String title, TypedArray2<otLocationRange> verseRanges) {
        mTitle = title;
        // A null argument becomes an empty array, so subclasses can read GetVerseRanges without
        // null checks.
        if (verseRanges != null) {
            mVerseRanges = verseRanges;
        } else {
            mVerseRanges = new TypedArray2<>(otLocationRange.class, 0);
        }
    }

    @Override
    public String GetTitle() {
        return mTitle;
    }

    @Override
    public TypedArray2<IRCItem> LoadData(CancelToken cancelToken) {
        // One billion stands in for no limit; subclasses add 2 to it, giving 1000000002, which
        // still fits in an int.
        return LoadData(1000000000, cancelToken);
    }

    public TypedArray2<otLocationRange> GetVerseRanges() {
        return mVerseRanges;
    }

    @Override
    public abstract TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken);

    public boolean ShowStoreLinks() {
        // The shared setting is read on every call, so a change applies to the next load.
        return RCUserQueryProvider.Instance().ShowStoreLinks();
    }
}
