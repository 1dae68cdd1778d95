package unnamed;

/**
 * Function interface for running a function without a return value and with three formal arguments
 * @param T1                  Type of the first parameter
 * @param T2                  Type of the second parameter
 * @param T3                  Type of the third parameter
 *
 */
public interface Action3<T1, T2, T3> {
    /**
     * Single method, so a three-argument lambda or method reference satisfies this interface.
     */
    void invoke(T1 param1, T2 param2, T3 param3);
}
