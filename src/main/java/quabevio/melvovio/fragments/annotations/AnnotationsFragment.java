/*
 * Shows one level of a user's annotations as a sectioned list: the child categories of one
 * category, then the annotations filed under it. Two background loaders fill these sections, and
 * reloadList restarts both with the current field values. It is called from bus events, a sync
 * ContentObserver and search text changes. Tapping a category opens a nested pager or category
 * creation; tapping an annotation opens an editor or jumps to its verse, and long-press menus act
 * on the row found again by its stored position. Type 4096 skips search and categories and instead
 * groups annotations into one section per book.
 */
package quabevio.melvovio.fragments.annotations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.adapters.AnnotationsAdapter;
import quabevio.melvovio.adapters.CategoriesAdapter;
import quabevio.melvovio.adapters.Category;
import quabevio.melvovio.adapters.SeparatedListAdapter;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.AnnotationsFilterEvent;
import quabevio.melvovio.events.CategoryDeletedEvent;
import quabevio.melvovio.events.CategoryModifiedEvent;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.events.NavigateToVerseEvent;
import quabevio.melvovio.fragments.AnnotationEditFragment;
import quabevio.melvovio.fragments.NoteEditFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.fragments.drawer.DrawerFragment;
import quabevio.melvovio.fragments.split.NotesHolder;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;
import com.melvovio.bible.views.Toolbar;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.Annotation;
import unnamed.AnnotationCategory;
import unnamed.AppData;
import unnamed.AnnotationsTable;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.ProductDownloadManager;
import unnamed.TypedArray2;
import unnamed.UserTag;
import unnamed.ValueList;
import unnamed.FetchPredicate;

public class AnnotationsFragment extends OTFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PopupMenu.OnMenuItemClickListener, CategoryEditFragment.Listener, Toolbar.OnMenuItemClickListener {

	private static final String TAG = "AnnotationsFragment";
	/**
	 * Loader ids for restartLoader and destroyLoader; ANNOTATIONS pairs with mAnnotationCallbacks
	 * and CATEGORIES with mCategoryCallbacks.
	 */
	private static final int CATEGORIES = 1;
	private static final int ANNOTATIONS = 2;

	private AnnotationsAdapter mAnnoAdapter;
	private CategoriesAdapter mCategoryAdapter;
	private SeparatedListAdapter mSeparatedListAdapter;
	private View mProgress;
	private ListView mListView;
	private PopupMenu mPopupMenu;

	/**
	 * Used as a bitmask in the query ("annotation_type_id & ?"). Value 4096 switches to the
	 * per-book layout, and onCreate replaces this default with the argument or 1.
	 */
	private long mAnnotationTypeId = -1;
	/**
	 * Category whose children and annotations are listed; also sent as the parent id when a
	 * category is created or edited from here.
	 */
	private long mCategoryId;

	/**
	 * Both filters hold ids as decimal strings that the loaders turn into numbers with
	 * Long.parseLong, so they must parse or the load throws.
	 */
	private String mFilterByTag = null;
	private String mFilterByHighlighterId = null;
	/**
	 * Current search text, applied as an adapter filter after each annotation load rather than in
	 * the database query.
	 */
	private String mNewText;
	/**
	 * Window this list belongs to. Filter events for other windows are ignored, and value 2 makes
	 * onPause destroy the loaders and navigateToAndClose keep the container stack.
	 */
	private long mwindowID = 1;

	/**
	 * When true, onCreateView inflates a separate toolbar with a back button and the title.
	 */
	private boolean mTags = false;

	/**
	 * Position in the separated adapter, header rows included. onMenuItemClick reads the item
	 * again at this position, so the list must not change while the popup is open.
	 */
	private int mSelectedPositionForPopup;

	private SearchView mSearchView;

	/**
	 * Sort choice and direction are only read when a loader is created, so a new value takes
	 * effect at the next reloadList.
	 */
	private int mSort;
	private boolean mSortAscending;
	private Toolbar mToolbar;
	private AppData mContextManager;

	public static AnnotationsFragment newInstance(Bundle args) {
		AnnotationsFragment fragment = new AnnotationsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		EventBus.getDefault().register(this);
		UXEventBus.getDefault().register(this);

		// Arguments must have been set, as newInstance does; args is used without a null check.
		mFilterByTag = args.getString("FilterTag");
		mFilterByHighlighterId = args.getString("FilterHighlighter");
		mAnnotationTypeId = args.getLong("AnnotationTypeId", 1);
		mCategoryId = args.getLong("RootCategoryId", 1);
		mSort = args.getInt("sort", 0);
		// WindowID is stored with putInt by every caller in this class, so it is read as an int
		// (default 2) and widened to long.
		mwindowID = args.getInt("WindowID", 2);
		mTags = args.getBoolean("Tags", false);

		mContextManager = AppData.getInstance();

		reloadList();
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = layoutInflater.inflate(R.layout.sectioned_list_annotations, container, false);

		mListView = (ListView) mRootView.findViewById(android.R.id.list);
		mProgress = mRootView.findViewById(R.id.progressIndicator);
		mSearchView = (SearchView) mRootView.findViewById(R.id.annotations_search_view);

		// The spinner stays up until the annotation load finishes; only mAnnotationCallbacks hides
		// it.
		showProgress();

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		initAdapters();

		// Type 4096 lists have no search. For the rest, each keystroke stores the text and
		// restarts both loaders, and the text is applied when the annotation results arrive.
		if (mAnnotationTypeId == 4096L) {
			mSearchView.setVisibility(View.GONE);
		} else {
			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves submit to the SearchView's default handling;
					// filtering has already happened on each change.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					mNewText = newText;
					reloadList();
					return false;
				}
			});
		}

		if (mTags) {
			// Keeps a toolbar layout chosen earlier and falls back to the annotations toolbar only
			// when none was set.
			mToolbarID = (mToolbarID != 0 ? mToolbarID : R.layout.nux_annotationsfragment_toolbar);
			mToolbarView = layoutInflater.inflate(mToolbarID, null);

			mToolbarBack = mToolbarView.findViewById(R.id.back);
			mToolbarBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			BaseTextView title = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
			title.setText(mTitle);

			if (inActivity()) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				title.setFamilyAndStyle("SourceSansPro", "regular");
			}
		}

		return mRootView;
	}

	/**
	 * Removes both sticky modification events so onResume will not replay them, then reloads;
	 * either event alone triggers a full reload.
	 */
	public void onEvent(AnnotationModifiedEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
		EventBus.getDefault().removeStickyEvent(CategoryModifiedEvent.class);
		reloadList();
	}

	public void onEvent(CategoryModifiedEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
		EventBus.getDefault().removeStickyEvent(AnnotationModifiedEvent.class);
		reloadList();
	}

	/**
	 * Only a filter event for this window applies, so lists open side by side filter
	 * independently.
	 */
	public void onEvent(AnnotationsFilterEvent event) {

		if (this.mwindowID == event.windowId) {
			mNewText = event.searchText;
			reloadList();
		}
	}

	public void onEvent(CategoryDeletedEvent event) {
		reloadList();
	}

	/**
	 * restartLoader drops any running load and builds a new loader from the current fields, which
	 * is how filter, sort and category changes reach the query. Nothing happens while detached.
	 */
	public void reloadList() {
		if (getActivity() != null) {
			getLoaderManager().restartLoader(ANNOTATIONS, null, mAnnotationCallbacks);
			getLoaderManager().restartLoader(CATEGORIES, null, mCategoryCallbacks);
		}
	}

	private void showProgress() {
		// Both progress helpers are called only from lifecycle and loader result callbacks, which
		// run on the main thread.
		UIUtils.enforceOnUIThread();
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		UIUtils.enforceOnUIThread();
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the categories section (left out when filtering by tag) above the annotations section.
	 * For type 4096 nothing is added here; onLoadFinished adds one section per book instead.
	 */
	private void initAdapters() {
		mAnnoAdapter = new AnnotationsAdapter(getActivity(), R.layout.nux_annotations_list_item);
		mCategoryAdapter = new CategoriesAdapter(getActivity(), R.layout.nux_annotations_list_item) {
		};

		mSeparatedListAdapter = new SeparatedListAdapter(getActivity());
		if (mAnnotationTypeId != 4096L) {
			if (mFilterByTag == null) {
				mSeparatedListAdapter.addSection(getString(R.string.annotations_categories), mCategoryAdapter);
			}

			// Header from the type id: 1 gives the notes title, 16 highlights, 256 "Saved
			// Passages", and any other id, for example 17, the generic annotations title.
			String HeaderName = mAnnotationTypeId == 4096L ? getString(R.string.ann_type_name_book_ribbons) :
					mAnnotationTypeId == 1L ? getString(R.string.ann_type_name_notes) :
							mAnnotationTypeId == 16L ? getString(R.string.ann_type_name_highlights)
									: mAnnotationTypeId == 256L ? "Saved Passages"
									: getString(R.string.ann_type_name_annotations);

			mSeparatedListAdapter.addSection(HeaderName, mAnnoAdapter);

		}

		mListView.setAdapter(mSeparatedListAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The sync observer is active only between onResume and onPause. Sticky modification
		// events posted while away are replayed here, and each handler clears both stickies and
		// reloads.
		SyncEventNotifier.registerObserver(mObserver);

		AnnotationModifiedEvent event = EventBus.getDefault().getStickyEvent(AnnotationModifiedEvent.class);
		if (event != null) {
			onEvent(event);
		}

		CategoryModifiedEvent event2 = EventBus.getDefault().getStickyEvent(CategoryModifiedEvent.class);
		if (event2 != null)
			onEvent(event2);
	}

	@Override
	public void onPause() {
		super.onPause();

		SyncEventNotifier.unregisterObserver(mObserver);
		// Only window 2 gives up its loaders on pause; other windows keep theirs and their loaded
		// lists.
		if (mwindowID == 2) {
			getLoaderManager().destroyLoader(ANNOTATIONS);
			getLoaderManager().destroyLoader(CATEGORIES);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Asks for the soft keyboard to close whenever the fragment stops, since the search view
		// may hold focus.
		EventBus.getDefault().post(new DismissSoftKeyboardEvent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the two register calls in onCreate; the popup is dismissed so it does not
		// outlive the fragment.
		EventBus.getDefault().unregister(this);
		UXEventBus.getDefault().unregister(this);

		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
		}
	}

	/**
	 * On tablets, puts wrappedView inside an otFragmentViewWrapper, first placing it under a new
	 * toolbar for type 4096. On phones the wrapper is returned without the view added.
	 */
	@Deprecated
	protected View badLayoutMethodThatIWillFix(View wrappedView) {

		// have to wrap ourselves to add our menu bar
		wrapper = new otFragmentViewWrapper(getActivity(), this);

		if (UIUtils.isTablet()) {
			// book ribbons only for now
			if (mAnnotationTypeId == 4096L) {
				// create a layout to go inside the wrapper
				Context context = getActivity();
				RelativeLayout layout = new RelativeLayout(context);
				layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mToolbar = new Toolbar(context);
				int[] attrs = {R.attr.otActionBarSize};
				TypedValue typedValue = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.otActionBarSize, typedValue, true);
				// Resolves the theme's action bar size to pixels; if it is missing the height is
				// -1, the value of MATCH_PARENT.
				TypedArray a = context.obtainStyledAttributes(typedValue.data, attrs);
				int barHeight = a.getDimensionPixelSize(0, -1);
				// Returns the styled attribute array to the framework pool once the height has
				// been read.
				a.recycle();
				ViewGroup.LayoutParams toolbar_params = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
				mToolbar.setLayoutParams(toolbar_params);
				// The id must be set, because the wrapped view's BELOW rule further down refers to
				// R.id.toolbar.
				mToolbar.setId(R.id.toolbar);
				mToolbar.inflateMenu(R.menu.annotation_list);
				mToolbar.setBackgroundResource(R.drawable.library_top_toolbar);
				mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
				mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Toolbar menu items go to the fragment's options item handler.
						return onOptionsItemSelected(item);
					}
				});
				layout.addView(mToolbar);


				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.toolbar);
				wrappedView.setLayoutParams(params);

				layout.addView(wrappedView);

				wrappedView = layout;
			}
			wrapper.addView(wrappedView);
		}

		return wrapper;
	}

	/**
	 * A real category opens a nested AnnotationsPagerFragment for it, passing on the type,
	 * highlighter filter and window id but not the tag filter. The placeholder Category (null
	 * otCategory), added when a level has no children, starts category creation instead.
	 */
	private void categoryClick(Category category) {
		if (category.otCategory != null) {
			Bundle args = new Bundle();
			args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
			args.putLong("AnnotationTypeId", mAnnotationTypeId);
			args.putLong("RootCategoryId", category.otCategory.GetObjectId());
			if (mFilterByHighlighterId != null) {
				args.putString("FilterHighlighter", mFilterByHighlighterId);
			}
			// Each pushed fragment gets a fresh UID.
			args.putLong("UID", UidUtil.createUID());
			args.putInt("WindowID", (int) mwindowID);
			args.putBoolean("rc", true);
			args.putString("fragment_source", getClass().getSimpleName());
			getContainer().push(AnnotationsPagerFragment.class, args, this);
		} else {
			createCategory();
		}
	}

	/**
	 * Only type id exactly 1 opens the editor, compared with == and not as a bitmask. Every other
	 * type navigates to the annotation's location.
	 */
	private void annotationClick(Annotation annotation) {
		if (annotation == null) return;

		Long type_id = annotation.getInt64AtColumnNamed("annotation_type_id");
		if (type_id.intValue() == 1) {
			editAnnotation(annotation);
		} else
			goToAnnotation(annotation);
	}

	/**
	 * Type 1 pushes NoteEditFragment with no result target; other types push
	 * AnnotationEditFragment with this fragment as target. The type name passed along comes from
	 * mapTypeToType.
	 */
	private void editAnnotation(Annotation annotation) {
		String type;
		Bundle annArgs = new Bundle();
		annArgs.putInt("WindowID", (int) mwindowID);
		annArgs.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
		annArgs.putLong("AnnotationId", annotation.GetObjectId());
		type = mapTypeToType((int) annotation.getInt64AtColumnNamed("annotation_type_id"));
		annArgs.putString("AnnotationType", type);

		if ((int) annotation.getInt64AtColumnNamed("annotation_type_id") == 1) {

			annArgs.putLong("UID", UidUtil.createUID());
			annArgs.putBoolean("rc", true);
			getContainer().push(NoteEditFragment.class, annArgs, null);
		} else {
			getContainer().push(AnnotationEditFragment.class, annArgs, this);
		}
	}

	/**
	 * Builds the confirm text from the counts. With 2 subcategories and 1 annotation, "2
	 * <subcategories> and 1 <annotation>" goes into the non-empty format; with both counts 0 the
	 * plain delete prompt is used.
	 */
	private void deleteCategory(final Category category) {
		String message;
		StringBuilder contentsMessage = new StringBuilder();
		Resources rsrc = getActivity().getResources();
		if (category.subCategoryCount > 0) {
			contentsMessage.append(category.subCategoryCount).append(' ')
					.append(rsrc.getQuantityString(R.plurals.subcategory, category.subCategoryCount));
		}

		if (category.annotationCount > 0) {
			if (contentsMessage.length() > 0)
				contentsMessage.append(" and ");
			contentsMessage.append(category.annotationCount).append(' ')
					.append(rsrc.getQuantityString(R.plurals.annotation, category.annotationCount));
		}

		if (contentsMessage.length() == 0) {
			message = getString(R.string.category_delete);
		} else {
			final String fmt = getResources().getString(R.string.category_nonempty_delete);
			message = String.format(fmt, contentsMessage.toString());
		}

		UIUtils.showConfirmDialog(getActivity(), message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is removed from the adapter at once, then deleted from storage.
				// CategoryDeletedEvent is posted on the UX bus, and this fragment also handles it
				// by reloading.
				mCategoryAdapter.remove(category);
				mContextManager.deleteCategory(category.otCategory);
				UXEventBus.getDefault().post(new CategoryDeletedEvent());
			}
		});
	}


	/**
	 * Linear scan of the library's document ids; a null document counts as not installed.
	 */
	private static boolean isInstalled(LibraryDocument doc) {
		if (doc == null) return false;

		for (long id : otLibrary.getInstance().getDocumentIds()) {
			if (doc.GetObjectId() == id)
				return true;
		}
		return false;
	}

	/**
	 * Uses the cached document for the annotation's product. If that is missing but the annotation
	 * has an end location, it falls back to the preferred document. With still no document or one
	 * without content, it offers a re-download instead of navigating.
	 */
	private void goToAnnotation(Annotation annotation) {
		LibraryDocument lDoc = otLibrary.getInstance().getDocumentCached(annotation.getProductId());

		otVerseLocation endLoc = annotation.getEndLocation();
		if (lDoc == null && endLoc != null) {
			lDoc = otLibrary.getInstance().getPreferredDocument(false);
		}

		if (lDoc == null || !lDoc.hasContent()) {
			showRedownloadBookDialog(annotation.getProductId());
			return;
		}

		NavigateToVerseEvent event = new NavigateToVerseEvent(1, annotation.getStartLocation(), lDoc);
		navigateToAndClose(event);

		// When shown in the burger menu or its own activity, also closes the toolbar and study bar
		// and pops the whole container stack.
		if (this.inBurgerMenu()) {
			UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbarAndStudyBar());
			this.getContainer().popAll();
		} else if (this.inActivity()) {
			UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbarAndStudyBar());
			this.getContainer().popAll();
		}
	}


	/**
	 * Posts the verse navigation, pops this container unless the window is 2, and closes the
	 * drawer in every case.
	 */
	private void navigateToAndClose(NavigateToVerseEvent event) {
		EventBus.getDefault().post(event);

		if (this.mwindowID != 2) {
			this.getContainer().popAll();
		}

		// always close drawer after returning from this fragment
		UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
	}

	/**
	 * With a known title the dialog offers Download, which queues just this document id. Without
	 * one it shows a generic message and only an OK button.
	 */
	private void showRedownloadBookDialog(final long documentId) {
		LibraryDocument product = otLibrary.getInstance().getDocumentCached(documentId);
		String documentTitle = product != null ? product.GetTitle() : null;

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// enqueueProducts takes a typed array, so the single id is wrapped in a
				// one-element array.
				TypedArray2<Long> documents = new TypedArray2<Long>(Long.class, new Long[]{documentId});
				ProductDownloadManager.getInstance().enqueueProducts(documents, false, false);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String genericMsg = getString(R.string.resource_missing_for_annotation_unknown);
		if (documentTitle != null) {
			String message = String.format(getString(R.string.resource_missing_for_annotation), documentTitle);
			builder.setMessage(message)
					.setCancelable(false)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.download, positiveListener)
					.create().show();
		} else {
			builder.setMessage(genericMsg)
					.setCancelable(false)
					.setNegativeButton(R.string.ok, null)
					.create().show();
		}
	}

	private void createCategory() {
		Bundle cateArgs = new Bundle();
		cateArgs.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
		// On tablets the creation screen targets the split window container.
		if (UIUtils.isTablet()) {
			cateArgs.putInt("WindowID", 2);
			cateArgs.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
		}

		cateArgs.putLong("ParentCategoryId", mCategoryId);
		cateArgs.putLong("UID", UidUtil.createUID());
		cateArgs.putInt("WindowID", (int) mwindowID);

		getContainer().push(CategoryCreationFragment.class, cateArgs, null);

		// The listener goes to whichever fragment is focused after the push. If that is not a
		// CategoryEditFragment, the cast throws and only a log line is written.
		try {
			((CategoryEditFragment) getContainer().getFocused()).setListener(this);
		} catch (Exception e) {
			Log.e(TAG, "Couldn't set listener on fragment");
		}
	}

	/**
	 * Rows come from the separated adapter at the clicked position. A null item leads to creating
	 * an annotation in the split-screen pager, if one is on top.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Object object = adapterView.getAdapter().getItem(position);
		if (object instanceof Category) {
			categoryClick((Category) object);
		} else if (object instanceof Annotation) {
			annotationClick((Annotation) object);
		} else if (object == null) {
			AnnotationsPagerFragment cneframent = getSplitAnnotationsFragment();
			if (cneframent != null) {
				cneframent.createAnnotation();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		final Object object = mListView.getAdapter().getItem(position);
		if (object instanceof Annotation || object instanceof Category) {
			showPopupMenu(view, position);
		}
		return true;
	}

	/**
	 * Only stores the values; they apply when reloadList next creates the loaders.
	 */
	public void setSort(int sort, boolean ascending) {
		mSortAscending = ascending;
		mSort = sort;
	}

	/**
	 * Treats the split fragment's cached page 2 as a NotesHolder and looks at the top of its
	 * stack. With 3 elements, peek(2) is checked, and the method returns it only if it is an
	 * AnnotationsPagerFragment.
	 */
	private AnnotationsPagerFragment getSplitAnnotationsFragment() {
		NotesHolder holder = (NotesHolder) ActivityManager.Instance().GetAsQuabeVioMainActivity()
				.getSplitFragment().getPagerAdapter().getCachedItem(2);
		HolderStackManager stackManager = holder.getStackManager();

		if (stackManager != null) {
			Fragment curFragment = null;
			int indexElements = holder.getStackManager().numberElements() - 1;
			curFragment = holder.getStackManager().peek(indexElements);
			if (curFragment instanceof AnnotationsPagerFragment) {
				return (AnnotationsPagerFragment) curFragment;
			}
		}
		return null;
	}


	/**
	 * Sets which menu entries show for the row. Annotations lose add_category; categories lose
	 * go_to. A placeholder category keeps only add_category, and a real one loses it.
	 */
	private void showPopupMenu(View v, int position) {
		mPopupMenu = new PopupMenu(getActivity(), v, Gravity.RIGHT);
		mPopupMenu.inflate(R.menu.annotation);
		// position be a member variable to use in menu click callback
		mSelectedPositionForPopup = position;
		Object object = mListView.getAdapter().getItem(position);
		Menu menu = mPopupMenu.getMenu();
		if (object instanceof Annotation) {
			menu.findItem(R.id.add_category).setVisible(false);
			Annotation annotation = (Annotation) object;
			Location location = annotation.getStartLocation();
			// go_to is hidden when there is no start location, or when the verse location is
			// missing or has book 0 and the word location is missing or has block id below 1.
			// Otherwise, if a verse exists, its formatted reference is appended to the item title.
			if (location == null
					|| ((location.getVerseLocation() == null || location
					.getVerseLocation().getBook() == 0) &&
					(location.findWordLocation() == null || (location
							.findWordLocation().getBlockId() < 1)))) {
				menu.findItem(R.id.go_to).setVisible(false);
			} else if (location.getVerseLocation() != null) {
				MenuItem item = menu.findItem(R.id.go_to);
				item.setTitle(item.getTitle() + " "
						+ location.getVerseLocation().formatReference(false).toString());
			}

			// Type 4096 annotations cannot be edited or moved from this menu.
			if ((int) annotation.getInt64AtColumnNamed("annotation_type_id") == 4096) {
				menu.findItem(R.id.edit).setVisible(false);
				menu.findItem(R.id.move).setVisible(false);
			}
		} else if (object instanceof Category) {
			Category category = (Category) object;
			menu.findItem(R.id.go_to).setVisible(false);
			if (category.otCategory == null) {
				menu.findItem(R.id.edit).setVisible(false);
				menu.findItem(R.id.move).setVisible(false);
				menu.findItem(R.id.delete).setVisible(false);
			} else {
				menu.findItem(R.id.add_category).setVisible(false);

			}
		}

		mPopupMenu.setOnMenuItemClickListener(this);
		mPopupMenu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = false;

		// Looks the row up again by the position saved in showPopupMenu, since the menu item
		// carries no reference to it.
		Object object = mListView.getAdapter().getItem(mSelectedPositionForPopup);
		if (object instanceof Annotation) {
			final Annotation annotation = (Annotation) object;
			switch (item.getItemId()) {
				case R.id.go_to:
					goToAnnotation(annotation);
					break;
				case R.id.edit:
					editAnnotation(annotation);
					break;
				case R.id.move:
					Bundle args = new Bundle();
					args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
					args.putLong("AnnotationInTransit", annotation.GetObjectId());
					args.putInt("WindowID", (int) mwindowID);
					getContainer().push(AnnotationMoveFragment.class, args, this);
					break;
				case R.id.delete:
					// Deletion needs an explicit confirm; cancel only dismisses the dialog.
					AlertDialog.Builder confirm = new AlertDialog.Builder(getActivity());
					confirm.setTitle(R.string.really_delete_question);
					confirm.setMessage(R.string.undoable_action_question);
					confirm.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAnnotation(annotation);
							dialog.dismiss();
						}
					});
					confirm.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					confirm.show();
					break;
			}
		} else if (object instanceof Category) {
			final Category category = (Category) object;
			switch (item.getItemId()) {
				case R.id.add_category:
					final String newText = getString(R.string.new_category);

					// The category lookup by the localized "new category" name under mCategoryId
					// runs off the main thread. The resulting id then opens CategoryEditFragment
					// on it.
					GenericAsyncTask.Companion.runAsync(
							() -> AppData.getInstance().findCategoryInParent(new OTString(newText), mCategoryId).GetObjectId(),
							categoryToEdit -> {
								Bundle newArgs = new Bundle();
								newArgs.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
								newArgs.putLong("CategoryId", categoryToEdit);
								newArgs.putLong("ParentCategoryId", mCategoryId);
								newArgs.putInt("WindowID", (int) mwindowID);
								getContainer().push(CategoryEditFragment.class, newArgs, AnnotationsFragment.this);
							});
					break;
				case R.id.edit:
					// A placeholder category maps to id 0, although the menu hides edit and move
					// for it.
					long id = category.otCategory != null ? category.otCategory.GetObjectId() : 0;
					Bundle args = new Bundle();
					args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
					args.putLong("CategoryId", id);
					args.putLong("ParentCategoryId", this.mCategoryId);
					args.putInt("WindowID", (int) this.mwindowID);
					getContainer().push(CategoryEditFragment.class, args, this);
					try {
						((CategoryEditFragment) getContainer().getFocused()).setListener(this);
					} catch (Exception e) {
						Log.e(TAG, "Couldn't set listener on fragment");
					}
					break;
				case R.id.move:
					long id2 = category.otCategory != null ? category.otCategory.GetObjectId() : 0;
					Bundle moveArgs = new Bundle();
					moveArgs.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
					moveArgs.putLong("CategoryInTransit", id2);
					moveArgs.putInt("WindowID", (int) mwindowID);
					getContainer().push(AnnotationMoveFragment.class, moveArgs, this);
					break;

				case R.id.delete:
					deleteCategory(category);
					break;
			}
		}

		return handled;
	}


	/**
	 * For type 4096 the annotation sits in one per-book section, so it is removed from every
	 * section backed by a BetterArrayAdapter. Otherwise only the main adapter is changed. Storage
	 * deletion and a reload follow.
	 */
	private void deleteAnnotation(Annotation annotation) {
		if (mAnnotationTypeId == 4096L) {
			for (Object key : mSeparatedListAdapter.sections.keySet()) {
				Object objectInSection = mSeparatedListAdapter.sections.get(key);
				if (objectInSection instanceof BetterArrayAdapter) {
					BetterArrayAdapter sectionAdapter = (BetterArrayAdapter) objectInSection;
					sectionAdapter.remove(annotation);
				}
			}
		} else
			mAnnoAdapter.remove(annotation);
		mContextManager.deleteAnnotation(annotation);

		reloadList();
	}

	/**
	 * Loads annotations for one snapshot of the fragment's filters, taken at construction, so
	 * changing the fragment's fields later does not affect a running load.
	 */
	public static class AnnotationLoader extends AsyncTaskLoader<List<Annotation>> {
		private String mFilterByTag;
		private String mFilterByHighlighterId;
		private long mAnnotationTypeId;
		private long mCategoryId;
		private int mSort;
		private boolean mSortAscending;
		private boolean mTags;

		public AnnotationLoader(Context context, String tag, String filterbyhighlighter, long annotationtypeID, long categoryID, int order, boolean ascending, boolean tags) {
			super(context);
			mFilterByTag = tag;
			mFilterByHighlighterId = filterbyhighlighter;
			mAnnotationTypeId = annotationtypeID;
			mCategoryId = categoryID;
			mSort = order;
			mSortAscending = ascending;
			mTags = tags;
		}

		@Override
		public void onStartLoading() {
			// forceLoad on every start, so each start runs the query again instead of reusing a
			// cached result.
			forceLoad();
		}

		@Override
		public List<Annotation> loadInBackground() {

			String originalThreadName = Thread.currentThread().getName();
			// Renames the worker thread so the load can be told apart while it runs.
			Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());

			// -1 means no filter. Only a tag id above 0 takes the tag path, and only a highlighter
			// id above 0 adds a condition in getAllAnnotations.
			long tagID = -1;
			long highlighter = -1;
			if (mFilterByTag != null) {
				tagID = Long.parseLong(mFilterByTag);
			}
			if (mFilterByHighlighterId != null) {
				highlighter = Long.parseLong(mFilterByHighlighterId);
			}

			PcList<Annotation> annotations;
			if (tagID > 0) {
				annotations = getAllAnnotationsForTag(tagID, mAnnotationTypeId, mSort, mSortAscending);
			} else {
				annotations = getAllAnnotations(highlighter, mAnnotationTypeId, mCategoryId, mSort, mSortAscending);
			}
			if (annotations == null) return null;
			// Copies into a mutable ArrayList so the result callback can sort it in place.
			return Lists.newArrayList(annotations.items);
		}
	}

	LoaderManager.LoaderCallbacks<List<Annotation>> mAnnotationCallbacks = new LoaderManager.LoaderCallbacks<List<Annotation>>() {

		@Override
		public Loader<List<Annotation>> onCreateLoader(int arg0, Bundle arg1) {
			return new AnnotationLoader(getActivity(), mFilterByTag, mFilterByHighlighterId, mAnnotationTypeId, mCategoryId, mSort, mSortAscending, mTags);
		}

		@Override
		public void onLoadFinished(Loader<List<Annotation>> arg0, List<Annotation> data) {
			// Sorting by product id, highest first, makes each product's annotations contiguous.
			// The loop then opens a new group whenever the id changes: ids 7,7,3 give a group 7
			// with two items and a group 3 with one.
			if (mAnnotationTypeId == 4096L &&
					data != null && data.size() > 0) {
				Collections.sort(data, new Comparator<Annotation>() {
					@Override
					public int compare(Annotation annotation, Annotation annotation2) {
						return (int) (annotation2.getProductId() - annotation.getProductId());
					}
				});
				// Holds the previous product id; -1 guarantees that the first annotation opens a
				// group.
				long checkDuplientsLong = -1;
				HashMap<Long, ArrayList<Annotation>> map = new HashMap<Long, ArrayList<Annotation>>();
				ArrayList<Long> prodID = new ArrayList<Long>();

				for (int i = 0; i < data.size(); i++) {
					final Annotation annotation = data.get(i);
					Long prodId = annotation.getProductId();
					if (prodId.longValue() != checkDuplientsLong) {
						map.put(prodId, new ArrayList<Annotation>());
						checkDuplientsLong = prodId.longValue();
						prodID.add(Long.valueOf(annotation.getProductId()));
					}
					if (prodId != null) {
						ArrayList<Annotation> ann = map.get(prodId); // annotations of this product
						ann.add(annotation);
					}
				}

				// One section per product in the order first seen, titled with the cached document
				// title or the unknown-book string.
				Iterator<Long> iter = prodID.iterator();
				while (iter.hasNext()) {
					long gameId = iter.next();
					List<Annotation> currAnnotations = map.get(gameId);
					BetterArrayAdapter<Annotation> adapter = new AnnotationsAdapter(getActivity(), R.layout.icon_two_label_list_item);
					LibraryDocument doc = otLibrary.getInstance().getDocumentCached(gameId);
					if (doc != null) {
						mSeparatedListAdapter.addSection(doc.GetTitle(), adapter);
					} else {
						mSeparatedListAdapter.addSection(getString(R.string.unknown_book), adapter);
					}
					adapter.swapArray(currAnnotations);
				}
			} else {
				// A null result shows as an empty list. The current search text is applied again
				// because swapArray replaces the filtered contents.
				if (data == null) {
					mAnnoAdapter.swapArray(new ArrayList<Annotation>());
				} else {
					mAnnoAdapter.swapArray(data);
				}
				mAnnoAdapter.getFilter().filter(mNewText);
			}
			hideProgress();
		}

		@Override
		public void onLoaderReset(Loader<List<Annotation>> arg0) {
		}
	};

	/**
	 * For each child of category mCategoryId, builds a Category holding its annotation count
	 * across its whole subtree and its number of direct children.
	 */
	public static class CategoryLoader extends AsyncTaskLoader<List<Category>> {
		private String mFilterByTag;
		private String mFilterByHighlighterId;
		private long mAnnotationTypeId;
		private long mCategoryId;
		private int mSort;
		private boolean mSortAscending;

		public CategoryLoader(Context context, String tag, String filterbyhighlighter, long annotationtypeID, long categoryID, int order, boolean ascending) {
			super(context);
			mFilterByTag = tag;
			mFilterByHighlighterId = filterbyhighlighter;
			mAnnotationTypeId = annotationtypeID;
			mCategoryId = categoryID;
			mSort = order;
			mSortAscending = ascending;
		}

		@Override
		public void onStartLoading() {
			forceLoad();
		}

		@Override
		public List<Category> loadInBackground() {

			String originalThreadName = Thread.currentThread().getName();
			Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());

			AnnotationCategory parentCategory = AppData.getInstance().getCategory(mCategoryId);
			long tagID = 0;
			long highlighter = -1;
			if (mFilterByTag != null) {
				tagID = Long.parseLong(mFilterByTag);
			}
			if (mFilterByHighlighterId != null) {
				highlighter = Long.parseLong(mFilterByHighlighterId);
			}

			List<Category> out = Lists.newArrayList();
			if (parentCategory != null && parentCategory.getChildren() != null) {
				for (AnnotationCategory category : parentCategory.getChildren()) {
					Category cat = new Category();
					cat.otCategory = category;

					// The count includes annotations in all descendant categories (see
					// getAllAnnotationsInCategory).
					cat.annotationCount = getAllAnnotationsInCategory(category, highlighter, mAnnotationTypeId, mSort, mSortAscending);
					if (category.getChildren() != null) {
						cat.subCategoryCount = category.getChildren().size();
					}
					out.add(cat);
				}

			}
			return out;
		}

	}

	LoaderManager.LoaderCallbacks<List<Category>> mCategoryCallbacks = new LoaderManager.LoaderCallbacks<List<Category>>() {
		@Override
		public Loader<List<Category>> onCreateLoader(int arg0, Bundle arg1) {
			return new CategoryLoader(getActivity(), mFilterByTag, mFilterByHighlighterId, mAnnotationTypeId, mCategoryId, mSort, mSortAscending);
		}

		@Override
		public void onLoadFinished(Loader<List<Category>> arg0, List<Category> data) {
			// loadInBackground always returns a list. An empty one gets a placeholder Category
			// with no otCategory, which categoryClick and the popup treat as a create-category
			// entry.
			if (data.size() == 0) {
				data.add(new Category());
			}
			mCategoryAdapter.swapArray(data);
		}

		@Override
		public void onLoaderReset(Loader<List<Category>> arg0) {
		}
	};

	// region Static helper methods for AnnotationsFragment
	private static PcList<Annotation> getAllAnnotations(long filterByHighlighterId, long typeId, long categoryId, int order, boolean sortAscending) {
		AnnotationsTable table = new AnnotationsTable(AppData.getInstance());

		MutableString whereString = new MutableString();
		ValueList whereValues = new ValueList();
		if (filterByHighlighterId > 0) {
			whereString.appendOtString(Annotation.getHighlighterColumn());
			whereString.appendString(" == ?");
			whereString.appendString(" AND ");
			whereValues.appendLong(filterByHighlighterId);
		}

		whereString.appendString("annotation_type_id");
		whereString.appendString(" & ? AND ");
		whereString.appendString("active");
		whereString.appendString(" = 1  AND ");
		whereString.appendOtString(Annotation.getDocumentLinkColumn());
		whereString.appendString(" == ?");
		whereValues.appendLong(typeId);
		whereValues.appendLong(categoryId);

		FetchPredicate wc = new FetchPredicate(whereString, whereValues);
		table.addWhereClause(wc);

		// An unknown order gives null and leaves the query without ordering columns.
		String sortString = getSortString(order, sortAscending);
		if (sortString != null)
			table.addFilterColumns(new String[]{sortString});
		return table.loadObjects(0);
	}

	/**
	 * A missing tag gives an empty list. Otherwise keeps annotations whose type shares a bit with
	 * typeId (17 & 16 = 16 is kept) and sorts them in memory.
	 */
	private static PcList<Annotation> getAllAnnotationsForTag(long tagID, long typeId, int order, boolean sortAscending) {
		UserTag tag = AppData.getInstance().getItemById(tagID);
		if (tag == null) return new PcList<Annotation>();

		PcList<Annotation> annotations = AppData.getInstance().getAnnotationsForUserTag(tag);

		if (annotations != null && annotations.size() > 0) {
			List<Annotation> filtered = new ArrayList<Annotation>();
			for (Annotation ann : annotations) {
				if (ann != null) {
					long type_id = ann.getInt64AtColumnNamed("annotation_type_id");
					if (((int) ((int) type_id & typeId)) > 0) {
						filtered.add(ann);
					}
				}
			}
			// DATE flips the flag so memory order matches getSortString. Ascending gives
			// "modified_date ASC" there and, through getComparatorDescending, oldest first here.
			boolean sort = (order == SortChoices.DATE) ? !sortAscending : sortAscending;
			Collections.sort(filtered, getComparator(order, sort));

			Annotation[] results = new Annotation[filtered.size()];
			filtered.toArray(results);
			annotations = new PcList<Annotation>(results);
		} else {
			annotations = new PcList<Annotation>();
		}

		return annotations;
	}

	/**
	 * TITLE and VERSE use DESC when sortAscending is true, matching the reversed comparators in
	 * getComparatorAscending; DATE follows the flag. VERSE with true gives "book_begin DESC,
	 * chapter_begin DESC, verse_begin DESC".
	 */
	private static String getSortString(int order, boolean sortAscending) {
		String orderBy = null;
		String tempSort = "ASC";
		String sort = (sortAscending) ? "ASC" : "DESC";
		switch (order) {
			case SortChoices.TITLE:
				orderBy = "lower(title) " + ((sortAscending) ? "DESC" : "ASC");
				break;
			case SortChoices.VERSE:
				tempSort = (sortAscending) ? "DESC" : "ASC";
				orderBy = "book_begin " + tempSort + ", chapter_begin " + tempSort + ", verse_begin " + tempSort;
				break;
			case SortChoices.DATE:
				orderBy = "modified_date " + sort;
				break;
		}
		return orderBy;
	}

	/**
	 * Chooses one of two comparator families; neither family checks the flag itself.
	 */
	private static Comparator<Annotation> getComparator(int order, boolean sortAscending) {
		Comparator<Annotation> comparator = null;
		if (sortAscending) {
			comparator = getComparatorAscending(order);
		} else {
			comparator = getComparatorDescending(order);
		}
		return comparator;
	}

	/**
	 * Each comparator here reverses the natural order: titles Z to A, later end locations first
	 * with null locations first, newest modified_date first. An unknown order falls back to title.
	 */
	private static Comparator<Annotation> getComparatorAscending(int order) {
		Comparator<Annotation> comparator = null;
		switch (order) {
			case SortChoices.TITLE:
			default:
				comparator = new Comparator<Annotation>() {
					@Override
					public int compare(Annotation ann1, Annotation ann2) {
						int cmpResult = ann1.getTitle().value.compareTo(ann2.getTitle().value);
						// Inverts compareTo on the raw title strings, so "b" sorts before "a"; the
						// comparison is case-sensitive.
						return cmpResult < 0 ? 1 : cmpResult > 0 ? -1 : 0;
					}
				};
				break;
			case SortChoices.VERSE:
				comparator = new Comparator<Annotation>() {
					@Override
					public int compare(Annotation ann1, Annotation ann2) {
						otVerseLocation loc1 = ann1.getEndLocation();
						otVerseLocation loc2 = ann2.getEndLocation();
						if (loc1 == null && loc2 == null) return 0;
						if (loc1 == null) return -1;
						if (loc2 == null) return 1;
						return loc1.CompareToObject(loc2) > 0 ? -1 : loc1.CompareToObject(loc2) < 0 ? 1 : 0;
					}
				};
				break;
			case SortChoices.DATE:
				comparator = new Comparator<Annotation>() {
					@Override
					public int compare(Annotation ann1, Annotation ann2) {
						if (ann1.getInt64AtColumnNamed("modified_date") >
								ann2.getInt64AtColumnNamed("modified_date")) {
							return -1;
						} else if (ann1.getInt64AtColumnNamed("modified_date") <
								ann2.getInt64AtColumnNamed("modified_date")) {
							return 1;
						} else {
							return 0;
						}
					}
				};
				break;
		}
		return comparator;
	}

	/**
	 * Natural orders: oldest modified_date first, titles A to Z with case-sensitive compareTo, and
	 * earlier end locations first with null locations last. An unknown order falls back to title.
	 */
	private static Comparator<Annotation> getComparatorDescending(int order) {
		Comparator<Annotation> comparator = null;
		switch (order) {
			case SortChoices.DATE:
				comparator = new Comparator<Annotation>() {
					@Override
					public int compare(Annotation ann1, Annotation ann2) {
						if (ann1.getInt64AtColumnNamed("modified_date") >
								ann2.getInt64AtColumnNamed("modified_date")) {
							return 1;
						} else if (ann1.getInt64AtColumnNamed("modified_date") <
								ann2.getInt64AtColumnNamed("modified_date")) {
							return -1;
						} else {
							return 0;
						}
					}
				};
				break;
			case SortChoices.TITLE:
			default:
				comparator = new Comparator<Annotation>() {
					@Override
					public int compare(Annotation ann1, Annotation ann2) {
						return ann1.getTitle().value.compareTo(ann2.getTitle().value);
					}
				};
				break;
			case SortChoices.VERSE:
				comparator = new Comparator<Annotation>() {
					@Override
					public int compare(Annotation ann1, Annotation ann2) {
						otVerseLocation loc1 = ann1.getEndLocation();
						otVerseLocation loc2 = ann2.getEndLocation();
						if (loc1 == null && loc2 == null) return 0;
						if (loc1 == null) return 1;
						if (loc2 == null) return -1;
						return loc1.CompareToObject(loc2) > 0 ? 1 : loc1.CompareToObject(loc2) < 0 ? -1 : 0;
					}
				};
				break;
		}
		return comparator;
	}

	/**
	 * One query per category in the subtree. A category with 2 annotations and one child holding 3
	 * counts 5. The sort arguments only affect the order of rows, never the count.
	 */
	private static int getAllAnnotationsInCategory(AnnotationCategory category, long highlighterID, long typeID, int order, boolean ascending) {
		PcList<Annotation> atnnotations = getAllAnnotations(highlighterID, typeID, category.GetObjectId(), order, ascending);
		int count = (atnnotations == null) ? 0 : atnnotations.size();
		if (category != null) {
			PcList<AnnotationCategory> children = category.getChildren();
			if (children != null) {
				for (AnnotationCategory child : children) {
					count += getAllAnnotationsInCategory(child, highlighterID, typeID, order, ascending);
				}
			}
		}
		return count;
	}


	/**
	 * Values of mSort; DATE (0) is the default when no "sort" argument is given.
	 */
	interface SortChoices {
		int DATE = 0;
		int TITLE = 1;
		int VERSE = 2;
	}

	/**
	 * The Handler on the main looper makes onChange run on the main thread, where reloadList calls
	 * the LoaderManager.
	 */
	private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

		@Override
		public void onChange(boolean selfChange) {
			reloadList();
		}
	};

	@Override
	public void onBackPressed() {
		// Pops this fragment from its own container.
		getContainer().pop(this);
	}

	/**
	 * Ids 4096 and 1 map to "Ribbon", 16 to "Highlight" and 256 to "Bookmark". Any other id gives
	 * null, which editAnnotation passes on as is.
	 */
	private String mapTypeToType(long mAnnnotationTypeId) {

		String type = null;

		switch ((int) mAnnnotationTypeId) {

			case 4096:
				type = "Ribbon";
				break;

			case 1:
				type = "Ribbon";
				break;

			case 16:
				type = "Highlight";
				break;

			case 256:
				type = "Bookmark";
				break;
		}

		return type;
	}

	/**
	 * Empty callback; this fragment does nothing when told it is finished.
	 */
	@Override
	public void finished() {

	}

	/**
	 * Empty callback; this fragment does nothing when reset.
	 */
	@Override
	public void reset() {

	}

	@Override
	public RelativeLayout getOverrideToolBar() {
		// Supplies no toolbar of its own here.
		return null;
	}
}
