/*
 * Holds a bit buffer over a ByteBlockData plus a bit cursor, with bits addressed most significant
 * first within each byte. Positions are absolute bit numbers in the block, and the valid window
 * starts at byteOffset*8 and spans bitLength bits. wrap and readFrom set that window and move the
 * cursor to its start. getBit, setBit and readBits do the raw access, while encode and decode are
 * the hooks that subclasses override to write and read coded values at the cursor.
 */
package unnamed;

import core.otFoundation.math.otMath;

public class BitVector extends ComparableObject
{
	protected int bitLength;
	protected int byteOffset;
	protected int bitPosition;
	protected ByteBlockData bytes;

	/**
	 * bitMasks[i] holds 1 << i for i from 0 to 31, so bit k of a byte, counted from its most
	 * significant end, is tested with bitMasks[7-k].
	 */
	protected int[] bitMasks;

	public BitVector()
	{	
		int i = 0;
		this.bitLength = 0;
		this.byteOffset = 0;
		this.bitPosition = 0;
		this.bytes = null;

		this.bitMasks = new int[32];
		for (i=0; i < 32; i++)
			this.bitMasks[i] = 1 << i;
	}

	public BitVector(int bitLength) 
	{
		this();
		
		if (bitLength >= 0)
		{
			int len = 0;
			this.bitLength = bitLength;
			// Rounds up to whole bytes, so 10 bits need 2 bytes; a negative length leaves the
			// buffer null.
			len = otMath.ceiling((double)bitLength / 8);
			this.bytes = null;
			this.bytes = new ByteBlock(len);
		}
	}

	public final boolean readFrom(FileBase file, int byteLen)
	{
		this.bytes = null;
		// Reads byteLen bytes from the file's current position; if the block comes back null, this
		// returns false and leaves the buffer null.
		if ((this.bytes = file.GetFileReference().readBlock(file.Tell(), byteLen)) == null) return false;
		file.Seek(byteLen, 1);
		this.byteOffset = 0;
		this.bitLength = byteLen * 8;
		this.resetPosition();
		return true;
	}

	public final void wrap(ByteBlockData bytes, int byteLen)
	{
		this.wrap(bytes, 0, byteLen);
	}

	public final void load(ByteBlockData bytes, int byteLen)
	{
		this.wrap(bytes, byteLen);
	}

	public final boolean load(FileBase file, int byteLen)
	{
		return this.readFrom(file, byteLen);
	}

	public final void setBuffer(ByteBlockData bytes, int offset, int byteLen)
	{
		this.wrap(bytes, offset, byteLen);
	}

	public final void wrap(ByteBlockData bytes, int offset, int byteLen)
	{
		this.bytes = null;
		this.bytes = bytes;
		this.byteOffset = offset;
		this.bitLength = byteLen * 8;
		this.resetPosition();
	}

	public final byte[] getBytes()
	{
		return this.bytes.getData();
	}

	// Writes the 32 bits of the value, most significant first, at the current position
	public boolean encode(int value, boolean omitZeros)
	{
		boolean success = false;

		int i = 0;
		int start = this.bitPosition;
		int end = start + 32 - 1;

		if (this.inRange(start) && this.inRange(end))
		{
			for (i=0; i < 32; i++)
			{
				this.setBit(start + i, ((value & this.bitMasks[32-i-1]) != 0));
			}

			success = true;
		}

		return success;
	}

	public final int getPosition()
	{
		return this.bitPosition;
	}

	public final void setPosition(int val)
	{
		this.bitPosition = val;
	}

	/**
	 * Number of bits written so far: the current position past the start of the data.
	 */
	public final int getBitLength()
	{
		return this.bitPosition - (this.byteOffset * 8);
	}

	private void resetPosition()
	{
		this.bitPosition = (this.byteOffset * 8);
	}

	public final void seekToByte(int n)
	{
		// n is added as a count of bits past the start of the window.
		this.bitPosition = n + (this.byteOffset * 8);
	}

	public int decode()
	{
		// Reads the 32 bits at the cursor without moving it, and yields -1 when they do not all
		// fit in the window.
		return readBits(this.bitPosition, 32);
	}

	public final boolean getBit(int position)
	{
		boolean val = false;
		int byteNum = position >> 3;
		// Example: position 11 is byte 1, bit 3 from the top, and is tested with bitMasks[4] =
		// 0x10.
		int localBitPosition = position - (byteNum << 3);
		int v = this.bytes.getByte(byteNum);
		val = ((this.bitMasks[7-localBitPosition] & v) != 0);
		return val;
	}
	
	public final boolean setBit(int position, boolean val)
	{
		boolean success = false;
		if (this.inRange(position))
		{
			int byteNum = position >> 3;
			int localBitPosition = position - (byteNum << 3);
			byte v = this.bytes.getByte(byteNum);
			byte v2 = v;
			if (val)
			{
				v2 |= (byte)this.bitMasks[7-localBitPosition];
			}
			else
			{
				// Clearing uses XOR only when the bit is set, so a bit that is already clear stays
				// clear.
				if ((this.bitMasks[7-localBitPosition] & v) != 0)
					v2 ^= (byte)this.bitMasks[7-localBitPosition];
			}
			this.bytes.setByte(byteNum, v2);
			success = true;
		}
		return success;
	}

	// Returns the position of the first zero bit at or after start, or -1
	private int scanBit(int start, boolean val)
	{
		int i = -1;
		if (start >= 0)
		{
			for (i=start; this.inRange(i); i++)
			{
				if (!this.getBit(i)) break;
			}
			if (!this.inRange(i)) i = -1;
		}
		return i;
	}

	public final int findNextZero(int start)
	{
		return this.scanBit(start, false);
	}
	
	private boolean inRange(int bitNum)
	{
		long beg = this.byteOffset << 3;
		long end = beg + this.bitLength;
		// Example: byteOffset 2 and bitLength 16 accept bit numbers 16 through 31.
		return (bitNum >= beg && bitNum < end);
	}

	public final int readBits(int start, int length)
	{
		int val = 0, v2 = 0, i, end = start + length - 1;
		int nbits = 0, nbits2 = 0, pos = 0, byte_num = 0;
		int localBitPos = 0;

		if (this.inRange(start) && this.inRange(end))
		{
			pos = start;
			byte_num = pos >> 3;
			// Each pass takes the bits left in the current byte or the bits still needed,
			// whichever is fewer. It shifts the byte left to drop the used high bits, masks it to
			// 8 bits, shifts right to drop unwanted low bits, and then places the result above the
			// bits still to read. Example: start 5, length 6 takes the low 3 bits of byte 0
			// shifted up by 3, then the top 3 bits of byte 1.
			localBitPos = pos & 7;

			while (length > 0)
			{
				nbits = 8-localBitPos;
				nbits2 = (length < nbits ? length : nbits);
				i = nbits - nbits2;
				length -= nbits2;

				v2 = this.bytes.getByte(byte_num);
				v2 = (v2 << localBitPos) & 0x000000FF;
				v2 = (v2 >> localBitPos + i) << length;
				val |= v2;

				byte_num++;
				localBitPos = 0;
			}
		}
		else
		{
			// Outside the window, a zero length yields 0 and any other length yields -1.
			if (length == 0)
				val = 0;
			else
				val = -1;
		}

		return val;
	}

	public final void encodeAll(int[] values, int length, boolean zeroFlush)
	{
		this.writeBits(values, length, zeroFlush);
	}

	public final void writeBits(int[] values, int length, boolean zeroFlush)
	{
		int i = 0;
		for (i=0; i < length; i++)
		{
			this.encode(values[i], false);
		}
	}
}
