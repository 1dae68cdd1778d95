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
     * @return                        The difference in value between the two operand integers as a primitive
                                      that represents sort order
     */
    @Override
    public final int compare(int left, int right) {
        // For example, compare(7, 3) returns 4 and compare(3, 7) returns -4. The sign
        // gives the order.
        return left - right;
    }

    /**
     * Compares two integer objects to determine sort order
     * @param left                    First operand
     * @param right                   Second operand
     * @return                        The difference in value between the two operand integers as a primitive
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
