package quabevio.melvovio.fragments.textEngine;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.bridge.reader.AndroidWebTextViewManager;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.epub.hyperlink.PopupForHyperlink;
import quabevio.melvovio.epub.hyperlink.PopupForVerseHyperLink;
import quabevio.melvovio.epub.textselection.PopupTextSelection;
import quabevio.melvovio.epub.textselection.TextSelectionQuickAction;
import quabevio.melvovio.events.ToggleRibbonEvent;
import quabevio.melvovio.fragments.ImageFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.split.ParallelHolder;
import quabevio.melvovio.fragments.textEngine.util.TextEnginePaddingControl;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.versechooser.EpubChooserFragment;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;
import quabevio.melvovio.views.textEngine.web.WebViewFactory;

import core.otBook.library.otLibrary;
import core.otReader.webTextView.otWebTextView;

import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.DisplaySettings;
import unnamed.Hyperlink;
import unnamed.JsonObjectValue;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.OTString;
import unnamed.ParsingItem;
import unnamed.ReaderWindow;
import unnamed.SelectionInfo;
import unnamed.SettingsManager;
import unnamed.WebTextViewScripts;
import unnamed.WindowLocationTracker;
import unnamed.WindowLocationTrackerRegistry;

/**
 * The reading view of one window: a text engine web view driven by the core's otWebTextView
 * (an AndroidWebTextView registered under the window id). Window 1 is the main reader, window 2
 * the split, 3 a popup opened from a hyperlink, 7 and 11 related content.
 */
public class WebTextEngineFragment extends OTFragment implements OTBridgeableObject {

    // Read by the next text engine that opens; set by the screens that open one.
    public static Hyperlink mHyperLinkContext = null;
    public static ParsingItem mHistoryParsingData = null;
    public static Location mDefaultBibleLocation = null;
    public static LibraryDocument mHyperLinkDocument = null;
    public static long mReadingPlan = 0;
    public static long mFirstProductIdSplit = -1;
    public static long mFirstProductIdMain = -1;

    /** Posted on the UX bus when a window's text engine goes away. */
    public static class TextEngineFinishing {
        public final int windowId;
        public TextEngineFinishing(int windowId) {
            this.windowId = windowId;
        }
    }

    /** Posted on the UX bus when a window gets a document; hasVerseData tells a versified one. */
    public static class TextEngineDocumentSet {
        public final int windowId;
        public final boolean hasVerseData;
        public TextEngineDocumentSet(int windowId, boolean hasVerseData) {
            this.windowId = windowId;
            this.hasVerseData = hasVerseData;
        }
    }

    /** Posted on the UX bus after the window link setting changed. */
    public static class WindowLinked {
    }

    public int mWinType = 1;
    public LibraryDocument mDocument = null;
    public AndroidWebTextView mWebTextView = null;
    public int mHyperLinkType = 0;
    public String mHyperLinkData = null;
    public boolean isStrongs = false;

    private AbstractTextEngineWebView mWebView = null;
    private RelativeLayout mContentView = null;
    /** Over the page: holds the one anchor of a verse link, which clears it before adding itself. */
    private RelativeLayout mVerseLinkLayer = null;
    private OTBridgeObject mBridge = null;
    private TextSelectionQuickAction mTextSelectionQuickAction = null;
    private boolean mReady = false;
    private boolean mPendingOpen = false;
    private Location mPendingLocation = null;

    public static WebTextEngineFragment newInstance(int windowId) {
        WebTextEngineFragment fragment = new WebTextEngineFragment();
        Bundle args = new Bundle();
        args.putInt("WindowID", windowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mWinType = (args != null) ? mTextEngineId : 1;
        if (isHyperLink) {
            isStrongs = args.containsKey("strongsArray");
            if (!isStrongs && mHyperLinkContext != null) {
                mHyperLinkType = mHyperLinkContext.getType();
                mHyperLinkData = mHyperLinkContext.getData() != null ? String.valueOf(mHyperLinkContext.getData().toValue()) : null;
            }
        }
        if (mWinType == 2) {
            FragmentStackManager.Instance().setTextEngine2Fragment(this);
        }

        mBridge = new OTBridgeObject(this);
        mBridge.RegisterForNotification(otWebTextView.WEB_TEXT_VIEW_PAGE_LOADED);
        mBridge.RegisterForNotification(otWebTextView.WEB_TEXT_VIEW_HYPERLINK_CLICKED);
        mBridge.RegisterForNotification(otWebTextView.WEB_TEXT_VIEW_SELECTION_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = new RelativeLayout(getActivity());
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mWebTextView = (AndroidWebTextView) new AndroidWebTextViewManager().CreateGenericWebTextView(this, mWinType);
        mReady = false;
        mWebView = WebViewFactory.newInstance(getActivity(), mWinType);
        mWebView.setParentFragment(this);
        mContentView.addView(mWebView);
        mVerseLinkLayer = new RelativeLayout(getActivity());
        mContentView.addView(mVerseLinkLayer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // a related-content popup or split names its toolbar; its menu opens the text in window 1 or 2
        if (mToolbarID != 0) {
            mToolbarView = inflater.inflate(mToolbarID, null);
            mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
            mToolbarOptions.setOnClickListener(new PopupClickListener(this));
        }
        mRootView = mContentView;
        if (mWinType == 1 || mWinType == 2) {
            joinLinkedWindows();
            UXEventBus.getDefault().register(this);
        }
        return mContentView;
    }

    /**
     * Windows 1 and 2 make the linked group, the sync tracker EPubWindowManager listens to: the
     * leading window (setting 157: 0 both, 1 main, 2 split) hands on its place, the other follows it
     * while the windows are linked (setting 139, which the window link button sets). Window 1's own
     * tracker follows it too (the resource guide follows window 1).
     */
    private void joinLinkedWindows() {
        if (mWinType == 1) WindowLocationTrackerRegistry.getInstance().getTracker(1L).handle(mWebTextView);
        WindowLocationTracker group = WindowLocationTrackerRegistry.getInstance().getTracker(2L);
        long lead = SettingsManager.getInstance().getInt(157, 1);
        if (lead == 0 || lead == mWinType) group.handle(mWebTextView);
        if (lead != mWinType && SettingsManager.getInstance().getBoolOrDefault(139, false)) group.addLocationListener(mWebTextView);
        else group.locationListeners.remove(mWebTextView);
    }

    public void onEvent(WindowLinked event) {
        joinLinkedWindows();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextEnginePaddingControl.Instance().register(this);
        openInitialContent();
    }

    /**
     * What a new window shows: a hyperlink or Strong's popup shows its target, a window opened at
     * a Bible location shows that, windows 1 and 2 their last document.
     */
    private void openInitialContent() {
        if (isStrongs) {
            if (mHistoryParsingData != null)
                ForceParseFragementInWindow(mHistoryParsingData);
            return;
        }
        if (isHyperLink && mHyperLinkContext != null) {
            if (mHyperLinkType == 11 && mHyperLinkData != null) {
                mDocument = mHyperLinkDocument;
                mWebTextView.LoadHTMLFromDocument(mHyperLinkDocument, new OTString(mHyperLinkData));
                return;
            }
            Location location = mHyperLinkContext.getLocation();
            if (location != null) {
                OpenDocumentInWindow(otLibrary.getInstance().getDocumentCached(location.getVerse()), mWinType, location);
            }
            return;
        }
        if (mDefaultBibleLocation != null && mWinType != 1 && mWinType != 2) {
            OpenDocumentInWindow(otLibrary.getInstance().getDocumentCached(mDefaultBibleLocation.getVerse()), mWinType, mDefaultBibleLocation);
            return;
        }
        if (mWinType == 1 || mWinType == 2) {
            long firstProductId = (mWinType == 1) ? mFirstProductIdMain : mFirstProductIdSplit;
            LibraryDocument doc = null;
            if (firstProductId > 0) {
                doc = otLibrary.getInstance().getDocumentCached(firstProductId);
                if (mWinType == 1) mFirstProductIdMain = -1; else mFirstProductIdSplit = -1;
            }
            if (doc == null)
                doc = EPubWindowManager.Instance().getDocument(mWinType);
            if (doc == null)
                doc = otLibrary.getInstance().findDefaultDocument(mWinType);
            OpenDocumentInWindow(doc, mWinType, null);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWinType == 1 || mWinType == 2) {
            UXEventBus.getDefault().unregister(this);
            // the view made in onCreateView leaves the trackers it joined; a window still handled
            // (the one made anew, if made first) leads in its place
            for (long id = 1; id <= 2; id++) {
                WindowLocationTracker tracker = WindowLocationTrackerRegistry.getInstance().getTracker(id);
                tracker.windowListeners.remove(mWebTextView);
                tracker.locationListeners.remove(mWebTextView);
                if (tracker.getCurrentWindow() == mWebTextView) {
                    tracker.setCurrentWindow(null);
                    for (ReaderWindow other : tracker.windowListeners.toStrongList()) tracker.handle(other);
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        TextEnginePaddingControl.Instance().unregister(this);
        if (mBridge != null) {
            mBridge.UnregisterForNotification(otWebTextView.WEB_TEXT_VIEW_PAGE_LOADED);
            mBridge.UnregisterForNotification(otWebTextView.WEB_TEXT_VIEW_HYPERLINK_CLICKED);
            mBridge.UnregisterForNotification(otWebTextView.WEB_TEXT_VIEW_SELECTION_INFO);
        }
        if (mWinType == 2 && FragmentStackManager.Instance().getTextEngine2Fragment() == this) {
            FragmentStackManager.Instance().setTextEngine2Fragment(null);
        }
        UXEventBus.getDefault().post(new TextEngineFinishing(mWinType));
        super.onDestroy();
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return mBridge;
    }

    /**
     * Core notifications of this window's otWebTextView; they may come on any thread.
     */
    @Override
    public void HandleNotification(ComparableObject sender, String name, final ComparableObject obj) {
        if (sender != mWebTextView || mContentView == null) return;

        if (otWebTextView.WEB_TEXT_VIEW_PAGE_LOADED.equals(name)) {
            mContentView.post(() -> setReady(true));
        } else if (otWebTextView.WEB_TEXT_VIEW_HYPERLINK_CLICKED.equals(name)) {
            mContentView.post(() -> showHyperlink((Hyperlink) obj));
        } else if (otWebTextView.WEB_TEXT_VIEW_SELECTION_INFO.equals(name)) {
            mContentView.post(() -> showSelection((SelectionInfo) obj));
        }
    }

    private void showHyperlink(Hyperlink link) {
        if (link == null || mContentView == null || !isAdded()) return;
        // a book's image: the page sends the package path the rewriter gave it (data-rootpath)
        JsonObjectValue data = ComparableObject.asType(link.getData(), JsonObjectValue.class);
        if (data != null && data.getString("data-rootpath") != null) {
            Bundle args = new Bundle();
            args.putLong("ProductID", mDocument.GetObjectId());
            args.putString("Href", data.getString("data-rootpath"));
            OTFragmentActivity.launch(getActivity(), ImageFragment.class, args);
        } else if (link.getVerseLocation() != null) {
            new PopupForVerseHyperLink(mVerseLinkLayer, this, link, mWinType, getTitle(), mDocument != null ? mDocument.GetObjectId() : -1);
        } else {
            new PopupForHyperlink(mContentView, this, link, mWinType, getTitle());
        }
    }

    /**
     * Anchors the quick action of a new selection at its place on the page; static content can
     * only be copied.
     */
    private void showSelection(SelectionInfo selection) {
        if (selection == null || selection.selectedText == null || selection.selectedText.value.length() == 0
                || selection.clientPosition == null || mContentView == null || !isAdded()) return;
        Rect r = selection.clientPosition.toRect();
        float scale = getScale();
        Rect rect = new Rect((int) (r.left * scale), (int) (r.top * scale), (int) (r.right * scale), (int) (r.bottom * scale));
        OTFragmentPopup popup = inPopup() ? (OTFragmentPopup) getActivity() : null;
        new PopupTextSelection(mContentView, rect, this, mWinType, getTitle(), mWebTextView.IsStaticContent(), selection, popup);
    }

    public int getmWinType() {
        return mWinType;
    }

    public AndroidWebTextView getWebTextView() {
        return mWebTextView;
    }

    public otWebTextView getCoreWebTextView() {
        return mWebTextView;
    }

    public AbstractTextEngineWebView getWebView() {
        return mWebView;
    }

    public LibraryDocument getDocument() {
        return mDocument;
    }

    @SuppressWarnings("deprecation")
    public float getScale() {
        return mWebView != null ? mWebView.getScale() : 1.0f;
    }

    public SelectionInfo getSelectionInfo() {
        return mWebTextView != null ? mWebTextView.GetCurrentSelectionInfo() : null;
    }

    /**
     * False while the engine page loads; once it reports loaded, a document asked for meanwhile
     * is opened.
     */
    public void setReady(boolean ready) {
        mReady = ready;
        if (ready && mPendingOpen) {
            mPendingOpen = false;
            OpenDocumentInWindow(mDocument, mWinType, mPendingLocation);
            mPendingLocation = null;
        }
    }

    /**
     * The core set a document on this window's view.
     */
    public void setDocumentCalledInCore(LibraryDocument doc) {
        mDocument = doc;
    }

    public boolean IsLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void _runJavascriptOnPage(String js) {
        if (mWebView != null)
            mWebView._runJavascriptOnPage(js);
    }

    public void HandleJavascriptEventFromPage(OTString json) {
        if (mWebTextView != null)
            mWebTextView.HandleJavascriptEventFromPage(json.toString());
    }

    public void handleCustomJavascriptEvent(String javascript) {
        if (mWebTextView != null && javascript != null)
            mWebTextView.HandleJavascriptEventFromPage(javascript);
    }

    /**
     * The page reported a changed selection: the quick action of the old one goes away.
     */
    public void removeTextSelection() {
        if (mTextSelectionQuickAction != null) {
            mTextSelectionQuickAction.dismiss();
            mTextSelectionQuickAction = null;
        }
    }

    public void setTextSelectionQuickAction(TextSelectionQuickAction quickAction) {
        mTextSelectionQuickAction = quickAction;
    }

    public void ClearSelection() {
        if (mWebTextView != null)
            mWebTextView.ClearSelection();
        removeTextSelection();
    }

    public void ClearTextSelection() {
        _runJavascriptOnPage(WebTextViewScripts.clearSelection().toString());
    }

    public String GetSelectedText() {
        OTString text = mWebTextView != null ? mWebTextView.GetSelectedText() : null;
        return text != null ? text.toString() : "";
    }

    /**
     * The selection rendered with the default display settings (verse numbers, headings).
     */
    public String GetSelectedTextWithOptions() {
        OTString text = mWebTextView != null ? mWebTextView.GetSelectedText(DisplaySettings.createDefault()) : null;
        return text != null ? text.toString() : "";
    }

    public Location GetSelectedStartPosition() {
        return mWebTextView != null ? mWebTextView.GetSelectedStartPosition() : null;
    }

    public Location GetSelectedEndPosition() {
        return mWebTextView != null ? mWebTextView.GetSelectedEndPosition() : null;
    }

    /**
     * Opens the document in this window, at the location or (null) where it was last read.
     */
    public void OpenDocumentInWindow(LibraryDocument document, long windowId, Location location) {
        if (document == null) return;
        mDocument = document;
        if (!mReady || mWebTextView == null) {
            mPendingOpen = true;
            mPendingLocation = location;
            return;
        }
        mWebTextView.openDocument(document, location);
        if (mWebView != null)
            mWebView.setupScrolling(getActivity(), document);

        Book book = document.getBookInfo();
        UXEventBus.getDefault().post(new TextEngineDocumentSet((int) windowId, book != null && book.hasMainCatalog()));
    }

    public void OpenDocumentInWindow(LibraryDocument document, int windowId, Location location) {
        OpenDocumentInWindow(document, (long) windowId, location);
    }

    public void ChangeLocation(Location location) {
        if (mWebTextView != null)
            mWebTextView.changeLocation(location);
    }

    /**
     * Shows a parsing (history) target in this window.
     */
    public void ForceParseFragementInWindow(ParsingItem data) {
        mHistoryParsingData = data;
        if (mWebTextView != null)
            mWebTextView.ChangeLocation(data, true, true);
    }

    public void CloseLibrarySplit() {
        UXEventBus.getDefault().post(new ParallelHolder.CloseLibraryEvent());
    }

    /**
     * The verse chooser for this window's document, as a popup at the anchor on a large screen.
     */
    public void showGoto(View anchor) {
        if (mDocument == null) return;

        Bundle bundle = new Bundle();
        bundle.putInt("WindowID", mWinType);
        bundle.putLong("ProductId", mDocument.GetObjectId());
        if (UIUtils.getDiagInInches() > 6.0d) {
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            OTFragmentPopup.launch(getActivity(), EpubChooserFragment.class, bundle, anchor);
        } else {
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
            OTFragmentActivity.launch(getActivity(), EpubChooserFragment.class, bundle);
        }
    }

    public void toggleRibbon() {
        UXEventBus.getDefault().post(new ToggleRibbonEvent(mWinType));
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Reloads the engine page; the document is opened again once it has loaded.
     */
    @Override
    public void reset() {
        if (mWebView != null)
            mWebView.reset();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }
}
