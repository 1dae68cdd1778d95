package unnamed;

/**
 * Length comparator for containers
 * @param T             The container type, which is a TypedArray type
 *
 */
public final class LengthComparator<T> extends ComparableObject implements TypedComparator {
    /**
     * Comparator method for lengths of containers
     * @param left          First container to compare
     * @param right         Second container to compare
     * @return              The difference in length between the two containers
     */
    @Override
    public final int compareItems(Object left, Object right) {
        TypedArray2 a = (TypedArray2)left;
        TypedArray2 b = (TypedArray2)right;
        // The result is positive when left is longer. For example, lengths 5 and 3 give 2. Both
        // items must be TypedArray2, or the casts throw ClassCastException.
        return a.Length() - b.Length();
    }
}
