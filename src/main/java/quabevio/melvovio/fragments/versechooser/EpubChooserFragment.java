/*
 * Shows a chooser for one library document, chosen by the "ProductId" argument, and opens that
 * document at the picked location. loadInitial reads the book's metadata and the saved chooser
 * style, then lists either verse-derived contents or the book's own section reader, loads the
 * children and fills the header. When the book has verse data, a background task reads the latest
 * history event for the current text engine id and posts a Reference on UXEventBus. The fragment
 * is subscribed to that bus, so it then updates the header labels, the location cache and the
 * adapter on the UI thread. Adapter events reach the subscribed fragment and either add a node or
 * open the node's location.
 */
package quabevio.melvovio.fragments.versechooser;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.OTTutorialFragmentActivity;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.util.VerseChooserUtil;
import quabevio.melvovio.fragments.versechooser.adapters.ChooserAdapter;
import quabevio.melvovio.fragments.versechooser.data.Reference;
import quabevio.melvovio.fragments.versechooser.util.VerseChooserCurrentLocationCache;
import quabevio.melvovio.util.tutorials.FirstRunTutorialChoreographer;
import quabevio.melvovio.util.tutorials.IChooserCallback;
import quabevio.melvovio.util.tutorials.TutorialChoreographer;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.eventbus.Subscribe;

import core.otBook.library.otLibrary;

import unnamed.BookNames;
import unnamed.Book;
import unnamed.HistoryEvent;
import unnamed.HistoryManager;
import unnamed.LibraryDocument;
import unnamed.IdentifiedLocation;
import unnamed.Location;
import unnamed.ContentsEntry;
import unnamed.VerseChooserContents;
import unnamed.Log2;

public class EpubChooserFragment extends AbstractChooserFragment implements IChooserCallback {

    private static final String TAG = "EpubChooserFragment";

    /**
     * onCreate reads the "ProductId" long from these args and falls back to -1 when the key is
     * absent.
     */
    public static EpubChooserFragment newInstance(Bundle args) {
        EpubChooserFragment fragment = new EpubChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These registrations are undone in onDestroy, so events are handled only between onCreate
        // and onDestroy; the Reference posted by FetchReferenceTask arrives through UXEventBus.
        EventBusLibrary.getDefault().register(this);
        UXEventBus.getDefault().register(this);

        mProductId = getArguments().getLong("ProductId", -1L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nux_audio_chooser_fragment_tablet, container, false);
        initializeViews();

        // Only these three container types get their toolbar and shadow hidden; any other
        // container is left untouched.
        if (getContainer() instanceof OTFragmentPopup) {
            OTFragmentPopup fragmentContainer = (OTFragmentPopup) getContainer();
            fragmentContainer.hideToolbar();
            fragmentContainer.hideToolbarShadow();
        } else if (getContainer() instanceof OTFragmentActivity) {
            OTFragmentActivity fragmentContainer = (OTFragmentActivity) getContainer();
            fragmentContainer.hideToolbar();
            fragmentContainer.hideToolbarShadow();
        } else if (getContainer() instanceof OTTutorialFragmentActivity) {
            OTTutorialFragmentActivity fragmentContainer = (OTTutorialFragmentActivity) getContainer();
            fragmentContainer.hideToolbar();
            fragmentContainer.hideToolbarShadow();
        }

        // In the tutorial, the popup waits for the first layout pass plus 200 ms so it can attach
        // to laid-out views; the listener removes itself so the popup is scheduled only once.
        if (TutorialChoreographer.INSTANCE.getInTutorial()) {
            mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> FirstRunTutorialChoreographer.INSTANCE.showChooserItemsPopup(EpubChooserFragment.this, mRootView), 200);
                }
            });
        }

        // The inflated layout is not returned directly but inside a wrapper that fills its parent.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return wrapper;
    }

    @Override
    public void onDestroy() {
        EventBusLibrary.getDefault().unregister(this);
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void loadInitial() {
        otLibrary library = otLibrary.getInstance();
        // If there is no cached document or book info, the method returns early and the chooser
        // stays empty.
        LibraryDocument documentGroup = library.getDocumentCached(mProductId);
        if (documentGroup == null)
            return;

        Book bookInfo = documentGroup.getBookInfo();
        if (bookInfo == null)
            return;

        // This runs once loadChildren delivers the contents; books without verse data get the
        // document title as header text, and then the header is populated.
        Callback callback =
                (contents) -> {
                    load(contents);
                    if (!hasVerseData)
                        mLableHeader.setText(documentGroup.GetTitle());

                    populateHeader();
                };

        isBible = bookInfo.hasCategory("bible");
        hasVerseData = bookInfo.hasMainCatalog();

        hasTocFromVerseData = bookInfo.isFixedLayout();
        // If reading the section loader fails, the error is logged with the product id and the
        // book is treated as having no table of contents, so the chooser still loads.
        try {
            ContentsEntry contentEntry = bookInfo.getSectionLoader();
            hasTocData = contentEntry != null && contentEntry.getChildCount() > 0;
        } catch (Throwable e) {
            hasTocData = false;
            CrashlyticsDelegate.Companion.log("productId:" + mProductId);
            CrashlyticsDelegate.Companion.logException(e);
        }
        hasDictionaryData = bookInfo.hasLexicon();

        // Verse data is used for the grid style, when there is no table of contents,
        // or when isFixedLayout() is set; otherwise the table of contents is used.
        boolean useVerseData;
        String chooserStyle = VerseChooserUtil.getChooserStyle(getContext());
        // Because && binds tighter than ||, verse data is used for the grid style, when there is
        // no TOC, or for fixed layout; e.g. verse data present, style "list", TOC present, not
        // fixed layout gives TOC data, and the same case without a TOC gives verse data.
        if (hasVerseData && chooserStyle.equals("grid") ||
                hasVerseData && !hasTocData ||
                bookInfo.isFixedLayout()) {
            useVerseData = true;
        } else {
            useVerseData = false;
        }

        ContentsEntry sectionReader;
        if (useVerseData) {
            Log2.getInstance().printMessage(" ---------------------------------------------------");
            Log2.getInstance().printMessage(" Verse Data: " + bookInfo.isFixedLayout() + " " + hasVerseData + " " + hasTocData);
            Log2.getInstance().printMessage(" ---------------------------------------------------");
            sectionReader = new VerseChooserContents(bookInfo.getBookContext());
        } else {
            Log2.getInstance().printMessage(" ---------------------------------------------------");
            Log2.getInstance().printMessage(" TOC Data: " + bookInfo.isFixedLayout() + " " + hasVerseData + " " + hasTocData);
            Log2.getInstance().printMessage(" ---------------------------------------------------");
            sectionReader = bookInfo.getSectionReader();
        }
        // With a null reader nothing is loaded, and the callback never runs, so the header is
        // never populated.
        if (sectionReader != null) {
            loadChildren(callback, sectionReader);
        }

        // Books without verse data hide the overflow control.
        if (!hasVerseData) {
            mOverflow.setVisibility(View.GONE);
        }
    }

    /**
     * The reference is fetched only when verse data exists, because it fills the book, chapter and
     * verse labels; otherwise only the header visibility is set.
     */
    private void populateHeader() {
        int visibility = shouldShowHeader() ? View.VISIBLE : View.GONE;
        mHeader.setVisibility(visibility);

        if (hasVerseData) {
            FetchReferenceTask fetchReferenceTask = new FetchReferenceTask();
            fetchReferenceTask.runTask(mTextEngineId);
        }
    }

    /**
     * Only nodes whose location is a Location open anything, and the back stack is cleared first;
     * any other node is ignored.
     */
    private void openLocation(ContentsEntry node) {
        LibraryDocument document = otLibrary.getInstance().getDocumentCached(mProductId);

        IdentifiedLocation iLoc = node.GetLocation();
        if (iLoc instanceof Location) {
            Location location = (Location) iLoc;
            OTFragmentActivity.clearBackStack();
            OpenDocumentTask.openDocument(document, mTextEngineId, this, location);
        }
    }

    /**
     * The close event is posted only for text engine id 1, only while the toolbar is visible, and
     * only when the user has not locked it.
     */
    private void closeToolbar() {
        // Ensure the toolbar is closed for TextEngineId 1
        if (mTextEngineId == 1 && ToolbarFragment.mToolbarVisible) {
            final boolean isToolbarLocked = ToolbarFragment.isToolbarLocked(getContext());
            if (!isToolbarLocked) {
                UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbarAndStudyBar());
            }
        }
    }

    @Subscribe
    public void onEvent(ChooserAdapter.AudioItemClicked aicEvent) {
        addNode(aicEvent.node);
    }

    @Subscribe
    public void onEvent(ChooserAdapter.GotoEvent event) {
        openResource(event.node);
    }

    /**
     * The Reference can be posted from a background thread, so all view work is run on the UI
     * thread. Any part that is not positive becomes 1; e.g. book 40, chapter 0, verse 5 shows
     * chapter "1" and verse "5" and is cached as (40, 1, 5).
     */
    @Subscribe
    public void onEvent(Reference reference) {
        getActivity().runOnUiThread(() -> {
            String headerBook = BookNames.getBookName(reference.book, false);
            mHeaderBook.setText(headerBook);

            String headerChapter = reference.chapter > 0 ? String.valueOf(reference.chapter) : "1";
            mLabelChapter.setText(String.valueOf(headerChapter));

            String headerVerse = reference.verse > 0 ? String.valueOf(reference.verse) : "1";
            mLabelVerse.setText(String.valueOf(headerVerse));

            mBook = reference.book > 0 ? reference.book : 1;
            mChapter = reference.chapter > 0 ? reference.chapter : 1;
            mVerse = reference.verse > 0 ? reference.verse : 1;
            VerseChooserCurrentLocationCache.getInstance().setLocation(mBook, mChapter, mVerse, mTextEngineId);

            // Make sure the correct adapter is set.
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        });
    }

    /**
     * The chooser keeps no state that needs resetting here, so this is deliberately empty.
     */
    @Override
    public void reset() {
    }

    @Override
    protected void openResource(ContentsEntry node) {
        closeToolbar();
        openLocation(node);
    }

    @Override
    public void highlightCloseButton() {
        FirstRunTutorialChoreographer.INSTANCE.highlightCloseButton(this, mClose);
    }

    /**
     * Popping through the container is preferred; without one, a back press is simulated, but only
     * while the fragment is attached and has an activity.
     */
    @Override
    public void popFragment() {
        Activity activity = getActivity();
        if (getContainer() != null) {
            getContainer().pop(this);
        } else if (!isDetached() && activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Reads the latest history event for windowId off the main thread and posts its reference. The
     * 64-bit book, chapter and verse columns are narrowed to int.
     */
    class FetchReferenceTask extends AsyncTask<Void, Void, Reference> {
        private long windowId;

        public void runTask(long windowId) {
            // windowId must be set before execution, because doInBackground reads it on the
            // executor thread.
            this.windowId = windowId;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Reference doInBackground(Void... params) {
            HistoryManager historyManager = HistoryManager.getInstance();
            HistoryEvent event = historyManager.getLatestEvent(windowId);
            // With no history for this window nothing is posted, and the header keeps its current
            // labels.
            if (event == null) {
                return null;
            }

            int book = (int) event.getInt64AtColumnNamed("book");
            int chapter = (int) event.getInt64AtColumnNamed("chapter");
            int verse = (int) event.getInt64AtColumnNamed("verse");

            return new Reference(book, chapter, verse);
        }

        @Override
        protected void onPostExecute(Reference reference) {
            if (reference != null) {
                UXEventBus.getDefault().post(reference);
            }
        }
    }

    /**
     * Returning null means no override toolbar is supplied.
     */
    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }
}
