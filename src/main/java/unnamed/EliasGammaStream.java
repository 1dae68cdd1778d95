/*
 * Stores Elias gamma codes in the bit vector: a value N whose highest set bit is k is written as k
 * + 1 through the ExpGolombCoder, then its k lower bits, most significant first. decode reverses
 * this, and both start at bitPosition and advance it.
 */
package unnamed;

import core.otFoundation.math.otMath;

public final class EliasGammaStream extends BitVector
{
    private ExpGolombCoder genna = new ExpGolombCoder();

    public EliasGammaStream()
    {
    }

    public EliasGammaStream(int capacity)
    {
        super(capacity);
    }

    @Override
    public final int decode()
    {
        genna.setBuffer(this.bytes, this.byteOffset, otMath.ceiling((double)this.bitLength / 8.0));
        genna.setPosition(bitPosition);

        int bitSpan = genna.decode();
        bitSpan--;

        bitPosition = genna.getPosition();
        int result = readBits(bitPosition, bitSpan);

        // Add 2^bitSpan
        // -------------
        result |= bitMasks[bitSpan];
        bitPosition += bitSpan;

        return result;
    }

    @Override
    public final boolean encode(int value, boolean x)
    {
        // Find 2^k =< N < 2^(k+1)
        // -----------------------
        int highestPowerOfTwo = -1;

        // Only bits below 6, 10 or 32 are scanned, depending on the value's size; zero has no set
        // bit, so encode returns false.
        int values = 32;
        if (value < 64)
            values = 6;
        else if (value < 1024)
            values = 10;

        boolean found = false;
        values--;
        while (! found && values >= 0)
        {
            if ((bitMasks[values] & value) != 0)
            {
                highestPowerOfTwo = values;
                found = true;
            }

            values--;
        }

        if (! found)
            return false;

        // N - 2^k
        // -------
        int diff = value - bitMasks[highestPowerOfTwo];

        // Next save 1 + log2(N)
        // ---------------------
        genna.setBuffer(this.bytes, this.byteOffset, otMath.ceiling((double)this.bitLength / 8.0));
        genna.setPosition(bitPosition);
        // For 13 (binary 1101), k is 3, so 4 goes through the coder and 5 follows as the three
        // bits 101.
        genna.encode(highestPowerOfTwo + 1, x);

        bitPosition = genna.getPosition();

        // Then the k low bits of N
        // ------------------------
        {
            int N = highestPowerOfTwo;
            int n = diff;

            values = 0;
            while (values < N)
            {
                int bitIndex = N - values - 1;
                // When x is true, zero bits are skipped and the bits already there stay as they
                // are.
                if ((n & bitMasks[bitIndex]) != 0)
                    setBit(bitPosition + values, true);
                else if (! x)
                    setBit(bitPosition + values, false);
                values++;
            }
            bitPosition += N;
        }

        return true;
    }
}
