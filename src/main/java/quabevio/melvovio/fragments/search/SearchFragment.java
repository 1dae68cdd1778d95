/*
 * Builds a search field above a result list when the view is created. Submitting text calls
 * search, which makes a new SearchBookAdapter for the query and restarts a loader with that
 * adapter as its callbacks, while each typed change restarts a second loader that feeds
 * suggestions. The fragment is registered on the UX bus from onCreate to onDestroy; history,
 * command and filter events from the settings screen set the query or rerun it. A clicked result
 * records its index and location in LastSearchPersister, then opens in the chosen window.
 */
package quabevio.melvovio.fragments.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.SearchHistoryEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.fragments.search.adapters.SearchAdapterBase;
import quabevio.melvovio.fragments.search.adapters.SearchBookAdapter;
import quabevio.melvovio.fragments.search.adapters.SuggestionsLoader;
import quabevio.melvovio.fragments.search.events.SearchFilterChanged;
import quabevio.melvovio.fragments.search.util.LastSearchPersister;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;
import core.otRelatedContent.items.IRCItem;

import unnamed.LibraryDocument;
import unnamed.LocatedRelatedItem;
import unnamed.Location;
import unnamed.OTString;
import unnamed.SearchOptions;

/**
 * Searches one document: the one named by "DocumentID", else the one shown in the source window
 * ("SourceWindowID"). A "query" argument is searched at once. Results open in the source window,
 * or in window 1 or 2 from a result's menu; the settings screen (history, commands, ranges) sends
 * its choices back over the UX bus.
 */
public class SearchFragment extends OTFragment implements SearchAdapterBase.SearchAdapterHander {

    /**
     * Window 1 unless the arguments name another; results open here and, without a DocumentID, its
     * document is the one searched.
     */
    private int mSourceWindowId = 1;
    private LibraryDocument mDocument = null;
    /**
     * First the query from the arguments, then the last query submitted; a filter change reruns
     * this value.
     */
    private String mQuery = null;

    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private SearchBookAdapter mAdapter;
    private SuggestionsLoader mSuggestionsLoader;

    /**
     * Ids are taken once per instance from LibraryUtil.generateID, and both loaders restart under
     * them in this fragment's LoaderManager.
     */
    private final int mSearchLoaderId = LibraryUtil.generateID();
    private final int mSuggestionsLoaderId = LibraryUtil.generateID();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXEventBus.getDefault().register(this);

        Bundle args = getArguments();
        long documentId = -1;
        if (args != null) {
            mSourceWindowId = args.getInt("SourceWindowID", 1);
            documentId = args.getLong("DocumentID", -1);
            mQuery = args.getString("query");
        }
        // Any DocumentID above 0 wins; 0, -1 or a missing argument falls back to the source
        // window's document, which may be null.
        mDocument = (documentId > 0)
                ? otLibrary.getInstance().getDocumentCached(documentId)
                : EPubWindowManager.Instance().getDocument(mSourceWindowId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A toolbar layout set before this call is kept; otherwise the generic one is used.
        mToolbarID = (mToolbarID != 0) ? mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v -> onBackPressed());
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setOnClickListener(v -> showSettings());
        TextView title = mToolbarView.findViewById(R.id.note_title);
        // Without a document the title reads as search options, and search() returns before
        // loading anything.
        title.setText(mDocument != null ? mDocument.getAbbreviatedTitle() : getString(R.string.search_options));

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        mSearchView = new SearchView(getActivity());
        mSearchView.setIconifiedByDefault(false);
        mSuggestionsLoader = new SuggestionsLoader(getActivity(), mSearchView, mDocument);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSuggestionsLoader.setText(newText);
                // Each change restarts the suggestions loader with the new text, so only the load
                // for the latest text stays current.
                LoaderManager.getInstance(SearchFragment.this).restartLoader(mSuggestionsLoaderId, null, mSuggestionsLoader);
                return true;
            }
        });
        root.addView(mSearchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View content = inflater.inflate(R.layout.rc_listview, root, false);
        mRecyclerView = content.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        content.findViewById(R.id.empty_message).setVisibility(View.GONE);
        // Height 0 with weight 1 makes the list fill whatever height the search field leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mRootView = root;
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);

        if (mQuery != null && mQuery.length() > 0) {
            // Submitting through setQuery calls onQueryTextSubmit, so a query from the arguments
            // is searched as the view is built, and again each time the view is recreated.
            mSearchView.setQuery(mQuery, true);
        }
        return wrapper;
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs the query over the document and records it in the search history.
     */
    private void search(String query) {
        mQuery = query;
        // mQuery is stored before the guard, so a later filter change can still run a query
        // skipped here for lack of a document or activity.
        if (mDocument == null || query == null || isDetached() || getActivity() == null) return;

        // A new adapter per query replaces the old results outright; the same adapter serves as
        // the loader's callbacks.
        mAdapter = new SearchBookAdapter(getActivity(), this, mDocument);
        mAdapter.setText(query);
        mRecyclerView.setAdapter(mAdapter);
        LoaderManager.getInstance(this).restartLoader(mSearchLoaderId, null, mAdapter);

        // The query is saved as both text values, with the device's current time and the
        // document's id.
        SearchOptions.getInstance().saveSearch(new OTString(query), new OTString(query),
                otDevice.getInstance().getCurrentTime(), mDocument.GetObjectId());
    }

    private void showSettings() {
        Bundle b = new Bundle();
        b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        b.putInt("WindowID", mSourceWindowId);
        // The settings screen gets the target container, the window and the text now in the field,
        // empty when there is no field.
        b.putString("current_search", mSearchView != null ? mSearchView.getQuery().toString() : "");
        if (getContainer() != null)
            getContainer().push(SearchSettingsFragment.class, b, this);
    }

    public void onEvent(SearchHistoryEvent event) {
        // A history choice is submitted at once, so it runs a search.
        if (mSearchView != null && event.getQurery() != null)
            mSearchView.setQuery(event.getQurery(), true);
    }

    public void onEvent(SearchCommandEvent event) {
        // A command only fills in the text without submitting, leaving the user to finish the
        // query.
        if (mSearchView != null)
            mSearchView.setQuery(event.getQuery(), false);
    }

    public void onEvent(SearchFilterChanged event) {
        // With no earlier query there is nothing to rerun.
        if (mQuery != null && mQuery.length() > 0)
            search(mQuery);
    }

    //--------------------------------------------------------------------------------------------
    // SearchAdapterHander
    //--------------------------------------------------------------------------------------------

    @Override
    public void onSearchItemClicked(LocatedRelatedItem item, int windowId, int position) {
        Location location = item.getLocation();
        if (location == null) return;

        // Position is -1 when the click came through the view-based overload.
        LastSearchPersister.INSTANCE.setLastClickedIndex(position);
        LastSearchPersister.INSTANCE.setLastClickedLocation(location);

        AndroidWebTextView view = EPubWindowManager.Instance().getView(windowId);
        // A window without a view or web fragment opens nothing, though the persister has already
        // been updated.
        if (view != null && view.getWebFragment() != null) {
            // The document looked up from the location's verse value is opened when the cache has
            // it; otherwise the searched document is.
            LibraryDocument doc = otLibrary.getInstance().getDocumentCached(location.getVerse());
            view.getWebFragment().OpenDocumentInWindow(doc != null ? doc : mDocument, (long) windowId, location);
        }
    }

    @Override
    public void onItemClicked(IRCItem item, View view, int type) {
        // Items other than LocatedRelatedItem are ignored, and results open in the source window.
        if (item instanceof LocatedRelatedItem)
            onSearchItemClicked((LocatedRelatedItem) item, mSourceWindowId, -1);
    }

    @Override
    public void onItemClicked(IRCItem item, int position) {
        if (item instanceof LocatedRelatedItem)
            onSearchItemClicked((LocatedRelatedItem) item, mSourceWindowId, position);
    }

    @Override
    public void onLoading(boolean isLoading) {
    }

    @Override
    public void onBackPressed() {
        // Inside a container the fragment pops itself; on its own it finishes the hosting
        // activity.
        if (getContainer() != null)
            getContainer().pop(this);
        else if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void reset() {
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }
}
