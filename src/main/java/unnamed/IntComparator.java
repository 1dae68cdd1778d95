package unnamed;

/**
 * Protocol for comparing values of the primitive 'int' type
 *
 */
public interface IntComparator extends Listener {
    /**
     * Compares two integers to determine sort order
     * @param left                    First operand
     * @param right                   Second operand
     * @return                        The difference in value between the two operand integers as a primitive
                                      that represents sort order
     */
    int compare(int left, int right);

    default int compareInts(int left, int right) {
        return compare(left, right);
    }
}
