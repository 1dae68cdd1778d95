/*
 * Maps positions in a numbered universe to verse records loaded from a file. load reads, in order:
 * the verse count and universe size, a Golomb-coded stream of gaps between verse starts (decoded
 * into a fixed-width starts stream), then fixed-width book, chapter, verse, record and offset
 * streams with one entry per verse index. findIndex picks the verse whose start is the greatest
 * not above a given position, and the read methods fetch the parallel fields at that index. Every
 * stream access happens under one private lock, and a bad header or stream clears valid.
 */
package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.math.otMath;

public final class VerseIndex
	extends ComparableObject
{
	private Object lock = new Object();

	private FixedWidthBitStream starts 		= null;
	private FixedWidthBitStream books 		= null;
	private FixedWidthBitStream chapters 	= null;
	private FixedWidthBitStream verses 		= null;
	private FixedWidthBitStream records 	= null;
	private FixedWidthBitStream offsets 	= null;

	private int verseCount 		= 0;
	private int universeSize 	= 0;

	public boolean valid 		= true;
	
	public VerseIndex(FileBase file)
	{
		this.load(file);
	}

	public final IntBlockData chapterBoundaries(TypedArray2<IntBlockData> positions)
	{
		int i = 0, previous = 0, current = 0, index = 0;
		TypedList<Integer> results = new TypedList<Integer>(Integer.class);
		
		if (positions != null)
		{
			synchronized (this.lock)
			{
				for (IntBlockData block : positions)
				{ 
					if ((block != null) && (block.getLength() != 0))
					{
						index = findIndex(block.getInt(0));
						current = this.books.readValueAt(index);

						// Each non-empty block counts once in i. i is recorded for the first such
						// block and again whenever its book differs from the previous block's
						// book, so books 1, 1, 2 give {0, 2}.
						if (i == 0 || previous != current)
							results.Append(i);

						previous = current;
						i++;
					}
				}
			}
		}

		return new IntBlock(results);
	}

	public final int findIndex(int position)
	{
		int index = 0;

		synchronized (this.lock)
		{
			index = this.starts.binarySearch(0, verseCount-1, position);
			if (index < 0)
				index = -index - 2;
		}

		return index;
	}

	public final void readEntry(int position, VerseLocation verse)
	{
		int index = this.findIndex(position);
		this.readFields(index, verse);
		// The index set here is the position's offset within its verse.
		verse.setIndex(position - getStart(index));
	}

	public final void readFields(int index, VerseLocation verse)
	{
		synchronized (this.lock)
		{
			verse.setReference(
				this.books.readValueAt(index),
				this.chapters.readValueAt(index),
				this.verses.readValueAt(index)
			);

			verse.setSortValues(
				this.records.readValueAt(index), 
				this.offsets.readValueAt(index),
				verse.getSortValue()
			);
		}
	}

	public final int getStart(int index)
	{
		synchronized (this.lock)
		{
			return this.starts.readValueAt(index);
		}
	}

	public final int getEnd(int index)
	{
		int end = 0;

		synchronized (this.lock)
		{
			// The last verse ends at universeSize, and every other verse ends one before the next
			// start; starts 0 and 10 make verse 0 end at 9.
			if (index >= this.verseCount - 1)
				end = this.universeSize;
			else
				end = this.starts.readValueAt(index + 1) - 1;
		}

		return end;
	}

	private void load(FileBase file)
	{
		byte[] b = new byte[4];

		// Read header

		this.verseCount = ByteReader.readIntFrom(file, b, 0);
		this.universeSize = ByteReader.readIntFrom(file, b, 0);

		if (this.verseCount < 0 || this.universeSize < 0)
		{
			this.valid = false;
			return;
		}

		int ww = otMath.logBase2Ceiling(this.universeSize); // Bits needed to index into universe.

		// ------- Read the starts bit stream -------

		int modulus = ByteReader.readIntFrom(file, b, 0);
		int dataLen = ByteReader.readIntFrom(file, b, 0);

		// Every coded value takes at least one bit of the stream
		if (dataLen < 0 || this.verseCount > (long)dataLen * 8 || ww < 0
			|| (long)this.verseCount * ww > Integer.MAX_VALUE)
		{
			this.valid = false;
			return;
		}

		// The checks above cast to long so that verseCount*ww and dataLen*8 cannot overflow int
		// before the comparison; streamLen below relies on the first of these.
		ByteBlockData bytes = new ByteBlock(dataLen);
		file.Read(bytes.getData(), dataLen);

		// Decode the Golomb coded stream to an array of values

		GolombCoder coder = new GolombCoder();
		coder.wrap(bytes, dataLen);
		coder.setModulus(modulus);

		int i=0, value = 0;
		int streamLen = this.verseCount * ww;
		this.starts = new FixedWidthBitStream(streamLen, ww);

		// value starts at -1 and each decoded gap is added to it, so decoded gaps 1, 4, 3 give
		// starts 0, 4, 7.
		for (i=0, value = -1; i < this.verseCount; i++)
		{
			value += coder.decode();

			// Write to the non-coded bitstream as a fixed width
			// stream.

			this.starts.encode(value, false);
		}

		// Copy out the coded stream into standard 
		// fixed width stream structure.

		this.starts = FixedWidthBitStream.copy(this.starts);

		// ------- Read the other metadata bit streams of fixed width -------

		try 
		{ 
			int dataLen2 = 0;

			int bbw = ByteReader.readIntFrom(file, b, 0);		// Book
			if (!isValidWidth(bbw)) throw new otException("Failed to create books");
			// Each stream holds verseCount values of the given width, rounded up to whole bytes;
			// 100 verses of 7 bits take 88 bytes. The five streams are read back to back in this
			// order.
			dataLen2 = otMath.ceiling((long)this.verseCount * bbw / 8.0);
			if ((this.books = FixedWidthBitStream.fromStream(file, dataLen2, bbw)) == null) throw new otException("Failed to create books");

			int cbw = ByteReader.readIntFrom(file, b, 0);		// Chapter
			if (!isValidWidth(cbw)) throw new otException("Failed to create chapters");
			dataLen2 = otMath.ceiling((long)this.verseCount * cbw / 8.0);
			if ((this.chapters = FixedWidthBitStream.fromStream(file, dataLen2, cbw)) == null) throw new otException("Failed to create chapters");

			int vbw = ByteReader.readIntFrom(file, b, 0);		// Verse
			if (!isValidWidth(vbw)) throw new otException("Failed to create verses");
			dataLen2 = otMath.ceiling((long)this.verseCount * vbw / 8.0);
			if ((this.verses = FixedWidthBitStream.fromStream(file, dataLen2, vbw)) == null) throw new otException("Failed to create verses");

			int rbw = ByteReader.readIntFrom(file, b, 0);		// Record
			if (!isValidWidth(rbw)) throw new otException("Failed to create records");
			dataLen2 = otMath.ceiling((long)this.verseCount * rbw / 8.0);
			if ((this.records = FixedWidthBitStream.fromStream(file, dataLen2, rbw)) == null) throw new otException("Failed to create records");

			int obw = ByteReader.readIntFrom(file, b, 0);		// Offset
			if (!isValidWidth(obw)) throw new otException("Failed to create offsets");
			dataLen2 = otMath.ceiling((long)this.verseCount * obw / 8.0);
			if ((this.offsets = FixedWidthBitStream.fromStream(file, dataLen2, obw)) == null) throw new otException("Failed to create offsets");
		}
		catch (otException ex2) 
		{ 
			// A failure leaves the failing stream and every later one null.
			this.valid = false;
		}
	}

	private static boolean isValidWidth(int width)
	{
		// Widths run from 0 to 32, the number of bits in an int.
		return width >= 0 && width <= 32;
	}
}
