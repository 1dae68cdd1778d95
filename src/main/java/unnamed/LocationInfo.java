package unnamed;

/**
 * Listener exposing a type code, a subscription, an active flag and a count.
 */
public interface LocationInfo extends Listener
{
  int getType();
  
  Subscription2 getSubscription();
  
  boolean isActive();
  
  int getCount();
}
