/*
 * Asks for a library reload, optionally for one product id. The no-argument form leaves the id at
 * 0.
 */
package quabevio.melvovio.fragments.library.events;

public class LibraryReloadEvent {
    /**
     * This name is shared by every instance and is not final, so any code can reassign it.
     */
    public static String type = "LibraryReloadEvent";

    public LibraryReloadEvent() {
    }

    public LibraryReloadEvent(long productid) {
        this.productid = productid;
    }

    public long getProductId() {
        return productid;
    }

    private long productid = 0;
}
