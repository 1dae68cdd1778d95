/*
 * Immutable grouping of a title, a product list and a URL list; the constructor stores the given
 * list references directly.
 */
package quabevio.melvovio.store.data;

import java.util.List;

public class CategoryResult {
    final public String title;
    final public List<Product> productList;
    final public List<String> urls;

    public CategoryResult(String title, List<Product> productList, List<String> urls) {
        this.title = title;
        this.productList = productList;
        this.urls = urls;
    }
}
