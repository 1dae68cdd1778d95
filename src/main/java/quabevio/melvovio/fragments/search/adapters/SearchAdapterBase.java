/*
 * Base list adapter for search results. It builds a row holder for search items and shows each
 * result's text beside a chapter:verse pill. Tapping the pill opens a popup menu whose choices
 * either hand the result to the SearchAdapterHander for the main or split window, or copy it to
 * the clipboard as text. It also serves the fast-scroll bubble by finding the nearest header
 * string in the item list. Subclasses supply the query and read the search text stored through
 * setText.
 */
package quabevio.melvovio.fragments.search.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.adapters.OTGroupWrapper;
import quabevio.melvovio.relatedcontent.adapters.RCQueryAdapter;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.SearchCopyUtil;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otRelatedContent.items.IRCItem;

import java.util.Locale;

import unnamed.ComparableObject;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.LocatedRelatedItem;

public abstract class SearchAdapterBase extends RCQueryAdapter implements FastScrollRecyclerView.SectionedAdapter
{
    /**
     * Raw search text, read by subclasses when they build their query; it stays null until setText
     * is called.
     */
    public String getText() { return _text; }
    public void setText(String input) { _text = input; }
    private String _text;

    public interface SearchAdapterHander extends RCItemHandler
    {
        /**
         Fired when the user opens a search result from its popup menu.

         @param item The search result item
         @param windowId The target window: 1 for the main window, 2 for the split window.
         @param position The position in the adapter of the item.
         */
        void onSearchItemClicked(LocatedRelatedItem item, int windowId, int position);
    }

    /**
     * Row holder for one search result. _refText is written by getFragmentAsync and read by
     * onFragmentLoaded, so the pill shows the reference computed for the item loaded last.
     */
    public class SearchFragmentHolder extends RCQueryAdapter.FragmentHolder<LocatedRelatedItem>
    {
        private final TextView _textView;
        private final TextView _reference;
        private String _refText;

        public SearchFragmentHolder(ViewGroup parent)
        {
            super(_layoutInflater, R.layout.rc_search_fragment, parent);

            _textView = itemView.findViewById(R.id.textView);
            _reference = itemView.findViewById(R.id.verseRef);
            // getAdapterPosition is read at tap time, not at bind time, so the menu acts on the
            // row's current position.
            _reference.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onReferencePillClicked(v, getAdapterPosition());
                }
            });
        }

        @Override
        protected String getFragmentAsync(LocatedRelatedItem item)
        {
            Location loc = item.getLocation();
            otVerseLocation v = loc == null ? null : loc.getVerseLocation();
            // A reference is built only when book and chapter both fall in 1..199; for chapter 3,
            // verse 16 the pill reads 3:16, and Locale.ROOT keeps the digits ASCII. Otherwise
            // _refText is null and the pill keeps the label set while loading.
            _refText = (v != null && v.getBook() > 0 && v.getBook() < 200 &&
            v.getChapter() > 0 && v.getChapter() < 200) ?
                    String.format(Locale.ROOT, "%d:%d", v.getChapter(), v.getVerseNumber()) :
                    null;

            // The row's text comes from the item's lexicon key.
            return item.getLexiconKey();
        }

        @Override
        public void onFragmentLoading()
        {
            // Resets a recycled row so no earlier result's reference or text shows while this one
            // loads.
            _reference.setText(R.string.go);
            _textView.setText(null);
        }

        @Override
        public void onFragmentLoaded(Spanned text, int startIndex)
        {
            if (_refText != null)
                _reference.setText(_refText);

            _textView.setText(text);
        }
    }

    /**
     * The position is captured when the pill is tapped; the item is looked up again only when a
     * menu entry is chosen.
     */
    protected void onReferencePillClicked(View v, final int position)
    {
        PopupMenu popupMenu = new PopupMenu(_context, v, Gravity.RIGHT);
        popupMenu.inflate(R.menu.search_popup);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                LocatedRelatedItem lri = ComparableObject.asType(getItem(position), LocatedRelatedItem.class);
                // Rows that are not a LocatedRelatedItem, such as header strings, are ignored, yet
                // the click is still reported as handled.
                if (lri == null)
                    return true;

                switch (item.getItemId())
                {
                    case R.id.goto_main:
                        ((SearchAdapterHander)_adapterHandler).onSearchItemClicked(lri, 1, position);
                        break;

                    case R.id.goto_split:

                        // The secondary window is opened before the handler is told to show the
                        // result in window 2.
                        DisplayMapping.Instance().openSecondaryWindow();
                        ((SearchAdapterHander)_adapterHandler).onSearchItemClicked(lri, 2, position);
                        break;

                    case R.id.copy:
                        ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(getRichClipData(lri));
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Builds the clipboard text. A reference line comes first, only when the document's book info
     * has a main catalog, followed by the trimmed lexicon key run through SearchCopyUtil. Any
     * exception while formatting makes the whole clip empty, including the reference.
     */
    private static ClipData getRichClipData(LocatedRelatedItem lri)
    {
        Location loc = lri.getLocation();
        LibraryDocument doc = otLibrary.getInstance().getDocumentCached(loc.getVerse());

        StringBuilder sb = new StringBuilder();
        if (doc.getBookInfo().hasMainCatalog())
        {
            sb.append(loc.getVerseLocation().formatReference(false).value);
            sb.append('\n');
        }

        String plainHTML;
        try
        {
            String key = lri.getLexiconKey().trim();
            String formatted = SearchCopyUtil.getInstance().formatSearchCopyInput(key).trim();
            sb.append(formatted);
            plainHTML = sb.toString();
        } catch (Exception e) { e.printStackTrace(); plainHTML = ""; }

        return ClipData.newPlainText("Copied from Bible+", plainHTML);
    }

    public SearchAdapterBase(Context context, SearchAdapterHander handler)
    {
        super(context, handler, null);
    }

    //--------------------------------------------------------------------------------------------
    //
    // RCQueryAdapter
    //
    //--------------------------------------------------------------------------------------------

    @Override
    public OTGroupWrapper<IRCItem> getFirstGroup()
    {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Search items get the result holder; every other type falls back to the base adapter.
        switch (RCQueryAdapter.RCItemType.from(viewType))
        {
            case Search:
                return new SearchFragmentHolder(parent);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    //--------------------------------------------------------------------------------------------
    //
    // SectionedAdapter
    //
    //--------------------------------------------------------------------------------------------

    @Override
    public String getSectionName(int position)
    {
        return lookupHeader(position);
    }
    /**
     * Header rows are plain Strings in the item list. Each pass steps one place outward and tests
     * the earlier side first, so a tie goes to the earlier header. With headers at 0 and 4 and
     * position 2, pass one tests 1 and 3, and pass two tests 0 and returns it. When both ends are
     * reached without a header, the bubble is blank.
     */
    private String lookupHeader(int position)
    {
        Object item = getItem(position);
        if (item instanceof String) return (String)item;

        // search outward in both directions for the nearest header string
        int startPosition = position;
        Object header;
        for (;;)
        {
            if (position > 0)
                --position;
            if (startPosition < getItemCount())
                ++startPosition;

            header = getItem(position);
            if (header instanceof String) return (String) header;

            header = getItem(startPosition);
            if (header instanceof String) return (String) header;

            if (position == 0 && startPosition == getItemCount())
                return "";
        }
    }

}
