/*
 * Packs integers of one width, capped at 31 bits, into the bit vector: encode writes the low
 * bitWidth bits most significant first at bitPosition, and decode reads them back, both advancing
 * it. readValueAt turns an element index into a bit position, so binarySearch can probe ascending
 * values by index; it returns -(insertion point + 1) when the query is absent. copy shares the
 * source bytes through a read-only view.
 */
package unnamed;

public final class FixedWidthBitStream extends BitVector
{
    public FixedWidthBitStream()
    {
        // A width of 32 exceeds the cap, so this stream stores 31-bit values.
        this(32);
    }

    public FixedWidthBitStream(int bitWidth)
    {
        inRange(bitWidth);
    }

    public FixedWidthBitStream(int capacity, int bitWidth)
    {
        super(capacity);

        inRange(bitWidth);
    }

    public static FixedWidthBitStream fromStream(FileBase s, int count, int elementSize)
    {
        FixedWidthBitStream dt = new FixedWidthBitStream(elementSize);

        return (dt.readFrom(s, count) ? dt : null);
    }

    private boolean inRange(int selection)
    {
        if (selection > 31)
        {
            bitWidth = 31;
            return false;
        }
        else
        {
            bitWidth = selection;
            return true;
        }
    }

    @Override
    public final int decode()
    {
        int result = readBits(bitPosition, bitWidth);

        bitPosition += bitWidth;

        return result;
    }

    @Override
    public final boolean encode(int value, boolean leftToRight)
    {
        for (int i = 0; i < bitWidth; i++)
            setBit(bitPosition + i, (bitMasks[bitWidth-i - 1] & value) != 0);

        bitPosition += bitWidth;
        // Always returns false.
        return false;
    }

    public final int readValueAt(int targetOffset)
    {
        // Element 5 of a 12-bit stream starts at bit 60; this moves the same position that encode
        // writes at.
        bitPosition = targetOffset * bitWidth;
        return decode();
    }

    public final int binarySearch(int offset, int endid, int query)
    {
        int l = 0;
        int r = endid - 1;

        while (l <= r)
        {
            int m = (l + r) >> 1;

            int value = readValueAt(m);

            if (value < query)
                l = m + 1;
            else if (value > query)
                r = m - 1;
            else
                return m;
        }

        return -(l + 1);
    }

    public static FixedWidthBitStream copy(FixedWidthBitStream source)
    {
        ByteBlockData bb = source.bytes;
        ByteBlockData readOnlyBytes = ReadOnlyFactory.readOnly(bb);

        FixedWidthBitStream copyTarget = new FixedWidthBitStream();
        copyTarget.bitWidth = source.bitWidth;
        copyTarget.wrap(readOnlyBytes, bb.getLength());

        return copyTarget;
    }

    public int bitWidth;
}
