/*
 * A store screen that lists recommended products and reacts to taps on them: tapping opens a
 * product page, the buy button starts a purchase, and the open action opens an owned book. After
 * the first layout, a loader callback is created and started, and its results arrive in
 * onLoadedRecommendedItems. Those results update the adapter, the empty indicator and a batch
 * price lookup. Price-update events redraw the list. When its toggle is active, an optional
 * marketing widget is placed above the list, and dismissing it collapses that area with an
 * animation. The fragment registers on three event buses in onCreate and unregisters from them in
 * onDestroy.
 */
package quabevio.melvovio.store.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.events.ProductPurchaseEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.audio.PlaybackFragment;
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask;
import quabevio.melvovio.fragments.library.callbacks.RecommendedLoaderCallback;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.messaging.MessagingUtil;
import quabevio.melvovio.store.adapters.RecommendedAdapter;
import quabevio.melvovio.store.adapters.StoreRecommendedAdapter;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.store.util.StoreUtils;
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle;
import quabevio.melvovio.util.FlurryUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otSessionStatus;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.BundleProductResolver;
import unnamed.LibraryDocument;

public class StoreRecommendedFragment extends OTFragment implements RecommendedLoaderCallback.Callback, RecommendedAdapter.Callback, RecommendedMarketingFragmentA.IDismissedCallback
{
	/**
	 * Latest list delivered by the loader; it is also what the adapter shows.
	 */
	List<Element> current;
	/**
	 * List read from preferences in onCreate; it is null when nothing non-empty was saved.
	 */
	List<Element> prev;

	private View mEmptyIndicator;
	private View mProgressBar;
	private View          mContentContainer;
	private View mMarketingFragmentContainer;
	private RecyclerView  mRecyclerView;
	private RecommendedAdapter mAdapter;
	/**
	 * Loader callback; it is created in the one-shot layout listener, so it is null until the
	 * first layout, and load() must not run before then.
	 */
	private RecommendedLoaderCallback data;

	/**
	 * SharedPreferences key under which a recommended list is stored as Gson JSON.
	 */
	private static String PKEY = "PREVIOUS_RECOMMENDED";

	public static StoreRecommendedFragment newInstance(Bundle args, OTFragmentContainerInterface target){
		StoreRecommendedFragment retFrag = new StoreRecommendedFragment();
		retFrag.setArguments(args);
		retFrag.setContainer(target);
		return retFrag;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBusLibrary.getDefault().register(this);
		LoginEventBus.getDefault().register(this);
		UXEventBus.getDefault().register(this);

		// Preferences are read here, before any view exists; getContext() is available once the
		// fragment is attached.
		prev = readPrevious();
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.nux_library_recommended_fragment, container, false);
		mContentContainer = mRootView.findViewById(R.id.content_container);
		mRecyclerView = (RecyclerView) mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view);
		mEmptyIndicator = mRootView.findViewById(R.id.empty_indicator);
		mProgressBar = mRootView.findViewById(niv.quabevio.melvovio.R.id.progress_bar);
		mMarketingFragmentContainer = mRootView.findViewById(R.id.marketing_fragment_container);
		// The spinner stays visible until onLoadedRecommendedItems hides it.
		mProgressBar.setVisibility(View.VISIBLE);

		// Column count needs the real width of the RecyclerView, which is only known after layout,
		// so the layout manager setup and the first load wait for this callback.
		mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// The listener removes itself so that later layout passes do not reset the layout
				// manager or restart the load.
				mRootView.removeOnLayoutChangeListener(this);
				// mAdapter is assigned below, before any layout pass can fire this listener, so at
				// this point it already holds the StoreRecommendedAdapter set in onCreateView.
				if(mAdapter instanceof StoreRecommendedAdapter)
					mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
				else
				{
					int numItems = StoreUtils.computeColumns(mRecyclerView.getWidth());
					mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), numItems));
				}
				limitWidth();
				data = new RecommendedLoaderCallback(StoreRecommendedFragment.this.getContext(), StoreRecommendedFragment.this);
				// The load starts only after data exists, because load() reads its thread ID.
				load();
			}
		});
		mAdapter = new StoreRecommendedAdapter(this);

		if(SubscriptionMarketingToggle.INSTANCE.isActive()) {
			addMarketingFragment();
		} else {
			mMarketingFragmentContainer.setVisibility(View.GONE);
		}
		// The adapter is attached now, even though the layout manager is set only after layout;
		// items arrive later through swapList.
		mRecyclerView.setAdapter(mAdapter);
		mTitle = getString(R.string.library_recommended);
		otFragmentViewWrapper w = new otFragmentViewWrapper(getContext(), this);
		w.addView(mRootView);
		return w;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Unregisters from the same three buses joined in onCreate, so that no events reach a
		// destroyed fragment.
		EventBusLibrary.getDefault().unregister(this);
		LoginEventBus.getDefault().unregister(this);
		UXEventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void reset()
	{

	}

	@Override
	public void onBackPressed()
	{

	}

	/**
	 * Caps the content width at 600dp converted to pixels and only ever shrinks it; a container at
	 * or under the cap keeps its width. It relies on getWidth(), so it is called from the layout
	 * listener, after measurement.
	 */
	private void limitWidth() {
		// Limit the width of the content container
		int max = (int)UIUtils.convertDpToPixels(600);
		if(mContentContainer.getWidth() > max) {
			ViewGroup.LayoutParams containerParams = mContentContainer.getLayoutParams();
			containerParams.width = max;
			mContentContainer.setLayoutParams(containerParams);
		}
	}

	/**
	 * The marketing container stays visible only when there is a context, the feed has a provider,
	 * the provider agrees to show a widget, and that widget is a RecommendedMarketingFragmentA; in
	 * every other case the container is set to GONE. The widget calls back into onDismissed
	 * through the callback registered here.
	 */
	private void addMarketingFragment() {
		boolean widgetShown = false;
		Context context = getContext();
		if(context != null) {
			RecommendedMarketingFragmentProvider provider = SubscriptionMarketingFeed.INSTANCE.getRecommendedProvider();
			if(provider != null && provider.shouldShowWidget(context)) {
				Fragment fragment = provider.createWidget();
				if(fragment instanceof RecommendedMarketingFragmentA) {
					widgetShown = true;
					RecommendedMarketingFragmentA recommendedMarketingFragment = (RecommendedMarketingFragmentA)fragment;
					recommendedMarketingFragment.setDismissedCallback(this);
					FragmentManager fragmentManager = getChildFragmentManager();
					if (fragmentManager != null) {
						// A child fragment manager is used, so the widget's lifecycle is tied to
						// this fragment.
						fragmentManager.beginTransaction().replace(R.id.marketing_fragment_container, recommendedMarketingFragment).commit();
					}
				}

			}
		}
		if(!widgetShown) {
			mMarketingFragmentContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades and collapses the marketing area over 300 ms. At each frame, the alpha and the height
	 * both scale by the animated value: at 0.5 the area is half transparent and half the
	 * configured height. At the end it becomes GONE, so it takes no space.
	 */
	private void hideMarketingFragment() {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0);
		valueAnimator.setDuration(300);
		valueAnimator.addUpdateListener(animator -> {
			float val = (float)animator.getAnimatedValue();
			mMarketingFragmentContainer.setAlpha(val);
			int newHeight = (int)(mMarketingFragmentContainer.getResources().getDimension(R.dimen.recommended_subscription_marketing_height) * val);
			ViewGroup.LayoutParams params = mMarketingFragmentContainer.getLayoutParams();
			params.height = newHeight;
			mMarketingFragmentContainer.setLayoutParams(params);
		});
		valueAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator) {}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				mMarketingFragmentContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {}

			@Override
			public void onAnimationRepeat(Animator animator) {}
		});
		valueAnimator.start();
	}

	/**
	 * Collects only the product IDs with no cached price, then requests all of them in one batch
	 * call. For items with IDs 5 and 7, where 5 already has a price, only "7" is requested. The
	 * batch call is made even when the list is empty.
	 */
	private void priceLookup(List<Element> list) {
		List<String> prodList = Lists.newArrayList();
		for(Element e : list) {
			if(AmazonAndGooglePlayPriceTracker.getInstance().lookupPrice(Long.toString(e.getProductId())) == null) {
				prodList.add(Long.toString(e.getProductId()));
			}
		}
		AmazonAndGooglePlayPriceTracker.getInstance().lookupPricesForProductIds(prodList);
	}

	/**
	 * A price update redraws every row so that newly fetched prices appear; the event does not say
	 * which product changed.
	 */
	@Subscribe
	public void onEvent(IapPriceUpdateEvent event){
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Destroying and then restarting the loader under the same thread ID forces a fresh load
	 * instead of reusing a cached result.
	 */
	private synchronized void load()
	{
		getLoaderManager().destroyLoader(data.getThreadID());
		getLoaderManager().restartLoader(data.getThreadID(), null, data);
	}

	/**
	 * Returns null for a missing key, for JSON that parses to null, and for an empty array, so
	 * callers never receive an empty list.
	 */
	private List<Element> readPrevious()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		String json = prefs.getString(PKEY, null);
		if(json == null)
			return null;

		Type type = new TypeToken<ArrayList<Element>>(){}.getType();
		Gson gson = new Gson();
		List<Element> list = gson.fromJson(json, type);
		if(list == null)
			return null;
		if(list.size() == 0)
			return null;
		return list;
	}

	/**
	 * apply() writes to disk asynchronously; the JSON string is returned to the caller right away.
	 */
	private String savePrevious(List<Element> items)
	{
		Gson gson = new Gson();
		String json = gson.toJson(items);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PKEY, json);
		editor.apply();
		return json;
	}

	@Override
	public void onLoadedRecommendedItems(List<Element> items)
	{
		current = items;
		// Prices are requested before the list is shown; the rows are refreshed by the
		// IapPriceUpdateEvent handler when prices arrive.
		priceLookup(current);
		mProgressBar.setVisibility(View.INVISIBLE);

		mAdapter.swapList(current);

		// The empty indicator shows only when the loader returns zero items.
		int viewType = current.size() > 0 ? View.GONE : View.VISIBLE;
		mEmptyIndicator.setVisibility(viewType);
	}

	@Override
	public void itemClicked(Element element)
	{
		FlurryUtils.logRecommendedView(element.getProductId());
		// The store URL ends in the product ID and is passed to ProductFragment together with the
		// ID and the title.
		String urlStore = "https://www.bookstore.example/store/br5/app/in-app/android_phone/product/" + element.getProductId();
		if(QuabeVioApplication.getInstance().networkConnected())
		{
			Bundle bundle = new Bundle();
			bundle.putLong("ProductID", element.getProductId());
			bundle.putString("url", urlStore);
			bundle.putString("Title", element.getProductName());
			// The product page opens in this fragment's own target container and text engine
			// window.
			bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
			bundle.putInt("WindowID", mTextEngineId);
			otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "libraryRecommended");
			getContainer().push(ProductFragment.class, bundle, this);
		}
		else
			Toast.makeText(getContext(), getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void itemBuyClicked(Element element)
	{
		otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "libraryRecommended");
		FlurryUtils.logRecommendedPurchase(element.getProductId());
		MessagingUtil.getInstance().setTransactionSource(getContext(), "recommended");
		// Only the product ID is posted, as a string; the purchase is carried out by whatever
		// subscribes to ProductPurchaseEvent on the default greenrobot bus.
		EventBus.getDefault().post(new ProductPurchaseEvent(Long.toString(element.getProductId())));
	}

	@Override
	public void openBook(long productId)
	{
		// The library is looked up with the ID returned by BundleProductResolver, not the raw
		// productId, and the same resolved ID is passed to the audio player.
		long pid = BundleProductResolver.resolveProductId (productId);
		otLibrary lib = otLibrary.getInstance();
		LibraryDocument doc = lib.getDocumentCached(pid);
		// A document that is not in the library cache is ignored without any message.
		if(doc == null)
		{
			return;
		}
		int type = (int) doc.getInt64AtColumnNamed("document_type");
		// document type 2 is an audio book
		if(type!= 2)
			OpenDocumentTask.openDocument(doc, mTextEngineId, this);
		else
			launchAudioBook(pid);
	}

	private void launchAudioBook (long documentId)
	{
		// Reading-plan audio is stopped only when a different product is opened, so reopening the
		// current audio book does not interrupt it.
		boolean sameProduct = LastAudioProduct.getInstance().getProduct() == documentId;
		if(!sameProduct)
			AudioReadingPlanController.getInstance().stop();

		Bundle arguments = new Bundle();
		arguments.putLong("ProductID", documentId);
		// Tablets host playback in the activity container of OTAudioTabletActivity, while handsets
		// use a dialog container with slide-up and slide-down animations.
		if(UIUtils.isTablet())
		{
			// for tablet
			arguments.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
			OTAudioTabletActivity.launch(getActivity(), PlaybackFragment.class, arguments);
		}
		else
		{
			// for handset
			arguments.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
			OTAudioActivity.launch(getActivity(), PlaybackFragment.class, arguments, R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus);
		}
	}

	@Override
	public RelativeLayout getOverrideToolBar()
	{
		return null;
	}

	@Override
	public void onDismissed(Context context) {
		// The provider is told about the dismissal first, and the area is animated away even when
		// there is no provider.
		RecommendedMarketingFragmentProvider provider = SubscriptionMarketingFeed.INSTANCE.getRecommendedProvider();
		if(provider != null) {
			provider.onDismissed(context);
		}
		hideMarketingFragment();
	}
}
