package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCMoreItem;
import core.otRelatedContent.results.RCSection;

/**
 * Related content of a book for a search query. </summary>
 */
public final class BookRelatedContent extends ComparableObject implements IRCQuery
{
    /**
     * Initializes a new instance of the {@code BookRelatedContent} class. </summary>
     * <param name="provider"> Content origin. </param>
     * <param name="bookId">   Book identifier. </param>
     */
    private BookRelatedContent(HistoryLookup provider, long bookId)
    {
        // Every constructor ends up here, so a null provider always fails before any field is set.
        if (provider == null)
            throw new otArgumentNullException("provider");

        this.provider = provider;
        this.bookId = bookId;
        BookRelatedContent self = this;
        // The title is looked up on the first GetTitle call, not during construction; it is null
        // when the provider has no record for the book.
        lazyTitle = new Lazy2<>(() -> self.loadTitle());
    }

    /**
     * Loads the header data. </summary>
     * <returns> Book Title. </returns>
     */
    private String loadTitle()
    {
        HistoryRecord record = provider.findRecord(bookId);
        return (record == null ? null : record.GetTitle());
    }

    /**
     * Initializes a new instance of the {@code BookRelatedContent} class. </summary>
     * <param name="bookId"> Book identifier. </param>
     * <param name="text">   Filter query. </param>
     */
    public BookRelatedContent(long bookId, String text)
    {
        // The public form always searches through the library singleton.
        this(otLibrary.getInstance(), bookId, text);
    }

    /**
     * Initializes a new instance of the {@code BookRelatedContent} class. </summary>
     * <param name="provider"> Content origin. </param>
     * <param name="bookId">   Book identifier. </param>
     * <param name="text">     Filter query. </param>
     */
    private BookRelatedContent(HistoryLookup provider, long bookId, String text)
    {
        this(provider, bookId);

        // Each instance owns its SearchQuery3, and loadRanges and setFilter change it in place.
        searchFilter = new SearchQuery3();
        searchFilter.setText(text);
    }

    /**
     * Gets the title. </summary>
     * <value> The title. </value>
    */
    @Override
    public final String GetTitle()
    {
        return lazyTitle.get();
    }

    /**
     * Loads the part.
     * </summary>
     * <returns> Output ranges' index. </returns>
     */
    private ChapterRanges loadRanges()
    {
        // The lock covers both cachedRanges and searchFilter, so a search never runs while
        // setFilter is changing the filter.
        synchronized (lock)
        {
            // A null result is not cached, so a book without a searcher is looked up again on
            // every call.
            if (cachedRanges != null)
                return cachedRanges;

            PartSet parts;
            parts = provider.findParts(bookId);

            BookSearch searcher;
            searcher = (parts == null ? null : parts.getFooterPart());

            if (searcher == null)
                return null;

            cachedRanges = searcher.search(searchFilter);

            // Nothing found: retry with search type 0 when the text holds special characters
            if ((cachedRanges == null || cachedRanges.getRangeCount() == 0)
                    && searchFilter.getDatabaseType() != 0
                    && RegexMatcher.matches(searchFilter.getText(),"[^A-Za-z0-9 \"()]"))
            {
                // The filter keeps database type 0 afterwards, so later searches also use it, even
                // after setFilter.
                searchFilter.setDatabaseType(0);
                cachedRanges = searcher.search(searchFilter);
            }
            return cachedRanges;
        }
    }

    /**
     * Gets the total number of items in this provider. </summary>
     * <value> The count. </value>
    */
    public final long getCount()
    {
        ChapterRanges index;
        index = loadRanges();

        // A missing searcher and a search without hits both count as zero.
        if (index == null)
            return 0;

        return index.getRangeCount();
    }

    /**
     * Sets a filter. </summary>
     * <param name="x"> Filter query. </param>
    */
    public final void setFilter(SearchFilter x)
    {
        synchronized (lock)
        {
            // Dropping the cache makes the next loadRanges search again with the changed filter.
            this.cachedRanges = null;
            this.searchFilter.setObjectRecord(x);
        }
    }

    /**
     * Loads the requested data. </summary>
     * <param name="ct">     Cancellation token. </param>
     * <returns> The data. </returns>
    */
    @Override
    public final TypedArray2<IRCSection> GetSections(CancelToken ct)
    {
        TypedList<IRCSection> result;
        result = new TypedList<>(IRCSection.class);

        // Check arguments
        // ---------------
        PartSet parts;
        parts = provider.findParts(bookId);

        BookSearch searcher;
        searcher = (parts == null ? null : parts.getFooterPart());
        if (parts == null || searcher == null)
            return result.ToArray();

        // Load parts
        // ----------
        ChapterRanges ranges;
        ranges = loadRanges();
        if (ranges == null)
            return result.ToArray();

        // Create sections
        // ---------------
        EPubVerseIndex canton;
        canton = parts.getHeaderPart();

        IntBlockData boundaries;
        boundaries = ranges.resolveRanges();

        // i advances inside the loop body. Each boundary starts a section that ends just before
        // the next boundary. Example: boundaries 0, 4, 9 give sections 0..3, 4..8 and 9..-2, and
        // the negative end makes buildSections run to the last range.
        for (int i = 0; i < boundaries.getLength(); )
        {
            int start = boundaries.getInt(i);
            int end = (++i >= boundaries.getLength() ? -1 : boundaries.getInt(i));

            // A section gets a book title only when the book has a header part.
            result.Append(new VerseRangeSection(ranges, start, end - 1, (canton != null)));
        }
        return result.ToArray();
    }

    /**
     * Gets the subtitle. </summary>
     * <value> The subtitle. </value>
    */
    @Override
    public final String GetSubtitle()
    {
        return null;
    }

    private HistoryLookup provider;
    private Object lock = new Object();
    private Lazy2<String> lazyTitle;
    private SearchQuery3 searchFilter;
    private ChapterRanges cachedRanges;
    protected long bookId;

    /**
     * <para> Content section where each item refers to a contiguous range of verses. </para>
     */
    static final class VerseRangeSection extends RCSection
    {
        /**
         * Initializes a new instance of the {@code VerseRangeSection} class. </summary>
         * <param name="ranges">     The search ranges. </param>
         * <param name="firstIndex"> Index of the first range. </param>
         * <param name="lastIndex">  Index of the last range. </param>
         * <param name="hasTitle">   Whether the section gets a book title. </param>
         */
        public VerseRangeSection(ChapterRanges ranges, int firstIndex, int lastIndex, boolean hasTitle)
        {
            super(null, null);

            this.ranges = ranges;
            this.startIndex = firstIndex;
            this.endIndex = lastIndex;
            this.hasSpine = hasTitle;

            // Sections without a title keep an empty string, never null.
            title = "";

            if (!hasTitle)
                return;

            TypedArray2<ContentItemList> items;
            // Only one section is built, starting at firstIndex, just to read the book of its
            // first bookmark.
            items = ranges.buildSections(firstIndex, -1, 1, CancelToken.instance);

            Bookmark firstItem;
            firstItem = ((items != null && items.Length() > 0) ? items.GetAt(0).getFirstItem() : null);

            otVerseLocation verseLocation;
            verseLocation = (firstItem == null ? null : firstItem.findVerseLocation());

            int bkId;
            bkId = (verseLocation == null ? -1 : verseLocation.getBook());

            // A missing location or a book number of zero or below leaves the title empty.
            title = (bkId > 0 ? BookNames.getFullBookName(bkId) : "");
        }

        /**
         * Gets the title.
         * </summary>
         * <value> The title. </value>
        */
        @Override
        public final String GetTitle()
        {
            return title;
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
            // Untitled sections load at least 100 items, whatever the caller asks for.
            if (!hasSpine)
                limit = Math.max(limit, 100);

            TypedArray2<ContentItemList> items;
            // Two extra items are requested so that a full result shows that more entries exist.
            items = ranges.buildSections(startIndex, endIndex, 2 + limit, ct);

            if (ct.cancelled.get())
                return TypedArray2.newArray(IRCItem.class, 0);

            TypedList<IRCItem> result;
            result = new TypedList<>(IRCItem.class);

            for (ContentItemList listAux : items)
            {
                if (result.Length() == 2 + limit)
                    break;

                result.Append(listAux);
            }

            // When the result is full, the entry at index limit becomes an RCMoreItem and the last
            // one is dropped. Example: limit 10 asks for 12; if 12 come back, the caller gets 10
            // items plus the more item. If exactly 11 come back, all 11 are returned unchanged.
            if (result.Length() == 2 + limit)
            {
                result.SetAt(limit, new RCMoreItem(this, limit));
                result.RemoveAt(limit + 1);
            }

            return result.ToArray();
        }

        private ChapterRanges ranges;
        private int startIndex;
        private int endIndex;
        private boolean hasSpine;
        private String title;
    }
}
