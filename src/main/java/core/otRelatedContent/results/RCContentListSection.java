/*
 * Lists the individual content entries of each enabled, accessible book in the configured section,
 * for the section's verse ranges and content classes, in book order. Fully accessible books
 * contribute every entry, while expired books contribute one placeholder giving how many entries
 * were found. The output follows the count + 2 capping rule, is empty when cancelled, and falls
 * back to a store link when nothing is found.
 */
package core.otRelatedContent.results;

import core.otBook.util.otLocationRange;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;

import unnamed.CancelToken;
import unnamed.TypedArray2;
import unnamed.TypedList;

public class RCContentListSection extends RCSection {

    private TypedArray2<Integer> mContentClasses;
    private IRCQuerySection mConfig;

    public RCContentListSection(IRCQuerySection config, TypedArray2<otLocationRange> verseRanges, TypedArray2<Integer> contentClasses) {
        super(config.GetTitle(), verseRanges);
        mConfig = config;
        mContentClasses = contentClasses;
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        TypedList<IRCItem> itemsList = new TypedList<>(IRCItem.class);

        for (IRCQueryBook queryBook : mConfig.GetBooks()) {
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

                // Entries are fetched even for expired books, because their number is shown on the
                // placeholder.
                TypedArray2<IRCContent> queryItems = contentSource.GetContent(GetVerseRanges(), mContentClasses);

                if (accessLevel == 2) {
                    // Reaching the cap or cancellation inside the entry loop must also end the
                    // outer book loop, which is what the flag carries out.
                    boolean stop = false;
                    for (IRCContent item : queryItems) {
                        if (cancelToken.cancelled.get() || itemsList.Length() == count + 2) {
                            stop = true;
                            break;
                        }
                        itemsList.Append(item);
                    }
                    if (stop) {
                        break;
                    }
                } else if (accessLevel == 1){
                    // The placeholder counts as one item toward the cap, however many entries the
                    // book has.
                    itemsList.Append(new RCExpiredBook(queryBook.GetDocument(), queryItems.Length()));
                }
            }
        }

        if (cancelToken.cancelled.get()) {
            return TypedArray2.newArray(IRCItem.class, 0);
        }

        // With count 10, 12 gathered items become 10 entries plus a more item, while 11 gathered
        // items are returned as they are.
        if (itemsList.Length() == count + 2) {
            itemsList.SetAt(count, new RCMoreItem(this, count));
            itemsList.RemoveAt(count + 1);
        }

        if (itemsList.Length() == 0 && ShowStoreLinks()) {
            itemsList.Append(RCStoreItem.Make(GetTitle(), mContentClasses));
        }

        return itemsList.ToArray();
    }
}
