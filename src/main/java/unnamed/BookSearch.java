package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;

/** Implements a book search object for the library search index. */
public final class BookSearch extends ComparableObject
{
	protected long libraryId;
	protected Object lock = new Object();
	protected SearchIndex searcher = null;
	
	/** Loads book search data. */
	public BookSearch(FileEntry file, long libraryProductId)
	{
		libraryId = libraryProductId;
		searcher = new SearchIndex(libraryProductId, file);
	}
	
	/** Searches the index that backs this book, restricted to the query's range filter if it has one. */
	public final ChapterRanges search(SearchQuery3 searchParam) {
		if (searchParam == null)
			throw new otArgumentNullException("searchParam");
		
		SearchFilter filter = searchParam.getObjectRecord();
		IntBlockData filterVerseIds = null;
		int filterVerseCount = 0;
		if (filter != null)
		{
			PcList<IntValue> rangeVerses = searchParam.getObjectRecord().getRangeVerses();
			filterVerseCount = rangeVerses.size();
			
			filterVerseIds = new IntBlock(filterVerseCount);
			for (int i = 0; i < filterVerseCount; ++i)
			{
				IntValue v = rangeVerses.getAt(i);
				// A null entry is skipped and its slot is left unset, so the block still has one
				// slot per list entry.
				if (v != null)
					filterVerseIds.setInt(i, v.value);
			}
		}
		
		// A filter whose range list is empty counts as no filter, so the whole index is searched
		// instead of nothing.
		ChapterRanges results = (filterVerseCount > 0 ? searchInternal(searchParam, filterVerseIds) : searchInternal(searchParam, null));
		
		return results;
	}
	
	/** Searches for all text in range. @param filterRangeVerseIds IFF query filters by range, this is an array of Verse IDs in the search range. */
	public final ChapterRanges searchInternal(SearchQuery3 query, IntBlockData filterRangeVerseIds)
	{
		String text = query.getText();
		Book epub = otLibrary.getInstance().getEpubByProductId(libraryId);
		// The searcher keeps the selected index, so it must be switched to the query's database
		// type before the search below.
		searcher.selectIndex(query.getDatabaseType());
		
		boolean disableIndexAccel = epub.hasCategory("bible");
		// Only the text and database type are copied into query2, so the level and sort mode read
		// below come from query2, not from the caller's query.
		final SearchQuery3 query2 = new SearchQuery3();
		query2.setText(text);
		query2.setDatabaseType(query.getDatabaseType());
		final OTString queryText = OTString.fromString(query2.getText());

		// Index acceleration is turned off for books in the "bible" category, and for level-2
		// queries whose text has no '('.
		if ((query2.getLevel() == 2) && (query2.getText() != null) && (queryText.indexOfFrom(0, '(') < 0))
			disableIndexAccel = true;
			
		final int mode = query2.getSortMode();
		final OTString formattedQuery = query2.formatQuery(epub);
		
		ChapterRanges ranges = searcher.search(formattedQuery, disableIndexAccel, mode, filterRangeVerseIds);

		return ranges;
	}
	
	/** Searches for terms beginning with the specified query text. */
	public final TypedArray2<TermCount> lookup(String query, int maxMatches, CancelToken cancelFlag) {
		// With no searcher there is nothing to look up, so an empty array is returned.
		if (searcher == null)
			return TypedArray2.newArray(TermCount.class, 0);
		
		MutableString cleanedQuery = MutableString.of(query);
		cleanedQuery.toLowerCaseInPlace();
		cleanedQuery.trimRightChars(" ");
		
		// Trailing spaces are already trimmed, so any space found here is inside the text; a space
		// at index 0 is left alone.
		int i = cleanedQuery.lastIndexOf(' ');
		if (i > 0) //do not cut off the space
			cleanedQuery.setSubstring(i + 1, cleanedQuery.buffer.length() - (i + 1));

		// Rejects an empty query and a lone '*' or '?'; a lone letter such as "a" goes on to
		// become "a*".
		if ((cleanedQuery.buffer.length() <= 1) && ((cleanedQuery.buffer.length() != 1) || (cleanedQuery.charAt(0) == '*') || (cleanedQuery.charAt(0) == '?')))
			return TypedArray2.newArray(TermCount.class, 0);
		// Makes a prefix match unless the query already has a wildcard, so "lov" becomes "lov*".
		if (cleanedQuery.indexOfFrom(0, '*') < 0)
			cleanedQuery.appendChar('*');
		
		return searcher.listTerms(cleanedQuery.ToOTString(), maxMatches, cancelFlag);
	}
	
	/** Returns TRUE IFF this object is fully initialized and has a valid search index. */
	public final boolean isReady() {
		// Ready only when the searcher exists and reports its index as valid.
		return ((searcher != null) && (searcher.isValid()));
	}
}
