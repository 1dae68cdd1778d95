/*
 * Shows a searchable list of related-content entities: each change to the search text restarts a
 * loader that queries the entity database in the background, and the results replace the list's
 * adapter. From onCreate to onDestroy the fragment listens on the UX event bus for two events.
 * Per-item entity loads are applied only when they belong to the current query. Item clicks post a
 * LookupEvent with the entity title and pop this fragment off its container.
 */
package quabevio.melvovio.fragments.lookup;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.LookupEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.adapters.LookupAdapter;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.tasks.EntityTask;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.entity.RCEntityDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.TypedArray2;

public class LookupListFragment extends OTFragment implements LoaderManager.LoaderCallbacks<List<RCEntity>> {

    private final static int LOADER_ID = 1;

    private RecyclerView mRecyclerView;
    private LookupAdapter mAdapter;
    private SearchView mSearchView;
    private View mProgress;
    /**
     * Starts empty, so the first load searches with an empty string; it is also the key that
     * incoming EntityLoadedEvents must match.
     */
    private String mQuery = "";
    /**
     * Takes focus in onPause so the search field gives it up.
     */
    private View mDummyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXEventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_lookup_list, container, false);
        mDummyView = mRootView.findViewById(R.id.dummy_focus_view);
        mSearchView = mRootView.findViewById(R.id.search_view);
        mProgress = mRootView.findViewById(niv.quabevio.melvovio.R.id.progress);
        mRecyclerView = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view);
        // Placeholder until the first load finishes; onLoadFinished builds a new adapter and
        // attaches it to the list.
        mAdapter = new LookupAdapter(new ArrayList<RCEntity>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Must come after mProgress is looked up, because onCreateLoader makes it visible.
        reloadList();

        // Falls back to a generic toolbar layout when no toolbar id was set.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic_no_options;
        mToolbarView = inflater.inflate(mToolbarID, null);
        BaseTextView toolbarTitle = mToolbarView.findViewById(R.id.note_title);
        toolbarTitle.setText(R.string.lookup);
        // Tapping the title reruns the search with the current text.
        toolbarTitle.setOnClickListener(v -> reloadList());

        if (inActivity()){
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            toolbarTitle.setFamilyAndStyle("SourceSansPro", "regular");
        }

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v ->onBackPressed());

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke restarts the loader, and LoaderManager drops the result of the
                // loader it replaces, so only the newest query's list is shown.
                mQuery = s;
                reloadList();
                return false;
            }
        });

        //Wrap the root view in an otFragmentViewWrapper
        otFragmentViewWrapper wrapper = new otFragmentViewWrapper(getContext(), this);
        wrapper.addView(mRootView);
        return wrapper;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismiss the SearchView keyboard when leaving the fragment.
        mSearchView.clearFocus();
        mDummyView.requestFocus();
        UIUtils.hideSoftKeyboard(mSearchView);
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void reloadList(){
        Bundle query = new Bundle();
        query.putString("query", mQuery);
        // EntitiesLoader does nothing on its own when started, so forceLoad is what runs
        // loadInBackground.
        getLoaderManager()
                .restartLoader(LOADER_ID, query, LookupListFragment.this)
                .forceLoad();
    }

    public void onEvent(EntityTask.EntityLoadedEvent event){
        // Results for an older query are ignored, for example one for "ab" arriving after the text
        // became "abc".
        if (event.getQuery().equals(mQuery)) {
            mAdapter.setItem(event.getPosition(), event.getEntity());
            mAdapter.bindViewData(event.getHolder(), event.getPosition());
        }
    }

    public void onEvent(LookupAdapter.EntityClickedEvent event){
        UXEventBus.getDefault().post(new LookupEvent(event.getEntity().GetTitle()));
        getContainer().pop(LookupListFragment.this);
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @NonNull
    @Override
    public EntitiesLoader onCreateLoader(int id, Bundle args) {
        // Called by each restartLoader, so the spinner shows for every new query until
        // onLoadFinished hides it.
        mProgress.setVisibility(View.VISIBLE);
        return new EntitiesLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<RCEntity>> loader, List<RCEntity> data) {

        // A fresh adapter is built for every result list instead of updating the old one, and it
        // gets the query that is current when loading finishes.
        mAdapter = new LookupAdapter(data);
        mAdapter.setQuery(mQuery);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mProgress.setVisibility(View.GONE);
    }

    @Override public void onLoaderReset(@NonNull Loader loader) {}

    @Override public void reset() {}
    @Override public RelativeLayout getOverrideToolBar() {return null;}

    public static class EntitiesLoader extends AsyncTaskLoader<List<RCEntity>>{

        private String mQuery;

        public EntitiesLoader(Context context, Bundle args){
            super(context);
            // A missing bundle, or a missing or null query, becomes an empty string, so
            // loadInBackground never passes null to FindEntities.
            if (args == null) {
                mQuery = "";
            } else{
                mQuery = args.getString("query", "");
            }
            if (mQuery == null) mQuery = "";
        }

        @Override
        public List<RCEntity> loadInBackground() {
            //run database search
            TypedArray2 entities = RCEntityDatabase.Instance().FindEntities(mQuery);
            // Runs on a background thread; the entities are copied by index into a plain list,
            // which has no items when Length is 0.
            int size = entities.Length();
            List result = new ArrayList<>();
            for (int i=0; i<size; i++){
                result.add(entities.GetAt(i));
            }
            return result;
        }

    }
}
