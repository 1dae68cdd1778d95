/*
 * Caches which product ids are installed and which are owned, so store screens can answer those
 * questions without rescanning the library. Both sets are filled once, when the lazily created
 * singleton is built. Installed ids come from library documents that have content; owned ids come
 * from listable library documents plus the store's owned-product list. Later changes must be
 * recorded through addInstalledProduct and addOwnsProduct, or clearInstance can be called so that
 * the next instance() rescans. Download state is not cached and is read from the download manager
 * on each call.
 */
package quabevio.melvovio.store.util;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import core.otBook.library.otLibrary;

import java.util.HashSet;
import java.util.List;

import unnamed.ComparableObject;
import unnamed.LibraryDocument;
import unnamed.PcList;
import unnamed.ProductDownloadManager;

public class LibraryHelper implements OTBridgeableObject {
    /**
     * The instance is created on first use without locking; clearing it discards both cached sets.
     */
    static private LibraryHelper instance = null;
    private OTBridgeObject mBridge;

    private HashSet<Long> installedSet;
    private HashSet<Long> ownedSet;

    public static LibraryHelper instance() {
        if (instance == null)
            instance = new LibraryHelper();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private LibraryHelper() {
        installedSet = GetAllInstalledProductIds();
        ownedSet = GetAllPurchasedDocuments();
        // The bridge is exposed through getCoreBridge, and HandleNotification ignores every
        // notification it receives.
        mBridge = new OTBridgeObject(this);
    }

    public boolean isDownloading(long productId) {
        // The product's status is fetched on every call. The four codes below count as
        // downloading, and any other code does not.
        ProductDownloadManager manager = ProductDownloadManager.advanceQueue();

        int status = manager.getProductStatus(productId);

        return status == 7
                || status == 10
                || status == 2
                || status == 4;

    }

    public void addInstalledProduct(long productId) {
        // Repeated calls for the same id leave the set unchanged.
        if (!installedSet.contains(productId)) {
            installedSet.add(productId);
        }
    }

    public void addOwnsProduct(long productId) {
        if (!ownedSet.contains(productId)) {
            ownedSet.add(productId);
        }
    }

    public boolean isInstalled(ProductDetail p) {
        if (p == null)
            return false;

        return isInstalled(p.getBundleIds(), p.getProductId());
    }

    public boolean isInstalled(Product p) {
        if (p == null)
            return false;

        return isInstalled(p.getBundleIds(), p.getProductId());
    }

    public boolean isInstalled(Element p) {
        if (p == null)
            return false;

        return isInstalled(p.getBundleIds(), p.getProductId());
    }

    /**
     * For a product with no bundle ids, the result is whether its own id is installed. For a
     * bundle, its own id is ignored, and it counts as installed only when every id in bundleIds is
     * installed. For example, bundle 50 with ids [3, 7] is not installed when only 3 is, and it is
     * installed when both are, even though 50 itself is absent. bundleIds must not be null.
     */
    private boolean isInstalled(List<Long> bundleIds, Long productId) {
        boolean checker = bundleIds.size() == 0;

        if(checker) {
            checker = installedSet.contains(productId);
        } else {
            checker = true;
        }

        for(Long id : bundleIds) {
            checker = checker && installedSet.contains(id);
        }

        return checker;
    }

    public boolean isOwned(long productId) {
        return ownedSet.contains(productId);
    }

    public HashSet<Long> GetAllInstalledProductIds() {
        HashSet<Long> ids = new HashSet<>();
        // A null document list leaves the installed set empty, and null documents are skipped.
        PcList<LibraryDocument> docs = otLibrary.getInstance().getDocumentsByTitle();

        if (docs == null)
            return ids;

        for (LibraryDocument doc : docs) {
            if (doc == null)
                continue;

            if (doc.hasContent()) {
                ids.add(doc.GetObjectId());
            }
        }

        return ids;
    }

    public HashSet<Long> GetAllPurchasedDocuments() {
        HashSet<Long> ids = new HashSet<>();
        // Owned ids start with every listable library document, whether or not it has content.
        PcList<LibraryDocument> list = otLibrary.getInstance().filterDocuments(doc -> doc.isListable());

        for (int i = 0; i < list.size(); i++) {
            ids.add(list.getAt(i).GetObjectId());
        }

        List<String> purchasedItems = AmazonAndGooglePlayPriceTracker.getInstance().getOwnedProducts();

        for (int i = 0; i < purchasedItems.size(); i++) {
            String p = purchasedItems.get(i);

            // Items starting with "subscription." are skipped without being parsed. Any other item
            // that is not a plain number is logged and skipped, so one bad entry does not stop the
            // rest.
            if (p.startsWith("subscription."))
                continue;

            try {
                ids.add(Long.parseLong(p));
            } catch (NumberFormatException ex) {
                CrashlyticsDelegate.Companion.log("Couldn't parse product id from item: " + p);
                CrashlyticsDelegate.Companion.logException(ex);
                ex.printStackTrace();
            }
        }

        return ids;
    }

    public boolean isInAppPurchase(int productId) {
        // Ids below 100 always give false. Otherwise the id must appear as a decimal string in the
        // store's owned list; for example, 1234 matches the entry "1234". A null owned list also
        // gives false.
        if (productId < 100)
            return false;

        List<String> purchasedItems = AmazonAndGooglePlayPriceTracker.getInstance().getOwnedProducts();

        return purchasedItems != null && purchasedItems.contains(String.valueOf(productId));
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return mBridge;
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notification, ComparableObject data) {
    }
}
