/*
 * Tracks which library products the update service reports as updateable. A single lazily created
 * instance starts a background refresh when it is created and registers on the main thread for
 * lifecycle events, whose reset starts another. refreshIfStale limits itself with a stored
 * timestamp setting, posts the installed owned or subscribed products with their build timestamps,
 * and swaps the returned ids into productIds under lock, which the readers also take. Each
 * background refresh ends by posting a "LibraryUpdatesAvailable" notification, whether or not
 * anything changed.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.tasks.otTask;
import core.otReader.lifecycle.otLifecycleManager;

public final class LibraryUpdates extends ComparableObject implements StateListener {
    static Lazy2<LibraryUpdates> lazyInstance = new Lazy2<>(LibraryUpdates::create);
    /**
     * Guards productIds; every reader and the swap in refreshIfStale synchronize on it.
     */
    public Object lock = new Object();
    private otLibrary library;
    private Requester requestSender;
    public ObjectSet<Long> productIds;

    private LibraryUpdates(otLibrary library, Requester requestSender) {
        this.library = library;
        this.requestSender = requestSender;
        this.productIds = new ObjectSet<Long>(new Long[0]);
    }

    public static LibraryUpdates getInstance() {
        return lazyInstance.get();
    }

    private static LibraryUpdates create() {
        final Requester requestSender = new HttpSession();
        final LibraryUpdates obj = new LibraryUpdates(otLibrary.getInstance(), requestSender);
        // Runs on a task, so getInstance returns before the first request completes and the set
        // starts empty.
        obj.refreshAsync(false);
        final LibraryUpdates delegateObjReference = obj;
        IoC.Graph().ThreadDelegate().runInMainThread(new Runnable() {
            @Override
            public final void run() {
                otLifecycleManager.getInstance().addListener(delegateObjReference);
            }
        });
        return obj;
    }

    public final int getProductCount() {
        synchronized (lock) {
            return productIds.items.size();
        }
    }

    public final boolean containsProduct(final long productId) {
        synchronized (lock) {
            return productIds.contains(productId);
        }
    }

    public final TypedArray2<Long> getProductIds() {
        synchronized (lock) {
            // Calling getProductCount here takes lock again, which Java monitors allow for the
            // same thread.
            final TypedArray2<Long> result = new TypedArray2<Long>(Long.class, getProductCount());
            int idx = 0;
            for (final Long id : productIds) {
                result.setAt((long)idx++, Long.valueOf(id.longValue()));
            }
            return result;
        }
    }

    public final void refresh() {
        refreshIfStale(false);
    }

    public final void refreshIfStale(boolean strict) {
        strict = (strict || Flags.strictMode);

        final long now = otDevice.getInstance().getCurrentTime();
        final long last = SettingsManager.getInstance().getLong(1340, 0);
        // Skips the request when fewer than 24*60*60 units of getCurrentTime have passed since the
        // stored time, unless strict or Flags.strictMode is set.
        if (((now - last) < 24 * 60 * 60) && !strict) {
            return;
        }

        final TypedArray2<Long> updated = fetchUpdateableProducts();

        synchronized (lock) {
            // The set is cleared even when the fetch returns null, so a failed or empty fetch
            // leaves no ids.
            productIds.items.clear();
            if (updated != null) {
                for (long id : updated) {
                    productIds.add(id);
                }
            }
        }

        // The time is stored after every attempt that was not skipped, including failed ones, so
        // the next non-strict refresh waits a full interval again.
        SettingsManager.getInstance().setLong(1340, now, false);
    }

    public final void requestRefresh() {
        refreshAsync(false);
    }

    private void refreshAsync(final boolean strict) {
        final LibraryUpdates delegateObjReference = this;
        otTask.Run(() -> delegateObjReference.notifyUpdated(false, delegateObjReference));
    }

    private void notifyUpdated(final boolean strict, final LibraryUpdates libraryUpdates) {
        refreshIfStale(strict);
        otNotificationCenter.Instance().PostNotification(libraryUpdates, "LibraryUpdatesAvailable");
    }

    /**
     * Returns null when the library has no documents, the response fails or is not a JSON object,
     * or it lacks "updateable_products". Otherwise returns one id for each array entry.
     */
    private TypedArray2<Long> fetchUpdateableProducts() {
        final TypedArray2<Long> ids = library.getDocumentIds();
        if (ids == null || ids.Length() == 0) {
            return null;
        }

        final JsonObjectValue root = new JsonObjectValue();
        final JsonArrayValue installedProducts = new JsonArrayValue();

        for (final Long productId : ids) {
            final LibraryDocument document = library.getDocumentCached(productId);
            if (document == null) {
                continue;
            }

            // Only products that are owned or have a best subscription whose status DocumentAccess
            // accepts are reported; the rest are left out of the request.
            if (!(document.isOwnsProduct() || (document.createHandler().getBestSubscription() != null))) {
                continue;
            }

            final JsonObjectValue installed = new JsonObjectValue();
            installed.putLong("product", productId);

            long timestamp = 0;
            // Type 1 reads the timestamp from a "<id>.otpub.mod" file in the primary file's
            // folder. Type 2 reads the "BuildDate" metadata of the opened product. Any other type
            // sends 0.
            switch ((int)document.getInt64AtColumnNamed("document_type")) {
            case 1:
                final ProductFileRecord rec = document.getPrimaryFile();
                final StorageItem2 item = (rec == null) ? null : rec.openFile();
                if (item != null) {
                    final FileEntry info = item.getParentFolder().createFile(String.format("%1$d.otpub.mod", document.GetObjectId()));
                    if (info != null) {
                        timestamp = Book.readLongFromFile(info);
                    }
                }
                break;
            case 2:
                final Product2 product = ComparableObject.asType(document.library.openDocumentReader(document.GetObjectId()), Product2.class);
                if (product != null) {
                    timestamp = Metadata.getInt64(product, "BuildDate");
                }
                break;
            }
            installed.putLong("timestamp", timestamp);

            installedProducts.addObject(installed);
        }

        // The body has the form {"installed_products":[{"product":id,"timestamp":t},...]}, and an
        // empty array is still sent when every document was skipped.
        root.putArray("installed_products", installedProducts);

        final HttpRequest request = new HttpRequest(HttpMethod.POST, ServiceUrls.productUpdatesUrl());
        request.setBody(JsonBody.fromJson(root));

        final HttpResponse response = requestSender.request(request);
        try {
            JsonObjectValue results = null;
            if (response != null) {
                if (response.isSuccess()) {
                    results = ComparableObject.asType(response.parseBody(), JsonObjectValue.class);
                }
            }
            if (results == null) {
                return null;
            }

            final JsonArrayValue updateable = results.getArray("updateable_products");
            if (updateable == null) {
                return null;
            }

            final TypedArray2<Long> result = new TypedArray2<Long>(Long.class, updateable.array.length());
            for (int idx = 0; idx < updateable.array.length(); idx++) {
                final Object value = updateable.array.opt(idx);
                // A null entry becomes 0; every value is boxed as Long.
                result.setAt((long)idx, Long.valueOf((value != null) ? JsonConverter.asLong(value) : 0));
            }

            return result;
        }
        finally {
            // Disposed on every path, including the early null returns above.
            if (response != null) {
                response.Dispose();
            }
        }
    }

    @Override
    public final void reset() {
        refreshAsync(false);
    }

    @Override
    public final void onEvent(final CancelToken token) {
    }
}
