package unnamed;

/**
 * Function interface for running a function without a return value and with a single formal argument
 * @param T1                  Type of the first parameter
 *
 */
public interface Action1<T1> {
    /**
     * Single method, so a one-argument lambda or method reference satisfies this interface.
     */
    void invoke(T1 param1);
}
