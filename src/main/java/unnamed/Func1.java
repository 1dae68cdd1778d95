package unnamed;

/**
 * Function interface for running a function with a return value and with a single formal argument
 * @param T1                  Type of the first parameter
 * @param TResult             Type of the return value
 *
 */
public interface Func1<T1, TResult> {
    /**
     * Single method, so a one-argument lambda returning a value satisfies this interface.
     */
    TResult invoke(T1 param1);
}
