/*
 * Lets the user pick a destination category for either a category or an annotation, whose ids
 * arrive in the fragment arguments. onCreate loads both objects, builds a CategoryTree from the
 * category in transit, and subscribes to EventBus and to sync changes; onDestroy removes both
 * subscriptions. The list shows the tree's categories in one section, each row indented by its
 * depth. Tapping a row moves the item, saves it, posts sticky change events and pops the container
 * back to its root.
 */
package quabevio.melvovio.fragments.annotations;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.adapters.SeparatedListAdapter;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.CategoryModifiedEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

import unnamed.Annotation;
import unnamed.AnnotationCategory;
import unnamed.AppData;
import unnamed.CategoryTree;
import unnamed.OTString;

/**
 * Fragment for moving an annotation or a category to another category
 */
public class AnnotationMoveFragment extends OTFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "AnnotationMoveFragment";
	private Annotation mAnnotationInTransit;
	private AnnotationCategory mCategoryInTransit;
	private ListView mListView;
	private BetterArrayAdapter<AnnotationCategory> mCategoryAdapter;
	private CategoryTree mFetchController;
    private BaseTextView mTitleView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		long categoryID = args.getLong("CategoryInTransit");
		long annotateID = args.getLong("AnnotationInTransit");
		// At least one id must be non-zero; when both are 0 the fragment fails at creation.
		if (categoryID == 0 && annotateID == 0) {
			throw new RuntimeException("Need valid annotation or category id (have neither)");
		}
		// Both lookups run even if one id is 0; onItemClick and save test the category first, so a
		// category in transit takes priority over an annotation.
		mCategoryInTransit = AppData.getInstance().getCategory(categoryID);
		mAnnotationInTransit = AppData.getInstance().getAnnotation(annotateID);
		mFetchController = CategoryTree.create(mCategoryInTransit);

		EventBus.getDefault().register(this);
		SyncEventNotifier.registerObserver(mObserver);
		// Picks up a category change that was posted as sticky before this fragment registered;
		// onEvent removes it so it is handled only once.
		CategoryModifiedEvent e = EventBus.getDefault().getStickyEvent(CategoryModifiedEvent.class);
		if (e != null) {
			onEvent(e); // trigger now
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.sectioned_list, container, false);
	    mListView = (ListView) mRootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		// The list adapter is created here, after onCreate, so reload can find it once the view
		// exists.
		initAdapter();

        mToolbarID =  mToolbarID != 0 ?  mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        mTitleView =  (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        mTitleView.setText(getString(R.string.annotations_categories));
        // Uses a 16sp regular title when the fragment runs as its own activity.
        if (inActivity())
        {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTitleView.setFamilyAndStyle("SourceSansPro", "regular");
        }
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);

        wrapper = new otFragmentViewWrapper(this.getActivity(), this);
	    wrapper.addView(mRootView);
	    return wrapper;
	}

	@Override
	public void reset()
	{

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the tree and the list each time the fragment becomes visible, so moves made
		// elsewhere show up.
		mFetchController.reload();
		reload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		SyncEventNotifier.unregisterObserver(mObserver);
	}

	/**
	 * The handler uses the main looper, so onChange runs on the UI thread and can update the
	 * adapter directly. It refreshes the list from the tree's current contents without reloading
	 * the tree.
	 */
	private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	public void onEvent(final CategoryModifiedEvent event){
		EventBus.getDefault().removeStickyEvent(event);
		mFetchController.reload();
	    reload();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		Adapter a = parent.getAdapter();
		// The item comes from the list's own adapter, which is the sectioned adapter, and is cast
		// to a category.
		AnnotationCategory category = (AnnotationCategory) a.getItem(position);

		if (mCategoryInTransit != null) {
			// Re-parents the moved category by writing the chosen category's object id into its
			// parent_category_id column; save then persists the change.
			mCategoryInTransit.putInt64AtColumnNamed("parent_category_id", category.GetObjectId());
		} else if (mAnnotationInTransit != null) {
			category.associateWith(mAnnotationInTransit);
		}
		save();
		close();
	}

    private void createCategory()
    {
        OTString name = new OTString(getString(R.string.new_category));
        AnnotationCategory new_folder = AppData.getInstance().findCategoryInParent(name, 1L);
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        bundle.putLong("CategoryId", new_folder.GetObjectId());
        bundle.putLong("ParentCategoryId", 1L);
        if (UIUtils.isTablet())
        {
            bundle.putInt("WindowID", 2);
        }
        getContainer().push(CategoryCreationFragment.class, bundle, this);
    }

	private void initAdapter() {
		mCategoryAdapter = new BetterArrayAdapter<AnnotationCategory>(getActivity(), R.layout.single_line_list_item) {
			@Override
			public void bindView(View v, Context context, int position) {
                TextView textView = (TextView)v.findViewById(android.R.id.text1);
                textView.setText(getItem(position).getStringAtColumnNamed("name"));

                // indent each row by its depth in the category tree
                int depth = (int)mFetchController.depths.getAt(position).getValue()+1;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                // The left margin is (depth + 1) times padding_size_xxxlarge. For example, depth 0
                // gives one unit of indent and depth 2 gives three, so even top-level rows are
                // inset.
                params.setMargins((int) (depth * AnnotationMoveFragment.this.getResources().getDimension(R.dimen.padding_size_xxxlarge)), params.topMargin, params.rightMargin, params.bottomMargin);
                textView.setLayoutParams(params);
			}
		};
		// The category adapter is added as the only section, headed by the annotations_categories
		// string.
		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());
		adapter.addSection(getString(R.string.annotations_categories), mCategoryAdapter);
		mListView.setAdapter(adapter);
	}

	private void reload() {
		// onEvent can run from onCreate before onCreateView has built the adapter; this early
		// return makes that call a no-op.
		if (mCategoryAdapter == null) {
			return;
		}
        mFetchController.categories.size();
		List<AnnotationCategory> _categories = Lists.newArrayList();
		// Copies the tree's categories into a plain list, in tree order, so the adapter's rows
		// line up with the depths used for indenting.
		for (int i = 0; i < mFetchController.categories.getCount(); ++i) {
			_categories.add(mFetchController.categories.getAt(i));
		}
		mCategoryAdapter.swapArray(_categories);
	}

	private void save(){
		// Moving an annotation saves it, then posts sticky events for the annotation and for its
		// note's id. Sticky posting means fragments that register later still receive the change.
		if (mCategoryInTransit == null && mAnnotationInTransit != null) {
			mAnnotationInTransit.Save();
			AnnotationModifiedEvent annotationEvent = new AnnotationModifiedEvent(mAnnotationInTransit.GetObjectId());
			CategoryModifiedEvent categoryEvent = new CategoryModifiedEvent(mAnnotationInTransit.getNote().GetObjectId());
			EventBus.getDefault().postSticky(annotationEvent);
			EventBus.getDefault().postSticky(categoryEvent);
		} else if (mCategoryInTransit != null) {
			mCategoryInTransit.Save();
			// For a moved category, only the category's own id is announced.
			CategoryModifiedEvent categoryEvent = new CategoryModifiedEvent(mCategoryInTransit.GetObjectId());
			EventBus.getDefault().postSticky(categoryEvent);
		}
	}

	private void close() {
		// Pops the container back to its root rather than just this fragment; back does the same.
		getContainer().popToRoot(this);
	}

	@Override
	public void onBackPressed()
	{
		close();
	}

	@Override
	public RelativeLayout getOverrideToolBar()
	{
		return null;
	}
}
