package unnamed;

/**
 * Provides a container for the answer given by
 * a user in response to a data request.
 */
public interface ConsentAnswer extends Listener {
    /**
     * Checks whether consent was given.
     */
    boolean isConsented();

    /**
     * Checks whether the answer has clarifying text.
     */
    boolean hasResponseContents();
}
