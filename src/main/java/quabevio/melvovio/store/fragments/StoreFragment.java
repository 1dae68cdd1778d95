/*
 * Hosts the store screen. It combines a toolbar with close, back and search controls, a pager of
 * four StoreHolderFragment pages, and a bottom bar whose tab ids TabHandler maps to pager
 * positions. onCreate builds the store url from the arguments and registers on UXEventBus;
 * onDestroy unregisters. onCreateView wires the listeners and the pager adapter, which creates
 * each page lazily and caches it. The pager position is written to default shared preferences when
 * the view is built and on pause, and it is read back in onResume. Title and close/back visibility
 * are recomputed from the current page after tab handling and whenever OTFragmentOnCreateEvent or
 * RefreshTitle arrives.
 */
package quabevio.melvovio.store.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.library.snackbar.RecommendedUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.store.util.LibraryHelper;
import quabevio.melvovio.store.web.nxtNoSwipePager;
import quabevio.melvovio.util.RecommendedManager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.base.Stopwatch;
import com.google.common.eventbus.Subscribe;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;

import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otSessionStatus;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.TypedArray2;
import unnamed.OTString;
import unnamed.RecommendedItem;
import unnamed.RecommendedItemsManager;
import unnamed.SettingsManager;
import unnamed.SortableList;

public class StoreFragment extends OTFragment {

	private BottomBar mBottomBar;
	private View mCloseButton;
	private View mBackButton;
	private View mSearchButton;
	private View mSearchBack;
	private View mSearchToolbar;
	private SearchView mSearchView;
	private nxtNoSwipePager mViewPager;
	private TextView mTitleView;
	private View mToolbar;
	/**
	 * Store url from the arguments with params appended. The pager adapter passes it only to the
	 * home page.
	 */
	private String customUrl;
	private StorePagerAdapter mPagerAdapter;
	/**
	 * Given only to the page whose position equals requestedPage.
	 */
	private String feedUrl;
	/**
	 * Taken from the "page" argument, defaulting to POSITION_HOME. It sets the first pager item
	 * and chooses which page receives feedUrl.
	 */
	private int requestedPage;
	/**
	 * Stays -1 until the first onPause records the customer id.
	 */
	private long mUserId = -1;
	private StoreSearchFragment mSearchFragment;
	private int mWindowID = 1;
	private Stopwatch stopwatch;
	/**
	 * Only the first select callback skips the Flurry log; every callback still reaches
	 * TabHandler.
	 */
	private boolean isFirstTabSelection = true;

	/**
	 * Pager positions, in the same order as TITLES in StorePagerAdapter.
	 */
	public static final int POSITION_HOME = 0;
	public static final int POSITION_CATEGORIES = 1;
	public static final int POSITION_RECOMMENDED = 2;
	public static final int POSITION_ACCOUNT = 3;
	/**
	 * Static, so all StoreFragment instances share it. onCreateView resets it to the featured tab.
	 */
	static int bottombar_current_item = R.id.tab_featured;
	/**
	 * TabHandler never records these tab ids as the current bottom bar item.
	 */
	static int[] ignore_tab_ids = {R.id.tab_downloads, R.id.tab_updates, R.id.tab_more};
	public static String STORE_FRAGMENT_TAB_POS = "STORE_FRAGMENT_TAB_POS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so this fragment must be created with
		// arguments.
		customUrl = getArguments().getString("url");
		feedUrl = getArguments().getString("json_url");
		String params = getArguments().getString("params");
		// Params are appended only when both values exist, and a "?" is added if missing. For
		// example, a url ending in /store with params "id=5" becomes /store?id=5.
		if (customUrl!=null && params!=null){
			if (!params.startsWith("?")){
				params = "?" + params;
			}
			customUrl = String.format(Locale.getDefault(), "%s%s", customUrl, params); // add params to the url.
		}
		UXEventBus.getDefault().register(this);
		// Paired with LibraryHelper.clearInstance() in onDestroy.
		LibraryHelper.instance();
		FlurryDelegate.Companion.logEvent("Store - Opened Store");
		FlurryDelegate.Companion.logEvent("Store - Store Appeared");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.activity_store_container, container, false);

		mToolbar = mRootView.findViewById(R.id.toolbar);
		mCloseButton = mRootView.findViewById(R.id.close);
		mBackButton = mRootView.findViewById(R.id.back);
		mTitleView = mRootView.findViewById(R.id.title);
		mSearchButton = mRootView.findViewById(R.id.search_button);
		mSearchToolbar = mRootView.findViewById(R.id.search_toolbar);
		mSearchBack = mRootView.findViewById(R.id.search_back);
		mSearchView = mRootView.findViewById(R.id.search_view);
		mViewPager = mRootView.findViewById(R.id.pager);
		mBottomBar = mRootView.findViewById(R.id.bottom_bar);
		requestedPage = getArguments().getInt("page", StoreFragment.POSITION_HOME);

		mCloseButton.setOnClickListener((v) -> onBackPressed());

		mBackButton.setOnClickListener((v) -> {
			// The toolbar back button delegates to whichever page is current.
			StoreHolderFragment sf = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
			sf.onBackPressed();
		});

		mSearchButton.setOnClickListener((v) -> {
			animateSearch(true);
			addSearchFragment();
		});

		BottomBarTab item = mBottomBar.getTabAtPosition(0);
		if (item!=null) item.removeBadge();

		// Pages are managed by the activity's FragmentManager, not by this fragment's child
		// manager.
		mPagerAdapter = new StorePagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), mWindowID, customUrl);

		mViewPager.setAdapter(mPagerAdapter);
		// With four pages, the farthest page is three away, so a limit of 4 keeps every page alive
		// while tabs change.
		mViewPager.setOffscreenPageLimit(4);

		stopwatch = Stopwatch.createUnstarted();

		// The requested page is set before saveTabLocation, so that page is stored. onResume then
		// restores the same position instead of an older saved one.
		mViewPager.setCurrentItem(requestedPage, false);
		saveTabLocation();

		// A reselected tab runs the same handling as a newly selected one.
		mBottomBar.setOnTabReselectListener(tabId -> {
			TabHandler(tabId);
		});

		mBottomBar.setOnTabSelectListener(tabId -> {
			if(isFirstTabSelection) {
				isFirstTabSelection = false;
			} else {
                // Titles come from getTitleById; a title of "Account" is logged as "Purchased".
                String tab = getTitleById(tabId);
                if(tab.equals("Account")) {
                    tab = "Purchased";
                }
				String eventlog = String.format("Store = Selected Tab: %s", tab);
				FlurryDelegate.Companion.logEvent(eventlog);
			}
			TabHandler(tabId);
		});

		mSearchBack.setOnClickListener((v) -> {
			animateSearch(false);
			removeSearchFragment();
			mSearchView.setQuery("", false);
		});

		bottombar_current_item = R.id.tab_featured;

		// On devices of 6 inches diagonal or less in landscape, the bottom bar items are replaced
		// with those from store_tabs.
		if (UIUtils.getDiagInInches() <= 6 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBottomBar.setItems(R.xml.store_tabs);
		}

		// The host toolbar is hidden only when the container is an OTFragmentActivity, because
		// this layout has its own toolbar.
		OTFragmentContainerInterface mContainerInterface = getContainer();
		if (mContainerInterface instanceof OTFragmentActivity) {
			OTFragmentActivity mOTContainerFragmentActivity = (OTFragmentActivity)mContainerInterface;
			mOTContainerFragmentActivity.hideToolbar();
			mOTContainerFragmentActivity.hideToolbarShadow();
		}

		FlurryDelegate.Companion.logEvent("Store - Opened Store");
		FlurryDelegate.Companion.logEvent("Store - Store Appeared");

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String searchString) {

				// Returning false leaves submit handling to the SearchView default.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String searchString) {

				// mSearchFragment is null until search has been opened once. Before that, text
				// changes are not forwarded.
				if (mSearchFragment!=null) {
					mSearchFragment.searchTextChanged(searchString);
				}
				return false;
			}
		});

		otFragmentViewWrapper v = new otFragmentViewWrapper(getContext(), this);
		v.addView(mRootView);

		return v;
	}

	/**
	 * Maps a tab id to a string resource. Any id outside the switch, including tab_home,
	 * tab_recommended and tab_account, falls back to store_home. The string comes from the
	 * activity's resources.
	 */
	public String getTitleById(int tabId) {
		Configuration configuration = new Configuration(getResources().getConfiguration());
		configuration.setLocale(new Locale("en"));

		int id = R.string.store_home;

		switch (tabId){
			case R.id.tab_categories:
				id = R.string.store_categories;
				break;
			case R.id.tab_downloads:
				id = R.string.downloads;
				break;
			case R.id.tab_search:
				id = R.string.search;
				break;
			case R.id.tab_updates:
				id = R.string.store_updates;
				break;
		}
		return getActivity().getResources().getString(id);
	}

	@Override
	public void onStop(){
		ArrayMap<String, String> map = new ArrayMap<>();
		// Logs the seconds counted since the last reset, then resets. Only time between onResume
		// and onPause is counted, because the stopwatch is started and stopped there.
		map.put("time(sec)", ""+stopwatch.elapsed(TimeUnit.SECONDS));
		EventLogger.logEvent("Store", map);
		stopwatch.reset();
		super.onStop();
	}

	@Override
	public void onPause(){
		saveTabLocation();
		stopwatch.stop();
		// The customer id recorded here is compared on the next resume.
		mUserId = MelvoVioAccountManager.getInstance().getCustomerId(false);
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();

		stopwatch.start();

		long userId = MelvoVioAccountManager.getInstance().getCustomerId(false);
		// On the first resume mUserId is still -1 and is left unchanged.
		if (mUserId != -1 && userId != mUserId) {
			mUserId = userId;
		}

		// Restores the stored position, which defaults to 0 (home), into both the pager and the
		// bottom bar.
		int tabIndex = getTabLocation();
		mViewPager.setCurrentItem(tabIndex);
		mBottomBar.setDefaultTabPosition(tabIndex);

	}

	@Override
	public void onDestroy() {
		UXEventBus.getDefault().unregister(this);
		LibraryHelper.clearInstance();
		super.onDestroy();
	}

	@Override
	public RelativeLayout getOverrideToolBar() {
		return null;
	}

	@Override
	public void reset() {

	}

	@Subscribe
	public void onEvent(OTFragmentOnCreateEvent event) {
		refreshTitle();
		refreshCloseButton();
	}

	@Subscribe
	public void onEvent(RefreshTitle event) {
		refreshTitle();
		refreshCloseButton();
	}

	/**
	 * Empty event type. Receiving it through onEvent refreshes the title and the close/back
	 * buttons.
	 */
	public static final class RefreshTitle {

	}

	private void refreshTitle() {

		// getItem returns the cached page instance. A page with no title falls back to the generic
		// store string.
		StoreHolderFragment sf = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
		String t = sf.getTitle();
		if (t == null) {
			t = getString(R.string.store);
		}
		mTitleView.setText(t);
	}

	private void refreshCloseButton() {

		StoreHolderFragment sf = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
		// A stacked page shows the back button in place of close.
		if (sf.isStacked()) {
			mCloseButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.VISIBLE);
		} else {
			mCloseButton.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.GONE);
		}
	}

	private void animateSearch(final boolean open) {

		// Opening fades the search toolbar's alpha from 0 to 1 over 300 ms, and closing fades it
		// from 1 to 0.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(open ? 0f : 1f, open ? 1f : 0f);
		valueAnimator.setDuration(300);
		valueAnimator.addUpdateListener((valueAnimator1) -> {
			mSearchToolbar.setAlpha((Float)valueAnimator1.getAnimatedValue());
			mSearchToolbar.invalidate();
		});

		Animator.AnimatorListener listener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				// The toolbar is made visible at alpha 0 before the fade-in starts. On close it
				// becomes GONE only after the fade-out ends.
				if(open) {
					mSearchToolbar.setVisibility(View.VISIBLE);
					mSearchToolbar.setAlpha(0);
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {

				if(open) {
					mSearchView.requestFocus();
				} else {
					mSearchToolbar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		};

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(listener);
		animatorSet.playTogether(valueAnimator);
		animatorSet.start();
	}

	private void addSearchFragment() {

		Bundle args = new Bundle();
		args.putInt("WindowID", 1);

		// Each time search opens, a new search fragment is created and added to
		// search_fragment_container.
		mSearchFragment = StoreSearchFragment.newInstance(args, getContainer());

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.search_fragment_container, mSearchFragment);
		fragmentTransaction.commit();
	}

	private void removeSearchFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Removes the fragment created by the most recent addSearchFragment call.
		fragmentTransaction.remove(mSearchFragment);
		fragmentTransaction.commit();
	}

	private void TabHandler(int tabId){
		if (!ArrayUtils.contains(ignore_tab_ids, tabId)) {
			bottombar_current_item = tabId;
		}
		switch (tabId) {
			case R.id.tab_home: {
				mViewPager.setCurrentItem(POSITION_HOME, false);
                FlurryDelegate.Companion.logEvent("Store - Selected Tab: Home");
				break;
			}
			case R.id.tab_categories: {
				mViewPager.setCurrentItem(POSITION_CATEGORIES, false);
                FlurryDelegate.Companion.logEvent("Store - Selected Tab: Categories");
				break;
			}
			case R.id.tab_recommended: {
				// Opening the recommended tab marks all current recommended items as seen. Their
				// product ids are saved under setting 1360, for example ids 12 and 34 as "12,34".
				// newItemCount is zeroed before the notification is posted, and the badge is then
				// cleared. Unlike the other tabs, this tab logs no Flurry event.
				RecommendedItemsManager manager = RecommendedItemsManager.getInstance();
				TypedArray2<RecommendedItem> items = manager.getItems();

				SortableList<OTString> stringList = new SortableList<>();
				for (RecommendedItem item : items) {
					stringList.add(OTString.fromLong(item.getProductId()));
				}

				// store the comma separated product ids of the items now seen
				OTString string = stringList.joinChars(',');
				SettingsManager.getInstance().setString(1360, string, true);
				manager.newItemCount = 0;

				otNotificationCenter.Instance().PostNotification(manager, "RecommendedItemsAvailableNotification");
				RecommendedManager.Instance().setBadgeNumber(0);
				RecommendedUtil.Companion.execute(getActivity().getPackageName());

				mViewPager.setCurrentItem(POSITION_RECOMMENDED, false);
				break;
			}
			case R.id.tab_account: {
				mViewPager.setCurrentItem(POSITION_ACCOUNT, false);
                FlurryDelegate.Companion.logEvent("Store - Selected Tab: Purchased");
				break;
			}
		}
		// Every handled tab refreshes the title and the close/back buttons from the page now
		// current.
		refreshTitle();
		refreshCloseButton();
	}

	public static void logDisabledInAppPurchase(String productId, String productName){
		boolean signedIn = MelvoVioAccountManager.getInstance().isSignedIn();
		String userLoggedIn = signedIn ? "yes" : "no";

		Map<String, String> parms = new HashMap<>();
		// Id and name are joined with a dot, so id 12 and name Foo give "12.Foo".
		parms.put("productId", productId + "." + productName);
		parms.put("session_deepest_message_center_view_opened", otSessionStatus.Instance().GetStateForKey("session_deepest_message_center_view_opened"));
		parms.put("session_first_run", otSessionStatus.Instance().GetStateForKey("session_first_run"));
		parms.put("session_length", otSessionStatus.Instance().GetStateForKey("session_length"));
		parms.put("session_main_toolbar_store_button_state", otSessionStatus.Instance().GetStateForKey("session_resource_guide_opened"));
		parms.put("session_verse_chooser_opened", otSessionStatus.Instance().GetStateForKey("session_verse_chooser_opened"));
		parms.put("session_last_handled_deeplink_type", otSessionStatus.Instance().GetStateForKey("session_last_handled_deeplink_type"));
		parms.put("user_logged_in", userLoggedIn);
		parms.put("store_button_source", otSessionStatus.Instance().GetStateForKey("store_button_source"));

		FlurryDelegate.Companion.logEvent("Store - In app purchase disabled", parms);
	}

	@Override
	public void onBackPressed() {
		// The close button also calls this method, so back and close both go to the current page.
		StoreHolderFragment sf = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
		sf.onBackPressed();
	}

	private void saveTabLocation() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		int currentItem = mViewPager.getCurrentItem();
		editor.putInt(STORE_FRAGMENT_TAB_POS, currentItem);
		// apply() writes the value asynchronously.
		editor.apply();
	}

	private int getTabLocation() {
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(STORE_FRAGMENT_TAB_POS, 0);
	}

	public void showToolbar() {
		mToolbar.setVisibility(View.VISIBLE);
	}

	public void hideToolbar() {
		mToolbar.setVisibility(View.GONE);
	}

	/**
	 * Inner class: it reads the outer requestedPage, feedUrl and customUrl when building pages.
	 */
	public class StorePagerAdapter extends FragmentPagerAdapter {

		private final int[] TITLES = {R.string.store_home, R.string.store_categories, R.string.library_recommended, R.string.store_purchased};

		/**
		 * The code calls getItem directly for the current page. This cache makes those calls
		 * return the live page instead of building a new one.
		 */
		private final SparseArray<Fragment> fragments = new SparseArray<>();

		private Context mContext;
		private int mWindowId;
		private int currentIndex = -1;

		public StorePagerAdapter(Context context, FragmentManager fragmentManager, int windowId, String url) {
			super(fragmentManager);
			mContext = context;
			mWindowId = windowId;
			// Writes the outer customUrl field, which getItem later reads for the home page.
			customUrl = url;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			if (fragment == null) {
				Bundle args = new Bundle();
				args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
				// The pager position tells StoreHolderFragment which page type to show.
				args.putInt("fragment_type", position);
				if (position ==POSITION_HOME && customUrl!=null){
					args.putString("url", customUrl);
				}
				if (position == requestedPage && feedUrl != null) {
					args.putString("json_url", feedUrl);
				}

				// The holder receives this StoreFragment and the container.
				fragment = StoreHolderFragment.newInstance(args, StoreFragment.this, getContainer());
				fragments.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public String getPageTitle(int position) {
			// TITLES has four entries, so valid positions run from 0 to 3.
			return mContext.getString(TITLES[position]);
		}
	}


}
