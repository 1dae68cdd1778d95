/*
 * Posts a product id to the download-products service and turns the XML reply into one
 * ProductRecord per primary product id, kept in documentsByProductId. doTask builds a
 * FormUrlEncodedBody with the default device and account parameters, sends it through an
 * HttpSession, parses the reply stream into a DOM and walks its document elements. A document
 * whose files are all manifests is not stored itself; instead its first file is lent to every
 * stored record. noDocuments records whether nothing usable came back, and IsEqual makes two tasks
 * for the same product id and identifier compare equal.
 */
package unnamed;

import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

/// <summary>
/// Task that fetches the document definitions (manifests) for a product.
/// </summary>
public class FetchDocumentDefinitionTask extends ComparableObject implements Task
{
    boolean isPrimary;
    /**
     * Decides which form key carries the product id and whether records without a primary id
     * inherit productId; it also takes part in IsEqual.
     */
    private OTString identifier;
    public long productId;
    boolean includeAll;

    public DefaultValueMap<Long, ProductRecord> documentsByProductId; // documents keyed by their primary product id
    /**
     * Set by doTask when the reply yields no DOM or no stored record, and reset at the start of
     * each run.
     */
    private boolean		noDocuments;

    /// <summary>
    /// Initializes a new instance of the <see cref="FetchDocumentDefinitionTask"/> class.
    /// </summary>
    /// <param name="productId">The product id.</param>
    /// <param name="isPrimary">if set to <c>true</c> [is primary].</param>
    /// <param name="identifier">The identifier.</param>
    /// <param name="includeAll">if set to <c>true</c> [include all].</param>
    public FetchDocumentDefinitionTask(long productId, boolean isPrimary, String identifier, boolean includeAll)
    {
        this.isPrimary = isPrimary;
        this.identifier = new OTString(identifier);
        this.productId = productId;
        this.includeAll = includeAll;

        this.documentsByProductId = new DefaultValueMap<Long, ProductRecord>(ProductRecord.class);
        this.noDocuments = false;
    }

    /**
     * Gets the URL the request is posted to.
     * @return The request URL.
     */
    public String getPlatformInfo()
    {
        return ServiceUrls.downloadProductsUrl();
    }

    /// <summary>
    /// Performs the task
    /// </summary>
    /// <param name="cancelToken">
    /// Cancellation token to know if we should not start and to listen for that while we are running
    /// </param>
    @Override
    public void doTask(CancelToken cancelToken)
    {
        FormUrlEncodedBody formBody = new FormUrlEncodedBody(true);

        // Both results are reset first, so a rerun of the same task does not mix in records or the
        // flag from a previous run.
        this.documentsByProductId.map.clear();
        this.noDocuments = false;

        formBody.putLongParam(2, "manifestVersion");
        // ProductRecord.keyForIdType chooses the form key for the id from identifier, so the same
        // productId can be sent under different names.
        formBody.putLongParam(this.productId, ProductRecord.keyForIdType(identifier).value);

        HttpSession session = new HttpSession();
        HttpRequest request = new HttpRequest(HttpMethod.POST, getPlatformInfo());
        request.setBody(formBody);
        HttpResponse response = session.request(request);
        try
        {
            ProductRecord noProductDefinedDocument = null;

            RandomAccessStream ras = response == null ? null : response.stream;

            try
            {
                otDomTree dom = ras == null ? null : otDomParser.CreateDOMFromStream(ras);
                if (dom != null)
                {
                    otXmlElement root = dom.GetRootElement();
                    // A root with any other tag skips all parsing and leaves the map empty, so the
                    // check below sets noDocuments.
                    if (root.IsTagNamed("documents"))
                    {
                        IndexedIterable<otXmlNode> children = root.GetChildren();
                        int childCount = children.Length();
                        for (int i = 0; i < childCount; i++)
                        {
                            otXmlElement e = ComparableObject.asType(children.GetAt(i), otXmlElement.class);
                            if (e != null && e.IsTagNamed("document"))
                            {
                                ProductRecord pr = new ProductRecord(e);
                                boolean isCatalogId = identifier.containsOption("product_id",  true);
                                // A record with a zero or negative primary id takes this task's
                                // productId only when identifier has the product_id option; for
                                // example, 0 becomes 12 for productId 12.
                                if (isCatalogId)
                                {
                                    if (pr.primaryProductId <= 0L)
                                        pr.primaryProductId = this.productId;
                                }

                                // A document whose files are all manifests is kept aside; its first file is
                                // copied into every other document below.
                                boolean isNoProductDefinedDocument = false;
                                // A document with a null or empty file list never counts as
                                // manifest-only and is stored like any other.
                                if (pr.files != null && pr.files.size() != 0) {
                                    isNoProductDefinedDocument = true;
                                    for (int ix = 0 , n = pr.files.size() ; ix < n ; ix++)
                                    {
                                        if (!pr.files.getAt(ix).getType().containsOption("manifest", true))
                                        {
                                            isNoProductDefinedDocument = false;
                                            break;
                                        }
                                    }
                                }

                                if (isNoProductDefinedDocument) {
                                    if (noProductDefinedDocument == null)
                                        noProductDefinedDocument = pr;
                                } else {
                                    // The first document seen for a primary id wins; a later one
                                    // with the same id, say a second 7, is dropped.
                                    if (!this.documentsByProductId.containsKey(Long.valueOf(pr.primaryProductId)))
                                        this.documentsByProductId.put(Long.valueOf(pr.primaryProductId), pr);
                                }
                            }
                        }

                        // This runs after the loop, so the manifest file reaches every stored
                        // record wherever the manifest-only document appeared in the reply.
                        if (noProductDefinedDocument != null)
                        {
                            if (noProductDefinedDocument.files != null && noProductDefinedDocument.files.size() > 0) {
                                DownloadableFile ftToFill = noProductDefinedDocument.files.getAt(0l);
                                for (long dbid : this.documentsByProductId) {
                                    ProductRecord pr = this.documentsByProductId.get(dbid);
                                    if (pr != null) {
                                        // Each record gets its own DownloadableFile built from the
                                        // template and retagged with that record's primary id, so
                                        // records do not share one file object.
                                        DownloadableFile f = new DownloadableFile(ftToFill);
                                        f.setPrimaryProductId(pr.primaryProductId);
                                        if (pr.files == null)
                                            pr.files = new SortableList<DownloadableFile>();
                                        pr.files.add(f);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    this.noDocuments = true;
                }

                // This also covers a DOM whose root was not documents, or whose documents were all
                // manifest-only.
                if (this.documentsByProductId.map.size() == 0)
                {
                    this.noDocuments = true;
                }
            }
            finally
            {
                // The stream is disposed before the response, inside the outer try, so both are
                // released even when parsing throws.
                if(ras != null)
                    ras.Dispose();
            }
        }
        finally
        {
            if (response != null)
            {
                response.Dispose();
            }
        }
    }

    /**
     * Get the name of the task.
     * @return The task name
     */
    @Override
    public String TaskName()
    {
        return "com.melvovio.biblestudy.fetchDocumentDefinitionTask";
    }

    /**
     * Equality uses only productId and identifier, so tasks that differ only in isPrimary or
     * includeAll compare equal.
     */
    @Override
    public boolean IsEqual(ComparableObject obj) {
        FetchDocumentDefinitionTask other = ComparableObject.asType(obj, FetchDocumentDefinitionTask.class);
        if (other == null)
            return false;
        return other.productId == this.productId && other.identifier.equalsOther(this.identifier);
    }
}
