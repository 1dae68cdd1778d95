package unnamed;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Facts about the book that a book database belongs to.
 */
public final class BookContext
{
    private BookContext() { }

    private static final Map<EntityDatabase, Long> productIds = new WeakHashMap<EntityDatabase, Long>();

    /**
     * The product id that the book's package metadata records ("product_id"), or 0 when there is
     * none. Looked up once per database.
     */
    public static long getProductId(EntityDatabase context)
    {
        if (context == null)
            return 0L;
        synchronized (productIds) {
            Long cached = productIds.get(context);
            if (cached != null)
                return cached;
        }
        Long id = context.Query("value", Metadata2.tableName(), "key = ?", TypedArray2.of("product_id"),
                (db, reader) -> (reader != null && reader.step()) ? reader.getInt64(0) : 0L);
        long result = id == null ? 0L : id;
        synchronized (productIds) {
            productIds.put(context, result);
        }
        return result;
    }
}
