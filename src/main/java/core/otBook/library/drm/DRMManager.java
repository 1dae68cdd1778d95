/*
 * Keeps license manifests for downloadable documents, loaded from a ManifestSource into a cache
 * keyed by customer id, and answers whether a document id is blocked. The singleton comes from the
 * IoC graph and preloads the manifests stored under -1, 0 and the current customer. Lookups always
 * try the current customer's manifest first, then -1, then 0. A refresh posts a form request on a
 * background task, downloads manifest.json into the customer's folder and then activates it. Cache
 * and store changes happen under one lock, and DRMManifestUpdated is posted with each newly loaded
 * manifest.
 */
package core.otBook.library.drm;

import core.otBook.library.otLibrary;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.tasks.otTask;
import core.otReader.webTextView.otWebTextView;

import unnamed.Base64Codec;
import unnamed.ByteBuf;
import unnamed.ComparableObject;
import unnamed.DefaultValueMap;
import unnamed.FileDownloadTask;
import unnamed.FileEntry;
import unnamed.FolderEntry;
import unnamed.FormUrlEncodedBody;
import unnamed.Lazy2;
import unnamed.LibraryDocument;
import unnamed.LicenseManifest;
import unnamed.LoginListener;
import unnamed.ManifestEntry;
import unnamed.ManifestSource;
import unnamed.ObjectSet;
import unnamed.OTString;
import unnamed.ReaderHolder;
import unnamed.ServiceUrls;
import unnamed.StorageItem2;
import unnamed.StringUtil;
import unnamed.TypedArray2;
import unnamed.UrlBuilder;
import unnamed.AppFolders;
import unnamed.CancelToken;
import unnamed.VoidAction;

/** Singleton managing the licenses and manifests for downloadable documents.
 * Uses LicenseManifest and manifest storage for those purposes. */
public class DRMManager extends ComparableObject implements LoginListener {
    /**
     * Guards manifestCache and the store's load and clear calls; getManifest and activateCustomer
     * leave it before posting notifications.
     */
    protected Object lock=new Object();
    protected ManifestSource manifestStore;
    protected MelvoVioAccountManager accountManager;
    protected otNotificationCenter notificationCenter;
    protected otApplication application;
    protected Lazy2<otLibrary> libraryProvider;
    // Manifests loaded so far, keyed by customer id.
    protected DefaultValueMap<Long,LicenseManifest> manifestCache;

    // region Singleton

    static Lazy2<DRMManager> lazyInstance=new Lazy2<>(
            ()->createInstance()
    );

    /**
     * The constructor registers for ProductInstallComplete and for login changes, so the instance
     * gets callbacks as soon as it exists.
     */
    public DRMManager(ManifestSource manifestStore, MelvoVioAccountManager accountManager, otNotificationCenter notificationCenter, otApplication application, Lazy2<otLibrary> libraryProvider) {
        this.manifestStore =manifestStore;
        this.accountManager =accountManager;
        this.notificationCenter =notificationCenter;
        this.application =application;
        this.libraryProvider =libraryProvider;
        manifestCache=new DefaultValueMap<>(LicenseManifest.class);
        this.notificationCenter.Register(this, "ProductInstallComplete");
        this.accountManager.addListener(this);
    }

    /**
     * Warming the cache here means the first lookups need not hit the store, and each manifest
     * found posts DRMManifestUpdated.
     */
    private static DRMManager createInstance() {
        DRMManager result=IoC.Graph().DrmManager();
        result.getManifest(-1L);
        result.getManifest(0L);
        result.getCustomerManifest();
        return result;
    }

    public static DRMManager getInstance() {return lazyInstance.get();}

    // endregion

    public final void refreshManifest(VoidAction callback) {
        // A null list means no registerProductIds parameter is sent.
        refreshManifestForProducts(null, callback);
    }

    public final void refreshManifestFor(long productId, VoidAction callback) {
        refreshManifestForProducts(TypedArray2.of(Long.class, new Long[]{Long.valueOf(productId)}), callback);
    }

    public final void refreshManifestForProducts(TypedArray2<Long> productIds, VoidAction callback) {
        // The customer id is read once, at call time; the background download and activation use
        // this value even if the login changes before the task runs.
        final long customerId=accountManager.getCustomerId(false);
        UrlBuilder url=new UrlBuilder(ServiceUrls.productManifestUrl());
        FormUrlEncodedBody requestContent=new FormUrlEncodedBody(true);
        // An empty array is treated like null and adds no parameter.
        if (productIds!=null && productIds.Length()>0) {
            requestContent.putParam(OTString.joinLongList(",", productIds), "registerProductIds");
        }
        // For customer 42 the folder name is customer_42, the same prefix onCustomerDownloaded
        // parses back.
        FolderEntry customerFolder=AppFolders.getLibrariesFolder().getFolder(String.format("customer_%1$d", customerId), 3);
        // Runs on otTask, so this method returns before the download ends; only the callback marks
        // completion.
        otTask.Run(()->downloadManifest(url, requestContent, customerFolder, customerId, callback));
    }

    private void downloadManifest(final UrlBuilder url, final FormUrlEncodedBody requestContent, final FolderEntry customerFolder, final long customerId, VoidAction callback) {
        try {
            FileDownloadTask.create(url.ToOTString().value, null, requestContent, customerFolder, "manifest.json").doTask(CancelToken.instance);
            // Reached only if the download did not throw; on otException the error is logged and
            // the cache is left as it was.
            activateCustomer(customerId);
       } catch (otException e) {
            otLogger.Instance().LogError(String.format("Error downloading manifest: %1$s", e.GetErrorMessage()));
        }
        // The callback runs after success and after failure alike, so it does not tell the caller
        // which happened.
        if (callback!=null) callback.invoke();
    }

    private LicenseManifest getCustomerManifest() {
        return getManifest(accountManager.getCustomerId(false));
    }

    /**
     * Returns the cached manifest unless it is missing or its contentId differs from the key; then
     * it reloads from the store. If the store returns null, the old cached value (possibly null)
     * is returned unchanged.
     */
    private LicenseManifest getManifest(long customerId) {
        boolean changed=false;
        LicenseManifest result;
        synchronized (lock) {
            result=manifestCache.get(customerId);
            // An entry stored under key -1 whose contentId is 7 fails this check, so the store is
            // asked again on each call.
            if (result==null || result.contentId!=customerId) {
                LicenseManifest loaded= manifestStore.load(customerId);
                if (loaded!=null) {
                    manifestCache.put2(customerId, loaded);
                    result=loaded;
                    changed=true;
                }
            }
        }
        // Posted after the lock is released so listeners never run inside it from this path.
        if (changed) notificationCenter.PostNotification(this, "DRMManifestUpdated", result);
        return result;
    }

    /**
     * Unlike getManifest, this always reads the store and replaces the cache entry, ignoring what
     * was cached.
     */
    private void activateCustomer(long customerId) {
        LicenseManifest manifest;
        boolean changed=false;
        synchronized (lock) {
            manifest= manifestStore.load(customerId);
            if (manifest!=null) {
                // A positive customer id removes the manifest kept under 0 from both store and
                // cache; ids 0 and -1 leave it. The inner synchronized re-enters the same monitor,
                // which Java allows.
                if (customerId>0) { // Drop the manifest stored under id 0
                    synchronized (lock) {
                        manifestStore.clear(0L);
                        manifestCache.remove(0L);
                    }
                }
                manifestCache.put2(customerId, manifest);
                changed=true;
            }
        }
        if (changed && manifest!=null) notificationCenter.PostNotification(this, "DRMManifestUpdated", manifest);
    }

    /**
     * Holding the lock across export and activation means no lookup sees the store between the
     * two; the notification from activateCustomer is therefore posted while this lock is still
     * held.
     */
    public final void saveLicensePurchase(FileEntry manifestAsset, long productId) {
        synchronized (lock) {
            manifestStore.export(manifestAsset, -1L);
            activateCustomer(-1L);
        }
    }

    /**
     * Returns the customer manifest's contentId when its license is usable there, 0 when the -1 or
     * 0 manifest has a usable one, and -1 when none does.
     */
    private long getOwningProductId(long productId) {
        productId=normalizeProductId(productId);
        LicenseManifest man;
        // Search for a license the customer owns
        man=getCustomerManifest();
        if (man!=null && man.isLicenseUsable(productId)) return man.contentId;
        man=getManifest(-1L);
        if (man!=null && man.isLicenseUsable(productId)) return 0L;
        man=getManifest(0L);
        if (man!=null && man.isLicenseUsable(productId)) return 0L;
        return -1;
    }

    /** Finds the manifest entry for a product, checking the customer's manifest first. */
    public final ManifestEntry getBlockEntry(long productId) {
        // Ids are normalized first; the first manifest in the order customer, -1, 0 whose
        // findLicense returns an entry wins.
        ManifestEntry result;
        productId=normalizeProductId(productId);
        LicenseManifest man;

        man=getCustomerManifest();
        if (man!=null) {
            result=man.findLicense(productId);
            if (result!=null) return result;
        }

        man=getManifest(-1L);
        if (man!=null) {
            result=man.findLicense(productId);
            if (result!=null) return result;
        }

        man=getManifest(0L);
        if (man!=null) {
            result=man.findLicense(productId);
            if (result!=null) return result;
        }

        return null;
    }

    /**
     * Same search order as getBlockEntry, but returns the manifest holding the entry so callers
     * can read its data or status.
     */
    private LicenseManifest findManifestForBlock(long blockId) {
        blockId=normalizeProductId(blockId);
        LicenseManifest man;

        man=getCustomerManifest();
        if (man!=null && man.findLicense(blockId)!=null) return man;

        man=getManifest(-1L);
        if (man!=null && man.findLicense(blockId)!=null) return man;

        man=getManifest(0L);
        if (man!=null && man.findLicense(blockId)!=null) return man;

        return null;
    }

    public final ByteBuf getBlockRights(long blockId) {
        blockId=normalizeProductId(blockId);
        // Rights data is handed out only when isBlocked says false; otherwise, or with no
        // manifest, the result is null.
        if (!isBlocked(blockId)) {
            LicenseManifest man=findManifestForBlock(blockId);
            if (man!=null) return man.getLicenseData(blockId);
        }
        return null;
    }

    /**
     * Yields 4 for a cached document without pages, 3 when no manifest lists the id, otherwise the
     * status of the entry found.
     */
    private int getAccessStatus(long accessBlock) {
        accessBlock=normalizeProductId(accessBlock);

        LibraryDocument doc=libraryProvider.get().getDocumentCached(accessBlock);
        // This check comes before any manifest, so a pageless cached document yields 4 even when a
        // license exists.
        if (doc!=null && !doc.hasPages()) return 4;

        LicenseManifest man=findManifestForBlock(accessBlock);
        if (man==null) return 3;
        return man.findLicense(accessBlock).status;
    }

    public final boolean isBlocked(long accessBlock) {
        // Statuses 0, 2 and 4 are open at once. For others, a usable license in any manifest opens
        // access; if none, only 1 and 3 are blocked. Example: status 3 with no usable license
        // gives owner -1, so the result is true.
        int status=getAccessStatus(accessBlock);
        if (status==0
                || status==4
                || status==2) return false;

        // Look for the block's owning product
        long productId=getOwningProductId(accessBlock);
        if (productId>-1) return false;

        // A status outside 0 to 4 with no owning product returns false.
        return (status==1 || status==3);
    }

    /** Notifies listeners that a reader was denied access to a document. */
    public final void notifyBlockedAccess(LibraryDocument doc, otWebTextView reader) {
        // The entry is null when no manifest lists the document; the notification is still posted
        // with it.
        ManifestEntry entry=getBlockEntry(doc.GetObjectId());
        ReaderHolder holder=new ReaderHolder(doc, reader, entry);
        notificationCenter.PostNotification(this, "DRMBlockedAccess", holder);
    }

    /** Activates the new customer manifest. */
    public final void onCustomerDownloaded(FolderEntry customerFolder) {
        // For a path ending in customer_42, the text after the 9-character prefix is 42, which
        // activates customer 42; anything after the digits makes the numeric check fail and
        // nothing is activated.
        OTString fullPath=OTString.fromString(customerFolder.getPath());
        int index=fullPath.indexOfFrom(0, "customer_");
        fullPath=fullPath.substring2(index+9, fullPath.value.length());
        if (Base64Codec.isNumeric(fullPath)) activateCustomer(fullPath.toLong());
    }

    // region Login changed

    @Override
    public void MelvoVioLoginHasChanged(long oldCustomerId, long newCustomerId) {
        // The set removes duplicates between bundled product ids and ids found in the common
        // folder.
        ObjectSet<Long> productIds=new ObjectSet<>(new Long[0]);
        TypedArray2<Long> products=application.GetBundledProductIds();
        if (products!=null) {
            for (long product : products) {
                productIds.add(product);
            }
        }
        FolderEntry commonFolder=AppFolders.getCommonFolder();
        TypedArray2<StorageItem2> entries;
        if (commonFolder==null) {
            entries=null;
        } else {
            entries=commonFolder.listItems();
        }
        if (entries!=null) {
            for (StorageItem2 item : entries) {
                OTString itemName=OTString.fromString(item.getName8());
                // Six characters are cut from names ending in .otpub or _otpub, so 1234.otpub
                // gives 1234; ids of 0 or less are skipped.
                if (itemName.endsWithWithCase(".otpub", false) || itemName.endsWithWithCase("_otpub", false)) {
                    long id= StringUtil.parseLeadingLong(itemName.substring2(0, itemName.value.length()-6).value);
                    if (id>0) productIds.add(id);
                }
            }
        }

        // The array has exactly the set's size, and its order follows the set's iteration.
        TypedArray2<Long> idList=new TypedArray2<>(Long.class, productIds.items.size());
        int i=0;
        for (long id : productIds) {
            idList.setAt(i++, id);
        }

        // Neither customer id parameter is used; refreshManifestForProducts reads the current id
        // from the account manager.
        refreshManifestForProducts(idList, null);
    }

    // endregion

    /** Maps ids above 65535 into the lower range by subtracting 65536. */
    public static long normalizeProductId(long blockId) {
        // Only one subtraction happens: 65537 becomes 1, 65536 becomes 0, 65535 stays, and 140000
        // becomes 74464.
        if (blockId>65535L) {
            blockId=blockId-65536L;
        }
        return blockId;
    }

}
