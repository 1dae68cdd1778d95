package quabevio.melvovio.events;

/**
 * A request to buy the product with this id.
 */
public class ProductPurchaseEvent {

    private final String productId;

    public ProductPurchaseEvent(String productId) {
        this.productId = productId;
    }

    public ProductPurchaseEvent(long productId) {
        this(Long.toString(productId));
    }

    public String getProductId() {
        return productId;
    }
}
