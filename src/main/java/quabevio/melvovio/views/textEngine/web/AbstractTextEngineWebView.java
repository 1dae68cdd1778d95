/*
 * Hosts the reader's HTML text engine in a WebView for one numbered window, and turns touch input
 * into either horizontal page turns or ordinary vertical scrolling. The constructor configures the
 * WebView, installs a client that serves encrypted book images and reopens the document after a
 * reset, and exposes a JavaScript bridge. Bridge messages reach the owning fragment on the UI
 * thread, or wait in a queue until setParentFragment attaches one. setupScrolling decides whether
 * paging is on; in paging mode onTouchEvent, the gesture listener and fireAnimation snap the
 * scroll position to page boundaries sized by setDomParams, while a ScrollMonitor is fed this
 * view's scroll, touch and animation events.
 */
package quabevio.melvovio.views.textEngine.web;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.dialogs.ForceVertDialog;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.ToggleChromeEvent;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.PlatformReadStreamAdapter;

import core.otBook.library.otLibrary;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.Book;
import unnamed.LibraryDocument;
import unnamed.RandomAccessStream;
import unnamed.CryptoReadStream;
import unnamed.RgbColor;
import unnamed.ByteBuf;
import unnamed.OTString;
import unnamed.Log2;
import unnamed.SettingsManager;

/**
 * Subclasses supply init(), which this class calls from its constructor and again from reset().
 */
public abstract class AbstractTextEngineWebView extends WebView implements Animator.AnimatorListener {

    private static final String TAG = NormalWebView.class.getSimpleName();
    private static final String HOME_URL = "file:///android_asset/bundled/engine/webTextView.html";
    private static int count = 0;

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Animation start and end set the animation flag in ScrollMonitor, which keeps treating the
     * view as active until 250 ms after the end.
     */
    @Override
    public void onAnimationStart(Animator animator) {
        scrollMonitor.setmAnimationState(true);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        scrollMonitor.setmAnimationState(false);
    }

    /**
     * Sees only the events onTouchEvent forwards to the detector, and reads the outer view's
     * paging flag and down position.
     */
    class CustomGestureListener extends GestureDetector.SimpleOnGestureListener{
        /**
         * A fling must beat both thresholds, in pixels and pixels per second, to count as a
         * page-turn swipe.
         */
        private int SWIPE_MIN_DISTANCE = 60;
        private int SWIPE_THRESHOLD_VELOCITY = 750;
        private AbstractTextEngineWebView source;

        public CustomGestureListener(AbstractTextEngineWebView source){
            this.source = source;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event){
            // Toggles the chrome once per double tap, on the second tap's release.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // windows 7 and 11 don't toggle the chrome
                    if(mWindowID != 7 && mWindowID != 11){
                        EventBus.getDefault().post(new ToggleChromeEvent());
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event){
            return true;
        }

        /**
         * Hands the tap to WebView's own touch handling so the page still receives the click.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            source.passToSuperTouchEvent(event);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent event){
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY){
            return false;
        }
        /**
         * Only acts in paging mode; a slower or shorter fling falls through to snapping by drag
         * distance from the down position.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY){
            if(!isPaging)
                return false;

            // handleSwipeX already reports swipes longer than half a page on release.
            boolean reportedOnRelease = Math.abs(downXValue - event2.getX()) > getPageWidth()/2.0F;

            // onTouchEvent runs the detector before handleSwipeX, so the check above keeps a long
            // fast swipe from posting SwipeX twice; first minus second X being positive means a
            // leftward fling, e.g. 500 to 300 is 200 px.
            if(event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                if(!reportedOnRelease)
                    UXEventBus.getDefault().post(new SwipeX((int) mWindowID));
                // The true flag makes fireAnimation skip the half-width distance rule and move one
                // full view width.
                fireAnimation(event1.getX(), event2.getX(), true);
                return true;
            }else if(event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                if(!reportedOnRelease)
                    UXEventBus.getDefault().post(new SwipeX((int) mWindowID));
                fireAnimation(event1.getX(), event2.getX(), true);
                return true;
            }else {
                fireAnimation(downXValue, event2.getX());
                return true;
            }

        }
    }

    /**
     * Posted on UXEventBus with the window id when a horizontal swipe is recognised; the private
     * constructor means only this class creates it.
     */
    public static final class SwipeX {
        public final int windowId;
        private SwipeX(int windowId) {
            this.windowId = windowId;
        }
    }

    /**
     * Posted the same way for vertical movement of more than 40 px outside paging mode.
     */
    public static final class SwipeY {
        public final int windowId;
        private SwipeY(int windowId) {
            this.windowId = windowId;
        }
    }

    public void endSelectionMode(){
    }

    /**
     * Set by the constructor; it picks the background colour key, whether paging is allowed,
     * whether double tap toggles the chrome, and is attached to swipe events.
     */
    protected long mWindowID = 1;

    /**
     * Tracks page loads and serves book images from the book's encrypted files.
     */
    public class HttpCallBackClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(logging) {
                Log2.getInstance().printMessage("(" + url + ")");
            }

            EPubWindowManager.Instance().getDocument(mWindowID);

            // After reset() reloaded the home page, the fragment's document is reopened once the
            // fresh page finishes; the flag is cleared first so later loads do not reopen it.
            if(wasReset){
                wasReset = false;
                fragment.OpenDocumentInWindow(fragment.mDocument, mWindowID, null);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            // Marks the fragment not ready while a page loads.
            fragment.setReady(false);
            super.onPageStarted(view, url, favicon);

            if(logging){
                Log2.getInstance().printLocation();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            String newString = new String(url);
            // Only otimg URLs are handled; returning null for anything else, or when the document,
            // book, key or file is missing, leaves the request to WebView.
            if(newString.contains("otimg://")) {
                String[] strPieces = newString.replace("//", ",").replace("/", ",").split(",");
                //1 is docu ID, 2 is file name
                int docuID = Integer.parseInt(strPieces[1]);
                // The name is URL-decoded, so %20 becomes a space before the book lookup.
                String fileName = Uri.decode(strPieces[2]);

                LibraryDocument docu = otLibrary.getInstance().getDocumentCached(docuID);
                if(docu == null)
                    return null;
                Book book = docu.getBookInfo();
                if(book == null)
                    return null;
                ByteBuf k = book.getDecryptionKey();
                if(k == null)
                    return null;

                RandomAccessStream filestream = book.openRawFile(fileName);
                if(filestream == null)
                    return null;

                // convert to a read stream..

                CryptoReadStream crs = new CryptoReadStream(filestream, k);
                PlatformReadStreamAdapter asset = new PlatformReadStreamAdapter(crs);
                // The raw file wrapped in a CryptoReadStream with the book's key is handed to
                // WebView as the body; MIME type and encoding are left null.
                WebResourceResponse resp = new WebResourceResponse(null, null, asset);
                return resp;
            }


            return null;
        }

    }

    public class JavaScriptInterface {
        private Context _context;
        public JavaScriptInterface(Context c) {
            _context = c;
        }

        @JavascriptInterface
        public void debug()
        {
        }

        @JavascriptInterface
        public void processHTML(String html)
        {
        }

        public void input(String data)
        {

        }

        /**
         * Bridge calls arrive off the UI thread, so each message is posted to this view's thread
         * before reaching the fragment; without a fragment it waits in javaScriptMessageQueue.
         */
        @JavascriptInterface
        public void output(final String data)
        {
            if(fragment != null) {
                AbstractTextEngineWebView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.HandleJavascriptEventFromPage(new OTString(data));
                    }
                });
            } else {
                javaScriptMessageQueue.add(new OTString(data));
            }
        }

        /**
         * Only acts when a fragment is attached; unlike output, the notification is dropped
         * otherwise.
         */
        @JavascriptInterface
        public void textSelectionChanged(){
            if(fragment != null) {
                AbstractTextEngineWebView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.removeTextSelection();
                    }
                });
            }
        }

        /**
         * Forwards the script text to the fragment on the UI thread; dropped when no fragment is
         * attached.
         */
        @JavascriptInterface
        public void postCustom(final String javascript){
            if(fragment != null) {
                AbstractTextEngineWebView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.handleCustomJavascriptEvent(javascript);
                    }
                });
            }
        }
    }

    /**
     * Page messages received before setParentFragment, drained in arrival order once a fragment is
     * attached.
     */
    protected Queue<OTString> javaScriptMessageQueue = new LinkedList<>();
    protected WebTextEngineFragment fragment = null;
    protected GestureDetector customGestureDetector = null;
    /**
     * True when horizontal page turning is active; written only by setupScrolling.
     */
    protected boolean isPaging = false;
    protected Interpolator dInterpolator = new DecelerateInterpolator();
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created at the end of the constructor and fed from the animation, touch and scroll
     * callbacks.
     */
    private ScrollMonitor scrollMonitor;


    protected AbstractTextEngineWebView(Context context, long windowId) {
        super(context);
        mWindowID = windowId;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // JavaScript is required by the engine page; file access stays on for the bundled asset
        // page, while on API 16 and later file URLs may not read other files or other origins.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }



        setWebViewClient(new HttpCallBackClient());

        // The detector sees events only as onTouchEvent forwards them.
        customGestureDetector = new GestureDetector(new CustomGestureListener(this));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        addJavascriptInterface(new JavaScriptInterface(getContext()), "JavaScriptInterface");

        updateBackground();
        // init() runs here, so a subclass override runs before that subclass's own field
        // initializers.
        init();

        scrollMonitor = new ScrollMonitor(this);
    }


    private float mWidth;
    private float mScale;
    /**
     * Page width for snapping is ceil(width * scale), e.g. 360 and 3.0 give 1080 px; until this is
     * called both are 0.
     */
    public void setDomParams(int width, float scale){
        mWidth = width;
        mScale = scale;
    }

    /**
     * Each window id maps to a colour setting key; the stored colour wins, otherwise the theme's
     * otMainBackground colour is used with its alpha dropped.
     */
    public void updateBackground() {
        long bg;
        if(mWindowID == 2 || mWindowID == 7) {
            bg = 410;
        }else if(mWindowID == 3){
            bg = 406;
        }else if(mWindowID == 12){
            bg = -1;
        }
        else if(mWindowID == 1){
            bg = 402;
        }else{
            bg = 443;
        }

        // set the color from the theme
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.otMainBackground, typedValue, true);
        RgbColor defaultValue = new RgbColor(Color.red(typedValue.data), Color.green(typedValue.data), Color.blue(typedValue.data));

        RgbColor b = SettingsManager.getInstance().getColorOrDefault((int) bg, defaultValue);

        if(b != null)
            setBackgroundColor(b.toArgb());
    }

    /**
     * Every implementation shown ends by loading the home page.
     */
    abstract void init();

    protected String getHomeUrl() {
        return HOME_URL;
    }

    protected boolean logging = false;
    boolean wasReset = false;
    boolean needs_reset = false;
    boolean force_flick = false;
    /**
     * Reloads the page through init(); wasReset tells onPageFinished to reopen the document.
     */
    public void reset(){
        wasReset = true;
        init();
    }

    public WebTextEngineFragment getFragment() {
        return fragment;
    }

    /**
     * Queued messages are delivered synchronously on the caller's thread, in arrival order, before
     * this returns.
     */
    public void setParentFragment(WebTextEngineFragment fragment) {
        this.fragment = fragment;
        // deliver messages that arrived from the page before a fragment was attached
        while (!javaScriptMessageQueue.isEmpty()) {
            OTString message = javaScriptMessageQueue.remove();
            this.fragment.HandleJavascriptEventFromPage(message);
        }
    }

    public void loadHtml(String html) {
        // Null html is ignored.
        if (html != null) {
            loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        }
    }

    /**
     * Layout is skipped while DisplayMapping reports its scroll state; in a split view it also
     * needs the split window to be open.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (fragment.inSplit()) {
            if (SplitWindowControl.getInstance().isOpen()) {
                if (!DisplayMapping.Instance().getScrollState()) {
                    super.onLayout(changed, l, t, r, b);
                }
            }
        } else {
            if (!DisplayMapping.Instance().getScrollState()) {
                super.onLayout(changed, l, t, r, b);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each scroll restarts ScrollMonitor's 250 ms activity window and wakes its loop.
        scrollMonitor.scrolling();
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Same gating as onLayout, so size changes are not passed to WebView under those conditions.
     */
    @Override
    protected void onSizeChanged (int w, int h, int ow, int oh) {
        if (fragment.inSplit()) {
            if (SplitWindowControl.getInstance().isOpen()) {
                if (!DisplayMapping.Instance().getScrollState()) {
                    super.onSizeChanged(w, h, ow, oh);
                }
            }
        } else {
            if (!DisplayMapping.Instance().getScrollState()) {
                super.onSizeChanged(w, h, ow, oh);
            }
        }
    }

    /**
     * Runs the given script on the page from the main thread, so it may be called from background threads.
     */
    public void _runJavascriptOnPage(final String js) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19; older versions run the script by loading
                // a javascript: URL.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(js,null);
                } else {
                    String r = "javascript:" + js;
                    loadUrl(r);
                }
            }
        });
    }


    protected int scrollPosOnDown;
    protected float downXValue;
    protected float downYValue;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The copy feeds the gesture detector and is recycled on every path, while the original
        // event goes to WebView.
        MotionEvent cvEvent = MotionEvent.obtain(event);

        switch(cvEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is snapped to the nearest page boundary so fireAnimation
                // measures turns from a whole page.
                scrollPosOnDown = forceToPage(getScrollX());
                downXValue = event.getX();
                downYValue = event.getY();
                scrollMonitor.setTouchState(true);
                break;
            case MotionEvent.ACTION_UP: {
                scrollMonitor.setTouchState(false);
                // The detector runs first, so onFling may already have animated and posted SwipeX
                // before handleSwipeX runs.
                boolean result = customGestureDetector.onTouchEvent(cvEvent);
                if(isPaging){
                    handleSwipeX(downXValue, event.getX());
                } else {
                    handleSwipeY(downYValue, event.getY());
                }
                // In scroll mode an unconsumed release goes to WebView as usual.
                if(!isPaging&&!result) {
                    cvEvent.recycle();
                    return super.onTouchEvent(event);
                }
                // In paging mode an unconsumed release is replaced by ACTION_CANCEL so WebView
                // ends its own gesture, and the page snaps by drag distance instead.
                if(!result) {
                    // mark the event as cancelled...
                    MotionEvent downEvent = MotionEvent.obtain(cvEvent.getDownTime(),
                            cvEvent.getEventTime(),
                            MotionEvent.ACTION_CANCEL,
                            cvEvent.getX(),
                            cvEvent.getY(),
                            cvEvent.getMetaState());
                    super.onTouchEvent(downEvent);
                    fireAnimation(downXValue, event.getX());
                }
                cvEvent.recycle();
                return result;
            }
            default: {
                break;
            }
        }

        // Down, move and all other actions reach both the detector and WebView.
        customGestureDetector.onTouchEvent(cvEvent);
        cvEvent.recycle();
        return super.onTouchEvent(event);
    }


    /**
     * Posts SwipeY when the two positions passed differ by more than 40 px.
     */
    private void handleSwipeY(float firstX, float secondX){
        if(Math.abs(firstX - secondX) > 40){
            UXEventBus.getDefault().post(new SwipeY((int)mWindowID));
        }
    }

    //swipe only when the x movement is greater than half the page width
    private void handleSwipeX(float firstX, float secondX){
        // E.g. with a page width of 1080, a drag longer than 540 px posts SwipeX.
        if(Math.abs(firstX - secondX) > getPageWidth()/2.0F){
            UXEventBus.getDefault().post(new SwipeX((int)mWindowID));
        }
    }

    public boolean passToSuperTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    /**
     * Only window 2 accepts the flag; setupScrolling reads it and then clears it.
     */
    public void setForceFlick(boolean value){
        if (mWindowID == 2) {
            force_flick = value;
        }
    }

    /**
     * Chooses paging or flick mode and tells the fragment's text view through SetScrollMode, 2 for
     * paging and 1 otherwise.
     */
    public void setupScrolling(Activity a, LibraryDocument doc) {

        // A previous forced-flick call on window 2 set needs_reset; the next unforced call reloads
        // the page 250 ms later.
        if (needs_reset && mWindowID == 2 && !force_flick) {
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 250);

            needs_reset = false;

        }

        boolean drm = false;
        Book b = doc != null ? doc.getBookInfo() : null;
        if (b != null && b.hasDrmAccess()) {
            drm = true;
        }

        // Books with DRM access show ForceVertDialog and always use flick mode.
        if (drm) {
            ForceVertDialog.SHOW(a, doc);
        }

        // Forced flick on window 2 counts like DRM and arranges the reload above for the next
        // call.
        if (force_flick && mWindowID == 2) {
            drm = true;
            needs_reset = true;
        }

        // Paging needs all three: no DRM or forced flick, setting 145 true, and window 1, 2 or 7;
        // e.g. window 3 always flicks.
        boolean flick = drm;
        flick = flick || !SettingsManager.getInstance().getBoolOrDefault(145, false);
        flick = flick || (mWindowID != 1 && mWindowID != 2 && mWindowID != 7);
        if (!flick)
        {
            // turn paging flip mode on..
            isPaging = true;
            if(fragment != null && fragment.mWebTextView != null) {
                fragment.mWebTextView.SetScrollMode(2);
            }
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            // force_flick is cleared on both paths, so each forced setting affects one setup only.
            force_flick = false;

        } else {
            // turn paging flip mode off..
            isPaging = false;
            if(fragment != null && fragment.mWebTextView != null) {
                fragment.mWebTextView.SetScrollMode(1);
            }
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            force_flick = false;
        }
    }

    /**
     * Distance-checked form: a page turns only when the drag covers half the view width.
     */
    private void fireAnimation(float firstX, float secondX){
        if(!isPaging){ return; }
        fireAnimation(firstX, secondX, false);
    }

    //by xposition, we determine which direction but its up to the corresponding gesture listener in the
    //engine to tell us which direction was headed
    private void fireAnimation(float firstX, float secondX, boolean ignoreScrollAmount){
        if(!isPaging)
            return;
        double distance = Math.abs(firstX - secondX);

        //ignore if no movement
        if(distance == 0)
            return;

        // The target starts as the snapped down position, so a short drag springs back; e.g. width
        // 1080, down page 2160 and a 600 px drag to the right gives target 1080 if the view can
        // scroll left.
        int[] animationAmounts = {getScrollX(), this.scrollPosOnDown};
        if(downXValue < secondX) {
            //only move when the distance is at least half the view width
            if (distance >= getWidth() / (double) 2 || ignoreScrollAmount) {
                if (canScrollHorizontally(-1))
                    animationAmounts[1] = this.scrollPosOnDown - getWidth();
            }
        }
        else if(downXValue > secondX){
            if( distance >= getWidth() / (double) 2 || ignoreScrollAmount ) {
                if (canScrollHorizontally(1))
                    animationAmounts[1] = this.scrollPosOnDown + getWidth();
            }
        }
        else{
            return;
        }

        // Animates the scrollX property over 250 ms with deceleration; this view, as listener,
        // reports start and end to ScrollMonitor.
        ObjectAnimator animation = ObjectAnimator.ofInt(this, "scrollX", animationAmounts);
        animation.setInterpolator(dInterpolator);
        animation.setDuration(250);
        animation.addListener(this);
        animation.start();
    }


    /**
     * In paging mode rounds to the nearest page boundary, halfway rounding up; e.g. page width 600
     * turns 700 into 600 and 1000 into 1200; otherwise the value is returned unchanged.
     */
    int forceToPage(int xPos){
        if(isPaging){
            float width = (int) Math.ceil(mWidth * mScale);
            float prev = (xPos % width);
            if (prev != 0) {
                if (prev < (width / 2.0)) {
                    return xPos - (int)prev;
                }
                return xPos + (int) (width - prev);
            }
        }
        return xPos;
    }

    int getPageWidth(){
        return (int) Math.ceil(mWidth * mScale);
    }

    /**
     * True when xPos is a whole multiple of the view width, which need not equal getPageWidth().
     */
    boolean atPage(int xPos){
        return ((float) xPos % this.getWidth() == 0);
    }
}
