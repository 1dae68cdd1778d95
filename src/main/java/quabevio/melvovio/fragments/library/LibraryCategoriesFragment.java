/*
 * Shows the library's categories as one list of group headers, each followed by its entries, and
 * opens a chosen category beside the list on tablets or in a new activity on phones. The first
 * layout pass calls load(), which starts a CategoriesTask on the thread pool. The task builds the
 * flat list and posts it as a CategoriesLoaded event on EventBusLibrary. The subscriber here fills
 * the adapter, hides the progress view, opens the first entry on tablets and notifies the library
 * callbacks. Events reach the subscribers only between registration in onCreate and unregistration
 * in onDestroy.
 */
package quabevio.melvovio.fragments.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.library.adapters.CategoriesAdapter;
import quabevio.melvovio.fragments.library.data.CategoryChild;
import quabevio.melvovio.fragments.library.data.CategoryParent;
import quabevio.melvovio.fragments.library.data.ICategoryItem;
import quabevio.melvovio.fragments.library.data.LibraryCategory;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;
import quabevio.melvovio.fragments.library.interfaces.LibraryCallbacks;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.fragments.util.FragmentParamMailBox;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.eventbus.Subscribe;

import core.otBook.library.otLibrary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.LibraryAuthor;
import unnamed.AuthorBooks;
import unnamed.IndexedIterable;
import unnamed.PcList;
import unnamed.ProductListSource;
import unnamed.Publisher;
import unnamed.PublisherSource;

public class LibraryCategoriesFragment extends OTFragment
{
    private RecyclerView mRecyclerView;
    private View mFragmentContainer;
    private CategoriesAdapter mAdapter;
    /**
     * Last category fragment placed in the side pane on tablets; each new selection replaces it.
     */
    private LibraryCategoryFragment mFragment;
    /**
     * Set only when the parent passed to newInstance implements LibraryCallbacks; otherwise it
     * stays unset.
     */
    private LibraryCallbacks mLibraryCallbacks;
    private LinearLayout progress;

    /**
     * Arguments and parent are set before the fragment is returned, so getContainer and
     * showCategory can rely on getParent().
     */
    public static LibraryCategoriesFragment newInstance(Bundle arguments, OTFragment parent)
    {
        LibraryCategoriesFragment fragment = new LibraryCategoriesFragment();
        fragment.setArguments(arguments);
        fragment.setParent(parent);
        if (parent instanceof LibraryCallbacks)
        {
            fragment.setLibraryCallbacks((LibraryCallbacks)parent);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both buses deliver to the @Subscribe methods only while registered, so this must stay
        // paired with the unregister calls in onDestroy.
        EventBusLibrary.getDefault().register(this);
        LoginEventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.nux_library_categories_fragment, container, false);
        mRecyclerView = (RecyclerView)mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view);
        mFragmentContainer = mRootView.findViewById(R.id.category_fragment);
        progress = (LinearLayout) mRootView.findViewById(R.id.progressIndicator);
        mAdapter = new CategoriesAdapter();
        mRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        LibraryUtil.addScrollListener(mRecyclerView, layoutManager);
        // The indicator stays up until a CategoriesLoaded event hides it; INVISIBLE keeps its
        // space in the layout.
        progress.setVisibility(View.VISIBLE);

        // Loading waits for the first layout pass, and the listener removes itself, so later
        // layout changes to the same view do not start another load.
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                load();
                mRootView.removeOnLayoutChangeListener(this);
            }
        });

        // Runs after the views are looked up because it resizes and recolours mRecyclerView and
        // hides mFragmentContainer.
        handleTabletVsPhoneLayout();
        // The returned view is the wrapper, with mRootView as its child.
        otFragmentViewWrapper wrapper = new otFragmentViewWrapper(getContext(), this);
        wrapper.addView(mRootView);
        return wrapper;
    }

    @Override
    public void onDestroy()
    {
        EventBusLibrary.getDefault().unregister(this);
        LoginEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override public OTFragmentContainerInterface getContainer() {
        // Delegates to the parent, so this only works once a parent has been set.
        return getParent().getContainer();
    }

    @Override public void reset() {
        // do nothing
    }

    @Override public void onBackPressed() {
        // do nothing
    }

    @Subscribe
    public void onEvent(final LibraryReloadEvent event)
    {
        // Only a reload with product id 0 rebuilds the list; an event carrying id 5, for example,
        // returns here without loading.
        if (event.getProductId() != 0) {
            return;
        }
        load();
    }

    @Subscribe
    public void onEvent(final CategoryClicked event)
    {
        LibraryCategory category = new LibraryCategory(event.collection);
        showCategory(event.collection, category);
    }

    /**
     * Runs on the main thread after CategoriesTask.onPostExecute posts the list.
     */
    @Subscribe
    public void onEvent(final CategoriesLoaded event)
    {
        mAdapter.swapList(event.categories);
        progress.setVisibility(View.INVISIBLE);
        // Only tablets show a side pane, so only they open the first entry right away.
        if(UIUtils.isTablet())
            updateCategoryFragment(event.categories);
        mLibraryCallbacks.onFinishedLoad(this);
    }

    public static final class CategoryClicked
    {
        public final ProductListSource collection;

        public CategoryClicked(ProductListSource collection)
        {
            this.collection = collection;
        }
    }

    public static final class CategoriesLoaded
    {
        public final List<ICategoryItem> categories;

        public CategoriesLoaded(List<ICategoryItem> categories)
        {
            this.categories = categories;
        }
    }

    public void setLibraryCallbacks(LibraryCallbacks mLibraryCallbacks)
    {
        this.mLibraryCallbacks = mLibraryCallbacks;
    }


    /**
     * Builds the arguments for a LibraryCategoryFragment: the title, the window id, and a mailbox
     * id under which the Params object is stored, so only a long travels in the Bundle.
     */
    private void showCategory(ProductListSource collection, LibraryCategory category)
    {
        Bundle args = new Bundle();
        args.putString("Title", collection.getTitle().value);
        args.putInt("WindowID", mTextEngineId);

        long id = FragmentParamMailBox.put(new LibraryCategoryFragment.Params(getParent(), category));
        args.putLong(FragmentParamMailBox.PARAM_ID_KEY, id);
        // Without an activity, or once detached, there is no fragment manager or activity to
        // launch from, so nothing is shown.
        if (getActivity() != null && !isDetached())
        {
            if(UIUtils.isTablet())
            {
                // The parent is cast to LibraryFragment here, so on tablets the parent must be
                // one.
                LibraryFragment libraryFragment = (LibraryFragment) getParent();
                mFragment = LibraryCategoryFragment.Companion.newInstance(args, libraryFragment, category);
                // Replacing the side pane keeps at most one category fragment in it;
                // commitAllowingStateLoss lets the change go through even if state has already
                // been saved when a late load finishes.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.category_fragment, mFragment)
                        .commitAllowingStateLoss();
            }
            else
            {
                OTFragmentActivity.launch(getActivity(), LibraryCategoryFragment.class, args);
            }
        }
    }

    /**
     * The lock covers only starting the task; each call starts its own CategoriesTask, whose
     * result comes back later as an event.
     */
    private synchronized void load()
    {
        CategoriesTask.loadCategories(getContext());
    }

    /**
     * Phones hide the side pane entirely. Tablets give the list a fixed 300 dp width so the side
     * pane gets the rest.
     */
    private void handleTabletVsPhoneLayout()
    {
        if (UIUtils.isPhone())
        {
            mFragmentContainer.setVisibility(View.GONE);
        }
        else
        {
            // adjust left side to a static size on tablets
            mRecyclerView.getLayoutParams().width = (int) UIUtils.convertDpToPixels(300);
            TypedValue typedValue = new TypedValue();
            // Resolves the theme attribute, following references, so typedValue.data holds the
            // colour value used as the list background.
            getActivity().getTheme().resolveAttribute(R.attr.otMainBackground, typedValue, true);
            mRecyclerView.setBackgroundColor(typedValue.data);

        }
    }
    /**
     * Picks the first CategoryChild and skips headers: for [header, header, child A, child B] it
     * opens A. If no child exists, nothing is shown.
     */
    private void updateCategoryFragment(List<ICategoryItem> categories)
    {
        ProductListSource collection = null;
        //show first category cell in category fragment.
        for (int i = 0; i < categories.size(); i++)
        {
            if (categories.get(i) instanceof CategoryChild)
            {
                collection = ((CategoryChild) categories.get(i)).getCollection();
                break;
            }
        }
        if (collection == null)
        {
            return;
        }
        LibraryCategory category = new LibraryCategory(collection);
        showCategory(collection, category);
    }



    /**
     * Holds the context weakly, so a pending task does not keep it from being collected; if it is
     * gone, the task returns an empty list.
     */
    static class CategoriesTask extends AsyncTask<Void, Void, List<ICategoryItem>>
    {
        private WeakReference<Context> mContextRef;


        public static void loadCategories(Context context)
        {
            CategoriesTask task = new CategoriesTask(context);
            // The thread pool executor runs this alongside other AsyncTasks rather than queuing it
            // behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private CategoriesTask(Context context)
        {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        protected List<ICategoryItem> doInBackground(Void... params)
        {
            return loadInBackground();
        }

        private List<ICategoryItem> loadInBackground()
        {
            otLibrary library = otLibrary.getInstance();
            IndexedIterable<ProductListSource> Annotations = library.getShelfItems();
            // Capacity is entries plus the three headers: 4 shelf items, 2 publishers and 5
            // authors give 4 + 3 + 2 + 5 = 14.
            int nSize = Annotations.Length() + 3;

            PcList<Publisher> publishers = otLibrary.getInstance().getCollections();
            nSize += publishers.size();

            PcList<LibraryAuthor> authors = otLibrary.getInstance().getStoreProducts();
            nSize += authors.size();

            List<ICategoryItem> categories = new ArrayList<>(nSize);

            // Each header needs the context for getString, so it is rechecked before every group;
            // if it has been collected, the partly built list is dropped and an empty one
            // returned.
            if (mContextRef.get() == null)
            {
                return new ArrayList<>();
            }

            CategoryParent Annotationsitem = new CategoryParent(mContextRef.get().getString(R.string.annotations_categories));
            categories.add(Annotationsitem);

            ProductListSource collection;
            // One flag is shared by all three loops, so exactly one child in the whole list is
            // selected: with no shelf items and two publishers, the first publisher is the
            // selected one.
            boolean bSetSelected = false;
            for (int x = 0; x < Annotations.Length(); x++)
            {
                collection = Annotations.GetAt(x);
                CategoryChild child = new CategoryChild(collection.getTitle().value, collection);
                // only the very first child is selected
                child.setSelected(!bSetSelected);
                bSetSelected = true;
                categories.add(child);
            }


            if (mContextRef.get() == null)
            {
                return new ArrayList<>();
            }
            CategoryParent publishersitem = new CategoryParent(mContextRef.get().getString(R.string.store_publishers));
            categories.add(publishersitem);



            for (int x = 0; x < publishers.size(); x++)
            {
                Publisher publisher = publishers.getAt(x);
                // Each publisher is wrapped in a PublisherSource, which supplies the title shown
                // for its row and the collection the row opens.
                collection = new PublisherSource(publisher);
                CategoryChild child = new CategoryChild(collection.getTitle().value, collection);
                child.setSelected(!bSetSelected);
                bSetSelected = true;
                categories.add(child);
            }

            if (mContextRef.get() == null)
            {
                return new ArrayList<>();
            }
            CategoryParent Authorsitem = new CategoryParent(mContextRef.get().getString(R.string.store_authors));
            categories.add(Authorsitem);


            for (int x = 0; x < authors.size(); x++)
            {
                LibraryAuthor author = authors.getAt(x);
                // Each author is wrapped in AuthorBooks for the child's collection, while the row
                // label comes from the author's display name.
                AuthorBooks authorBooks = new AuthorBooks(author);
                CategoryChild child = new CategoryChild(authors.getAt(x).getDisplayName(true).value, authorBooks);

                child.setSelected(!bSetSelected);
                bSetSelected = true;

                categories.add(child);
            }

            return categories;
        }

        @Override
        protected void onPostExecute(List<ICategoryItem> result)
        {
            // Runs on the main thread and posts even an empty list; every subscriber registered on
            // EventBusLibrary receives it, not only the fragment that started the task.
            EventBusLibrary.getDefault().post(new CategoriesLoaded(result));
        }
    }
}
