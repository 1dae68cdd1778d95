/*
 * Shows and edits one annotation: it either creates a highlight or bookmark from the current text
 * selection of a reader window, or loads an existing annotation by the id in its arguments.
 * onCreateView builds the annotation, the panel and its toolbar, and wires clicks that push tag,
 * highlighter, move and filtered-list fragments onto the same container. onResume replays pending
 * sticky modification and tag-change events, then refreshes every field through updateFields. The
 * fragment listens on the default EventBus from onCreate until onDestroy, where the toolbar title
 * is also written back. Closing posts a sticky AnnotationModifiedEvent carrying the annotation id
 * before popping the fragment.
 */
package quabevio.melvovio.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.AnnotationDeleted;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.events.NavigateToVerseEvent;
import quabevio.melvovio.events.TagChangeEvent;
import quabevio.melvovio.fragments.annotations.AnnotationMoveFragment;
import quabevio.melvovio.fragments.annotations.AnnotationsFragment;
import quabevio.melvovio.fragments.annotations.HighlighterFragment;
import quabevio.melvovio.fragments.annotations.NoteTitleFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.FlowLayout;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppData;
import unnamed.Annotation;
import unnamed.Pen;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.UserTag;

/**
 * mAnnotation is the row being edited. It stays null if creation is abandoned and becomes null
 * after delete, so save, delete and updateFields all check it before use.
 */
public class AnnotationEditFragment extends OTFragment {
    private static final String TAG = "AnnotationEditFragment";

    /**
     * Item ids for the options menu; onPrepareOptionsMenu adds them and onOptionsItemSelected
     * dispatches on them.
     */
    public static final int MENU_DELETE = 290;
    public static final int MENU_MOVE = 291;
    public static final int MENU_GO_TO = 292;

    /**
     * Shared AppData instance, taken once in the constructor and used to create, fetch and delete
     * annotations.
     */
    private final AppData contextManager;

    private TextView mVerseLabel;
    private TextView mCategoryLabel;
    private View mCategoryContainer;
    private FlowLayout mTagLayout;
    private FrameLayout mSwatchContainer;
    private SwatchView mSwatch;
    private TextView contentLabel;
    private TextView tagLabel;
    private Button btnEditTag;
    private TextView mHighlighterLabel;

    private String mContent;
    /**
     * Ids of the tags linked to the annotation. It is filled from the linked items in onCreateView
     * and replaced wholesale by a matching TagChangeEvent.
     */
    private List<Long> mAppliedTagIds;
    private TextView mCreated;
    private TextView mUpdated;

    /**
     * -1 in the arguments means a new annotation must be created from the selection. After
     * creation it holds the new row's id, which the event handlers and child fragments match
     * against.
     */
    private long mAnnotationId;
    private Annotation mAnnotation;
    /**
     * Copy of the annotation_type_id column. updateFields treats 16 as a highlight and 256 as a
     * bookmark when it picks labels.
     */
    private long mTypeId;
    private BaseTextView mTitleView;
    /**
     * Starts empty, so the toolbar shows an empty title if loading an existing title throws.
     */
    private String mTitle = "";
    /**
     * When true, a new annotation is anchored to raw selection positions and gets an empty title,
     * even if both ends resolve to verses.
     */
    private boolean isRecordOffset = false;


    /**
     * Reader window whose view and document are looked up in EPubWindowManager; stays -1 until the
     * arguments are read.
     */
    private long mwindowID = -1;


    // used on phone
    private RelativeLayout mPhonePopupOverlay = null;
    private int cached_scroll_position;



    public AnnotationEditFragment() {
        contextManager = AppData.getInstance();
        cached_scroll_position = DisplayMapping.Instance().getScrollPosition();

    }

    /**
     * @return the measured width in DP
     */
    public static float getMeasuredWidth() {
        // Converts a fixed 275 pixels to dp, so the returned value changes with screen density.
        return UIUtils.convertPixelsToDp(275);
    }

    /**
     * @return the measured height in DP
     */
    public static float getMeasuredHeight() {
        // Same conversion for a fixed 400 pixels.
        return UIUtils.convertPixelsToDp(400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the onEvent handlers live while
        // child fragments pushed on top cover this one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky events may have been posted while another fragment was on top; replaying them
        // applies those changes. The modification event stays sticky, while the tag event is
        // removed inside its handler so it is applied only once.
        AnnotationModifiedEvent evt = EventBus.getDefault().getStickyEvent(AnnotationModifiedEvent.class);
        if (evt != null) onEvent(evt);

        TagChangeEvent tagChangeEvent = EventBus.getDefault().getStickyEvent(TagChangeEvent.class);
        if (tagChangeEvent != null) {
            onEvent(tagChangeEvent);
        }

        // Runs even when no event is pending, so the fields always reflect the stored row; it
        // returns at once if the annotation was deleted.
        updateFields();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // save runs after unregistering. It does nothing when creation was abandoned or the
        // annotation was deleted, because mAnnotation is null then.
        EventBus.getDefault().unregister(this);
        save();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.annotation_edit, container, false);

        mVerseLabel = mRootView.findViewById(R.id.verse_ref_label);
        mCategoryLabel = mRootView.findViewById(R.id.categoryLabel);
        mCategoryContainer = mRootView.findViewById(R.id.category);
        tagLabel = mRootView.findViewById(R.id.tag_label);
        mTagLayout = mRootView.findViewById(R.id.tag_layout);
        mSwatchContainer = mRootView.findViewById(R.id.swatch_container);
        mSwatch = mRootView.findViewById(R.id.swatchButton);
        contentLabel = mRootView.findViewById(R.id.contentLabel);
        btnEditTag = mRootView.findViewById(R.id.btn_add_tag);
        mCreated = mRootView.findViewById(R.id.created_text_view);
        mUpdated = mRootView.findViewById(R.id.updated_text_view);
        mHighlighterLabel = mRootView.findViewById(R.id.highlighterLabel);


        // Arguments are required: the bundle is dereferenced without a check, and AnnotationType
        // is compared with equals below. WindowID is read as an int and widened into the long
        // field.
        Bundle b = getArguments();
        final String annTypeString = b.getString("AnnotationType");
        mwindowID = b.getInt("WindowID");
        isRecordOffset = b.getBoolean("isRecordOffset");
        mAnnotationId = b.getLong("AnnotationId", -1);

        if (mAnnotationId == -1) {


            //new annotation selected
            final AndroidWebTextView fragView = EPubWindowManager.Instance().getView(mwindowID);

            isRecordOffset = b.getBoolean("isRecordOffset");
            // Both ends of the selection in the reader window; either may be null when nothing
            // usable is selected.
            final Location startPosition = fragView.GetSelectedStartPosition();
            final Location endPosition = fragView.GetSelectedEndPosition();

            // Without both ends nothing is created. The fragment shows an error, pops itself and
            // returns the bare root view, and mAnnotation stays null.
            if (startPosition == null || endPosition == null) {
                Toast.makeText(getContext(), R.string.error_an_unknown_err_occurred, Toast.LENGTH_SHORT).show();
                getContainer().pop(this);
                return mRootView;
            }

            LibraryDocument libDocument = EPubWindowManager.Instance().getDocument(mwindowID);

            // True only when both ends resolve to verse locations; otherwise the annotation is
            // stored against raw positions.
            boolean validVerse = startPosition.findVerseLocation() != null && endPosition.findVerseLocation() != null;

            if (annTypeString.equals("Highlight")) {

                // The first entry of the colour styles (index 0) becomes the pen of every new
                // highlight.
                final Pen defaultHighlighter = contextManager.getColorStyles().getAt(0L);

                OTString rangeText = new OTString("Range Text");
                // Verse-anchored highlights are titled with the formatted reference of the start
                // verse. Offset-recorded or non-verse ones get an empty title.
                if (validVerse && !isRecordOffset) {

                    otVerseLocation otVerseLocation = startPosition.findVerseLocation();
                    rangeText = new OTString(otVerseLocation.formatReference(false));

                    mAnnotation = contextManager.addHighlight(
                            startPosition.getVerseLocation(),
                            endPosition.getVerseLocation(),
                            rangeText,
                            defaultHighlighter,
                            libDocument);
                } else {

                    mAnnotation = contextManager.addHighlight(startPosition, endPosition, new OTString(""), defaultHighlighter, libDocument);
                }


            } else if (annTypeString.equals("Bookmark")) {

                // Bookmarks follow the same choice as highlights, with the same title rule, and
                // always go into the root category.
                if (validVerse && !isRecordOffset) {

                    otVerseLocation startLocation = startPosition.findVerseLocation();
                    otVerseLocation endLocation = endPosition.findVerseLocation();

                    final OTString bookMarkName = new OTString(startLocation.formatReference(false));

                    mAnnotation = contextManager.addBookmark(startLocation,
                            endLocation,
                            bookMarkName,
                            contextManager.getRootCategory(),
                            libDocument);

                } else {

                    mAnnotation = contextManager.addBookmark(startPosition, endPosition, new OTString(""), contextManager.getRootCategory(), libDocument);
                }

                // Only bookmarks copy the cached selected text into their content, and the row is
                // saved again so that content is stored.
                OTString content = new OTString(TextSelectionCache.getInstance().getText());
                mAnnotation.setContent(content);
                mAnnotation.Save();
            }

            // The new row's id replaces -1, so later events, the options menu and the pushed
            // fragments refer to the created annotation.
            mAnnotationId = mAnnotation.GetObjectId();
            mTitle = String.valueOf(mAnnotation.getTitle());
        }
        else {

            //existing annotation selected
            mAnnotation = contextManager.getAnnotation(mAnnotationId);


            // If reading the title throws, mTitle keeps its previous value, which is empty on
            // first creation.
            try {
                // loading the title can fail; the default title is kept then
                mTitle = mAnnotation.getTitle().toString();
            } catch (Throwable t) {
                //no-op
            }

            // The content column may be absent, in which case mContent is null.
            OTString contentValue = mAnnotation.getStringAtColumnNamed("content");
            mContent = contentValue != null ? contentValue.toString() : null;
        }

        // The int cast keeps only the low 32 bits of the stored value before it is widened back
        // into the long field.
        mTypeId = (int) mAnnotation.getInt64AtColumnNamed("annotation_type_id");

        // Opens the tag editor for this annotation on the same container, with this fragment as
        // the target.
        btnEditTag.setOnClickListener(view -> {

            Bundle argz = new Bundle();
            argz.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());

            // On tablets the second putInt on the same key replaces the target set just above,
            // sending the tag editor to the split-window container with window 2.
            if (UIUtils.isTablet()) {
                argz.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
                argz.putInt("WindowID", 2);
            }

            argz.putLong("AnnotationId", mAnnotationId);
            getContainer().push (TagsFragment.class, argz, AnnotationEditFragment.this);
        });



        // Type 16 is handled as a highlight. The swatch is shown, coloured with the current pen,
        // and opens the highlighter picker with isSettingHighlighter set.
        if (mTypeId == 16L) {

            mSwatch.setVisibility(View.VISIBLE);
            final Pen hil = mAnnotation.getHighlighter();
            // With no pen the swatch keeps its default colour.
            if (hil != null)
                mSwatch.SetOTColor(hil.getColor());
            mSwatch.setOnClickListener(view -> {

                Bundle argz = new Bundle();
                argz.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                argz.putLong("AnnotationId", mAnnotation.GetObjectId());
                argz.putBoolean("isSettingHighlighter", true);


                if (UIUtils.isTablet()) {
                    argz.putInt("WindowID", 2);
                }



                getContainer().push (HighlighterFragment.class, argz, AnnotationEditFragment.this);
            });
        }

        // Collects the id of every tag already linked to the annotation; a null list leaves it
        // empty.
        mAppliedTagIds = Lists.newArrayList();
        PcList<UserTag> uL = mAnnotation.getLinkedItems ();
        if (uL != null) {
            for (UserTag
                    userTag : uL)
                mAppliedTagIds.add(userTag.GetObjectId());
        }

        String target = getString(R.string.delete_this_annotation_warn);
        String warn = target + " " + getString(R.string.undoable_action_question);



        // Tapping the category row does the same as the popup's change-category item.
        mCategoryContainer.setOnClickListener(v -> {

            moveAnnotation();
        });

        // A toolbar layout chosen earlier is kept; 0 means none was set, so the generic layout is
        // used.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarView = inflater.inflate(mToolbarID, null);

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        // The toolbar back arrow goes through onBackPressed, which saves the title before closing.
        mToolbarBack.setOnClickListener(view -> {
            onBackPressed();
        });

        // Tapping the title opens the title editor in a dialog activity, keyed by the annotation's
        // object id.
        mTitleView = mToolbarView.findViewById(R.id.note_title);
                mTitleView.setOnClickListener(view -> {

                    Bundle args1 = new Bundle();
                    args1.putLong("AnnotationID", mAnnotation.GetObjectId());
                    args1.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
                    DialogActivity.launch(getActivity(), NoteTitleFragment.class, args1);
                });

        mTitleView.setText(mTitle);

        // The title font is only resized and restyled when the fragment is hosted in an activity.
        if(inActivity()) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTitleView.setFamilyAndStyle("SourceSansPro", "regular");
        }

        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);

        // Builds a fresh popup on every tap. Each item listener returns false, so the click is not
        // marked as consumed by that listener.
        mToolbarOptions.setOnClickListener(v -> {

            PopupMenu popupMenu = new PopupMenu(getActivity(), v, Gravity.RIGHT);
            popupMenu.inflate(R.menu.highlight_edit);
            Menu menu = popupMenu.getMenu();

            //prompt pops up to change a category
            MenuItem catChange = menu.findItem(R.id.change_category);
            catChange.setOnMenuItemClickListener(item -> {
                moveAnnotation();
                return false;
            });

            //prompt pops up to confirm delete
            MenuItem deleteHighlight = menu.findItem(R.id.delete_highlight);
            deleteHighlight.setOnMenuItemClickListener(item -> {
                deleteAnnotation();
                return false;
            });
            popupMenu.show();
        });

        // The decision uses the type from the arguments, not mTypeId, so bookmarks opened as
        // Bookmark lose the toolbar overflow menu and its delete and change-category items.
        if (annTypeString.equals("Bookmark")) {
            ViewGroup f = (ViewGroup) mToolbarOptions.getParent();
            f.removeView(mToolbarOptions);
        }

        // Both branches wrap the root view and clear the reader's selection once the editor is
        // open. Only the phone branch adds mPhonePopupOverlay, which PopupVerse uses to schedule
        // its delayed post, so that field stays null on tablets.
        if (mAnnotation != null && UIUtils.isTablet()) {

            wrapper = new otFragmentViewWrapper(getActivity(), this);

            wrapper.addView(mRootView);

            AndroidWebTextView fragView = EPubWindowManager.Instance().getView(mwindowID);

            if (null != fragView)
                fragView.getWebFragment().ClearSelection();

        } else {

            wrapper = new otFragmentViewWrapper(getActivity(), this);

            wrapper.addView(mRootView);

            mPhonePopupOverlay = new RelativeLayout(getActivity());
            wrapper.addView(mPhonePopupOverlay);

            final AndroidWebTextView fragView = EPubWindowManager.Instance().getView(mwindowID);

            if (null != fragView)
                fragView.getWebFragment().ClearSelection();

        }

        return wrapper;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The id is -1 here only when creation was abandoned; then the menu is left untouched.
        if (mAnnotationId != -1) {

            menu.clear();

            Location start = mAnnotation.getStartLocation();
            String locationString = null;
            // The go-to label is the go_to string joined directly to the start verse's reference,
            // with nothing between them.
            if (start != null && start.getVerseLocation() != null)
                locationString = getString(R.string.go_to) + start.getVerseLocation().formatReference(false).toString();

            // itemIndex orders the items: with a verse start they get orders 1, 2 and 3 for go-to,
            // move and delete, and without one move and delete get 1 and 2.
            int itemIndex = 1;
            if (locationString != null) {
                menu.add(Menu.NONE, MENU_GO_TO, itemIndex++, locationString);
            }

            menu.add(Menu.NONE, MENU_MOVE, itemIndex++, getString(R.string.move));
            menu.add(Menu.NONE, MENU_DELETE, itemIndex++, getString(R.string.delete));
        }
    }

    private void deleteAnnotation() {

        // Nothing changes unless the user confirms. Then delete runs first, so close posts the id
        // of a row that no longer exists.
        UIUtils.showConfirmDialog(getActivity(), R.string.annotation_delete, (dialog, which) -> {

            delete();
            close();
        });
    }

    private void moveAnnotation() {

        Bundle annotationMoveBundle = new Bundle();
        annotationMoveBundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        // The move screen receives the annotation id under the key AnnotationInTransit.
        annotationMoveBundle.putLong("AnnotationInTransit", mAnnotation.GetObjectId());

        if (UIUtils.isTablet()) {
            annotationMoveBundle.putInt("WindowID", 2);
        }

        getContainer().push (AnnotationMoveFragment.class, annotationMoveBundle, AnnotationEditFragment.this);
    }

    void setPrimaryClip(ClipData clip) {
        // Needs an attached activity to reach the system clipboard service.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
    }


    private void navigateToAndClose(NavigateToVerseEvent evt) {
        // The editor stack is popped back to its root before the navigation event is posted, so
        // the event is handled with this fragment already removed.
        getContainer().popToRoot(this);
        EventBus.getDefault().post(evt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {

            case MENU_DELETE:
                deleteAnnotation();
                return true;
            case MENU_MOVE:
                moveAnnotation();
                return true;
            case MENU_GO_TO: {

                navigateToAndClose(new NavigateToVerseEvent(1L, mAnnotation.getStartLocation()));
                return true;
            }
            // Unlike onBackPressed, this closes without calling save directly; the title is still
            // written back in onDestroy.
            case android.R.id.home:
                close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posted every time the fragment stops, so a keyboard opened for this screen does not stay
        // up after it is hidden.
        EventBus.getDefault().post(new DismissSoftKeyboardEvent());

    }

    private void close() {
        // Posted sticky so subscribers that register later, such as another fragment in its
        // onResume, still see it. A later sticky post of the same class replaces it.
        EventBus.getDefault().postSticky(new AnnotationModifiedEvent(mAnnotationId));

        getContainer().pop(this);
    }


    private void save() {
        if (mAnnotation != null) {
            // The toolbar text is the source of truth for the title; whatever it shows is copied
            // into the row and saved.
            mTitle = mTitleView.getText().toString();

            mAnnotation.setTitle(new OTString(mTitle));
            mAnnotation.Save();
        }
    }

    private void delete() {
        if (mAnnotation != null) {
            // Clearing the field makes the later save in onDestroy and any updateFields call skip
            // the deleted row. The deletion notice goes out on the UX event bus, not the default
            // one.
            contextManager.deleteAnnotation(mAnnotation);
            mAnnotation = null;
            UXEventBus.getDefault().post(new AnnotationDeleted());
        }
    }


    private void updateFields() {

        if (mAnnotation == null) {
            return;
        }

        // Each call rebuilds every field from the stored row, so it is safe to run after any
        // event.
        mTitleView.setText(mAnnotation.getTitle().value);

        Location startLocation = mAnnotation.getStartLocation();

        if (null != startLocation) {

            otVerseLocation vLocation = startLocation.getVerseLocation();
            if (vLocation != null) {

                int book = vLocation.getBook();

                // A verse label is set only for highlights whose book number lies between 1 and
                // 199. For example, a highlight in book 0 or a bookmark with a verse location
                // leaves the label unchanged.
                if (book > 0 && book < 200 && mTypeId == 16L) {

                    mVerseLabel.setText(getString(R.string.annotations_verse_reference) + " - " + vLocation.formatReference(true).toString());
                }
            } else if (mTypeId == 16L) {

                mVerseLabel.setText(getString(R.string.highlight));
            } else if (mTypeId == 256L) {

                mVerseLabel.setText(getString(R.string.bookmark));
            } else {

                mVerseLabel.setText("");
            }
        } else if (mTypeId == 16L) {

            mVerseLabel.setText(getString(R.string.highlight));
        } else if (mTypeId == 256L) {

            mVerseLabel.setText(getString(R.string.bookmark));
        } else {

            mVerseLabel.setText("");
        }

        // The category shown is the name column of the annotation's note row.
        OTString categoryTitle = mAnnotation.getNote().getStringAtColumnNamed("name");
        mCategoryLabel.setText(categoryTitle);

        if (mTypeId == 16L) {
            // The pen supplies both the swatch colour and the highlighter name; with no pen both
            // keep their previous values.
            final Pen hil = mAnnotation.getHighlighter();
            if (hil != null) {
                mSwatch.SetOTColor(hil.getColor());
                String hilite_name = hil.getStringAtColumnNamed("name").value;
                mHighlighterLabel.setText(hilite_name);
            }

            mSwatchContainer.setVisibility(View.VISIBLE);
            contentLabel.setVisibility(View.VISIBLE);
        }

        updateDateFields();

        OTString content = mAnnotation.getStringAtColumnNamed("content");

        // A null content column leaves the content label as it was.
        if (content != null)
            contentLabel.setText(content.value);

        updateTags();
    }



    private void updateTags() {
        // Clearing first keeps repeated calls from adding duplicate chips. With no tags the layout
        // is emptied, but its visibility is not changed.
        mTagLayout.removeAllViews();
        PcList<UserTag> tags = mAnnotation.getLinkedItems();

        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                final UserTag tag = tags.getAt(i);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final TextView view = (TextView) inflater.inflate(
                        R.layout.tag_button,
                        mTagLayout,
                        false);
                // Each chip opens the annotation list filtered to that tag, passing the tag id as
                // a string and the chip text as the title.
                view.setOnClickListener(v -> {

                    Bundle b = new Bundle();
                    b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                    b.putString("FilterTag", Long.toString(tag.GetObjectId()));
                    b.putLong("AnnotationTypeId", 273L);
                    b.putBoolean("Tags", true);

                    if (view != null && view.getText() != null) {
                        String title = view.getText().toString();
                        b.putString("Title", title);
                    }
                    if (UIUtils.isTablet()) {
                        b.putInt("WindowID", 2);
                    }

                    // Records which class opened the annotations list before it is pushed.
                    CrashlyticsDelegate.Companion
                                    .setString ("ANNOTATIONS_FRAGMENT_PARENT", getClass().getSimpleName ());

                    getContainer().push (AnnotationsFragment.class, b, AnnotationEditFragment.this);
                });
                view.setText(tag.getStringAtColumnNamed("name"));
                mTagLayout.addView(view);
                // Shown as soon as at least one chip has been added.
                mTagLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private void PopupVerse (final Location location) {

        if (location != null) {

            // The location's verse value is used as a document id. If it is 0 or that document is
            // not cached, the preferred document is used instead.
            long id = location.getVerse();
            LibraryDocument libDocument = null;

            if (0 != id)
                libDocument = otLibrary.getInstance().getDocumentCached(id);

            if (null == libDocument)
                libDocument = otLibrary.getInstance().getPreferredDocument(false);

            // The resolved document id is written back into the caller's location object before
            // the popup uses it.
            id = libDocument.GetObjectId();
            location.setId(id);

            Bundle fragArgs = new Bundle();
            fragArgs.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            fragArgs.putInt("WindowID", 3);

            // Opens a verse popup for window 3, anchored to the verse label.
            OTFragmentPopup.launch (ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                    WebTextEngineFragment.class,
                                    fragArgs,
                                    mVerseLabel);


            // navigate the popup only after it has been shown
            mPhonePopupOverlay.postDelayed(() -> {

                // The navigation for window 3 is posted a fixed 1000 ms after launch, which relies
                // on mPhonePopupOverlay from the phone branch of onCreateView.
                NavigateToVerseEvent workAroundReserveIndexBeforeCrash = new NavigateToVerseEvent(3L, location);
                EventBus.getDefault().post(workAroundReserveIndexBeforeCrash);
            }, 1000);
        }
    }



    @Override
    public void reset() {}

    @Override
    public void onBackPressed() {
        // Saving before closing means the sticky modification event is posted after the new title
        // is already stored.
        save();
        close();
    }

    @Override
    public RelativeLayout getOverrideToolBar () { return null; }

    /**
     * Called by the bus and directly from onResume; events for other annotations are ignored.
     */
    public void onEvent(AnnotationModifiedEvent annotationModifiedEvent) {
        if (annotationModifiedEvent.getId() == mAnnotationId) {
            updateFields();
        }
    }

    public void onEvent(TagChangeEvent event) {

        // Removing the sticky copy first means onResume will not replay the same tag change again.
        EventBus.getDefault().removeStickyEvent(event);

        if (event.annotationId == mAnnotationId) {
            // The event's list replaces the local ids, and each id is linked to the annotation
            // through a UserTag built from that id.
            mAppliedTagIds = event.tagIds;
            PcList<UserTag> tags = AppData.getInstance().getAllUserTags();
            for (int i = 0; i < tags.size(); i++) {
                UserTag tag = tags.getAt(i);
                mAnnotation.hasLink(tag);
            }

            mAnnotation.getLinkedItems();
            mAnnotation.getLinkedItems();


            for (int i = 0; i < mAppliedTagIds.size(); i++) {
                long tagId = mAppliedTagIds.get(i);
                UserTag tagObject = new UserTag(tagId, AppData.getInstance());

                if(mAnnotation.isLinkedTo(tagObject)) {
                    mAnnotation.hasLink (tagObject);
                }

                mAnnotation.linkTo (tagObject);
            }
        }
        // Runs even for events about other annotations, redrawing the chips from the stored links.
        updateTags();
    }

    private void updateDateFields() {

        // The pattern gives a spelled-out month, day, year, the word at, and a 12-hour time with
        // AM or PM, always in US English and the device's time zone.
        DateFormat df = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a", Locale.US);

        long created_epoch = mAnnotation.getInt64AtColumnNamed("created_date");
        // The columns hold seconds while Date takes milliseconds, so a stored 90 becomes 90000 ms.
        // The multiplication is done in long arithmetic.
        Date cdate = new Date (created_epoch * 1000L);
        String createdValue = df.format(cdate);
        mCreated.setText(createdValue);

        long updated_epoch = mAnnotation.getInt64AtColumnNamed("modified_date");
        Date udate = new Date (updated_epoch * 1000L);

        String updatedValue = df.format(udate);
        mUpdated.setText(updatedValue);
    }

}
