package core.otRelatedContent.items;

import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;
import core.otRelatedContent.results.RCNotesQuerySection;

import org.apache.commons.lang3.StringUtils;

import unnamed.Base64Codec;
import unnamed.ComparableObject;
import unnamed.CancelToken;
import unnamed.DictLocation;
import unnamed.LemmaMapper;
import unnamed.Localizer;
import unnamed.ObjectSet;
import unnamed.OTString;
import unnamed.PartSet;
import unnamed.RegexMatcher;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.WordLookup;

/**
 * Provides a look-up item representation.
 */
public class RCLookupItem extends ComparableObject implements IRCQuery
{
    //region Construction

    /**
     * Returns a new instance of this structure.
     * @param text the text to be lookup up.
     */
    public RCLookupItem(String text)
    {
        // Null text becomes an empty string, so the title and later string operations never see
        // null.
        mText = (text == null) ? "" : text;
    }

    //endregion Construction


    //region IRCQuery

    /**
     * Gets the title.
     *
     * @return the title.
     */
    @Override
    public String GetTitle()
    {
        return mText;
    }

    /**
     * Gets the subtitle.
     *
     * @return the subtitle.
     */
    @Override
    public String GetSubtitle()
    {
        return null;
    }

    /**
     * Gets a list of top-level sections.
     *
     * @param cToken a cancellation token.
     * @return the list of sections.
     */
    @Override
    public TypedArray2<IRCSection> GetSections(CancelToken cToken)
    {
        // Sections are built once under the lock. Flags changed after the first call have no
        // effect on this item.
        synchronized (mLock) {
            // if we already have the sections, return them
            if (mSections != null) return mSections;
            return (mSections = MakeSections(cToken, mText));
        }
    }

    public TypedArray2<IRCSection> MakeSections(CancelToken cToken, String text)
    {
        String b64 = Base64Codec.convert(text, true);
        String singular = text;

        // Drops one trailing "s" only when it is not doubled: "cats" gives "cat" and "glass"
        // stays. The text "s" alone gives an empty singular.
        if (RegexMatcher.matches(text, "(?<!s)s$")) {
             // word ends in a single s
            singular = OTString.fromString(text).substring2(0, text.length() - 1).value;
        }

        // Candidates are tried as text, converted text, converted singular, then singular. The
        // first candidate with any entity match decides the result.
        if (mTryEntityMatches) {
            // Check entities first to see if this is a topic that is
            // on the exact or singular version.
            final TypedArray2<IRCSection> entitySections = TryEntityMatches(cToken, b64, text, Base64Codec.convert(singular, true), singular);
            if (entitySections.Length() > 0) {
                return entitySections;
            }
        }

        // no entity, so use lookup section
        final TypedList<IRCSection> sections = new TypedList<IRCSection>(IRCSection.class);
        // Without a lookup section no articles section is added, but the notes section still is.
        final IRCQuerySection lookupSection = RCUserQueryProvider.Instance().GetLookupSection();
        if (lookupSection != null) {
            RCItemsSection articlesSection = new RCItemsSection(Localizer.localize("rg_articles"));
            // run dictionary queries
            for (IRCQueryBook itemsProvider : lookupSection.GetBooks()) {
                PartSet resource = itemsProvider.GetResource();
                WordLookup index = (resource == null) ? null : resource.getExtraPart();
                // Books without a word index are skipped, and so are books with access level 0.
                if (index == null) continue;
                int accessLevel = itemsProvider.AccessLevel();
                if (accessLevel == 0) continue;

                // A set, so repeated candidates are searched once, for example when the singular
                // equals the text.
                ObjectSet<String> keywords = new ObjectSet<String>(new String[]{});

                // raw user-specified
                keywords.add(singular);
                keywords.add(text);

                // converted forms
                keywords.add(b64);
                keywords.add(Base64Codec.convert (text, false));

                // add lemmas
                TypedArray2<String> lemmas = LemmaMapper.getInstance().lookupLemmas(b64);
                for (String lemma : lemmas) {
                    keywords.add(lemma);
                }

                // strip a leading number prefix, e.g. 1_bos
                if (RegexMatcher.matches(text, "^[0-9]+?_")) {
                    keywords.add(text.replaceAll("^[0-9]+?_", ""));
                }

                // strip a trailing number suffix, e.g. strong's_01
                if (RegexMatcher.matches(text, "_[0-9]+?$")) {
                    keywords.add(text.replaceAll("_[0-9]+?$", ""));
                }

                TypedArray2<DictLocation> locations = index.findLocations(keywords);

                // Level 2 lists every found location. Level 1 shows only an expired-book item
                // carrying the match count. Other levels add nothing.
                if (accessLevel == 2) {
                    for (DictLocation location : locations) {
                        articlesSection.Append(location);
                    }
                } else if ((accessLevel == 1) && (locations.Length() > 0)) {
                    // if expired, we just show an expired-book item
                    articlesSection.Append(new RCExpiredBook(itemsProvider.GetDocument(), locations.Length()));
                }
            }
            // Added even when no book produced a result.
            sections.Append(articlesSection);
        }
        RCNotesQuerySection notesSection = new RCNotesQuerySection(text, b64);
        // The notes section is always present.
        notesSection.SetIncludeAddNote(mIncludeAddNote);
        sections.Append(notesSection);
        // Store links need both the item flag and the provider setting.
        if (mIncludeStoreLinks && RCUserQueryProvider.Instance().ShowStoreLinks()) {
            sections.Append(new RCItemsSection("", RCStoreItem.Make(b64)));
        }
        return sections.ToArray();
    }

    /**
     * Texts are tried in order and duplicates are skipped. Returns an empty array when no text
     * finds any entity.
     */
    public TypedArray2<IRCSection> TryEntityMatches(CancelToken cToken, String... texts) {
        RCEntityDatabase database = RCEntityDatabase.Instance();
        ObjectSet<String> tested = new ObjectSet<String>(new String[0]);
        for (String text : texts) {
            if (tested.contains(text)) {
                continue;
            }
            final int l = text.length();
            tested.add(text);
            TypedArray2<RCEntity> subentities = database.FindEntities(text);
            if (subentities.Length() != 0) {
                // A single entity whose title equals the text, ignoring case, is opened directly
                // as that entity's own sections.
                if (subentities.Length() == 1 && ((text == subentities.GetAt(0).GetTitle()) || StringUtils.equalsIgnoreCase(text, subentities.GetAt(0).GetTitle())) ) {
                    return subentities.GetAt(0).GetSections(cToken);
                } else {
                    RCItemsSection section = new RCItemsSection("");
                    boolean didMatch = false;
                    for (RCEntity entity : subentities) {
                        section.Append(entity);
                        // Empty text never counts as a match.
                        didMatch |= ((l > 0) && ((text == entity.GetTitle()) || StringUtils.equalsIgnoreCase(text, entity.GetTitle())));
                    }
                    // if none of these entities matched the text, put a
                    // lookup item for the text first
                    if ((l > 0) && !didMatch) {
                        RCLookupItem item = new RCLookupItem(text);
                        // Entity matching is turned off for this item, so opening it runs the
                        // dictionary and notes lookup instead of rebuilding this same entity list.
                        item.mTryEntityMatches = false;
                        section.Prepend(item);
                    }
                    return TypedArray2.of(IRCSection.class, new IRCSection[]{section});
                }
            }
        }
        return TypedArray2.newArray(IRCSection.class, 0);
    }
    //endregion IRCQuery

    //region Member Variables
    protected Object mLock = new Object();
    protected TypedArray2<IRCSection> mSections;
    protected String mText;
    /**
     * These flags must be set before the first GetSections call, because the sections are cached
     * after that.
     */
    protected boolean mTryEntityMatches = true;
    protected boolean mIncludeStoreLinks = true;
    protected boolean mIncludeAddNote = true;
    //endregion Member Variables
}
