/*
 * Lists subscriptions and answers whether a product ID is among them.
 */
package unnamed;

public interface SubscriptionStore extends Listener
{
	public IndexedIterable<Subscription3> getSubscriptions();

	public boolean containsProduct(long productId);
}
