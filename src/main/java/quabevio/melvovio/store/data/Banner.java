/*
 * Immutable holder for a banner's title, link URL and style string, all set once by the
 * constructor.
 */
package quabevio.melvovio.store.data;

public class Banner {
    final public String title;
    final public String url;
    final public String style;

    public Banner(String title, String url, String style) {
        this.title = title;
        this.url = url;
        this.style = style;
    }

}
