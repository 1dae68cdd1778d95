/*
 * Stores a running count per id in blocks of 16 ids. An id that is a multiple of 16 keeps its
 * absolute count in blockRanks; every other id keeps its count minus its block's absolute count as
 * a fixed-width value in lowBits. set calls must come in ascending id order, each block's first id
 * first, because relative values are appended at the stream's position. All set calls must also
 * precede rank, which moves that position.
 */
package unnamed;

import core.otFoundation.math.otMath;

public final class RankedBitVector extends ComparableObject
{
    public RankedBitVector(int size, int start, int blockSize)
    {
        this.size = size;
        blockBits = 4;
        blockMask = (1 << 4) - 1;

        int lowBitCount = otMath.ceiling(size * blockSize / 8.0) * 8;
        lowBits = new FixedWidthBitStream(lowBitCount, blockSize);

        int blockCount = size >> 4;
        if ((size & blockMask) != 0)
            blockCount++;

        blockRanks = new IntBlock(blockCount);
    }

    public final void set(int id, int count)
    {
        synchronized (lock)
        {
            // First write absolute counters
            // -----------------------------
            int page = id >> blockBits;
            if ((id & blockMask) == 0)
                blockRanks.setInt(page, count);
            else
            {
                // Then relative counters
                // ----------------------
                count -= blockRanks.getInt(page);
                lowBits.encode(count, false);
            }
        }
    }

    public final int rank(int id)
    {
        synchronized (lock)
        {
            // First read absolute counters
            // ----------------------------
            int offset = id & blockMask;
            int page = id >> blockBits;

            int i = blockRanks.getInt(page);
            if (offset != 0)
            {
                // Each block stores 15 relative values, so id 35 (block 2, offset 3) reads element
                // 2 * 15 + 2 = 32.
                int offset2 = page * blockMask + offset - (1);
                i += lowBits.readValueAt(offset2);
            }

            return i;
        }
    }

    private Object lock = new Object();
    public FixedWidthBitStream lowBits;

    /**
     * Absolute counts at the start of each block.
     */
    public IntBlockData blockRanks;
    private int size,blockBits,blockMask;
}
