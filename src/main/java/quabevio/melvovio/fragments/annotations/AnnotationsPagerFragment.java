/*
 * Shows a tabbed list of annotations of one type, filtered by tag, highlighter or category, and
 * hosts an AnnotationsFragment that holds the list itself. Arguments read in onCreate are copied
 * into the child's arguments once the root view is first laid out. The selected tab index doubles
 * as the sort mode and is stored in settings between sessions. The toolbar overflow menu creates
 * notes and categories by pushing edit fragments onto the container. Pausing a screen opened from
 * the drawer posts an event telling the drawer which list was shown.
 */
package quabevio.melvovio.fragments.annotations;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentBurgerMenu;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.adapters.drawer.BookRibbonsLoaded;
import quabevio.melvovio.adapters.drawer.CategoryLoaded;
import quabevio.melvovio.adapters.drawer.TagLoaded;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.AnnotationEditFragment;
import quabevio.melvovio.fragments.NoteEditFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.util.UidUtil;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.android.material.tabs.TabLayout;

import unnamed.Annotation;
import unnamed.OTString;
import unnamed.AppData;
import unnamed.SettingsManager;

public class AnnotationsPagerFragment extends OTFragment implements CategoryEditFragment.Listener {

    private static final String TAG = "AnnotationsPagerFragment";
    private FrameLayout mFragContainer;
    private ImageView mSearchView;
    /**
     * Generated anew in each onCreateView; loadFragment looks it up again before committing the
     * child into it.
     */
    private int mAnnoContainerId;
    private String mFilterByTag = null;
    private String mFilterByHighlighterId = null;
    /**
     * Overwritten in onCreate, which defaults to 1 when the argument is missing; read as a bit
     * mask for the note menu item and compared with 4096 for the toolbar and the drawer event.
     */
    private long mAnnotationTypeId = -1L;
    private long mCategoryId;
    private int mWindowId;
    /**
     * Tab index 0 date, 1 title, 2 verse, used directly as the sort mode and stored under setting
     * 1204.
     */
    private int mSort;
    /**
     * Null until loadFragment runs after the first layout; sortAnnotations depends on it being
     * set.
     */
    private AnnotationsFragment mFragment;
    private BaseTextView mErrorView;
    private String[] mTitles;
    private TabLayout mTabLayout;
    private BaseTextView mTitleView;
    /**
     * When true, onPause reports the shown list back to the drawer.
     */
    private boolean isFromDrawer;

    private String mSource = "Unknown";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is expected to be non-null; each value below falls back to a default when
        // its key is absent.
        Bundle in = getArguments();
        mFilterByTag = in.getString("FilterTag");
        mFilterByHighlighterId = in.getString("FilterHighlighter");
        mCategoryId = in.getLong("RootCategoryId", 1L);
        mAnnotationTypeId = in.getLong("AnnotationTypeId", 1L);
        mWindowId = in.getInt("WindowID", 2);
        mSource = in.getString("fragment_source", "Unknown");
        // Restores the last chosen tab; the cast narrows the stored setting to the int tab index.
        mSort = (int) SettingsManager.getInstance().getInt(1204, 0);
        isFromDrawer = in.getBoolean("is_from_drawer", false);

        CrashlyticsDelegate.Companion.setInt("ANNOTATIONS_WINDOW_ID", mWindowId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_annotations_pager, container, false);
        mFragContainer = mRootView.findViewById(R.id.container_annotations);
        mErrorView = mRootView.findViewById(R.id.error_text_view);

        // A fresh id per created view, also recorded for crash reports, is given to the child
        // container so the fragment transaction can target it.
        mAnnoContainerId = View.generateViewId();
        CrashlyticsDelegate.Companion.setString("ANNOTATIONS_CONTAINER_ID", Integer.toHexString(mAnnoContainerId));
        mFragContainer.setId(mAnnoContainerId);

        Bundle args = new Bundle();
        args.putString("FilterTag", mFilterByTag);
        args.putString("FilterHighlighter", mFilterByHighlighterId);
        args.putLong("RootCategoryId", mCategoryId);
        args.putInt("WindowID", mWindowId);

        mTitles = new String[]{getString(R.string.date), getString(R.string.title), getString(R.string.verse)};

        // A toolbar layout already chosen elsewhere is kept; only a zero id picks one by split
        // mode.
        if(mToolbarID == 0) {
	        if (inSplit()) {
	            mToolbarID = R.layout.nux_toolbar_split_annotations;
	        } else {
	            mToolbarID = R.layout.nux_toolbar_annotations;
	        }
        }

        mToolbarView = inflater.inflate(mToolbarID, null);
        mTitleView = mToolbarView.findViewById(androidx.media.R.id.title);

        //if we're in split mode, we have to actually move the tabLayout so it can fit nicely
        if(inSplit()) {
            ((TabLayout) mRootView.findViewById(R.id.tab_layout)).setVisibility(View.GONE);
            mTabLayout = mToolbarView.findViewById(R.id.tab_layout);
        } else {
            mTabLayout = mRootView.findViewById(R.id.tab_layout);
        }

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.date));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.title));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.verse));
        //by default, select the index in sort
        TabLayout.Tab tab = mTabLayout.getTabAt(mSort);

        // getTabAt returns null for an out-of-range stored index, such as 5, and the first tab
        // added stays selected.
        if(tab != null) {
            tab.select();
        }

        // Registered after the initial select, so restoring the saved tab does not call
        // sortAnnotations before mFragment exists. Example: choosing Title sorts by title with
        // ascending false; tapping Title again flips to true, and once more back to false.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Direction is not persisted; only mSort is saved in onPause.
            private boolean mSortAscending = false;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSortAscending = false;
                mSort = tab.getPosition();
                sortAnnotations(mSort, mSortAscending);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mSortAscending = !mSortAscending;
                sortAnnotations(mSort, mSortAscending);
            }
        });

	    mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(view -> onBackPressed());
	    mToolbarOptions = mToolbarView.findViewById(R.id.overflow);
        if(mToolbarOptions != null) {
	        mToolbarOptions.setOnClickListener(view -> {
		        PopupMenu menu = new PopupMenu(getActivity(), view, 5);
		        menu.inflate(R.menu.edit_notes);
		        Menu menuItems = menu.getMenu();
		        long type = mAnnotationTypeId;
		        // The type id is read as a bit mask: the new-note item stays only when bit 1 is
		        // set, as for type 1, and is removed for 16, 256 or 4096.
		        if ((type & 1L) != 0L) {
			        menuItems.findItem(R.id.annotations_new_note)
					        .setOnMenuItemClickListener(item -> {
						        createAnnotation();
						        return false;
					        });
		        } else {
			        //let's remove that menu option, folks
			        menuItems.removeItem(R.id.annotations_new_note);
		        }
		        menuItems.findItem(R.id.new_category).setOnMenuItemClickListener(item -> {
			        createCategory();
			        return false;
		        });
		        menu.show();
	        });
        }

        // The title comes from the annotation type, not from the tag or category filter.
        OTString title = Annotation.getTypeName(mAnnotationTypeId, true);
        if (mTitleView != null) {
            mTitleView.setText(title.value);
        }

        // Inside a full activity, the toolbar container and tab strip share the main background,
        // and the shadow is hidden so they read as one bar.
        if(inActivity()) {
            mTitleView.setFamilyAndStyle("SourceSansPro", "regular");
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            final Activity activity = getActivity();
            if (activity instanceof OTFragmentActivity) {
                OTFragmentActivity otActivity = (OTFragmentActivity) activity;
                otActivity.hideToolbarShadow();
                TypedValue tv = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.otMainBackground, tv, true);
                otActivity.getToolbarContainer().setBackgroundColor(tv.data);
                mTabLayout.setBackgroundColor(tv.data);
            }
        }

        // Runs after the activity branch above, so in split view the secondary background wins for
        // the tabs.
        if (inSplit()) {
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.otSecondaryBackground, tv, true);
            mTabLayout.setBackgroundColor(tv.data);
        }

        // These casts assume the hosting activity matches the mode that inPopup and inBurgerMenu
        // report.
        if(inPopup()) {
            OTFragmentPopup activity = (OTFragmentPopup) getActivity();
            activity.hideToolbarShadow();
        } else if(inBurgerMenu()) {
            OTFragmentBurgerMenu activity = (OTFragmentBurgerMenu) getActivity();
            activity.hideToolbarShadow();
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.otTertiaryBackground, tv, true);
            mTabLayout.setBackgroundColor(tv.data);
        }

        //hide the options for this annotation type, since nothing is created for it from this view
        if(mAnnotationTypeId == 4096L && mToolbarOptions != null) {
            mToolbarOptions.setVisibility(View.INVISIBLE);
        }

        // Don't create the fragment until the view is laid out
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes loadFragment run once per created view, even though
                // layout changes repeat.
                mRootView.removeOnLayoutChangeListener(this);
                loadFragment();
            }
        });

        // The wrapper, not mRootView, is what the framework receives as this fragment's view.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return wrapper;
    }

    @Override
    public void reset() {

    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onPause() {
        // Runs on every pause, not only when leaving, so the drawer event can be posted several
        // times over the fragment's life.
        if(isFromDrawer) {
            postDrawerLoadEvent();
        }
        super.onPause();

        // Saving here means the tab chosen last is restored by the next onCreate.
        SettingsManager.getInstance().setInt(1204, mSort, true);
    }

    private void postDrawerLoadEvent() {
        try {
            // A tag filter takes precedence over category and type, and "-1" means no tag.
            // Example: FilterTag "42" posts TagLoaded(42, type, sort, true).
            if (mFilterByTag != null && !"-1".equals(mFilterByTag)) {
                long tagId = Long.valueOf(mFilterByTag);
                UXEventBus.getDefault().post(new TagLoaded(tagId, mAnnotationTypeId, mSort, true));
            } else if (mAnnotationTypeId != 4096L) {
                // the highlighter ID may be null, convert it to a -1 for the calling functions
                long highlighterId = mFilterByHighlighterId == null ? -1L : Long.valueOf(mFilterByHighlighterId);
                UXEventBus.getDefault().post(new CategoryLoaded(mCategoryId, highlighterId, mAnnotationTypeId, mSort, true));
            } else {
                UXEventBus.getDefault().post(new BookRibbonsLoaded(mSort, true));
            }
        } catch (NumberFormatException e) {
            CrashlyticsDelegate.Companion.log("Couldn't get numeric value: " + mFilterByTag);
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
    }

    private void sortAnnotations(int sort, boolean sortAscending) {
        // mFragment must already be set by loadFragment; the child takes the new order and then
        // reloads its list.
        mFragment.setSort(sort, sortAscending);
        mFragment.reloadList();
    }

    /**
     * Builds the child's arguments from the current fields, so a tab chosen before layout is still
     * passed in.
     */
    private void loadFragment() {
        Bundle args = new Bundle();
        args.putString("FilterTag", mFilterByTag);
        args.putString("FilterHighlighter", mFilterByHighlighterId);
        args.putLong("RootCategoryId", mCategoryId);
        // The sort index is sent under both "position" and "sort".
        args.putInt("position", mSort);
        args.putInt("sort", mSort);
        args.putLong("AnnotationTypeId", mAnnotationTypeId);
        args.putInt(FragmentTargetContainers.TargetKey, mTarget);
        args.putInt("WindowID", mWindowId);
        args.putString("fragment_source", mSource);
        args.putBoolean("is_from_drawer", isFromDrawer);

        mFragment = AnnotationsFragment.newInstance(args);
        mFragment.setContainer(mContainer);

        CrashlyticsDelegate.Companion.setString("ANNOTATIONS_FRAGMENT_PARENT", getClass().getSimpleName());

        // If the generated id is no longer found in the root view, the child is not added; the
        // error text is shown instead and the case is logged.
        if(mRootView.findViewById(mAnnoContainerId) != null) {
            // commitAllowingStateLoss lets the commit go through from the layout callback even
            // after the activity has saved its state, where a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction().replace(mAnnoContainerId, mFragment).commitAllowingStateLoss();
        }
        else{
            mErrorView.setVisibility(View.VISIBLE);
            CrashlyticsDelegate.Companion.logException(new IllegalArgumentException("Couldn't find view with id: " + mAnnoContainerId));
        }
    }

    public void createAnnotation() {
        // The annotation is created and linked off the main thread; the second lambda receives the
        // result.
        GenericAsyncTask.Companion.runAsync(
                () -> {
                    // Always creates type 1, titled with the localized new-note string, whatever
                    // mAnnotationTypeId is.
                    Annotation a = AppData.getInstance().createAnnotation(1L, new OTString(getString(R.string.annotations_new_note)));
                    String tag = mFilterByTag;
                    //linking it to the tag, if we have one
                    if (tag != null && tag.length() > 0 && !"-1".equals(tag)) {
                        long tagId = Long.valueOf(mFilterByTag);
                        a.linkTo(AppData.getInstance().getItemById(tagId));
                    }
                    //adding it to the category
                    AppData.getInstance().getCategory(mCategoryId).associateWith(a);
                    return a;
                },
                (Annotation annotation) -> {
                    // A null result shows a generic error only if the fragment is still attached
                    // and has a context.
                    if(annotation != null) {
                        editAnnotation(annotation);
                    } else {
                        if (!isDetached() && getContext() != null)
                            Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    private void editAnnotation(Annotation a) {
        Bundle args = new Bundle();
        // The type is read from the stored row rather than from mAnnotationTypeId, so it matches
        // the annotation actually passed in.
        args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        args.putLong("AnnotationId", a.GetObjectId());
        args.putInt("WindowID", mWindowId);
        args.putString("AnnotationType", mapTypeToType((int) a.getInt64AtColumnNamed("annotation_type_id")));
        // Type 1 opens the note editor with a new UID and no listener; other types open the
        // annotation editor with this fragment as the third argument.
        if((int) a.getInt64AtColumnNamed("annotation_type_id") == 1) {
            args.putLong("UID", UidUtil.createUID());
            getContainer().push(NoteEditFragment.class, args,  null);
        } else {
            getContainer().push(AnnotationEditFragment.class, args,  this);
        }
    }

    public void createCategory() {

        Bundle args = new Bundle();
        args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        // The new category is placed under mCategoryId, the category this list shows.
        args.putLong("ParentCategoryId", mCategoryId);
        args.putLong("UID", UidUtil.createUID());
        args.putInt("WindowID", mWindowId);
        getContainer().push(CategoryCreationFragment.class, args, null);
        // The cast assumes the fragment just pushed is now the container's focused one and is a
        // CategoryEditFragment. Otherwise the exception is caught and only logged, and this
        // fragment is not set as its listener.
        try {
            ((CategoryEditFragment)getContainer().getFocused()).setListener(this);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't set listener on fragment");
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onBackPressed() {

        // A missing container is reported with the screen's source for diagnosis, and back
        // handling then falls to the activity if one is attached.
        if (getContainer() == null) {
            CrashlyticsDelegate.Companion.log("Source: " + mSource);
            CrashlyticsDelegate.Companion.logException(new NullPointerException());

            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            // Normal case when container exists
            getContainer().pop(this);
        }
    }

    //maps an annotation type id to the type name passed to the edit fragment
    private String mapTypeToType(long annotationType) {
        // Ids 1 and 4096 keep "Ribbon", 16 gives "Highlight", 256 gives "Bookmark", and any other
        // id gives null, which editAnnotation puts into the arguments unchanged.
        String type = "Ribbon";
        if(annotationType != 1L) {
            if(annotationType == 16L) {
                type = "Highlight";
            } else if(annotationType == 256L) {
                type = "Bookmark";
            } else if(annotationType != 4096L) {
                type = null;
            }
        }
        return type;
    }

    @Override
    public void finished() {

    }

}
