/*
 * Keeps a process-wide list of library documents that have updates available and tells the UI when
 * it changes. Instance() creates the single object on first use, and init() registers it with the
 * core bridge for two notifications. Each notification is moved onto the main thread, where the
 * list is rebuilt from LibraryUpdates and a StoreUpdatesChanged event is posted on the default
 * EventBus. Readers call getUpdateableProducts(), which returns null until the first rebuild, and
 * downloadUpdate() hands a single product id to ProductDownloadManager.
 */
package quabevio.melvovio.util;

import android.os.Handler;
import android.os.Looper;

import quabevio.melvovio.events.StoreUpdatesChanged;

import core.otBook.library.otLibrary;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import unnamed.ComparableObject;
import unnamed.LibraryDocument;
import unnamed.LibraryUpdates;
import unnamed.ProductDownloadManager;
import unnamed.TypedArray2;

/**
 * Retrieves and provides a list of updateable documents. Also prompts UI to update
 * when changes occur. Use Instance() to retrieve.
 */
public class StoreUpdatesManager implements OTBridgeableObject
{
    private OTBridgeObject mBridge;
    /**
     * Replaced with a new list on every rebuild, so a list handed out earlier keeps its old
     * contents.
     */
    private ArrayList<LibraryDocument> mUpdateableProducts;

    private static StoreUpdatesManager mInstance;
    private Handler mHandler;
    private boolean isRunning;

    private StoreUpdatesManager()
    {

    }

    public static StoreUpdatesManager Instance()
    {
        if (mInstance == null)
        {
            // init() runs only on the call that creates the object, so the notification
            // registration happens once.
            mInstance = new StoreUpdatesManager();
            mInstance.init();
        }

        return mInstance;
    }

    private void init()
    {
        mBridge = new OTBridgeObject(this);
        mBridge.RegisterForNotification("LibraryUpdatesAvailable");
        mBridge.RegisterForNotification("ProductDownloadFinished");
        // The handler is bound to the main looper so that notification work and the EventBus post
        // always run on the UI thread, whichever thread sent the notification.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notification, ComparableObject obj)
    {
        // Both notifications get the same handling; any other notification name is posted but does
        // nothing.
        mHandler.post(() -> {
            if(notification.compareTo("LibraryUpdatesAvailable") == 0)
            {
                updateUpdateableProducts();
                EventBus.getDefault().post(new StoreUpdatesChanged());
            }
            else if(notification.compareTo("ProductDownloadFinished") == 0)
            {
                updateUpdateableProducts();
                EventBus.getDefault().post(new StoreUpdatesChanged());
            }
        });
    }

    public ArrayList<LibraryDocument> updateUpdateableProducts()
    {
        // Each id is looked up through otLibrary's cache, so the list keeps the order of the ids
        // returned here.
        TypedArray2<Long> updates = LibraryUpdates.getInstance().getProductIds();

        mUpdateableProducts = new ArrayList<>();

        for(int x = 0; x < updates.Length(); x++)
        {
            LibraryDocument doc = otLibrary.getInstance().getDocumentCached(updates.GetAt(x));
            mUpdateableProducts.add(doc);
        }

        return mUpdateableProducts;
    }

    public ArrayList<LibraryDocument> getUpdateableProducts()
    {
        return mUpdateableProducts;
    }

    /**
     * Downloads an update for the product id specified.
     *
     * @param id id of product to download
     */
    public void downloadUpdate(long id)
    {
        // The id is wrapped in a one-element typed array because the download queue takes a batch
        // of product ids.
        ProductDownloadManager.advanceQueue().enqueueProducts(new TypedArray2<>(Long.class, new Long[]{id}), true, true);
    }

    @Override
    public OTBridgeObject getCoreBridge()
    {
        return mBridge;
    }
}
