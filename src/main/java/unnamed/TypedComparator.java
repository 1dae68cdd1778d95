package unnamed;

import java.util.Comparator;

/**
 * Protocol for comparing values of a type
 * @param T             The contained type that the comparator determines
 *
 */
public interface TypedComparator<T> extends Comparator<T>, Listener {
    /**
     * Compares two items within this comparator
     * @param item1             First item to compare
     * @param item2             Second item to compare
     * @return                  An integer greater than 0 if item1 > item2, equal to if they are the same by the
                                comparator's sorting mechanism, and less than 0 if item1 < item2
     */
    int compareItems(T item1, T item2);

    /**
     * Allows the class to be used as a java.util.Comparator
     * @param item1             First item to compare
     * @param item2             Second item to compare
     * @return                  An integer greater than 0 if item1 > item2, equal to if they are the same by the
                                comparator's sorting mechanism, and less than 0 if item1 < item2
     */
    @Override
    default int compare(T item1, T item2) {
        // This lets any TypedComparator be passed to java.util sorting such as Collections.sort.
        // Implementers write only compareItems, and this default forwards to it unchanged.
        return compareItems(item1, item2);
    }
}
