package unnamed;

/**
 * Function interface for running a function with a return value and with two formal arguments
 * @param T1                  Type of the first parameter
 * @param T2                  Type of the second parameter
 * @param TResult             Type of the return value
 *
 */
public interface Func2<T1, T2, TResult> {
    /**
     * Single method, so a two-argument lambda returning a value satisfies this interface.
     */
    TResult invoke(T1 param1, T2 param2);
}
