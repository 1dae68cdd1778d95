/*
 * Shows a popup for highlighting the text selected in a reader window, with a grid of highlighter
 * pens plus an optional delete cell and a trailing new-pen cell. On open it reads the selection
 * from the window's web view, derives verse locations from it and titles the selection into the
 * name field. It then saves a provisional annotation with no pen, which onDestroy deletes unless a
 * pen was picked. Picking a pen writes the range and pen into the annotation and closes the popup;
 * the up and down buttons adjust the verse range and rebuild the grid. The grid adapter is built
 * on a pool thread, and tag and highlighter changes arrive through EventBus.
 */
package quabevio.melvovio.fragments.annotations;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseEditText;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.ClearTextSelectionEvent;
import quabevio.melvovio.events.HighlighterModifiedEvent;
import quabevio.melvovio.events.TagChangeEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.TagsFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.PlatformTaskExecutor;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.Utility;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.melvovio.bible.util.AnnotationUtils;

import core.otBook.location.otVerseLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.AppData;
import unnamed.Annotation;
import unnamed.AnnotationLocation;
import unnamed.Pen;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.UserTag;

public class HighlightPopupFragment extends OTFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "HighlightPopupFragment";
    private static final String COLOR_NAME = "color-name";
    private GridView mGrid;
    /**
     * Becomes true only once a pen is picked in onItemClick, and onCreateView resets it to false.
     * onDestroy deletes the provisional annotation while it is still false.
     */
    private boolean mShouldPersistHighlight;
    private int mWindowId;
    private Button mChangeCategoryButton;
    private Button mChangeTagsButton;
    /**
     * Raw selection bounds read from the window's web view. Offset-based highlights use these as
     * they are.
     */
    private Location mStartLocation = null;
    private Location mEndLocation = null;
    /**
     * Verse forms of the selection bounds. generateVerseBasedLocations fills them only while they
     * are null, so a range changed by the up or down button survives later calls.
     */
    private otVerseLocation mStartVerseLocation = null;
    private otVerseLocation mEndVerseLocation = null;
    /**
     * Annotation created when the view is first built. It stays provisional, with no pen, until a
     * pen cell is tapped.
     */
    private Annotation mAnnotation = null;
    private BaseEditText mEdit;
    private View mUpButton;
    private View mDownButton;

    /**
     * Flag to record if the highlighted text should be recorded as a range of offsets or as a verse reference
     */
    private boolean mIsRecordOffset;
    /**
     * A flag to tell us if the location, offset or verse based, is already highlighted by an annotation other than the current one
     */
    private boolean mIsLocationHighlighted;
    /**
     * Pool executor that reloadList runs the adapter-building task on.
     */
    private Executor threadPoolExecutor;
    private LibraryDocument mDocument;

    /**
     * Instance() is called before get(), and that order is kept when the executor is fetched.
     */
    public HighlightPopupFragment() {
        PlatformTaskExecutor.Instance();
        threadPoolExecutor = PlatformTaskExecutor.get();
    }

    @Override
    public void onCreate(Bundle inst) {
        super.onCreate(inst);
        // Registration here is paired with unregister in onDestroy, so events are received for the
        // fragment's whole life and not just while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inst) {
        // The arguments must carry "WindowID", which selects the document and web view in
        // EPubWindowManager. "isRecordOffset" defaults to false, meaning verse-based recording.
        Bundle bundle = getArguments();

        mWindowId = bundle.getInt("WindowID");
        mIsRecordOffset = bundle.getBoolean("isRecordOffset", false);
        mDocument = EPubWindowManager.Instance().getDocument(mWindowId);
        mShouldPersistHighlight = false;
        AndroidWebTextView androidWebTextView = EPubWindowManager.Instance().getView(mWindowId);
        mStartLocation = androidWebTextView.GetSelectedStartPosition();
        mEndLocation = androidWebTextView.GetSelectedEndPosition();

        mRootView = inflater.inflate(R.layout.fragment_highlight_dialog, container, false);
        mGrid = (GridView) mRootView.findViewById(R.id.grid);
        mChangeCategoryButton = (Button) mRootView.findViewById(R.id.change_category);
        mChangeTagsButton = (Button) mRootView.findViewById(R.id.change_tags);

        // A toolbar id of zero means none was set, so the default highlight-popup toolbar layout
        // is used.
        mToolbarID = mToolbarID == 0 ? R.layout.nux_toolbar_highlight_popup : mToolbarID;
        mToolbarView = inflater.inflate(mToolbarID, null);

        mEdit = (BaseEditText) mToolbarView.findViewById(R.id.annotation_name);
        mUpButton = mToolbarView.findViewById(R.id.up);
        mDownButton = mToolbarView.findViewById(R.id.down);
        View back = mToolbarView.findViewById(R.id.back);
        ImageView close = (ImageView) mToolbarView.findViewById(R.id.image);

        mUpButton.setOnClickListener(this);
        mDownButton.setOnClickListener(this);


        close.setImageResource(R.drawable.ic_close_grey_24dp);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Order matters here. The verse locations must exist before the title is built from them.
        // The title must be in mEdit before createHighlight reads it as the annotation name.
        // On first creation setLocationHighlighted runs while mAnnotation is still null, so any
        // overlapping annotation counts. A rebuilt view keeps its existing annotation.
        generateVerseBasedLocations();
        updateEditText();
        updateVerseLabel();
        setLocationHighlighted();
        if (mAnnotation == null) {
            createHighlight();
        }

        mGrid.setOnItemClickListener(this);

        mChangeCategoryButton.setOnClickListener(this);
        mChangeTagsButton.setOnClickListener(this);

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);

        // The grid starts empty and is filled only when the background adapter task posts its
        // result.
        reloadList();
        return wrapper;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sticky HighlighterModifiedEvent posted while this fragment was not resumed is replayed
        // here. onEvent then removes it so it is not handled twice.
        HighlighterModifiedEvent lastEvent = EventBus.getDefault().getStickyEvent(HighlighterModifiedEvent.class);
        if (lastEvent != null){
            onEvent(lastEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Skipping the delete after a pen is picked is what makes the highlight permanent. Backing
        // out, or closing through the delete cell, leaves nothing behind from this popup.
        if (!mShouldPersistHighlight && mAnnotation != null) {
            AppData.getInstance().deleteAnnotation(mAnnotation);
        }
    }

    public void onEvent(HighlighterModifiedEvent event) {
        // Removing the sticky copy stops onResume from replaying an event that was already
        // handled.
        EventBus.getDefault().removeStickyEvent(event);
        reloadList();
    }

    public void onEvent(TagChangeEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        long annId = event.annotationId;
        // Events for other annotations are ignored. Each tag id in the event is turned into a
        // UserTag from AppData and linked to this annotation through linkTo.
        if (annId == mAnnotation.GetObjectId()) {
            List<Long> changedTagIds = event.tagIds;
            PcList<UserTag> tags = AppData.getInstance().getAllUserTags();
            for (int i = 0; i < tags.getCount(); i++) {
                mAnnotation.hasLink(tags.getAt(i));
            }
            mAnnotation.getLinkedItems();

            mAnnotation.getLinkedItems();


            for (int i = 0; i < changedTagIds.size(); i++) {
                long tagId = changedTagIds.get(i);
                UserTag tag = new UserTag(tagId, AppData.getInstance());
                if (mAnnotation.isLinkedTo(tag))
                    mAnnotation.hasLink(tag);

                mAnnotation.linkTo(tag);

            }

        }
    }

    private void updateEditText() {
        // With both verse ends known, the title covers the verse range, and the boolean passed
        // tells the title builder whether the highlight is offset-based. With either end missing,
        // only the window id is used.
        boolean isVerseDefined = mStartVerseLocation != null && mEndVerseLocation != null;
        String label;
        if (isVerseDefined) {
            if (mIsRecordOffset) {
                label = AnnotationUtils.getAnnotationTitle(mWindowId, mStartVerseLocation
                        , mEndVerseLocation, true);
            } else {
                label = AnnotationUtils.getAnnotationTitle(mWindowId, mStartVerseLocation
                        , mEndVerseLocation, false);
            }
        } else {
            label = AnnotationUtils.getAnnotationTitle(mWindowId, true);
        }
        mEdit.setText(label);
    }

    private void updateHighlightTitle() {
        // The edited name is saved as the annotation title. When the annotation has a valid
        // document reference, the cached selected text is also saved as its content.
        String customTitle = mEdit.getText().toString();
        if (customTitle != null) {
            mAnnotation.setTitle(new OTString(customTitle));
            mAnnotation.Save();
        }
        if (mAnnotation.hasValidDocReference()) {
            OTString str = new OTString(TextSelectionCache.getInstance().getText());
            mAnnotation.setContent(str);
            mAnnotation.Save();
        }
    }

    private void updateVerseLabel() {
        // Writes the field's current text back into it unchanged.
        String label = mEdit.getText().toString();
        mEdit.setText(label);
    }

    private void reloadList() {

        // Building the adapter reads the pen list from AppData, so it runs on the pool executor,
        // and only setAdapter runs on the UI thread in onPostExecute.
        AsyncTask<Void, Void, ListAdapter> task = new AsyncTask<Void, Void, ListAdapter>() {

            @Override
            protected void onPostExecute(ListAdapter result) {
                mGrid.setAdapter(result);
            }

            @Override
            protected ListAdapter doInBackground(Void... params) {
                ListAdapter adapter = null;
                // Any Throwable from getAdapter, including a null activity after detaching,
                // becomes a null adapter, which leaves the grid empty.
                try {
                    adapter = getAdapter();
                } catch (Throwable ignore) {
                }
                return adapter;
            }
        };

        // The single Void element is never read by doInBackground.
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }

    /**
     * Reads mEdit, so updateEditText must have run first.
     */
    private void createHighlight() {
        OTString name = new OTString(mEdit.getText().toString());
        AppData acm = AppData.getInstance();
        // The offset flag picks raw positions or verse positions. Both calls pass a null pen, so
        // the annotation has no colour until onItemClick sets one.
        if (mIsRecordOffset) {
            mAnnotation = acm.addHighlight(
                    mStartLocation
                    , mEndLocation
                    , name
                    , (Pen) null
                    , mDocument);
        } else {
            mAnnotation = acm.addHighlight(
                    mStartVerseLocation
                    , mEndVerseLocation
                    , name
                    , (Pen) null
                    , mDocument);
        }
        if (mAnnotation != null) {
            mAnnotation.Save();
        } else {
            // When AppData returns no annotation, the popup closes at once instead of showing a
            // grid it could not apply.
            onBackPressed();
        }
    }

    private void moveAnnotation() {
        Bundle bundle = new Bundle();
        // The target key written here is overwritten below on tablets, where the move screen opens
        // in the split-window container with window id 2.
        bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        bundle.putLong("AnnotationInTransit", mAnnotation.GetObjectId());
        if (UIUtils.isTablet()) {
            bundle.putInt("WindowID", 2);
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
        }
        // The title is saved just after this push, so the move screen is opened before the edited
        // name is stored.
        getContainer().push(AnnotationMoveFragment.class, bundle, this);
    }

    private void changeTags() {
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        bundle.putLong("AnnotationId", mAnnotation.GetObjectId());
        if (UIUtils.isTablet()) {
            bundle.putInt("WindowID", 2);
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
        }
        // TagsFragment gets the annotation id; any tag changes it reports arrive back through
        // onEvent(TagChangeEvent).
        getContainer().push(TagsFragment.class, bundle, this);
    }

    private ListAdapter getAdapter() {
        AppData acm = AppData.getInstance();
        if (acm == null) {
            return null;
        }

        // Cells are laid out as every pen in order, then a delete cell if the selection overlaps
        // another annotation, then a new-pen cell. For example, three pens with an overlap give
        // five cells: 0 to 2 are pens, 3 is delete and 4 is new.
        final List<Pen> highlighters = Utility.getRealArrayList(acm.getColorStyles().toSqList());

        // The flag is copied into a final local so the anonymous adapter below can read it in
        // getView and always sees the value the cell list was built with.
        final boolean isLocationHighlighted = mIsLocationHighlighted;
        List<Map<String, String>> data;
        if (isLocationHighlighted) {
            data = new ArrayList<Map<String, String>>(highlighters.size() + 2);
        } else {
            data = new ArrayList<Map<String, String>>(highlighters.size() + 1);
        }
        for (Pen color : highlighters) {
            Map<String, String> datum = new HashMap<String, String>();
            String name = color.getStringAtColumnNamed("name").toString();
            datum.put(COLOR_NAME, name);
            data.add(datum);
        }
        if (isLocationHighlighted) {
            Map<String, String> datum = new HashMap<String, String>();
            datum.put(COLOR_NAME, getActivity().getString(R.string.delete));
            data.add(datum);
        }

        Map<String, String> datum = new HashMap<String, String>();
        datum.put(COLOR_NAME, getActivity().getString(R.string.new_label));
        data.add(datum);

        ListAdapter adapter = new SimpleAdapter(getActivity()
                , data
                , R.layout.highlighter_grid_item
                , new String[]{COLOR_NAME}
                , new int[]{R.id.titleLabel}) {

            @Override
            public Object getItem(int i) {
                // Positions past the pens return null. onItemClick relies on that null to tell the
                // delete and new cells from pen cells.
                if (i < highlighters.size()) {
                    return highlighters.get(i);
                } else {
                    return null;
                }
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View v = super.getView(i, view, viewGroup);
                SwatchView swatch = (SwatchView) v.findViewById(R.id.swatch);
                Object tag = null;
                // The last cell is always the add symbol. With an overlap, the cell before it
                // shows the remove symbol. Every other cell draws its pen's intensity and colour
                // and clears both symbols, since recycled views may still carry them.
                if (i == getCount() - 1) {
                    swatch.setAddSymbol(true);
                } else if (i == getCount() - 2 && isLocationHighlighted) {
                    swatch.setRemoveSymbol(true);
                } else {
                    swatch.setIntensity(highlighters.get(i).getInt64AtColumnNamed("intensity"));
                    swatch.SetOTColor(highlighters.get(i).getColor());
                    swatch.setAddSymbol(false);
                    swatch.setRemoveSymbol(false);
                    tag = highlighters.get(i);
                }
                v.setTag(tag);
                return v;
            }

            @Override
            public long getItemId(int i) {
                Pen highlighter = (Pen) getItem(i);
                // Non-pen cells report an id of -1.
                return highlighter != null ? highlighter.GetObjectId() : -1;
            }
        };
        return adapter;
    }

    private void setLocationHighlighted() {
        Annotation overlappingAnnotation = null;
        // Offset mode looks up a match by raw positions; otherwise the lookup uses the verse
        // range. The verse lookup is still skipped when mStartLocation is null.
        if (mIsRecordOffset && mStartLocation != null) {
            overlappingAnnotation = AppData.getInstance().findMatchingAnnotation(
                    mStartLocation
                    , mEndLocation
                    , mDocument
                    , false);
        } else if (mStartLocation != null) {
            overlappingAnnotation = AppData.getInstance().findMatchingAnnotation(mStartVerseLocation, mEndVerseLocation, mDocument, true);
        }
        // Once an annotation exists, a match that is that same annotation does not count as
        // already highlighted. Without this, the provisional annotation would always show the
        // delete cell.
        if (mAnnotation == null) {
            mIsLocationHighlighted = overlappingAnnotation != null;
        } else {
            mIsLocationHighlighted = overlappingAnnotation != null && overlappingAnnotation.GetObjectId() != mAnnotation.GetObjectId();
        }
    }

    /**
     * Converts the location into a verse location if possible
     */
    private boolean generateVerseBasedLocations() {
        if (mStartVerseLocation == null) {
            if (mStartLocation instanceof otVerseLocation) {
                mStartVerseLocation = (otVerseLocation) mStartLocation;
            } else if (mStartLocation != null) {
                mStartVerseLocation = mStartLocation.getVerseLocation();
            }
        }
        if (mEndVerseLocation == null) {
            if (mEndLocation instanceof otVerseLocation) {
                mEndVerseLocation = (otVerseLocation) mEndLocation;
            } else if (mEndLocation != null) {
                mEndVerseLocation = mEndLocation.getVerseLocation();
            }
        }
        // The range buttons are shown only when both verse ends are known, and the return value
        // reports the same thing.
        if (mStartVerseLocation != null && mEndVerseLocation != null) {
            mUpButton.setVisibility(View.VISIBLE);
            mDownButton.setVisibility(View.VISIBLE);
            return true;
        } else {
            mUpButton.setVisibility(View.GONE);
            mDownButton.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Verse locations are filled in before any branch reads them, since the up and down
        // branches call methods on mEndVerseLocation.
        generateVerseBasedLocations();
        switch (v.getId()) {
            case R.id.change_category:
                moveAnnotation();
                updateHighlightTitle();
                updateVerseLabel();
                break;
            case R.id.change_tags:
                changeTags();
                updateHighlightTitle();
                updateVerseLabel();
                break;
            case R.id.down:
                // The down step applies only when the range covers more than one verse, so a
                // single-verse range is left as it is. The overlap flag and grid are refreshed
                // either way.
                if (!mStartVerseLocation.IsEqual(mEndVerseLocation)) {
                    mEndVerseLocation.isRestricted();
                    updateEditText();
                    updateVerseLabel();
                }
                setLocationHighlighted();
                reloadList();
                break;
            case R.id.up:
                // Adjusting the range upward switches the highlight to verse-based recording,
                // which changes both the title and the later overlap lookup.
                mIsRecordOffset = false;
                mEndVerseLocation.isAccessible();
                updateEditText();
                updateVerseLabel();
                setLocationHighlighted();
                reloadList();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // A non-null item means a pen cell. A null item is either the delete cell or the trailing
        // new-pen cell, as set by the adapter's getItem.
        Pen highlighter = (Pen) adapterView.getItemAtPosition(i);
        if (highlighter != null) {
            mShouldPersistHighlight = true;
            updateHighlightTitle();
            AnnotationLocation annLoc = mAnnotation.getFirstLocation(false);
            // For a verse-based highlight, the first stored location is rewritten with the current
            // start and end book, chapter and verse, so an adjusted range is saved. If there is no
            // stored location, a verse location is added instead. Offset highlights keep the
            // locations they were created with.
            if (!mIsRecordOffset) {
                if (annLoc != null) {
                    annLoc.putInt64AtColumnNamed(
                            "book_begin"
                            , mStartVerseLocation.getVerseLocation().getBook());
                    annLoc.putInt64AtColumnNamed(
                            "chapter_begin"
                            , mStartVerseLocation.getVerseLocation().getChapter());
                    annLoc.putInt64AtColumnNamed(
                            "verse_begin"
                            , mStartVerseLocation.getVerseLocation().getVerseNumber());
                    annLoc.putInt64AtColumnNamed(
                            "book_end"
                            , mEndVerseLocation.getVerseLocation().getBook());
                    annLoc.putInt64AtColumnNamed(
                            "chapter_end"
                            , mEndVerseLocation.getVerseLocation().getChapter());
                    annLoc.putInt64AtColumnNamed(
                            "verse_end"
                            , mEndVerseLocation.getVerseLocation().getVerseNumber());
                    annLoc.Save();
                } else {
                    mAnnotation.addVerseLocation(mStartVerseLocation, mEndVerseLocation);
                }
            }
            mAnnotation.setHighlighter(highlighter);
            mAnnotation.Save();


            close();
        } else {
            // Any null item except the last is the delete cell. Both the provisional annotation
            // and the overlapping annotation found for the same range are deleted.
            if (i != adapterView.getCount() - 1) {
                Annotation highlightAnnotation;
                // The provisional annotation is removed first so the lookup cannot return it.
                AppData.getInstance().deleteAnnotation(mAnnotation);
                mAnnotation = null;
                if (mIsRecordOffset) {
                    highlightAnnotation = AppData.getInstance().findMatchingAnnotation(
                            mStartLocation
                            , mEndLocation
                            , mDocument
                            , false);
                } else {
                    highlightAnnotation = AppData.getInstance().findMatchingAnnotation(mStartVerseLocation, mEndVerseLocation, mDocument, true);
                }

                AppData.getInstance().deleteAnnotation(highlightAnnotation);
                close();
            } else {
                // The last cell opens the pen editor with a highlighter id of -1. The provisional
                // annotation is kept while the editor is on top.
                Bundle bundle = new Bundle();
                bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                bundle.putLong("highlighterID", -1);
                getContainer().push(HighlighterEditFragment.class, bundle, this);
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching always clears the selection in the reader window, including when the fragment
        // is removed without close().
        clearSelection();
    }

    private void clearSelection() {
        // The event carries this window's id, so only that reader window drops its selection.
        EventBus.getDefault().post(new ClearTextSelectionEvent(mWindowId));
    }

    private void close() {
        clearSelection();
        // Popping the fragment leads to onDestroy, which decides whether the annotation is kept.
        getContainer().pop(this);
    }

    public static float getMeasuredWidth() {
        // 275 pixels converted to dp gives the popup width.
        return UIUtils.convertPixelsToDp(275);
    }

    public static float getMeasuredHeight() {
        // 400 pixels converted to dp gives the popup height.
        return UIUtils.convertPixelsToDp(400);
    }


    @Override
    public void onBackPressed() {
        // Back goes through close(), so the selection is cleared and a provisional annotation is
        // then discarded in onDestroy.
        close();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        // Returning null supplies no replacement toolbar; the toolbar is the one inflated in
        // onCreateView.
        return null;
    }

    @Override
    public void reset(){

    }
}
