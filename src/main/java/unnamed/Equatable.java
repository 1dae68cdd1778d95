package unnamed;

/**
 * Protocol for comparing two instances of an object instance or combinations of such instances for
   identity (i.e. value equality)
 *
 */
public interface Equatable<T> {
    /**
     * Determines if the two instances of object are equal by identity
     * @param rhs           The comparable instance, which should be the same type as the caller
     * @return              True if the two objects are equal in identity, otherwise false
     */
    boolean Equals(T rhs);
}
