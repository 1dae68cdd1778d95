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

  // The names related content uses for the same answers.

  default boolean isValid() { return isActive(); }

  default int getKind() { return getType(); }

  default Subscription2 getParent() { return getSubscription(); }

  default int getLevel() { return getCount(); }
}
