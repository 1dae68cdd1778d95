package quabevio.melvovio.util;

import unnamed.TypedArray2;

/**
 * Makes the engine's arrays of ids (TypedArray2 of Long), as the download queue and the product
 * registration take them.
 */
public class CoreLongArrayCreator {
    /**
     * An array of the given size; every id is 0 until set.
     */
    public TypedArray2<Long> create(int size) {
        return TypedArray2.newArray(Long.class, size);
    }
}
