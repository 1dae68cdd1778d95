package unnamed;

/**
 * Function interface for running a function without a return value and with two formal arguments
 * @param T1                  Type of the first parameter
 * @param T2                  Type of the second parameter
 *
 */
public interface Action2<T1, T2> {
    /**
     * Single method, so a two-argument lambda or method reference satisfies this interface.
     */
    void invoke(T1 param1, T2 param2);
}
