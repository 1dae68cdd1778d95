/*
 * Writes and reads a unary-prefixed code. For a value whose top set bit is exp, it writes exp one
 * bits, a zero, then the exp bits below the top bit, which decode restores. Example: 5 (binary
 * 101) becomes 11 0 01, and the cursor advances 2*2+1 = 5. With omitZeros, zero bits are not
 * written and the buffer keeps what it already held there.
 */
package unnamed;

public final class ExpGolombCoder extends BitVector
{
	@Override
	public final boolean encode(int value, boolean omitZeros)
	{
		boolean success = false;

		int i, end = 0;
		boolean found = false;
		// The search for the top bit starts at bit 5, 9 or 31 depending on size, and a value with
		// no set bit there returns false.
		int k = (value < 64 ? 5 : (value < 1024 ? 9 : 31));
		int exp = -1;
		int value2 = -1;

		// Determine number of bits needed
		while (!found && k >= 0)
		{
			if ((this.bitMasks[k] & value) != 0)
			{
				exp = k;
				found = true;
				value2 = value - this.bitMasks[exp];
			}

			k--;
		}

		if (found)
		{
			end = this.bitPosition + exp;

			for (i=this.bitPosition; i < end; i++)
				setBit(i, true);

			if (!omitZeros)
				setBit(this.bitPosition+exp, false);

			for (i=0; i < exp; i++)
			{
				if ((this.bitMasks[exp-(i+1)] & value2) != 0)
				{
					setBit(this.bitPosition+exp+1+i, true);
				}
				else
				{
					if (!omitZeros)
						setBit(this.bitPosition+exp+1+i, false);
				}
			}

			this.bitPosition += exp + 1 + exp;

			success = true;
		}

		return success;
	}

	@Override
	public final int decode()
	{
		int start = this.bitPosition;

		// Find the end of the prefix
		int end = findNextZero(start);
		int nbits = end - start;

		start = end + 1;
		int value = this.readBits(start, nbits);

		// move past tail and separator bit
		
		this.bitPosition = start + nbits;

		// restore the leading bit

		value |= this.bitMasks[nbits];

		return value;
	}

}
