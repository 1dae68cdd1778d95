/*
 * Lists user tags under a localized tags title. A section built from search terms always yields an
 * empty list. A section built from verse ranges asks the verse locator for tags in those ranges
 * and shows each tag linked to a known entity as that entity, otherwise as a tag item. The list is
 * produced through Lazy2 and returned whole, whatever the count or cancel token.
 */
package core.otRelatedContent.results;

import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCUserTag;

import unnamed.AppData;
import unnamed.CancelToken;
import unnamed.Lazy2;
import unnamed.Localizer;
import unnamed.OTString;
import unnamed.TypedArray2;
import unnamed.UserTag;
import unnamed.VerseLocator;

public class RCTagsSection extends RCSection {

    private VerseLocator mProvider;
    private Lazy2<TypedArray2<IRCItem>> mItems;
    private TypedArray2<String> mTerms;

    public RCTagsSection(String... terms) {
        this(AppData.getInstance(), terms);
    }

    public RCTagsSection(VerseLocator provider, String... terms) {
        super(Localizer.localize("annotations_tags"), null);
        if (provider == null) { throw new otArgumentNullException("provider"); }
        mProvider = provider;
        mTerms = new TypedArray2<>(String.class, terms);
        // In the terms mode the supplier always returns an empty array.
        mItems = new Lazy2<>(() -> new TypedArray2<>(IRCItem.class, 0));
    }

    public RCTagsSection(TypedArray2<otLocationRange> verseRanges) {
        this(AppData.getInstance(), verseRanges);
    }

    public RCTagsSection(VerseLocator provider, TypedArray2<otLocationRange> verseRanges) {
        super(Localizer.localize("annotations_tags"), verseRanges);
        if (provider == null) { throw new otArgumentNullException("provider"); }
        mProvider = provider;
        mItems = new Lazy2<>(() -> {
            TypedArray2<UserTag> tags = mProvider.getUserTags(GetVerseRanges());
            // The array is sized to the tag count and every slot is filled below, which keeps the
            // tag order.
            TypedArray2<IRCItem> items = new TypedArray2<>(IRCItem.class, tags.Length());
            for (int i = 0; i < tags.Length(); i++) {
                UserTag tag = tags.GetAt(i);
                IRCItem item = null;
                OTString entityIdentifier = tag.getStringAtColumnNamed("entity_identifier");
                // A null identifier, or one for which containsOption reports the NULL marker, is
                // treated as having no entity link.
                if (entityIdentifier != null && !entityIdentifier.containsOption("NULL", false)) {
                    item = RCEntityDatabase.Instance().GetEntity(entityIdentifier.value);
                }
                // Tags linked to a known entity show the entity itself
                if (item != null) {
                    items.setAt(i, item);
                } else {
                    items.setAt(i, new RCUserTag(tag));
                }
            }
            return items;
        });
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        // Count and cancellation are not used; the Lazy2 result is returned as is.
        return mItems.get();
    }
}
