/*
 * Declares a listener that reports the product id it belongs to.
 */
package unnamed;

public interface IdentifiedLocation extends Listener
{
    long getProductId();
}
