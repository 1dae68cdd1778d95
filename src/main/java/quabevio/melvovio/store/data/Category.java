/*
 * Immutable pair of a category title and its URL, fixed at construction.
 */
package quabevio.melvovio.store.data;

public class Category {
    final public String title;
    final public String url;

    public Category(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
