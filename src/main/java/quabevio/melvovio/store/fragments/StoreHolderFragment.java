/*
 * Hosts one store section inside a child fragment container and keeps a navigation stack for it.
 * The bundle's fragment_type picks the layout, the container id and the root fragment, and an
 * optional json_url pushes a list on top of the root. Children pushed through this container are
 * added over the current top, which is hidden, and popping removes the top and shows the one
 * beneath. Once only the root remains, back and pop requests go to the outer container instead.
 */
package quabevio.melvovio.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.Stack;

import unnamed.ServiceUrls;

/**
 * Fragment which holds a stack of store fragments for a single store section
 * (home, categories, recommended or account).
 */
public class StoreHolderFragment extends OTFragment implements OTFragmentContainerInterface {

    private String mUrl;
    private int mType;
    private StoreFragment mStoreFragment;
    /**
     * Mirrors the fragments added to the child manager, with the root at the bottom and the
     * visible fragment at the top; it is null until onCreateView runs.
     */
    private Stack<OTFragment> mFragments;

    /**
     * The store fragment and container are set as fields, while the bundle carries fragment_type,
     * url and json_url, which are read in onCreateView.
     */
    public static StoreHolderFragment newInstance(Bundle bundle, StoreFragment storeFragment, OTFragmentContainerInterface container) {
        StoreHolderFragment holderFragment = new StoreHolderFragment();
        holderFragment.setArguments(bundle);
        holderFragment.setStoreFragment(storeFragment);
        holderFragment.setContainer(container);
        return holderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh stack is made on every view creation, so the child manager is emptied next to
        // keep it in step with the stack.
        mFragments = new Stack<>();
        FragmentTransaction cleanup = getChildFragmentManager().beginTransaction();
        // Removes any fragments still held by the child manager, such as ones it restored, so they
        // do not sit under the new root.
        for (Fragment previous : getChildFragmentManager().getFragments()) cleanup.remove(previous);
        cleanup.commit();
        mType = getArguments().getInt("fragment_type", 0);
        mUrl = getArguments().getString("url", null);
        OTFragment fragment;
        mRootView = inflater.inflate(getLayoutFromType(mType), container, false);

        // Only types 0 to 3 produce a fragment; getFragmentFromType leaves it null for any other
        // type.
        fragment = getFragmentFromType(mType);
        fragment.setContainer(this);
        addFragment(fragment);

        // With a json_url the stack holds two entries after this call, and the root is hidden
        // under the list.
        addFragmentFromFeed();

        otFragmentViewWrapper frameLayout = new otFragmentViewWrapper(getContext(), this);
        frameLayout.addView(mRootView);
        return frameLayout;
    }

    private OTFragment getFragmentFromType(final int type) {
        OTFragment fragment = null;
        // Check to see if the URL contains any params, if it does separate the params and the rest of the URL
        String[] splitUrl = mUrl == null ? null : mUrl.split("\\?");
        // For example, "path?productForms=audio" splits into two parts and gives params
        // "productForms=audio"; a URL with no '?' splits into one part and gives null.
        String params = splitUrl == null || splitUrl.length <= 1 ? null : splitUrl[1];
        Bundle extras;
        switch (type) {
            case 0: // home
                extras = new Bundle();
                extras.putString("params", params);
                // Get the StoreHomeFragment from it's newInstance.
                fragment = StoreHomeFragment.Companion.newInstance(params);
                break;
            case 1: // categories
                extras = new Bundle();
                extras.putBoolean("IS_IN_STORE_FRAGMENT", true);
                extras.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                fragment = StoreCategoriesFragment.newInstance(extras);
                break;
            case 2: // recommended
                extras = new Bundle();
                extras.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                extras.putInt("WindowID", 1);
                fragment = StoreRecommendedFragment.newInstance(extras, this);
                break;
            case 3: // account
                extras = new Bundle();
                extras.putBoolean("IS_PURCHASED_LIST", true);
                extras.putString("url", ServiceUrls.purchasedUrl());
                extras.putString("Title", getString(R.string.store_purchased));
                extras.putInt("WindowID", 1);
                extras.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                fragment = StoreListFragment.newInstance(extras);
                break;
        }
        return fragment;
    }

    private void addFragment(OTFragment fragment) {
        // Fragments are added, not replaced. Every pushed fragment stays in the container, and the
        // newest is drawn on top; the one below it is hidden, so it is neither seen nor tapped there.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().add(getContainerIdFromType(mType), fragment);
        // The current top is read before the new fragment is pushed, so the hidden fragment is the
        // previous top and never the one being added.
        if (!mFragments.isEmpty()) transaction.hide(mFragments.peek());
        transaction.commit();
        // The push comes after the commit is scheduled, so the stack and the transactions stay in
        // the same order.
        mFragments.push(fragment);
    }

    /**
     * Checks if a JSON URL is sent in through the arguments. If there is, add a new
     * StoreListFragment on top of the stack.
     */
    private void addFragmentFromFeed() {
        String jsonUrl = getArguments().getString("json_url", null);
        if (jsonUrl != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", jsonUrl);
            // Get the StoreListFragment from it's newInstance.
            StoreListFragment fragment = StoreListFragment.newInstance(bundle);
            fragment.setContainer(this);
            addFragment(fragment);
        }
    }

    /**
     * The root is never removed here. With the stack [root, list], the list is removed and the
     * root shown again. With the stack [root] alone, the whole holder is popped from the outer
     * container.
     */
    private void removeFragment() {
        if (mFragments != null && mFragments.size() > 1) {
            OTFragment fragmentToBeRemoved = mFragments.pop();
            if (fragmentToBeRemoved != null) {
                getChildFragmentManager().beginTransaction()
                        .remove(fragmentToBeRemoved)
                        .show(mFragments.peek())
                        .commit();
            }
        } else {
            getContainer().pop();
        }
    }

    @Override public String getTitle() {
        String title = null;
        // Returns the top fragment's title, or null before onCreateView or when the stack is
        // empty.
        if (mFragments != null && mFragments.size() != 0) {
            title = mFragments.peek().getTitle();
        }
        return title;
    }

    public boolean isStacked() {
        // True once anything sits above the root, which is when back stays inside this holder
        // instead of leaving it.
        return mFragments != null && mFragments.size() > 1;
    }

    public void setStoreFragment(StoreFragment mStoreFragment) {
        this.mStoreFragment = mStoreFragment;
    }

    @Override
    public void onBackPressed() {
        removeFragment();
    }

    @Override
    public void pop(Fragment fragment) {
        if (mFragments != null && mFragments.size() != 0) {
            // A request for any fragment other than the current top is ignored, so only the
            // visible fragment can pop itself.
            if (mFragments.peek().equals(fragment)) {
                removeFragment();
            }
        } else {
            getContainer().pop();
        }
    }

    @Override
    public void popAll() {
        // Leaves the section by popping this holder from its container rather than unwinding the
        // stack one entry at a time.
        getContainer().pop();
    }

    @Override
    public void push(Class fragmentClass, Bundle arguments, Fragment target) {
        try {
            // Reflection needs a public no-argument constructor. If instantiation or the cast
            // fails, the stack trace is printed and nothing is pushed.
            OTFragment instance = (OTFragment) fragmentClass.getConstructor().newInstance();
            instance.setArguments(arguments);
            instance.setContainer(this);
            addFragment(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment peek(int index) {
        if (mFragments != null && mFragments.size() != 0) {
            // Returns the top of the stack no matter which index is passed, or null when the stack
            // is empty.
            return mFragments.peek();
        }
        return null;
    }

    @Override
    public int numberElements() {
        // Reports 0 before the stack exists.
        return mFragments == null ? 0 : mFragments.size();
    }

    public void showToolbar() {
        // Depends on setStoreFragment having been called, as newInstance does.
        mStoreFragment.showToolbar();
    }

    public void hideToolbar() {
        mStoreFragment.hideToolbar();
    }

    /**
     * The id for each type must exist in the layout that getLayoutFromType gives for the same
     * type, because addFragment places children into that id. Unknown types fall back to the home
     * id and layout.
     */
    private static int getContainerIdFromType(final int type) {
        switch(type) {
            case 0 : return R.id.store_fragment_container_home;
            case 1 : return R.id.store_fragment_container_categories;
            case 2: return R.id.store_fragment_container_recommended;
            case 3: return R.id.store_fragment_container_account;
            default: return R.id.store_fragment_container_home;
        }
    }

    private static int getLayoutFromType (final int type) {
        switch (type) {
            case 0 : return R.layout.fragment_container_store_home;
            case 1 : return R.layout.fragment_container_store_categories;
            case 2: return R.layout.fragment_container_store_recommended;
            case 3: return R.layout.fragment_container_store_account;
            default: return R.layout.fragment_container_store_home;
        }
    }

    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public Fragment getFocused() {
        return null;
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return null;
    }

    /**
     * The no-argument pop does nothing here; fragments are removed through pop(Fragment),
     * onBackPressed or popAll.
     */
    @Override
    public void pop() {
    }

    @Override
    public void popAllInWin1() {
    }

    @Override
    public void popAllInWin2() {
    }

    @Override
    public void popToRoot(Fragment fragment) {
    }

    @Override
    public void replace(Fragment fragment, Class fragmentClass, Bundle arguments) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setFocused(Fragment fragment) {
    }

    @Override
    public void setVolumeHandler(VolumeHandler handler) {
    }
}
