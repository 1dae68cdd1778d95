package unnamed;

/**
 * Comparator for Integer and int types
 *
 */
public final class IntegerComparator extends ComparableObject implements IntComparator, TypedComparator {
    /**
     * Compares two integers to determine sort order
     * @param left                    First operand
     * @param right                   Second operand
     * @return                        A negative, zero or positive primitive
                                      that represents sort order
     */
    @Override
    public final int compare(int left, int right) {
        // For example, compare(7, 3) returns a positive value and compare(3, 7) a negative one. The sign
        // gives the order.
        return Integer.compare(left, right);
    }

    /**
     * Compares two integer objects to determine sort order
     * @param left                    First operand
     * @param right                   Second operand
     * @return                        A negative, zero or positive primitive
                                      that represents sort order
     */
    @Override
    public final int compareItems(Object left, Object right) {
        Integer a = (Integer)left;
        Integer b = (Integer)right;
        // Both items are cast to Integer and unboxed. A non-Integer throws ClassCastException, and
        // a null throws NullPointerException.
        return compare(a.intValue(), b.intValue());
    }
}
