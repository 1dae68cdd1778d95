/*
 * Sorts and searches arrays using comparators passed in by the caller. Binary search reads the
 * items array of a TypedArray2 and returns either the index of a match or a negative insertion
 * code. The generic sort and the int sort run the same quicksort. Each picks a pivot by
 * median-of-three, or by a median of three medians on long ranges. It then splits the range three
 * ways so that keys equal to the pivot end up grouped in the middle. It recurses on the
 * smaller-than-pivot part, loops on the greater-than-pivot part, and finishes ranges under seven
 * elements with insertion sort. Both sorts work in place on the backing arrays of their arguments.
 */
package unnamed;

import core.otFoundation.math.otMath;

public final class ArrayAlgorithms {
    /**
     * The items must already be sorted in the order cmp defines; when there are duplicates, any
     * one of the matching indexes can be returned.
     */
    public static <T> int binarySearch(TypedArray2<T> array, T value, TypedComparator<T> cmp) {
        array.Length();
        return binarySearchArray(array, value, cmp);
    }

    private static <T> int binarySearchArray(TypedArray2<T> a, T key, TypedComparator<T> c) {
        return binarySearchRange(a.items, 0, a.Length(), key, c);
    }

    /**
     * Returns the index of an element that compares equal to key, otherwise -(insertion point +
     * 1), so any negative result means not found, even when the insertion point is 0. Example:
     * items 1, 3, 5 and key 4: mid 1 holds 3 < 4 so low becomes 2, mid 2 holds 5 > 4 so high
     * becomes 1, the loop ends and the result is -(2+1) = -3.
     */
    private static <T> int binarySearchRange(T[] a, int fromIndex, int toIndex, T key, TypedComparator<T> c) {
        int low = 0;
        int high = toIndex - 1;

        while(low <= high) {
            // This parses as (low + high) >> 1, because + binds tighter than the shift operator.
            int mid = low + high >> 1;
            T midVal = a[mid];
            // A negative cmp means the middle item orders before key, so a match can only lie to
            // the right.
            int cmp = c.compareItems(midVal, key);
            if (cmp < 0) {
                low = mid + 1;
            } else {
                if (cmp <= 0) {
                    return mid;
                }

                high = mid - 1;
            }
        }

        return -(low + 1);
    }

    /**
     * Equal items may change their relative order, since partitioning swaps them out to the ends
     * of the range and back again.
     */
    public static <T> void sort(TypedArray2<T> a, TypedComparator<T> c) {
        sortRange(a, 0, a.Length(), c);
    }

    /**
     * toIndex is exclusive; quickSort takes a start and a count, so the range becomes toIndex -
     * fromIndex elements starting at fromIndex.
     */
    public static <T> void sortRange(TypedArray2<T> a, int fromIndex, int toIndex, TypedComparator<T> c) {
        quickSort(a.items, fromIndex, toIndex - fromIndex, c);
    }

    // Three-way partitioning quicksort; ranges shorter than 7 use insertion sort.
    private static <T> void quickSort(T[] a, int offset, int len, TypedComparator<T> c) {
        // Each pass partitions the range offset..offset+len. The block smaller than the pivot is
        // sorted by recursion, and the greater block becomes the next offset and len. The loop
        // exits once the remaining range is under 7, and insertion sort below finishes it.
        outer:
        while (len >= 7) {
            // At len 7 the pivot is the middle item; from 8 to 40 it is the median of the first,
            // middle and last items. Above 40, each of those three is itself a median of samples
            // spaced len/8 apart. Example len 48: s = 6, so the samples are offset+0/6/12,
            // m-6/m/m+6 and n-12/n-6/n.
            int m = (len >> 1) + offset;
            if (len > 7) {
                int n = offset + len - 1;
                int l;
                if (len > 40) {
                    int s = len / 8;
                    int s2 = s * 2;
                    l = medianOfThree(a, offset, offset + s, offset + s2, c);
                    m = medianOfThree(a, m - s, m, m + s, c);
                    n = medianOfThree(a, n - s2, n - s, n, c);
                } else {
                    l = offset;
                }

                m = medianOfThree(a, l, m, n, c);
            }

            // While scanning: a[offset..a2) equals v, a[a2..b) is less, a(c2..d] is greater and
            // a(d..end) equals v; a[b..c2] is still unvisited.
            T v = a[m];
            int end = len + offset;
            int c2 = end - 1;
            int b = offset;
            int a2 = b;
            int d = c2;

            leftScan:
            while (true) {
                // The left scan advances b over items not greater than the pivot and moves each
                // equal one into the left equal block. Continuing leftScan re-reads the comparison
                // for the new b, and the scan stops at an item greater than v or once b passes c2.
                int comparison = c.compareItems(a[b], v);
                while (b <= c2 && comparison <= 0) {
                    if (comparison == 0) {
                        swap(a, a2, b);
                        a2++;
                    }
                    if (++b <= c2) {
                        continue leftScan;
                    }
                }

                rightScan:
                while (true) {
                    // The right scan mirrors the left one from c2 downward, moving each item equal
                    // to the pivot into the right equal block at d.
                    int comparison2 = c.compareItems(a[c2], v);
                    while (c2 >= b && comparison2 >= 0) {
                        if (comparison2 == 0) {
                            swap(a, c2, d);
                            d--;
                        }
                        if (--c2 >= b) {
                            continue rightScan;
                        }
                    }

                    // Both scans have stopped on an out-of-place pair, a greater item at b and a
                    // lesser one at c2. The pair is swapped, and break leaves rightScan so that
                    // the left scan resumes.
                    if (b <= c2) {
                        swap(a, b, c2);
                        b++;
                        c2--;
                        break;
                    }

                    // The scans have crossed, and s counts the items less than the pivot. Swapping
                    // only min of the two block sizes is enough to move the equal block into the
                    // middle. Example: offset 0, a2 2, b 5 gives min 2, so positions 0-1 are
                    // swapped with 3-4, leaving the lesser items at 0..2 and the equal ones at
                    // 3..4.
                    int s = b - a2;
                    int min = otMath.min(a2 - offset, s);
                    swapRanges(a, offset, b - min, min);
                    // len becomes the number of items greater than the pivot; after the second
                    // swap they sit at end - len.
                    len = d - c2;
                    int min2 = otMath.min(len, end - d - 1);
                    swapRanges(a, b, end - min2, min2);
                    // Only the lesser block recurses, and the greater block reuses the outer loop,
                    // so each partition step adds at most one level of recursion.
                    if (s > 1) {
                        quickSort(a, offset, s, c);
                    }

                    if (len > 1) {
                        offset = end - len;
                        continue outer;
                    }

                    return;
                }
            }
        }

        // Insertion sort for ranges under 7 items: each item moves left by adjacent swaps while
        // its left neighbour compares greater, so equal neighbours never swap.
        for(int i = offset; i < len + offset; ++i) {
            for(int j = i; j > offset && c.compareItems(a[j - 1], a[j]) > 0; --j) {
                swap(a, j, j - 1);
            }
        }

    }

    private static <T> void swap(T[] a, int i, int j) {
        T t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    /**
     * Returns whichever of the indexes b, c, d holds the median value. c is chosen when its value
     * lies between the other two in either direction, otherwise d when its value lies between b's
     * and c's, and otherwise b. Example values 5, 1, 3: 5>1 and 1<3 rule out c, then 5>3 and 1<3
     * select d, which holds 3.
     */
    private static <T> int medianOfThree(T[] a, int b, int c, int d, TypedComparator<T> comp) {
        int comparisonBC = comp.compareItems(a[b], a[c]);
        int comparisonCD = comp.compareItems(a[c], a[d]);
        if (comparisonBC <= 0 && comparisonCD <= 0 || comparisonBC >= 0 && comparisonCD >= 0) {
            return c;
        }
        int comparisonBD = comp.compareItems(a[b], a[d]);
        if (comparisonBD <= 0 && comparisonCD >= 0 || comparisonBD >= 0 && comparisonCD <= 0) {
            return d;
        }
        return b;
    }

    /**
     * Exchanges a[aOffset+i] with a[bOffset+i] for each i from 0 to len-1; a len of 0 does
     * nothing.
     */
    private static <T> void swapRanges(T[] a, int aOffset, int bOffset, int len) {
        for(int i = 0; i < len; ++i) {
            swap(a, aOffset, bOffset);
            ++aOffset;
            ++bOffset;
        }

    }

    /**
     * Sorts the first getLength() ints of the array from getData() in place; any slots after that
     * length stay as they are.
     */
    public static void sortInts(IntBlockData array, IntComparator cmp) {
        sortIntsRange(array, 0, array.getLength(), cmp);
    }

    private static void sortIntsRange(IntBlockData array, int fromIndex, int toIndex, IntComparator cmp) {
        quickSortInts(array.getData(), 0, toIndex - 0, cmp);
    }

    // Same algorithm as quickSort, for primitive ints.
    private static void quickSortInts(int[] a, int offset, int len, IntComparator c) {
        outer:
        while (len >= 7) {
            int m = (len >> 1) + offset;
            if (len > 7) {
                int n = offset + len - 1;
                int l;
                if (len > 40) {
                    int s = len / 8;
                    int s2 = s * 2;
                    l = medianOfThreeInts(a, offset, offset + s, offset + s2, c);
                    m = medianOfThreeInts(a, m - s, m, m + s, c);
                    n = medianOfThreeInts(a, n - s2, n - s, n, c);
                } else {
                    l = offset;
                }

                m = medianOfThreeInts(a, l, m, n, c);
            }

            // The pivot value is copied out of the array here, so swaps during partitioning cannot
            // change it.
            int v = a[m];
            int end = len + offset;
            int c2 = end - 1;
            int b = offset;
            int a2 = b;
            int d = c2;

            leftScan:
            while (true) {
                int comparison = c.compare(a[b], v);
                while (b <= c2 && comparison <= 0) {
                    if (comparison == 0) {
                        swapInts(a, a2, b);
                        a2++;
                    }
                    if (++b <= c2) {
                        continue leftScan;
                    }
                }

                rightScan:
                while (true) {
                    int comparison2 = c.compare(a[c2], v);
                    while (c2 >= b && comparison2 >= 0) {
                        if (comparison2 == 0) {
                            swapInts(a, c2, d);
                            d--;
                        }
                        if (--c2 >= b) {
                            continue rightScan;
                        }
                    }

                    if (b <= c2) {
                        swapInts(a, b, c2);
                        b++;
                        c2--;
                        break;
                    }

                    int s = b - a2;
                    int min = otMath.min(a2 - offset, s);
                    swapRangesInts(a, offset, b - min, min);
                    len = d - c2;
                    int min2 = otMath.min(len, end - d - 1);
                    swapRangesInts(a, b, end - min2, min2);
                    if (s > 1) {
                        quickSortInts(a, offset, s, c);
                    }

                    if (len > 1) {
                        offset = end - len;
                        continue outer;
                    }

                    return;
                }
            }
        }

        for(int i = offset; i < len + offset; ++i) {
            for(int j = i; j > offset && c.compare(a[j - 1], a[j]) > 0; --j) {
                swapInts(a, j, j - 1);
            }
        }

    }

    private static void swapInts(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    private static int medianOfThreeInts(int[] a, int b, int c, int d, IntComparator comp) {
        int comparisonBC = comp.compare(a[b], a[c]);
        int comparisonCD = comp.compare(a[c], a[d]);
        if (comparisonBC <= 0 && comparisonCD <= 0 || comparisonBC >= 0 && comparisonCD >= 0) {
            return c;
        }
        int comparisonBD = comp.compare(a[b], a[d]);
        if (comparisonBD <= 0 && comparisonCD >= 0 || comparisonBD >= 0 && comparisonCD <= 0) {
            return d;
        }
        return b;
    }

    private static void swapRangesInts(int[] a, int aOffset, int bOffset, int len) {
        for(int i = 0; i < len; ++i) {
            swapInts(a, aOffset, bOffset);
            ++aOffset;
            ++bOffset;
        }

    }
}
