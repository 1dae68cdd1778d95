package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;
import core.otRelatedContent.results.RCSection;

import org.apache.commons.lang3.StringUtils;

public final class SearchSuggestionQuery extends ComparableObject implements IRCQuery
{
    /**
     * Initializes a new instance of the {@code SearchSuggestionQuery} class. </summary>
     * <param name="bookId"> Book identifier. </param>
     * <param name="query">  Search query. </param>
     * <param name="nav">    Provides book history. </param>
    */
    private SearchSuggestionQuery(long bookId, String query, HistoryLookup nav)
    {
        // The query is written and read under the lock, so GetSections works on one value.
        synchronized(lock)
        {
            this.query = query;
        }

        this.provider = nav;
        this.bookId = bookId;
    }

    /**
     * Initializes a new instance of the {@code SearchSuggestionQuery} class. </summary>
     * <param name="query"> Search query. </param>
    */
    public SearchSuggestionQuery(long bookId, String query)
    {
        this(bookId, query, otLibrary.getInstance());
    }

    /**
     * Loads the result sections. </summary>
     * <param name="ct"> Cancellation token. </param>
     * <returns> The sections. </returns>
     */
    @Override
    public final TypedArray2<IRCSection> GetSections(CancelToken ct)
    {
        String query;
        synchronized(lock)
        {
            query = this.query;
        }

        TypedList<IRCSection> result;
        result = new TypedList<>(IRCSection.class);

        HistoryRecord record;
        record = provider.findRecord(bookId);

        // The go-to-verse entry comes first, and only when the book's history record has a
        // location and the query parses as a reference.
        if (record != null && record.isBookInfoReady())
        {
            otVerseLocation destination;
            destination = new otVerseLocation();
            if (destination.parseReferenceWith(MutableString.of(query), false, true, false))
            {
                GoToVerseItem goToVerse;
                goToVerse = new GoToVerseItem(destination);

                result.Append(new RCItemsSection(null, goToVerse));
            }
        }

        PartSet bookData;
        bookData = provider.findParts(bookId);

        // The hits section is added whenever the book has parts, even with no footer part;
        // LoadData then returns no items.
        if (bookData != null)
        {
            BookSearch searchEngine;
            searchEngine = bookData.getFooterPart();

            result.Append(new SearchHitsSection(query, searchEngine));
        }
        return result.ToArray();
    }

    /**
     * Gets the title. </summary>
     * <value> The title. </value>
    */
    @Override
    public final String GetTitle()
    {
        return query;
    }

    /**
     * Gets the subtitle. </summary>
     * <value> The subtitle. </value>
    */
    @Override
    public final String GetSubtitle()
    {
        return "";
    }

    /** Search Hits. */
    static final class SearchHitsSection extends RCSection
    {
        /**
         * Initializes a new instance of the {@code SearchHitsSection} class. </summary>
         * <param name="query">        Search query. </param>
         * <param name="searchEngine"> The book search. </param>
        */
        public SearchHitsSection(String query, BookSearch searchEngine)
        {
            super(null, null);

            this.query = query;
            this.searcher = searchEngine;
        }

        /**
         * Loads the section contents. </summary>
         * <param name="limit"> The maximum number of items. </param>
         * <param name="ct">    The cancellation token. </param>
         * <returns> The data. </returns>
        */
        @Override
        public final TypedArray2<IRCItem> LoadData(int limit, CancelToken ct)
        {
            // A null or empty query, no searcher, or cancellation gives an empty list.
            if (query == null || query.length() == 0 || searcher == null || ct.cancelled.get())
                return TypedArray2.newArray(IRCItem.class, 0);

            TypedArray2<TermCount> hits;
            hits = searcher.lookup(query, Integer.MAX_VALUE, ct);
            // No hits still yields one item, which offers to search the raw query.
            if (ct.cancelled.get() || hits == null || hits.Length() == 0)
                return TypedArray2.of(IRCItem.class, new IRCItem[] {new SearchTextItem(query, Localizer.localize("search"))});

            TypedList<TermCount> hits2;
            hits2 = new TypedList<>(TermCount.class, hits.items, hits.Length());

            // Hits are ordered by count, highest first.
            hits2.Sort(new FunctionComparator<TermCount>((TermCount one, TermCount two)-> compareHits(one,two)));

            TypedList<IRCItem> result;
            result = new TypedList<>(IRCItem.class);

            for (TermCount hit : hits2)
            {
                result.Append(new SearchTextItem(hit.getTerm().value, hit.getCount()));
                // The check comes after the append, so at least one hit is kept even when limit is
                // zero or less.
                if (result.Length() >= limit)
                    break;
            }

            // Unless the top hit already equals the query, the raw query goes first, and the last
            // item is dropped if the list now exceeds the limit. Example: limit 5 with five hits
            // gives the query item plus four hits.
            if (result.Length() == 0 || (result.GetAt(0).GetTitle() != query && !StringUtils.equals(result.GetAt(0).GetTitle(), query)))
            {
                result.Insert(0, new SearchTextItem(query, Localizer.localize("search")));
                if (result.Length() > limit)
                    result.RemoveAt((long)result.Length() - 1);
            }

            return result.ToArray();
        }

        /**
         * Subtracting in this order sorts descending: a count of 7 comes before a count of 3.
         */
        private static Integer compareHits(TermCount o1, TermCount o2)
        {
            return o2.getCount() - o1.getCount();
        }

        private String query;
        private BookSearch searcher;
    }

    /** Search Text Item. */
    static final class SearchTextItem extends ComparableObject implements IRCItem
    {
        /**
         * Initializes a new instance of the {@code SearchSuggestionQuery.SearchTextItem} class. </summary>
         * <param name="text">   Search query. </param>
         * <param name="phrase"> Phrase (translation) of the search caption. </param>
       */
        public SearchTextItem(String text, String phrase)
        {
            this.title = text;
            this.subtitle = phrase;
        }

        /** Constructor for SearchTextItem. */
        public SearchTextItem(String s, int count)
        {
            title = s;
            // The localized pattern receives the count as its only format argument.
            subtitle = String.format(Localizer.localize("lc_occurrences"), count);
        }

        @Override
        public final String GetTitle()
        {
            return title;
        }

        @Override
        public final String GetSubtitle()
        {
            return subtitle;
        }

        private String title,subtitle;
    }

    /** Go To the searched verse Related Item. */
    static final class GoToVerseItem extends ComparableObject implements LocatedRelatedItem
    {
        /**
         * Initializes a new instance of the {@code SearchSuggestionQuery.GoToVerseItem} class. </summary>
         * <param name="destination"> Destination. </param>
        */
        public GoToVerseItem(otVerseLocation destination)
        {
            this.location = destination;
        }

        /**
         * Gets the title. </summary>
         * <value> Label title. </value>
        */
        @Override
        public final String GetTitle()
        {
            return location.formatReference(true).value;
        }

        /**
         * Gets the subtitle. </summary>
         * <value> Label title. </value>
        */
        @Override
        public final String GetSubtitle()
        {
            return Localizer.localize("search_go_to_verse");
        }

        /**
         * Gets the location.
         * </summary>
         * <value> The location. </value>
        */
        @Override
        public final Location getLocation()
        {
            return location;
        }

        @Override
        public final String getLexiconKey()
        {
            // Verse items carry no lexicon key.
            return null;
        }

        private otVerseLocation location;
    }

    private Object lock = new Object();
    private HistoryLookup provider;
    private String query;
    private long bookId;
}
