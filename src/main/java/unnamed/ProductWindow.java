/*
 * Listener that reports the product id and window id it shows.
 */
package unnamed;

public interface ProductWindow extends Listener {
	long GetProductId();
	long GetWindowId();
}
