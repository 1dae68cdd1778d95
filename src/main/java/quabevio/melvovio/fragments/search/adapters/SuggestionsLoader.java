/*
 * Feeds a SearchView's suggestion dropdown from a loader. setText stores the input, and
 * onCreateLoader hands it to a GetSuggestionsTask. That task asks the document's book for
 * suggestion sections on a background thread. onLoadFinished copies the returned items into a
 * cursor for the view's adapter. A null result clears the dropdown; the cursor adapter is created
 * on first use and reused afterwards.
 */
package quabevio.melvovio.fragments.search.adapters;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import core.otRelatedContent.items.IRCBookContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.results.IRCSection;

import unnamed.Book;
import unnamed.CancelToken;
import unnamed.LibraryDocument;
import unnamed.LocatedRelatedItem;
import unnamed.SearchSuggestionQuery;
import unnamed.TypedList;

/**
 Loads search suggestions in a background thread and shows them in the autocomplete
 dropdown of the provided {@link SearchView SearchView}.
 */
public class SuggestionsLoader implements LoaderManager.LoaderCallbacks<Iterable<IRCItem>>
{
    private final Context _context;
    private final SearchView _searchView;
    private String _text;
    private final LibraryDocument _document;

    /** constructor */
    public SuggestionsLoader(Context context, SearchView view, LibraryDocument document)
    {
        _context = context;
        _searchView = view;
        _document = document;
    }

    /** Sets the input text to find suggestions for. */
    public void setText(String input) { _text = input; }

    //--------------------------------------------------------------------------------------------
    //
    // LoaderManager.LoaderCallbacks<Iterable<IRCItem>>
    //
    //--------------------------------------------------------------------------------------------

    @Override
    public Loader<Iterable<IRCItem>> onCreateLoader(int i, Bundle bundle)
    {
        // The text is captured when the loader is created, so a later setText has no effect on a
        // loader that already exists.
        return new GetSuggestionsTask(_context, _document, _text);
    }

    @Override
    public void onLoadFinished(Loader<Iterable<IRCItem>> loader, Iterable<IRCItem> ircSections)
    {
        CursorAdapter adapter = _searchView.getSuggestionsAdapter();
        // A null result comes from a null input text and empties the dropdown; returning early
        // also keeps a new adapter from being made for it.
        if (ircSections == null)
        {
            //clear the cursor
            swapCursor(adapter, null);
            return;
        }

        // Created once and attached to the SearchView; the text and text_sub columns map to the
        // two lines of the built-in two-line list item.
        if (adapter == null)
        {
            String[] from = new String[] { "text", "text_sub" }; //..of the IRCItem
            int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

            adapter = new SimpleCursorAdapter(_context,
                    android.R.layout.simple_list_item_2,
                    null,
                    from,
                    to);

            _searchView.setSuggestionsAdapter(adapter);
        }

        //copy the data to the suggestions adapter
        MatrixCursor mc = new MatrixCursor(new String[] { BaseColumns._ID, "text", "text_sub" });
        // Cursor adapters need an _id column; the counter fills it with 0, 1, 2 and so on in item
        // order.
        int counter = 0;
        for (IRCItem item : ircSections)
        {
            mc.newRow()
                    .add(BaseColumns._ID, String.valueOf(counter++))
                    .add("text", String.valueOf(item.GetTitle()))
                    .add("text_sub", item.GetSubtitle());
        }
        swapCursor(adapter, mc);
    }

    /**
     * Swaps in the new cursor and closes the one it replaced; with no adapter yet there is nothing
     * to update.
     */
    private static void swapCursor(CursorAdapter adapter, AbstractCursor mc)
    {
        if (adapter == null)
            return;

        Cursor old = adapter.swapCursor(mc);
        if (old != null)
            old.close();
    }

    @Override
    public void onLoaderReset(Loader<Iterable<IRCItem>> loader)
    {
        //nothing to release
    }

    private static SearchSuggestionQuery queryObj = null;

    /**
     A task to run in the background thread, finding the suggestions for the SearchView's autocomplete dropdown.
     */
    static class GetSuggestionsTask extends AsyncTaskLoader<Iterable<IRCItem>>
    {
        private final String _text;
        private final LibraryDocument _document;

        /** constructor */
        public GetSuggestionsTask(Context context, LibraryDocument doc, String text)
        {
            super(context);
            _document = doc;
            _text = text;
        }

        /** See the implementation in {@link AsyncTaskLoader#onStartLoading() AsyncTaskLoader} -- */
        @Override
        public void onStartLoading()
        {
            // Forcing a load on every start means each start reruns the search rather than
            // returning a cached result.
            forceLoad();
        }

        /**
         Find the suggestions and return them. Runs in the background thread.
         @see AsyncTaskLoader#loadInBackground()
         */
        @Override
        public Iterable<IRCItem> loadInBackground()
        {
            String input = _text;
            // A null text returns null, which onLoadFinished treats as clearing. A missing
            // document instead returns an empty array, giving an empty dropdown.
            if (input == null)
                return null;

            TypedList<IRCItem> results = new TypedList<>(IRCItem.class);
            if (_document == null)
                return results.CreateArray();

            Book book = _document.getBookInfo();
            // The query is built from the book's id and is also kept in the shared static
            // queryObj.
            SearchSuggestionQuery query = queryObj = new SearchSuggestionQuery(book.getBookId(), input);
            Iterable<? extends IRCSection> sections = query.GetSections(CancelToken.instance);
            for (IRCSection sec : sections)
            {
                // The limit applies per section, so three sections give at most 15 suggestions.
                int count = 5; //limit for the autocomplete list.
                Iterable<? extends IRCItem> items = sec.LoadData(count, CancelToken.instance);
                for (IRCItem item : items)
                {
                    if (item instanceof IRCBookContent)
                    {
                        IRCBookContent cc = (IRCBookContent) item;
                        cc.GetHtmlFragment(); //bring data over...
                    }
                    if (item instanceof LocatedRelatedItem)
                    {
                        LocatedRelatedItem cc = (LocatedRelatedItem) item;
                        cc.getLexiconKey(); //bring data over...
                    }

                    // Items with an empty title are dropped, since the title is the dropdown's
                    // main line.
                    if (item.GetTitle().length() > 0)
                        results.Append(item);
                }
            }

            return results.CreateArray();
        }

    } //endclass
}
