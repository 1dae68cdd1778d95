/*
 * When an account state arrives, picks the documents that lack store info, queues their cover
 * downloads and asks the library-details service about them in batches of 250. Each asynchronous
 * reply goes to applyProductResults, which writes the title, type, publisher, authors and
 * categories into existing local documents inside one database transaction and then posts change
 * notifications. Marking documents as having store info keeps later account updates from
 * requesting them again. Separately, findStoreDocument makes a blocking product-info request for
 * one id, parses the XML reply into ProductRecords and picks the matching one.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

public final class DocumentStore extends ComparableObject implements AccountStateListener {

    /**
     * Largest number of ids in one details request, so 600 queued ids go out as requests of 250,
     * 250 and 100.
     */
    private static final int BUNDLE_REQUEST_BATCH_SIZE = 250;

    protected otLibrary library;

    public DocumentStore(otLibrary library) {
        super();
        this.library = library;
    }

    @Override
    public final void HandleAccount(AccountState state) {
        // Returns without any work when the account carries no product ids.
        ObjectSet productIds = state.allProductIds;
        if (productIds == null || productIds.items.size() == 0)
            return;

        TypedList bundleQueue = new TypedList(Long.class);
        // Documents are looked up or created inside this transaction, so if it cannot begin,
        // nothing is queued or requested.
        if (!library.GetManagedDataContext().database.beginTransaction())
            return;

        // Skips ids of zero or less, documents that could not be obtained, and documents already
        // marked with store info, so only new documents are fetched.
        for (Object obj : productIds) {
            long productId = (Long)obj;
            if (productId > 0) {
                LibraryDocument document = LibraryDocument.getOrCreate(productId);
                if (document == null || document.isStoreInfoSet())
                    continue;

                bundleQueue.Append(productId);
            }
        }

        // The transaction ends before any network work, and cover downloads are queued once for
        // the whole list rather than per batch.
        library.GetManagedDataContext().database.endTransaction();
        CoverImageManager.getInstance().queueDownloads(bundleQueue.ToArray());

        // Send bundle requests in batches
        TypedList batch = new TypedList(Long.class);
        // A batch is sent as soon as it reaches 250 ids and is then cleared; with 251 ids the loop
        // sends 250 and leaves 1 for the final send.
        for (int i = 0; i < bundleQueue.Length(); i++) {
            batch.Append(bundleQueue.GetAt(i));
            if (batch.Length() < BUNDLE_REQUEST_BATCH_SIZE)
                continue;

            requestProductBatch(batch);
            batch.Clear();
        }

        // The remainder holds fewer than 250 ids and is empty when the count is an exact multiple,
        // so nothing extra is sent then.
        if (batch.Length() > 0)
            requestProductBatch(batch);        // Send the last few
    }

    /**
     * Sends one asynchronous request whose URL carries the ids; the reply is handled later by
     * applyProductResults with this store's library.
     */
    private void requestProductBatch(IndexedIterable<Long> productIds) {
        HttpSession session = new HttpSession();
        String url = ServiceUrls.libraryDetailsUrl(productIds);
        HttpRequest request = new HttpRequest(HttpMethod.POST, url);

        FormUrlEncodedBody body = new FormUrlEncodedBody(true);
        session.sendAsync(url, body, resp -> applyProductResults(library, resp));
    }

    /**
     * If the response is null or its body is not a JSON object, there are no results, yet the
     * transaction still runs and the final notification is still posted.
     */
    private static void applyProductResults(otLibrary library, HttpResponse response) {
        JsonObjectValue json = response == null
            ? null : ComparableObject.asType(response.parseBody(), JsonObjectValue.class);

        JsonArrayValue results = json == null
            ? null : json.getArray("product_results");

        // When no transaction can be begun, returns before posting any notification.
        if (!library.GetManagedDataContext().database.beginTransaction())
            return;

        // Ids of documents that became visible in the library during this pass; while it stays
        // empty, change 28 is not posted.
        ObjectSet updated = new ObjectSet(new Long[0]);

        // Parse the product results
        for (int i = 0; results != null && i < results.array.length(); i++) {
            JsonObjectValue product = results.getObject(i);
            if (product == null)
                continue;

            // Check if this is a bundle?
            JsonArrayValue bundledIds = product.getArray("bundledIds");
            // Bundles are skipped entirely, so their documents are neither updated nor marked as
            // having store info.
            if (bundledIds != null && bundledIds.array.length() > 0)
                continue;

            long productId = product.getLong("productId");
            // Only documents already present locally are updated; unknown ids are ignored, not
            // created.
            LibraryDocument document = LibraryDocument.findById(productId);
            if (document == null)
                continue;

            // Both flags are read before any change so that newly visible documents can be
            // detected afterwards.
            boolean wasSet = document.isStoreInfoSet();
            boolean wasInLibrary = document.isDisplayInLibrary();

            String title = product.getString("title");
            if (title != null) {
                // The cached title is cleared under the document's lock before the new title
                // column is written.
                synchronized (document.lock) {
                    document.cachedTitle = null;
                }
                document.putStringAtColumnNamed("title", new OTString(title));
            }

            String abbrev = product.getString("abbreviated_title");
            if (abbrev != null)
                document.putStringAtColumnNamed("abbreviated_title", OTString.fromString(abbrev));

            boolean hidden = product.getBoolean("hiddenInLibrary");
            // A true flag sets display_in_library to 0, while false leaves the column as it was,
            // so this never un-hides a document.
            if (hidden)
                document.putInt64AtColumnNamed("display_in_library", 0L);

            // 2 for audio products, 1 for all others
            String productForm = product.getString("productForm");
            // Any form other than exactly audio, including null, gives type 1.
            document.setDocumentType(productForm == "audio" || StringUtils.equals(productForm, "audio")
                ? 2 : 1);

            // Reported only if the document lacked store info or was hidden before and is
            // displayed now. For example, wasSet true, wasInLibrary false and now displayed is
            // reported, but a hiddenInLibrary product is not.
            if (!wasSet || !wasInLibrary) {
                if (document.isDisplayInLibrary())
                    updated.add(productId);
            }

            // Apply publisher
            JsonObjectValue publisherObj = product.getObject("publisher");
            // A missing publisher object gives id 0 and a null name, which skips the publisher
            // step.
            long publisherId = publisherObj == null ? 0 : publisherObj.getLong("id");
            String publisherName = publisherObj == null ? null : publisherObj.getString("name");

            // Use publisher?
            if (publisherName != null && publisherId > 0) {
                Publisher publisher = Publisher.find(library, publisherId);
                if (publisher == null)
                    publisher = Publisher.create(library, publisherId, OTString.fromString(publisherName), false);

                if (publisher != null) {
                    document.library.AssociateManagedDataObjects(document, publisher);
                    // At this point the flag still reflects the earlier pass, because it is set
                    // only at the end of the loop, so change 26 is posted only for documents
                    // updated before.
                    if (document.isStoreInfoSet())
                        document.library.notifyChanged(26, true, document.GetObjectId(), publisher.GetObjectId());
                }
            }

            // Apply authors
            JsonArrayValue authors = product.getArray("authors");
            for (int j = 0; authors != null && j < authors.array.length(); j++) {
                JsonObjectValue author = authors.getObject(j);
                if (author == null) {
                    continue;
                }

                long authorId = author.getLong("id");
                String firstName = author.getString("firstName");
                String lastName = author.getString("lastName");

                // An author needs a positive id and a last name, while the first name may be null;
                // an existing record is reused, otherwise one is created.
                if (authorId > 0 && lastName != null) {
                    LibraryAuthor authorRecord = LibraryAuthor.loadById(library, authorId);
                    if (authorRecord == null) {
                        authorRecord = LibraryAuthor.updateNames(library, authorId, OTString.fromString(firstName), OTString.fromString(lastName), false);
                    }

                    if (authorRecord != null) {
                        document.associateAuthor(authorRecord, null);
                    }
                }
            }

            // Apply categories
            JsonArrayValue categories = product.getArray("categories");
            for (int j = 0; categories != null && j < categories.array.length(); j++) {
                JsonObjectValue category = categories.getObject(j);
                if (category == null) {
                    continue;
                }

                long categoryId = category.getLong("id");
                String categoryName = category.getString("name");

                // A category needs a positive id and a name; an existing record is reused,
                // otherwise one is created, and the document is then added to it.
                if (categoryId > 0 && categoryName != null) {
                    LibraryCategory2 catRecord = LibraryCategory2.findInLibrary(library, categoryId);
                    if (catRecord == null) {
                        catRecord = LibraryCategory2.createWithTitle(library, categoryId, categoryName, false);
                    }

                    if (catRecord != null) {
                        catRecord.addObject(document);
                    }
                }
            }

            // Every non-bundle document processed here is marked, so HandleAccount will not queue
            // it again.
            document.setStoreInfoSet(true);
            document.Save();
        }

        library.GetManagedDataContext().database.endTransaction();

        // Send notification of changes
        if (updated.items.size() > 0) {
            library.postChangeNotification(28, true, updated);
        }

        // Posted after every pass that began its transaction, even when nothing changed, with the
        // library's database name.
        otNotificationCenter.Instance().PostNotification(null, "ManagedDataUpdatedOnOtherThread", library.GetDatabaseName());
    }

    /**
     * Fetch book store details for given document ids
     */
    private static PcList<ProductRecord> fetchStoreDocuments(PcList<LongValue> documentIds) {
        // Returns an empty list, not null, when no ids are given, and also when the XML cannot be
        // parsed or has no root.
        SortableList<ProductRecord> results = new SortableList<ProductRecord>();
        if (documentIds == null || documentIds.size() == 0)
            return results;

        FormUrlEncodedBody body = new FormUrlEncodedBody(true);

        // Format book ids
        MutableString s = new MutableString();
        int index = 0;
        // Joins ids with commas and skips null and non-positive ones; for ids 5, 0 and 7 the text
        // is 5,7.
        for (LongValue documentId: documentIds) {
            if (documentId != null && documentId.getValue() > 0) {
                s.appendFormat("%1$s%2$d", index > 0 ? "," : "", documentId.getValue());
                index++;
            }
        }
        body.putParam(s.buffer.toString(), "productIds");

        HttpSession session = new HttpSession();
        HttpRequest request = new HttpRequest(HttpMethod.POST, ServiceUrls.productInfoUrl());
        request.setBody(body);

        RandomAccessStream stream = null;
        // A blocking request; a missing response or stream throws otException, and the finally
        // block disposes of whatever was obtained.
        HttpResponse response = session.request(request);
        try {
            stream = response == null ? null : response.stream;
            if (stream == null)
                throw new otException("Failed to fetch store info.");

            otDomTree tree = otDomParser.CreateDOMFromStream(stream);
            if (tree == null)
                return results;

            otXmlElement root = tree.GetRootElement();
            if (root == null)
                return results;

            // A documents root yields one record per document child, ignoring other children; a
            // single document root yields one record, and any other root yields none.
            if (root.IsTagNamed("documents")) {
                for (otXmlNode node : root.GetChildren()) {
                    otXmlElement element = asType(node, otXmlElement.class);
                    if (element != null && element.IsTagNamed("document")) {
                        results.add(new ProductRecord(element));
                    }
                }
            } else if (root.IsTagNamed("document")) {
                results.add(new ProductRecord(root));
            }
        } finally {
            if (stream != null)
                stream.Dispose();
            if (response != null)
                response.Dispose();
        }

        return results;
    }

    public static ProductRecord findStoreDocument(long documentId) {
        PcList<LongValue> ids = PcList.single(LongValue.create(documentId));
        PcList<ProductRecord> records = fetchStoreDocuments(ids);

        // Returns null when the service gives back no records.
        if (records == null || records.size() == 0)
            return null;

        // If we find our document, return it
        for (int i = 0; i < records.size(); i++) {
            ProductRecord record = records.getAt(i);
            if (record.primaryProductId == documentId)
                return record;
        }

        // When no record's primary product id matches, falls back to the first record returned.
        return records.getAt(0);
    }
}
