package unnamed;

import core.otFoundation.math.otMath;

public final class GolombCoder extends BitVector
{
	public int modulus;
	private int ceilBits;
	private int floorBits;
	private int threshold;

	public GolombCoder()
	{
		super();
		this.setModulus(100);
	}

	public GolombCoder(int modulus)
	{
		super(modulus);
		this.setModulus(100);
	}

	/**
	 * Sets up truncated binary remainders. With modulus 100, ceilBits is 7, floorBits 6 and
	 * threshold 28, so remainders below 28 take 6 bits and the rest take 7.
	 */
	public final void setModulus(int m)
	{
		this.modulus = m;
		this.ceilBits = otMath.logBase2Ceiling(m);
		this.floorBits = otMath.logBase2Floor(m);
		this.threshold = (1 << this.ceilBits) - this.modulus;
	}

	/**
	 * Moves to the given bit offset from the start of the data, where a run of values begins.
	 */
	public final void setBase(int bitOffset)
	{
		this.bitPosition = (this.byteOffset * 8) + bitOffset;
	}

	@Override
	public final boolean encode(int value, boolean omitZeros)
	{
		// Only values of 1 and up are coded; value-1 is split into quotient and remainder.
		if (value <= 0) return false;

		int quotient = otMath.floor((double)(value - 1) / (double)this.modulus);
		int remainder = value - quotient * this.modulus - 1;

		// encode the quotient i.e. the prefix

		int i;
		for (i=0; i < quotient; i++)
			this.setBit(this.bitPosition+i, true);

		// With omitZeros, zero bits are left as they are, so the target bits must already be
		// clear.
		if (!omitZeros)
			this.setBit(this.bitPosition+quotient, false);

		// encode the remainder

		int nbits = (remainder < this.threshold ? this.floorBits : this.ceilBits);
		// The shift keeps the first six bits of every 7-bit code at or above threshold, so decode
		// can tell the two lengths apart. Example: 150 gives quotient 1 and remainder 49, written
		// as 77.
		if (remainder >= this.threshold)
			remainder += this.threshold;

		for (i=0; i < nbits; i++)
		{
			if ((this.bitMasks[nbits-i-1] & remainder) != 0)
				setBit(this.bitPosition+quotient+i+1, true);
			else if (!omitZeros)
				setBit(this.bitPosition+quotient+i+1, false);
		}

		this.bitPosition += quotient + 1 + nbits;
		return true;
	}

	@Override
	public final int decode()
	{
		int start = this.bitPosition;

		// Find the end of the prefix
		int end = findNextZero(start);
		int quotient = end - start;

		// Decode the remainder
		boolean bit = false;
		int i, value = 0;

		for (i=0; i < this.floorBits; i++)
		{
			bit = getBit(end+i+1);
			if (bit)
				value |= this.bitMasks[this.floorBits-i-1];
		}

		this.bitPosition = end + 1 + this.floorBits;

		// values at or above the threshold use one more bit
		if (this.floorBits != this.ceilBits)
		{
			// A 6-bit prefix at or above threshold means one more bit follows, and the shift by
			// threshold is undone.
			if (value >= this.threshold)
			{
				value <<= 1;
				this.bitPosition++;
				if (getBit(end+this.floorBits+1))
					value |= 0x1;
				value -= this.threshold;
			}
		}

		value++;
		value += (quotient * this.modulus);

		return value;
	}
}
