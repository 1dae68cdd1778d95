/*
 * Builds one summary item per enabled book in the configured section. Each item records how many
 * pieces of content the book holds for the section's verse ranges and content classes. Books are
 * walked in config order, and each item's kind follows the book's access level and whether the
 * only content class is 10. The list is capped with a trailing RCMoreItem, returned empty on
 * cancellation, and replaced by a store link when nothing matched.
 */
package core.otRelatedContent.results;

import core.otBook.util.otLocationRange;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCBookResult;
import core.otRelatedContent.items.RCBookXrefsResult;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;

import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.TypedArray2;
import unnamed.TypedList;

public class RCBookListSection extends RCSection {

    private IRCQuerySection mConfig;
    private TypedArray2<Integer> mContentClasses;

    public RCBookListSection(IRCQuerySection config, TypedArray2<otLocationRange> verseRanges, TypedArray2<Integer> contentClasses) {
        super(config.GetTitle(), verseRanges);
        mConfig = config;
        mContentClasses = contentClasses;
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        TypedList<IRCItem> itemsList = new TypedList<>(IRCItem.class);

        // When set, books with a count of exactly zero still get an item; negative counts are
        // skipped either way.
        boolean includeItemsWithZeroCount = mConfig.IsShowEmptyHits();

        for (IRCQueryBook queryBook : mConfig.GetBooks()) {
            // Collecting up to count + 2 items lets the code below tell a single extra item, which
            // is simply shown, from two or more extras, which become an RCMoreItem.
            if (cancelToken.cancelled.get() || itemsList.Length() == count + 2) {
                break;
            } else if (!queryBook.IsEnabled()) {
                continue;
            }

            IRCContentSource contentSource = queryBook.GetContentSource();
            if (contentSource != null) {
                // 0: no access, 1: expired book, 2: full access
                int accessLevel = queryBook.AccessLevel();
                if (accessLevel == 0) {
                    continue;
                }

                long contentCount = contentSource.CountContent(GetVerseRanges(), mContentClasses);
                if (contentCount < 0 || (contentCount == 0 && !includeItemsWithZeroCount)) {
                    continue;
                }

                // Cancellation is checked again after CountContent, so no item is built once the
                // token has fired.
                if (cancelToken.cancelled.get()) {
                    break;
                }
                IRCItem item = null;
                if (accessLevel == 1) {
                    item = new RCExpiredBook(queryBook.GetDocument(), contentCount);
                } else if (accessLevel == 2) {
                    // A single content class of 10 selects the cross-reference result; any other
                    // set, or a null set, gets the general book result.
                    if (mContentClasses != null && mContentClasses.Length() == 1 && mContentClasses.GetAt(0).intValue() == 10) {
                        item = new RCBookXrefsResult(queryBook, GetVerseRanges(), contentCount);
                    } else {
                        item = new RCBookResult(queryBook, GetVerseRanges(), mContentClasses, contentCount);
                    }
                }

                itemsList.Append(item);
            }
        }

        if (cancelToken.cancelled.get()) {
            return TypedArray2.newArray(IRCItem.class, 0);
        }

        // Example with count 5: 7 items are collected, index 5 becomes the RCMoreItem and index 6
        // is dropped, so 5 real items plus the more entry are returned.
        if (itemsList.Length() == count + 2) {
            itemsList.SetAt(count, new RCMoreItem(this, count));
            itemsList.RemoveAt(count + 1);
        }

        // The store link is offered only when no book produced an item and the global store-link
        // setting is on.
        if (itemsList.Length() == 0 && ShowStoreLinks()) {
            itemsList.Append(RCStoreItem.Make(GetTitle(), mContentClasses));
        }

        return itemsList.ToArray();
    }
}
