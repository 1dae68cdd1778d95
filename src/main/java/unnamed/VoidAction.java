package unnamed;

/**
 * Function interface for running a function without a return value and with no formal arguments
 *
 */
public interface VoidAction {
    /**
     * Single abstract method, so a no-argument lambda can be passed wherever a VoidAction is
     * expected.
     */
    void invoke();
}
