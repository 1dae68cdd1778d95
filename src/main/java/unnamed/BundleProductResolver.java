package unnamed;

/**
 * Turns the ids that annotations, searches and the store hold into the ids the library uses. The
 * library keys every document by its product id, so a document id and a product id name the same
 * row. A product sold inside a bundle also has the bundle's product id; product records register
 * that pairing as they are read, and the bundle lookups answer from it (a product that is in no
 * known bundle is its own bundle id).
 */
public final class BundleProductResolver
{
    /**
     * Product id to the id of the bundle product that contains it.
     */
    private static final DefaultValueMap<Long, LongValue> bundleIds = new DefaultValueMap<Long, LongValue>(LongValue.class);

    private BundleProductResolver()
    {
    }

    public static void register(long productId, long bundleProductId)
    {
        // A record whose containing id is missing or is its own id adds nothing.
        if (productId <= 0 || bundleProductId <= 0 || productId == bundleProductId)
            return;
        synchronized (bundleIds)
        {
            bundleIds.put2(productId, LongValue.create(bundleProductId));
        }
    }

    public static long resolveBundleId(long productId)
    {
        synchronized (bundleIds)
        {
            LongValue bundleId = bundleIds.get(productId);
            return bundleId == null ? productId : bundleId.getValue();
        }
    }

    public static long getBundleProductId(long productId)
    {
        return resolveBundleId(productId);
    }

    /**
     * The product id of the document with this id; they are the same id in the library.
     */
    public static long resolveProductId(long documentId)
    {
        return documentId;
    }

    public static long resolve(long documentId)
    {
        return resolveProductId(documentId);
    }

    public static long toProductId(long documentId)
    {
        return resolveProductId(documentId);
    }

    /**
     * The document id of the product with this id; they are the same id in the library.
     */
    public static long toDocumentId(long productId)
    {
        return productId;
    }
}
