package unnamed;

/** Creates mapped arrays from data blocks. */
public final class ReadOnlyFactory {
    /** Wraps the given byte block's data in a byte mapped array. */
    public static ByteBlockData readOnly(final ByteBlockData data) {
        // Maps the whole block, from offset 0 through getLength().
        return new MappedArray.ByteMappedArray(data.getData(), 0, data.getLength());
    }

    /** Wraps the given integer block's data in an integer mapped array. */
    public static IntBlockData readOnly(final IntBlockData data) {
        // Maps the whole block, from offset 0 through getLength().
        return new MappedArray.IntMappedArray(data.getData(), 0, data.getLength());
    }
}
