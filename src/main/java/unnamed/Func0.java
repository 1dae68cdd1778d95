package unnamed;

/**
 * Function interface for running a function with a return value and with no formal arguments
 * @param TResult                  Type of the return value
 *
 */
public interface Func0<TResult> {
    /**
     * Single method, so a no-argument lambda returning a value satisfies this interface.
     */
    TResult invoke();
}
