/*
 * A store search screen that turns search text into a results list. Each text change lazily
 * creates a SearchLoadAdapter, resets the list's end-of-list flag and asks the loader for a full
 * reload from the search URL; results come back through onFinished. Reaching the end of the list
 * asks the loader to reload, and price-update events rebuild the list from the loader's filtered
 * products. Tapping a result either opens an owned book or audio book from the library cache, or
 * pushes the store product page when the device is online.
 */
package quabevio.melvovio.store.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.audio.PlaybackFragment;
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.adapters.LoaderAdapter;
import quabevio.melvovio.store.adapters.LoaderAdapterCallback;
import quabevio.melvovio.store.adapters.SearchLoadAdapter;
import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.util.UIUtils;

import com.google.common.eventbus.Subscribe;

import core.otBook.library.otLibrary;

import de.greenrobot.event.EventBus;

import java.util.List;

import unnamed.LibraryDocument;
import unnamed.ServiceUrls;

public class StoreSearchFragment extends OTFragment implements LoaderAdapterCallback, StoreListAdapter.Callback
{
	private View mEmptyIndicator;
	private View mProgressBar;
	private RecyclerView mRecyclerView;
	private StoreListAdapter mAdapter;

	/**
	 * Created on the first search only; lastItemReached and the price-update handler both depend
	 * on a search having run.
	 */
	private LoaderAdapter mLoaderAdapter;

	public static StoreSearchFragment newInstance(Bundle args, OTFragmentContainerInterface target){
		StoreSearchFragment retFrag = new StoreSearchFragment();
		retFrag.setContainer(target);
		retFrag.setArguments(args);
		return retFrag;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBusStore.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.store_search_fragment, container, false);
		mRecyclerView = (RecyclerView)mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view);
		mProgressBar = mRootView.findViewById(niv.quabevio.melvovio.R.id.progress_bar);
		mEmptyIndicator = mRootView.findViewById(R.id.empty_indicator);
		mEmptyIndicator.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mAdapter = new StoreListAdapter(this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(mAdapter);

		// After the first layout the soft keyboard is forced open once, ready for typing; the
		// listener then removes itself.
		mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				mRootView.removeOnLayoutChangeListener(this);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		return mRootView;
	}

	public void searchTextChanged(String text)
	{
		if(mLoaderAdapter == null)
			mLoaderAdapter = new SearchLoadAdapter(getContext(), this);

		// The end-of-list flag is cleared before a fresh search, so that the end of the new
		// results can trigger lastItemReached again.
		mAdapter.resetLastReached();
		String url = ServiceUrls.storeSearchUrl(text);
		// totalReload replaces the previous query's results with the ones from the new URL; the
		// spinner is hidden again in onFinished.
		mLoaderAdapter.totalReload(url);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void lastItemReached()
	{
		mLoaderAdapter.reload();
	}

	@Override
	public void openBook(Product product)
	{
		// The keyboard is dismissed and the back stack cleared before opening, so the search
		// screen does not stay on top of the opened book.
		EventBus.getDefault().post(new DismissSoftKeyboardEvent());
		OTFragmentActivity.clearBackStack();
		// Unlike the recommended screen, the raw product ID is looked up without bundle
		// resolution; a document that is not cached is ignored.
		LibraryDocument doc = otLibrary.getInstance().getDocumentCached(product.getProductId());
		if(doc == null)
		{
			return;
		}
		int type = (int) doc.getInt64AtColumnNamed("document_type");
		// document type 2 is an audio book
		if(type!= 2)
		{
			OpenDocumentTask.openDocument(doc, mTextEngineId, this);
			return;
		}

		// The document's object ID, not the product ID, identifies the audio book for both the
		// same-product check and the player arguments.
		long documentId = doc.GetObjectId();
		boolean sameProduct = LastAudioProduct.getInstance().getProduct() == documentId;
		if(!sameProduct)
			AudioReadingPlanController.getInstance().stop();

		Bundle arguments = new Bundle();
		arguments.putLong("ProductID", doc.GetObjectId());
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
	public void openStoreProduct(Product product)
	{
		if(QuabeVioApplication.getInstance().networkConnected())
		{
			Bundle bundle = new Bundle();
			bundle.putLong("ProductID", product.getProductId());
			// Product pages from search always open in the activity container with window ID 1,
			// instead of using this fragment's own target and engine.
			bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
			bundle.putInt("WindowID", 1);

			getContainer().push(ProductFragment.class, bundle, this);
		}
		else
		{
			Toast.makeText(getContext(), getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public RelativeLayout getOverrideToolBar()
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{

	}

	@Override
	public void reset()
	{

	}

	@Subscribe
	public void onEvent(IapPriceUpdateEvent event){
		// The loader updates its stored prices from the event, and its filtered list is then
		// swapped in whole.
		mLoaderAdapter.updatePrice(event);
		List<Product> prods = mLoaderAdapter.getFilteredList();
		mAdapter.swapList(prods);
	}

	@Override
	public void onFinished(List<Product> items, String originalURL)
	{
		mAdapter.swapList(items);
		mProgressBar.setVisibility(View.GONE);
		// The empty indicator appears only when a completed search returns zero products.
		if(items.size() == 0)
			mEmptyIndicator.setVisibility(View.VISIBLE);
		else
			mEmptyIndicator.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusStore.getDefault().unregister(this);
	}
}
