package core.otReader.webTextView;

import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otException;

import unnamed.ComparableObject;
import unnamed.IndexedIterable;
import unnamed.Lazy2;
import unnamed.WeakList;

/**
 * Can be added to any class that needs to add the ability to track webviews.
 */
public abstract class otWebTextViewManager extends ComparableObject {
    // instantiate from the application's IoC
    static Lazy2<otWebTextViewManager> mInstance = new Lazy2<>(() -> IoC.Graph().getWebTextViewManager());

    /**
     * Generic ids are handed out from here upward: 100, 101, 102 and so on.
     */
    final public static long WEB_VIEW_WIN_GENERIC_ID_START = 100; // First generic window ID

    /** Window type constants */
    public static final int WEB_VIEW_WIN_TYPE_MAIN = 1;
    public static final int WEB_VIEW_WIN_TYPE_SPLIT = 2;
    public static final int WEB_VIEW_WIN_TYPE_POPUP = 3;
    public static final int WEB_VIEW_WIN_TYPE_FLOATING = 4;
    public static final int WEB_VIEW_WIN_TYPE_ANY = 5;
    public static final int WEB_VIEW_WIN_TYPE_TOOLS = 6;
    public static final int WEB_VIEW_WIN_TYPE_RELATED_CONTENT = 7;
    public static final int WEB_VIEW_WIN_TYPE_SPLIT_NOTES = 8;
    public static final int WEB_VIEW_WIN_TYPE_SPLIT_BOOKMARKS = 9;
    public static final int WEB_VIEW_WIN_TYPE_SPLIT_HIGHLIGHTS = 10;
    public static final int WEB_VIEW_WIN_TYPE_RELATED_CONTENT_POPUP = 11;
    public static final int WEB_VIEW_WIN_TYPE_RELATED_CONTENT_CELL_VIEW = 12;
    public static final int WEB_VIEW_WIN_TYPE_QUICK_DETAILS = 13;

    /**
     * The class is abstract, so the IoC graph must supply a concrete subclass. It is resolved
     * once, on the first call.
     */
    public static otWebTextViewManager Instance() {
        return mInstance.get();
    }

    // Used to keep track of all host control text views currently open
    protected WeakList<otWebTextView> mWebTextViews = new WeakList<>(otWebTextView.class);

    // Next window id handed out to generic web text views
    protected long mHighestWindowId = WEB_VIEW_WIN_GENERIC_ID_START;

    public abstract int GetMainWindowId();

    public abstract int GetSplitWindowId();

    public abstract int GetIdForWindow(long windowId);

    /*
     * Creates a web text view using the next generic window id
     */
    public otWebTextView CreateGenericWebTextView(int windowType)
    {
        // The counter advances only after CreateWebTextView returns. If that call throws because
        // the id is taken, the next call tries the same id again.
        otWebTextView result = CreateWebTextView(mHighestWindowId, windowType);
        mHighestWindowId++;
        return result;
    }

    /*
     * Gets the list of current web text views
     */

    public IndexedIterable<otWebTextView> GetWebTextViews()
    {
        return mWebTextViews.toStrongList();
    }

    /**
     * Creates a new text view window, registers it and returns it.
     */
    public otWebTextView CreateWebTextView(long windowId, int windowType) {

        // Only tracked views are checked. A popup's id therefore never counts as taken, and this
        // lookup never finds a popup.
        if (GetWebTextViewForID(windowId) != null)
            throw new otException("Engine already exists with that ID");

        otWebTextView engine = otWebTextView.Create(windowId, windowType);

        // Popup views are not added to the list
        if (windowType != WEB_VIEW_WIN_TYPE_POPUP)
            mWebTextViews.add(engine);

        return engine;
    }

    /*
     * Gets the number of current web views
     */

    public int GetNumberOfWebViews(){
        // Popup views are never registered, so they are not counted.
        IndexedIterable<otWebTextView> webViews = mWebTextViews.toStrongList();
        return webViews.Length();
    }

    /**
     * Check to see if the product with the specified id is open in any of the web views
     */
    public boolean IsProductOpen(long productId) {
        // Iterate over all of the web text views see if the product is open in one
        for (otWebTextView wtv : mWebTextViews.toStrongList()) {
            if (wtv != null) {
                // Static-content views are skipped before GetDocument is consulted.
                if (!wtv.IsStaticContent() && wtv.GetDocument().GetObjectId() == productId)
                    return true;
            }
        }

        return false;
    }

    /*
     * Get the web text view for a specific window id.
     */

    public otWebTextView GetWebTextViewForID(long windowId) {
        if(mWebTextViews == null) return null;
        for (otWebTextView wtv : mWebTextViews.toStrongList()) {
            if (wtv != null && wtv.GetWindowId() == windowId) {
                return wtv;
            }
        }

        return null;
    }

    /**
     * Get the first registered web text view with the specified window type
     */
    public otWebTextView GetWebTextViewForType(int windowType){
        if(mWebTextViews == null) return null;
        for (otWebTextView wtv : mWebTextViews.toStrongList()) {
            // Returns the first match in list order, even when several views share the type.
            if (wtv != null && wtv.GetWindowType() == windowType) {
                return wtv;
            }
        }

        return null;
    }

    /*
     *  Deletes a webTextView, but doesn't delete the native view, this
     *  just removes it from the list of view's that are being tracked.
     */
    public boolean DeleteWebView(long windowId ) {
        // CreateWebTextView rejects duplicate ids among tracked views, so at most one entry
        // matches. Returns false when none does.
        for (otWebTextView wtv : mWebTextViews.toStrongList()) {
            if (wtv != null && wtv.GetWindowId() == windowId) {
                mWebTextViews.remove(wtv);
                return true;
            }
        }
        return false;
    }

    public long GetApproximateWordsPerScreen(int windowType) {
        // Fixed estimate; the window type is ignored here.
        return 250;
    }

    /**
     * Notify the engine with the specified window type of the approximate number of words
     * per screen for that view window.
     *
     * @param windowType the windowType for notification.
     * @param wordsPerScreen the approximate words per full screen window.
     */
    public  void NotifyApproximateWordsPerScreen(int windowType, long wordsPerScreen) {
    }
}
