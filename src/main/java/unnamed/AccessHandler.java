package unnamed;

/**
 * How a document may be accessed: owned, through a subscription, or not at all. The LocationInfo
 * members give the same answers under the names that history records use.
 */
public interface AccessHandler extends LocationInfo
{
    int getAccessType();

    int getSubscriptionStatus();

    Subscription2 getBestSubscription();

    boolean hasAccess();
}
