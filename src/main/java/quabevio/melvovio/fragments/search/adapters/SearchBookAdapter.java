/*
 * Search adapter scoped to one library document. It turns the current search text into a content
 * query for that document and adds the stored book-range filter when the document's book info is
 * ready.
 */
package quabevio.melvovio.fragments.search.adapters;

import android.content.Context;

import quabevio.melvovio.fragments.search.util.SearchCommandUtil;

import core.otRelatedContent.query.IRCQuery;

import unnamed.BookRelatedContent;
import unnamed.HistoryRecord;
import unnamed.SearchQuery3;
import unnamed.SettingsManager;

/**
 Searches within a single document.
 */
public class SearchBookAdapter extends SearchAdapterBase
{
    private final HistoryRecord _document;

    /** constructor */
    public SearchBookAdapter(Context context, SearchAdapterHander handler, HistoryRecord doc)
    {
        super(context, handler);
        _document = doc;
    }

    @Override
    public IRCQuery getSource()
    {
        String text = getText();
        // Null or whitespace-only text yields no source, so nothing is queried.
        if (text == null ||
            text.matches("^\\s*$")) //blank text
            return null;

        // The text passes through three SearchCommandUtil steps in order, and only the final
        // cleaned string becomes the query input.
        String cleaned = SearchCommandUtil.Companion.compiledPillifiedStringForString(text);
        String pillified = SearchCommandUtil.Companion.compilePillifiedStringForSearch(cleaned);
        String input = SearchCommandUtil.Companion.cleanPillifiedString(pillified);

        SearchQuery3 query = new SearchQuery3();
        query.setText(text);

        BookRelatedContent source = new BookRelatedContent(_document.getProductId(), input);
        // The stored search filter (book ranges) is applied only to a Bible.
        if (_document.isBookInfoReady())
            source.setFilter(SettingsManager.getInstance().getOverrideStore().getObjectRecord());

        return source;
    }
}
