/*
 * Lists store categories in a RecyclerView. Creating the view builds the adapter and starts a
 * loader whose callbacks object reports the category list back through onFinished, which replaces
 * the adapter contents. Tapping a category pushes a StoreListFragment onto this fragment's
 * container with the category url and title, and back pops that container. The inflated layout is
 * returned inside an otFragmentViewWrapper.
 */
package quabevio.melvovio.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.store.adapters.CategoriesAdapter;
import quabevio.melvovio.store.data.Category;
import quabevio.melvovio.store.loaders.StoreCategoriesCallback;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.List;

public class StoreCategoriesFragment extends OTFragment implements CategoriesAdapter.Callback, StoreCategoriesCallback.Callback {

    public static final int LOADER_ID = 101;
    private RecyclerView mRecyclerView;
    private CategoriesAdapter mAdapter;
    /**
     * Loader callbacks object. It is handed to restartLoader, so it must be created before reload
     * runs.
     */
    private StoreCategoriesCallback mCallback;

    public StoreCategoriesFragment() { }

    public static StoreCategoriesFragment newInstance(Bundle args) {
        StoreCategoriesFragment fragment = new StoreCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.categories_recycler_view, container, false);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mAdapter = new CategoriesAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Built before reload so that restartLoader gets a non-null callbacks object. Results come
        // back to this fragment's onFinished.
        mCallback = new StoreCategoriesCallback(getContext(), this);
        reload();

        // The title comes from a string resource and does not depend on the arguments.
        mTitle = getString(R.string.library_categories);

        otFragmentViewWrapper v = new otFragmentViewWrapper(getContext(), this);
        v.addView(mRootView);

        return v;
    }

    private void reload() {
        getLoaderManager().restartLoader(LOADER_ID, null, mCallback);
    }

    @Override
    public void onBackPressed() {
        // Back pops the top fragment from the container instead of being handled inside the list.
        getContainer().pop();
    }

    @Override
    public void reset() {

    }

    @Override
    public void onFinished(List<Category> data) {
        // Each finished load replaces the whole list; it does not append.
        mAdapter.swapList(data);
    }

    @Override
    public void itemClicked(Category category) {
        Bundle args = new Bundle();
        // Forwards this fragment's target container id under TargetKey, so the pushed list
        // fragment uses the same container.
        args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        args.putString("url", category.url);
        args.putInt("WindowID", 1);
        args.putString("Title", category.title);
        getContainer().push(StoreListFragment.class, args, this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

}
