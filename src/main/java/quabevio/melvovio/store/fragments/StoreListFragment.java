package quabevio.melvovio.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.audio.PlaybackFragment;
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask;
import quabevio.melvovio.fragments.library.events.StoreAudioFilterChanged;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.adapters.LoadAllAdapter;
import quabevio.melvovio.store.adapters.LoaderAdapter;
import quabevio.melvovio.store.adapters.LoaderAdapterCallback;
import quabevio.melvovio.store.adapters.PageLoadAdapter;
import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.events.RequestReloadEvent;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.store.util.StoreUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.android.material.tabs.TabLayout;
import com.google.common.eventbus.Subscribe;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.BundleProductResolver;
import unnamed.DocumentAccess;
import unnamed.LibraryDocument;

/**
 * Screen for displaying a scrollable list of Products.
 */
public class StoreListFragment extends OTFragment implements LoaderAdapterCallback, StoreListAdapter.Callback, StoreBannerFragment.Callback {
    /**
     * Shows a scrollable product list with All/Books/Audio tabs and an optional banner.
     */
    public static final String CAN_OPEN_RESOURCES = "CAN_OPEN_RESOURCES";
    public static final String HIDE_TABS = "HIDE_TABS";
    /**
     * Tab indexes. They must match the order the tabs are added in setupTabLayout and the getTabAt
     * calls in selectTabFromParams.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_BOOKS = 1;
    public static final int TAB_AUDIO = 2;
    private TabLayout mTabLayout;
    private TabLayout.Tab mTabAll;
    private TabLayout.Tab mTabBooks;
    private TabLayout.Tab mTabAudio;
    private View mBannerContainer;
    private RecyclerView mRecyclerView;
    private TextView mEmptyIndicator;
    private StoreListAdapter mAdapter;
    private LoaderAdapter mLoaderAdapter;
    private boolean isPurchasedList;
    private boolean isInStoreFragment;
    private String mUrl;
    private String mUrlParams;
    private ProgressBar mProgressBar;
    private StoreBannerFragment mBannerFragment;
    private View mToolbarShadow;
    private boolean mCanOpenResources;

    public static StoreListFragment newInstance(Bundle bundle) {
        StoreListFragment fragment = new StoreListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy. Registering twice without unregistering would deliver store
        // events twice.
        EventBusStore.getDefault().register(this);
        isInStoreFragment = getArguments().getBoolean("IS_IN_STORE_FRAGMENT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.store_list_resources, container, false);
        mBannerContainer = mRootView.findViewById(R.id.banner);
        mRecyclerView = (RecyclerView) mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view);
        mEmptyIndicator = (TextView) mRootView.findViewById(R.id.empty_indicator);
        mProgressBar = (ProgressBar) mRootView.findViewById(niv.quabevio.melvovio.R.id.progress_bar);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tab_layout);
        mToolbarShadow = mRootView.findViewById(R.id.toolbar_shadow);
        // Defaults to true when the argument is absent.
        mCanOpenResources = getArguments().getBoolean(CAN_OPEN_RESOURCES, true);

        // Set up the recycler view with a single column.
        mAdapter = new StoreListAdapter(this, mCanOpenResources);
        // Paired with unregisterStoreEvents in onDestroy.
        mAdapter.registerStoreEvents();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Set up the list type, banner and tabs, then kick off the initial load.
        handleListType();
        // handleListType has to run first: it sets mUrlParams, which the tab setup reads, and
        // mLoaderAdapter, which reload() uses.
        handleBanner();
        setupTabLayout();
        // When the params name a tab, setupTabLayout has already selected it. Selecting it again
        // is a reselect, which the listener ignores, so no extra reload starts.
        selectTabFromParams(mUrlParams);
        UXEventBus.getDefault().register(this);
        // Shows the progress bar until onFinished hides it.
        reload();

        boolean hideTabs = getArguments().getBoolean(HIDE_TABS, false);
        if (hideTabs) {
            mTabLayout.setVisibility(View.GONE);
            mToolbarShadow.setVisibility(View.GONE);
        }
        if (inActivity()) { // Only set up the toolbar when shown in an activity.
            mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.storelistfragment_toolbar;
            mToolbarView = inflater.inflate(mToolbarID, null);
            mToolbarBack = mToolbarView.findViewById(R.id.back);
            mToolbarBack.setOnClickListener(v -> onBackPressed());
            FragmentActivity activity = getActivity();
            if (!isInStoreFragment && !hideTabs && activity instanceof OTFragmentActivity) {
                ((OTFragmentActivity) activity).hideToolbarShadow();
            }
        }

        otFragmentViewWrapper frameLayout = new otFragmentViewWrapper(getContext(), this);
        frameLayout.addView(mRootView);
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        // The adapter is null if the view was never created.
        if (mAdapter != null) {
            mAdapter.unregisterStoreEvents();
        }
        UXEventBus.getDefault().unregister(this);
        EventBusStore.getDefault().unregister(this);
        mLoaderAdapter = null;
        super.onDestroy();
    }

    private void reload() {
        // The empty indicator stays hidden while loading and is decided again in onFinished.
        mEmptyIndicator.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoaderAdapter.reload();
    }

    /**
     * Update our main list to contain the remaining elements after the filter has been applied.
     */
    private void filterList() {
        List<Product> filteredList = mLoaderAdapter.getFilteredList();
        mAdapter.swapList(filteredList);
        if (filteredList.size() == 0) {
            mEmptyIndicator.setVisibility(View.VISIBLE);
        } else {
            mEmptyIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the URL arguments and picks the loader: the purchased list is loaded all at once,
     * any other list page by page.
     */
    private void handleListType() {
        Bundle bundle = getArguments();
        mUrl = bundle.getString("url", null);
        mUrlParams = bundle.getString("url_params", null);
        boolean isPurchasedList = bundle.getBoolean("IS_PURCHASED_LIST", false);
        if (isPurchasedList) {
            mLoaderAdapter = new LoadAllAdapter(getActivity(), this, mUrl, mUrlParams);
        } else {
            mLoaderAdapter = new PageLoadAdapter(getActivity(), this, mUrl, mUrlParams);
        }
    }

    private void handleBanner() {
        boolean isFromBanner = getArguments().getBoolean("source_is_banner", false);
        // Hide our banner if we are entering a list from a banner.
        if (isFromBanner) {
            mBannerContainer.setVisibility(View.GONE);
        } else {
            addBannerFragment();
        }
    }

    /**
     * Insert a StoreBannerFragment into the banner container at the top of our list.
     */
    private void addBannerFragment() {
        // Give the banner container a generated id so the fragment can be added to it.
        int id = View.generateViewId();
        // Stacked list fragments share one fragment manager and one layout. A fresh id keeps this
        // banner from landing in another list's banner container.
        mBannerContainer.setId(id);

        // Initialize the fragment and add it into the banner container.
        mBannerFragment = StoreBannerFragment.newInstance(this);
        getFragmentManager().beginTransaction()
                .add(id, mBannerFragment)
                .commit();
    }

    private void setupTabLayout() {
        mTabAll = mTabLayout.newTab();
        mTabAll.setText(getString(R.string.view_all));
        mTabBooks = mTabLayout.newTab();
        mTabBooks.setText(getString(R.string.setting_books));
        mTabAudio = mTabLayout.newTab();
        mTabAudio.setText(getString(R.string.library_audio));
        // The tabs go in before the listener is attached. The initial selection from params or the
        // saved preference therefore starts no reload of its own.
        mTabLayout.addTab(mTabAll);
        mTabLayout.addTab(mTabBooks);
        mTabLayout.addTab(mTabAudio);
        updateAudioFilterTab();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // Clear the list immediately.
                mAdapter.swapList(new ArrayList());
                // Update the stored audio filter value.
                if (tab.equals(mTabAll)) {
                    StoreUtils.setAudioFilter(getContext(), StoreUtils.BOOKS_AND_AUDIO);
                } else if (tab.equals(mTabBooks)) {
                    StoreUtils.setAudioFilter(getContext(), StoreUtils.BOOKS);
                } else if (tab.equals(mTabAudio)) {
                    StoreUtils.setAudioFilter(getContext(), StoreUtils.AUDIO);
                }

                // Reload the list with the new filter.
                mLoaderAdapter.totalReload(mUrl);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Conditionally select the tab that matches the default tab from the URL params. Return true
     * if we are overriding the default tab and false if we want to use the stored preference.
     * @param urlParams string containing the parameters attached to the end of a URL
     * @return boolean indicating whether the default tab has been selected based on the URL params
     */
    private boolean selectTabFromParams(String urlParams) {
        if (urlParams != null) {
            // Splits on '?', '=' and ';' and reads the pieces as key/value pairs.
            // "productForms=audio;sort=new" gives the Audio tab and filter 5. A key without a
            // value shifts the pairing: "x;productForms=audio" pairs (x, productForms) and matches
            // nothing. A leading '?' does the same, because it yields an empty first piece.
            String[] splitStr = urlParams.split("[?=;]");
            for (int i = 0; i < splitStr.length; i += 2) {
                if (i + 1 < splitStr.length) {
                    String key = splitStr[i];
                    String value = splitStr[i + 1];
                    if ("productForms".equalsIgnoreCase(key)) {
                        if ("all".equalsIgnoreCase(value)) {
                            // Besides selecting the tab, this stores the filter as the saved
                            // preference.
                            mTabLayout.getTabAt(TAB_ALL).select();
                            StoreUtils.setAudioFilter(getContext(), StoreUtils.BOOKS_AND_AUDIO);
                            return true;
                        } else if ("ebook".equalsIgnoreCase(value)) {
                            mTabLayout.getTabAt(TAB_BOOKS).select();
                            StoreUtils.setAudioFilter(getContext(), StoreUtils.BOOKS);
                            return true;
                        } else if ("audio".equalsIgnoreCase(value)) {
                            mTabLayout.getTabAt(TAB_AUDIO).select();
                            StoreUtils.setAudioFilter(getContext(), StoreUtils.AUDIO);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void updateAudioFilterTab() {
        // A tab named in the URL takes priority over the saved filter preference.
        if (!selectTabFromParams(mUrlParams)) {
            int audioFilterPref = StoreUtils.getAudioFilter(getContext());
            updateAudioFilterTab(audioFilterPref);
        }
    }

    private void updateAudioFilterTab(final int filterType) {
        // Other values leave the selection as it is; addTab has already selected All.
        switch (filterType) {
            case StoreUtils.BOOKS_AND_AUDIO:
                mTabAll.select();
                break;
            case StoreUtils.BOOKS:
                mTabBooks.select();
                break;
            case StoreUtils.AUDIO:
                mTabAudio.select();
                break;
        }
    }

    /**
     * Changes the products in place and returns the same list.
     */
    private List<Product> applySubscriptionStatuses(final List<Product> products) {
        for (Product product : products) {
            // Get the Doc for this product and apply the correct subscription status to the SubscriptionText.
            LibraryDocument doc = otLibrary.getInstance().getDocumentCached(product.getProductId());
            DocumentAccess docAccess = new DocumentAccess(doc);
            String subText = product.getSubtitle();
            int subscriptionStatus = docAccess.getSubscriptionStatus();
            // Statuses 1, 3 and 4 show as active, 2 as expired, 5 as cancelled. Any other status
            // keeps the product's own subtitle.
            switch (subscriptionStatus) {
                case 1:
                case 3:
                case 4: {
                    subText = getString(R.string.subscription_active_label);
                    break;
                }
                case 2: {
                    subText = getString(R.string.subscription_exp_label);
                    break;
                }
                case 5: {
                    subText = getString(R.string.cancelled);
                    break;
                }
            }
            product.setSubtitle(subText);
        }
        return products;
    }

    // Handle receiving messages being posted onto the EventBus.
    @Subscribe
    public void onEvent(StoreAudioFilterChanged event) {
        // Clear the list immediately.
        mAdapter.swapList(new ArrayList());
        // Select the tab matching the new filter.
        updateAudioFilterTab(event.filterType);
        // Reloads from the original URL so the new filter applies from the first item on.
        mLoaderAdapter.totalReload(mUrl);
    }

    public void onEvent(IapPriceUpdateEvent event) {
        mLoaderAdapter.updatePrice(event);
        List<Product> filteredList = mLoaderAdapter.getFilteredList();
        mAdapter.swapList(filteredList);
    }

    /**
     * A load-all list is fetched again in full. A paged list only refreshes prices, which keeps
     * the pages already loaded.
     */
    public void onEvent(RequestReloadEvent event) {
        if (mLoaderAdapter instanceof LoadAllAdapter) {
            reload();
        } else if (mLoaderAdapter instanceof PageLoadAdapter) {
            PageLoadAdapter pageLoadAdapter = (PageLoadAdapter) mLoaderAdapter;
            pageLoadAdapter.updatePrices();
        }
    }

    // Handle the callback indicating that the last item in the list has been reached.
    @Override public void lastItemReached() {
        mLoaderAdapter.reload();
    }

    @Override public void openBook(Product product) {
        // Resolve the document for the selected product and open it.
        OTFragmentActivity.clearBackStack();
        // For a bundle product, the document looked up is the one resolved for the bundle, not the
        // product id itself.
        long prodID = product.isBundle() ? BundleProductResolver.getBundleProductId(product.getProductId()) : product.getProductId();
        LibraryDocument doc = otLibrary.getInstance().getDocumentCached(prodID);
        // The back stack has already been cleared, so a missing document leaves that cleared with
        // nothing opened.
        if (doc == null)
            return;

        // Document type 2 is audio.
        if ( (int) doc.getInt64AtColumnNamed("document_type") == 2 ) {
            // If a different product was last played, stop the audio reading plan.
            long lastAudioProduct = LastAudioProduct.getInstance().getProduct();
            boolean isSameProduct = lastAudioProduct == product.getProductId();
            if (!isSameProduct) {
                AudioReadingPlanController.getInstance().stop();
            }

            // The player receives the document's object id, not the store product id.
            final Bundle args = new Bundle();
            args.putLong("ProductID", doc.GetObjectId());

            // On tablets the player opens in the main container; on phones it opens in the dialog
            // container with a slide animation.
            if (UIUtils.isTablet()) {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                OTAudioTabletActivity.launch(getActivity(), PlaybackFragment.class, args);
            } else {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
                OTAudioActivity.launch(getActivity(), PlaybackFragment.class, args,
                    R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus);
            }
            return;
        }

        // Not an audio document; open it.
        OpenDocumentTask.openDocument(doc, mTextEngineId, this);
    }

    @Override public void openStoreProduct(Product product) {
        // If the user is not connected to the network, we can't go to the product details page.
        if (QuabeVioApplication.getInstance().networkConnected()) {
            Bundle bundle = new Bundle();
            bundle.putLong("ProductID", product.getProductId());
            bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            bundle.putInt("WindowID", 1);
            // The list passes itself as the target of the product page.
            getContainer().push(ProductFragment.class, bundle, this);
        } else {
            Toast.makeText(getContext(), getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onBackPressed() {
        getContainer().pop();
    }

    @Override public void bannerClicked(Bundle args) {
        // The banner's arguments open a new list on top of this one.
        getContainer().push(StoreListFragment.class, args, this);
    }

    // Handle receiving the callback, notifying us that the new content is ready to be added to the Recycler's data source.
    @Override public void onFinished(List<Product> productList, String title) {
        if (isPurchasedList) {
            // Apply the subscription statuses to the purchased list.
            applySubscriptionStatuses(productList);
        }

        // Replaces the whole list rather than appending to it.
        mAdapter.swapList(productList);
        mProgressBar.setVisibility(View.GONE);
        if (productList.size() == 0) {
            mEmptyIndicator.setVisibility(View.VISIBLE);
        } else {
            mEmptyIndicator.setVisibility(View.GONE);
        }
        // Set before the event is posted, so anything refreshing the title on that event reads the
        // new value.
        mTitle = title;
        UXEventBus.getDefault().post(new StoreFragment.RefreshTitle());
    }

    @Override public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override public void reset() {

    }
}
