/*
 * Represents a bookmark inside a book, either a point at one offset or a span with an end offset,
 * located by a book key passed to `Location`. The static factories build both kinds. Every offset
 * getter first calls `resolve`, which once per instance asks the book's side block repository for
 * an adjusted start offset and rewrites the stored offsets when it differs. `findWordLocation`
 * uses the resolved offsets to parse the starting chapter and caches the word location it finds.
 * Equality, hashing and ordering read the stored fields directly and never trigger `resolve`.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

public class Bookmark extends LocatedItem implements Comparable
{
	/**
	 * Casts the argument to `Bookmark`, so passing any other type throws `ClassCastException`; the
	 * order itself comes from `compareItems`.
	 */
	@Override
	public int compareTo(Object other)
	{
		return compareItems((Bookmark)other);
	}
	
	/**
	 * Monitor held by `resolve` while it reads and rewrites the offsets, so concurrent getters
	 * resolve only once.
	 */
	protected Object lock = new Object();
	
	/**
	 * Volatile so the unlocked first check in `resolve` sees a `true` written under the lock by
	 * another thread.
	 */
	protected volatile boolean resolved = false;
	/**
	 * -1 means no start offset has been set.
	 */
	protected long startOffset = -1;
	protected otVerseLocation verseLocation = null;
	protected Block entry = null;
	protected long rawOffset = -1;
	protected long resolvedOffset = -1;
	/**
	 * A value of 0 or more makes this a span; -1 makes it a point, and equality, hashing and
	 * ordering then use `resolvedOffset` instead.
	 */
	protected long endOffset = -1;
	protected otEPubWordLocation wordLocation = null;
	/**
	 * While true, `resolve` returns at once and the getters hand back the stored offsets as they
	 * are.
	 */
	protected boolean suppressed = false;
	protected int kind;
	
	private Bookmark(long verse, int kind)
	{
		super(verse);
		this.kind = kind;
	}
	
	/**
	 * Builds a point: `endOffset` stays -1 and both logical offsets get the same value, e.g.
	 * fromRange(7, 300, 42, k) gives start 300, raw 42, resolved 42, end -1.
	 */
	public static Bookmark fromRange(long verse, long offset, long logicalOffset, int kind)
	{
		Bookmark bookmark = new Bookmark(verse, kind);
		bookmark.startOffset = offset;
		bookmark.resolvedOffset = logicalOffset;
		bookmark.rawOffset = logicalOffset;
		return bookmark;
	}
	
	/**
	 * Builds a span: `resolvedOffset` stays -1 and only `rawOffset` takes the logical start.
	 */
	public static Bookmark fromSpan(long verse, long start, long logicalStart, long end, int kind)
	{
		Bookmark bookmark = new Bookmark(verse, kind);
		bookmark.startOffset = start;
		bookmark.endOffset = end;
		bookmark.rawOffset = logicalStart;
		return bookmark;
	}	
	
	//Lazily re-resolves the stored offsets against the book's blocks; checked again under the lock.
	private void resolve()
	{
		// Suppression is checked before `resolved`, so a suppressed bookmark skips even its first
		// resolution.
		if (suppressed)
			return;
		
		if (resolved)
			return;
		
		synchronized(lock)
		{
			// Second check under the lock; another thread may have finished resolving while this
			// one waited.
			if (resolved)
				return;
			
			Book book = otLibrary.getInstance().getEpubByProductId(this.getVerse());
			// Returns without marking resolved when the library has no book for this key, so the
			// next getter tries again.
			if (book == null)
				return;
			BlockRepository repository = book.getSidePart();

			// The `LongValue` carries the raw offset into `getApproxOffset` and holds the adjusted
			// raw offset when it returns.
			LongValue rawLong = new LongValue(this.rawOffset);
			long offset = repository.getApproxOffset(this.startOffset, rawLong);
			// When the start moves, e.g. 300 becomes 310, the end is dropped so a span becomes a
			// point, and raw and resolved offsets both take the value written back into `rawLong`.
			if (offset != this.startOffset)
			{
				this.startOffset = offset;
				this.endOffset = -1;
				this.resolvedOffset =  this.rawOffset = rawLong.getValue();
			}

			// Set only after the lookup succeeded, which makes a resolution that found its book
			// final.
			resolved = true;
		}		
	}
	
	public final void setSuppressed(boolean value)
	{
		this.suppressed = value;
	}
	
	/**
	 * Can flip from true to false on its first call, because `resolve` clears the end offset when
	 * it moves the start.
	 */
	public final boolean hasEndOffset()
	{
		resolve();
		return endOffset >= 0;
	}

	public final long getStartOffset()
	{
		resolve();
		return startOffset;
	}

	public final long getRawOffset()
	{
		resolve();
		return rawOffset;
	}
	
	public final long getResolvedOffset()
	{
		resolve();
		return resolvedOffset;
	}
	
	public final long getEndOffset()
	{
		resolve();
		return endOffset;
	}
	
//region Implementation of Location
	
	@Override
	public final otVerseLocation findVerseLocation()
	{
		return otVerseLocation.copyOf(verseLocation);
	}
	
	@Override
	public final boolean hasLocation()
	{
		return verseLocation != null;
	}
	
	@Override
	public final void setVerseLocation(otVerseLocation value)
	{
		verseLocation = null;
		verseLocation = otVerseLocation.copyOf(value);
	}	

	@Override
	public final otEPubWordLocation findWordLocation()
	{
		resolve();
		
        // Only a non-null result is effectively cached; if nothing was found, the whole search
        // runs again on the next call.
        if (wordLocation == null)
        {
            WordLocator seeker = new WordLocator();
            seeker.target = this;

            otEPubWordLocation result = null;
            Book book = otLibrary.getInstance().getEpubByProductId(getVerse());
            if (book != null)
            {
				BlockRepository repository = book.getSidePart();

				long startBlockId = -1;
                // For spans, the start block id is the `getBook()` value of the verse location's
                // word location, and it stays -1 when either is missing.
                if (seeker.target.hasEndOffset())
                {
                    seeker.searching = true;
                    Location location = seeker.target.getVerseLocation();
                    if (location != null)
                    {
                        otEPubWordLocation wordLoc = location.findWordLocation();
                        if (wordLoc != null) startBlockId = wordLoc.getBook();
                    }
                }
                else
                {
                    // For points, the resolved start offset is used directly as the block id.
                    startBlockId = getStartOffset();
                }

                Block startBlock = repository.getById(startBlockId);
                if (startBlock != null)
                {
                    // The search begins at offset 0 of the start block, and the seeker, whose
                    // target is this bookmark, records what it finds in `found`.
                    otEPubWordLocation startPoint = otEPubWordLocation.create
					(
						getVerse(),
						startBlock.GetObjectId(),
						0
					);

					DocumentParserBase parser = DocumentParserBase.create(book);
                    new SectionRangeHandler(startPoint, null).
                        parseChapter(parser, seeker);

                    result = seeker.found;
                }
            }

            wordLocation = result;
        }

		return otEPubWordLocation.copyOf(wordLocation);
	}

	@Override
	public final void setWordLocation(otEPubWordLocation value)
	{
		// Compares references, so only a different instance replaces the cached value.
		if (wordLocation != value)
		{
			wordLocation = null;
			wordLocation = value;
		}
	}	
	
//endregion	
	
//region Implementation of ComparableObject

	@Override
	public boolean IsEqual(ComparableObject obj)
	{
		// Equal when the book key matches, both verse locations are null or `IsEqual`, start
		// offsets match, and then end offsets match if both are spans or resolved offsets match
		// otherwise.
		if (this == obj) return true;

		Bookmark that = ComparableObject.asType(obj, Bookmark.class);
		if (that == null) return false;
		if (this.getVerse() != that.getVerse()) return false;			
			
		if (this.verseLocation == null && that.verseLocation != null) return false;
		if (this.verseLocation != null && that.verseLocation == null) return false;
		if (this.verseLocation != null && that.verseLocation != null)
		{
			if (!this.verseLocation.IsEqual(that.verseLocation)) return false;
		}

		if (this.startOffset != that.startOffset) return false;			
			
		if (this.endOffset >= 0 && that.endOffset >= 0)
			return this.endOffset == that.endOffset;
		else
			return this.resolvedOffset == that.resolvedOffset;
	}

	@Override
	public long GetHash()
	{
		// Mixes the same fields as `IsEqual` with multiply-by-397 and xor, e.g. key 1 and no verse
		// location gives 1 then 1*397^0 = 397 before the start offset is mixed in.
		long hash;

		hash = this.getVerse();
		hash = (hash*397) ^ (this.verseLocation != null ? this.verseLocation.GetHash() : 0);
		hash = (hash*397) ^ this.startOffset;

		if (endOffset >= 0)
			hash = (hash*397) ^ this.endOffset;
		else
			hash = (hash*397) ^ this.resolvedOffset;

		return hash;
	}
	
	@Override
	public long CompareToObject(Matchable value)
	{
		return compareItems(ComparableObject.asType(value, Bookmark.class));
	}

	/**
	 * Orders by start offset. Within the same start, spans come before points, and points follow
	 * by resolved offset. A null argument returns -1, so this bookmark sorts before it.
	 */
	private int compareItems(Bookmark that)
	{
		if (this == that) return 0;
		if (that == null) return -1;
			
		if (that.startOffset != this.startOffset)
		{
			// Returns the raw difference, e.g. starts 120 and 100 give 20, so this bookmark sorts
			// after.
			return (int)(this.startOffset - that.startOffset);
		}

		// For two spans with verse locations on both, verse order decides first and then the end
		// offset. When only one of them has a verse location, that one sorts first.
		if (that.endOffset >= 0 && this.endOffset >= 0)
		{
			if (this.verseLocation != null && that.verseLocation != null)
			{
				int compared = this.verseLocation.compareVerses(that.verseLocation);
				if (compared != 0) return compared;

				return (int)(this.endOffset - that.endOffset);
			}

			if (this.verseLocation == null && that.verseLocation == null)
			{
				if (this.endOffset == that.endOffset) return 0;
				return this.endOffset > that.endOffset ? 1 : -1;
			}

			return this.verseLocation != null ? -1 : 1;
		}

		if (that.endOffset < 0 && this.endOffset < 0)
		{
			if (that.resolvedOffset == this.resolvedOffset) return 0;
			return this.resolvedOffset > that.resolvedOffset ? 1 : -1;
		}

		// Mixed kinds: the span sorts first (-1 when this is the span, 1 when that is).
		return this.endOffset >= 0 ? -1 : 1;
	}

//endregion

	@Override
	public final ReferenceBase findPhysical()
	{
		return null;
	}
}
