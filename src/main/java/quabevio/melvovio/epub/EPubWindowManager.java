/*
 * Routes verse navigation and selection-clear events from the EventBus to the reader view of the
 * target window. Two static maps keyed by window id hold weak references to each window's
 * LibraryDocument and AndroidWebTextView. The put overloads fill these maps and the getters read
 * them, so the entries do not keep a closed window alive. Instance creates the single object and
 * registers it with the bus and with a location tracker. The onEvent handlers act only after that
 * registration and only for window ids that put has recorded.
 */
package quabevio.melvovio.epub;

import android.util.Log;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.events.ClearTextSelectionEvent;
import quabevio.melvovio.events.NavigateToVerseEvent;

import core.otBook.location.otVerseLocation;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

import unnamed.LibraryDocument;
import unnamed.LocationListener;
import unnamed.LocationRangeSnapshot;
import unnamed.WindowLocationTracker;
import unnamed.WindowLocationTrackerRegistry;

public class EPubWindowManager implements LocationListener {
    private static final String TAG = EPubWindowManager.class.getSimpleName();

    /**
     * Weak references let a window's document and view be collected once nothing else holds them,
     * after which get returns null.
     */
    private static LongSparseArray<WeakReference<LibraryDocument>> sDocumentMap = new LongSparseArray<WeakReference<LibraryDocument>>();
    private static LongSparseArray<WeakReference<AndroidWebTextView>> sViewMap = new LongSparseArray<WeakReference<AndroidWebTextView>>();
    private static WindowLocationTracker sSyncGroup  = WindowLocationTrackerRegistry.getInstance().getTracker(2L);
    private static EPubWindowManager    sInstance;
    private static otVerseLocation start = new otVerseLocation();
    private static otVerseLocation end = new otVerseLocation();
    /**
     * Created lazily. The listener and the bus subscription (NavigateToVerseEvent,
     * ClearTextSelectionEvent) are only added on the call that creates the instance, so each is
     * held once.
     */
    public static EPubWindowManager Instance(){
        if(sInstance == null){
            sInstance = new EPubWindowManager();
            sSyncGroup.addLocationListener(sInstance);
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    private EPubWindowManager(){

    }
    public void onEvent(NavigateToVerseEvent event){
        otWebTextView view;
        AndroidWebTextView androidWebTextView;
        LibraryDocument document;
        try{
            // If no view is registered for this window, the event is ignored.
            WeakReference<AndroidWebTextView> viewRef = sViewMap.get(event.windowId);
            if(viewRef == null){
                return;
            }
            androidWebTextView = viewRef.get();
            document = event.getDocument();
            LibraryDocument currentDoc = androidWebTextView.getWebFragment().getDocument();
            // A matching object id means the event targets the open document, so only the location
            // moves. A different document is first opened in this window at the event's location.
            // A null document also just moves the location.
            if(document != null && document.GetObjectId() != currentDoc.GetObjectId()){
                androidWebTextView.getWebFragment().OpenDocumentInWindow(document, event.windowId, event.getCoreLocation());
            }else {
                androidWebTextView.ChangeLocation(event.getCoreLocation());
            }
        }catch(Exception err){
            try{
                view = otWebTextViewManager.Instance().GetWebTextViewForID(event.windowId);
                view.ChangeLocation(event.getCoreLocation());
            }catch(Exception fallThrough){
                Log.e(TAG,"error", fallThrough);
            }
        }

    }

    public void onEvent(ClearTextSelectionEvent event){
        WeakReference<AndroidWebTextView> viewRef = sViewMap.get(event.getWindowId());
        // A missing entry and a collected view both end as null, and the event is then dropped.
        AndroidWebTextView androidWebTextView = viewRef != null ? viewRef.get() : null;
        if(androidWebTextView != null) {
            androidWebTextView.getWebFragment().ClearSelection();
        }
    }

    public void put(long windowId, LibraryDocument document){
        WeakReference<LibraryDocument> docRef = sDocumentMap.get(windowId);
        LibraryDocument loaderTD = docRef != null ? docRef.get() : null;
        // Both branches leave a new weak reference to document under windowId; the live-entry
        // branch removes the old one first.
        if(loaderTD == null){
            sDocumentMap.put(windowId, new WeakReference<LibraryDocument>(document));
        }else{
            sDocumentMap.remove(windowId);
            sDocumentMap.put(windowId, new WeakReference<LibraryDocument>(document));
        }
    }

    /**
     * Follows the same replace rule as the document overload, for the view map.
     */
    public void put(long windowId, AndroidWebTextView view){
        WeakReference<AndroidWebTextView> webtextviewRef = sViewMap.get(windowId);
        otWebTextView loaderTV = webtextviewRef != null ? webtextviewRef.get() : null;
        if(loaderTV == null){
            sViewMap.put(windowId, new WeakReference<AndroidWebTextView>(view));
        }else{
            sViewMap.remove(windowId);
            sViewMap.put(windowId, new WeakReference<AndroidWebTextView>(view));
        }
    }

    /**
     * Returns null when the window was never put or its document has been collected.
     */
    public LibraryDocument getDocument(long windowId){
        WeakReference<LibraryDocument> ref = sDocumentMap.get(windowId);
        return ref != null ? ref.get() : null;
    }

    public AndroidWebTextView getView(long windowId){
        WeakReference<AndroidWebTextView> ref = sViewMap.get(windowId);
        return ref != null ? ref.get() : null;
    }

    /**
     * Does the same lookup as getView: null for an unknown window or a collected view.
     */
    public AndroidWebTextView getTargetView(long sendingWindowID){
        WeakReference<AndroidWebTextView> ref = sViewMap.get(sendingWindowID);

        if(ref == null){
            return null;
        }

        return ref.get();
    }

    /**
     * Required by LocationListener; location changes from the tracker arrive here and are ignored.
     */
    @Override
    public void LocationChanged(LocationRangeSnapshot locationRangeSnapshot) {
    }

}
