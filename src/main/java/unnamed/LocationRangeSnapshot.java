/*
 * Captures the start and end of a reader location range as word and verse locations, and records
 * which ends moved relative to the previous verses the caller supplies. The constructor fills
 * every field and the getters only read them. A window range supplies its start through
 * getFirstVnum, while any other range uses getStart and may also derive a library verse from the
 * book's verse index. WindowLocationTracker feeds in the previous snapshot's display and end
 * verses and keeps this snapshot's for the next call.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otBook.util.otWindowLocationRange;

public final class LocationRangeSnapshot extends ComparableObject
{
	protected otEPubWordLocation startWordLocation;
	protected otVerseLocation libraryVerseLocation;
	protected otVerseLocation startVerseLocation;
	protected otEPubWordLocation endWordLocation;
	protected otVerseLocation endVerseLocation;

	// Bit 0: start location changed, bit 1: end location changed.
	protected int changeFlags;

	public LocationRangeSnapshot(otLocationRange locationRange, otLibrary library, otVerseLocation previousStartVerse, otVerseLocation previousEndVerse) {
		otWindowLocationRange referenceRange;

		otVerseLocation corVerse;

		Location windowLocation;
		Book book;
		EPubVerseIndex index;

		windowLocation = null;

		// When asType gives null, windowLocation stays null and the else branch reads the range's
		// getStart instead.
		referenceRange = ComparableObject.asType(locationRange, otWindowLocationRange.class);

		if (referenceRange != null)
		{
			windowLocation = referenceRange.getFirstVnum();
		}

		if (windowLocation != null)
		{
			this.startWordLocation = windowLocation.findWordLocation();
			// verseIfNotEmpty turns an unset verse into null, so the later null checks cover both
			// cases.
			this.startVerseLocation = LocationRangeSnapshot.verseIfNotEmpty(windowLocation.getVerseLocation());
		}
		else
		{
			windowLocation = null;

			if (locationRange != null)
			{
				windowLocation = locationRange.getStart();
			}

			if (windowLocation != null)
			{
				this.startWordLocation = windowLocation.findWordLocation();

				// The start word's product id selects the book whose verse index maps the word to
				// the next verse location.
				book = library == null ? null : library.getEpubByProductId(this.startWordLocation.getProductId());

				if (book != null)
				{
					index = book.getHeaderPart();

					if (index != null)
					{
						// libraryVerseLocation is set only on this non-window path; window ranges
						// leave it null.
						this.libraryVerseLocation = LocationRangeSnapshot.verseIfNotEmpty(index.toNextVerseLocationFromWord(this.startWordLocation));
					}
				}

				this.startVerseLocation = LocationRangeSnapshot.verseIfNotEmpty(windowLocation.getVerseLocation());
			}
		}

		// The start word is attached to the start verse because isLocationChanged reads a previous
		// verse's word back through findWordLocation.
		if (this.startVerseLocation != null && this.startWordLocation != null)
		{
			this.startVerseLocation.setWordLocation(this.startWordLocation);
		}

		windowLocation = null;

		if (locationRange != null)
		{
			windowLocation = locationRange.getEnd();
		}

		if (windowLocation != null)
		{
			this.endWordLocation = windowLocation.findWordLocation();
			this.endVerseLocation = LocationRangeSnapshot.verseIfNotEmpty(windowLocation.getVerseLocation());

			if (this.endVerseLocation != null)
			{
				// The end word is attached whenever the end verse exists, even if findWordLocation
				// returned null.
				this.endVerseLocation.setWordLocation(this.endWordLocation);
			}
		}

		this.changeFlags = 0;

		// Change detection uses the same verse getDisplayVerse(true) returns, the library verse
		// when present, else the start verse, matching what the tracker stores as the previous
		// start.
		corVerse = this.libraryVerseLocation;

		if (corVerse == null)
		{
			corVerse = this.startVerseLocation;
		}

		if (LocationRangeSnapshot.isLocationChanged(corVerse, this.startWordLocation, previousStartVerse))
		{
			this.changeFlags |= 0x01;
		}

		if (LocationRangeSnapshot.isLocationChanged(this.endVerseLocation, this.endWordLocation, previousEndVerse))
		{
			this.changeFlags |= 0x02;
		}
	}

	/**
	 * Maps both null and unset verses to null so callers need only null checks.
	 */
	private static otVerseLocation verseIfNotEmpty(otVerseLocation verseLocation) {
		otVerseLocation result;
		result = null;

		if (verseLocation != null && !verseLocation.isUnset())
		{
			result = verseLocation;
		}

		return result;
	}

	/**
	 * Returns true when exactly one of the current and previous verses is null, or when both exist
	 * but differ. Two null verses count as unchanged.
	 */
	private static boolean isLocationChanged(otVerseLocation currentVerse, otEPubWordLocation currentWord, otVerseLocation previousVerse) {
		otEPubWordLocation previousWord;
		boolean isChanged;

		// XOR: for example, a previous verse with no current verse makes this true and returns at
		// once.
		isChanged = (previousVerse == null) ^ (currentVerse == null);

		if (isChanged)
		{
			return true;
		}

		if (previousVerse != null && currentVerse != null)
		{
			// From here isChanged holds sameness: true when the verses compare equal.
			isChanged = currentVerse.compareTo(previousVerse) == 0;
			previousWord = previousVerse.findWordLocation();

			if (previousWord != null)
			{
				// If the previous verse carries a word, sameness also needs the same book,
				// compared by reference, and the same word index. For example, an equal verse with
				// word index 12 before and 15 now makes this false, so the method returns true.
				isChanged &= previousWord.getBook() == currentWord.getBook() && previousWord.wordIndex == currentWord.wordIndex;
			}

			if (!isChanged)
			{
				return true;
			}
		}

		return false;
	}

	public final int getChangeFlags() {
		return this.changeFlags;
	}

	/**
	 * With preferLibrary, the verse derived from the book's index wins. Otherwise, or when no
	 * library verse was derived, the start verse is returned.
	 */
	public final otVerseLocation getDisplayVerse(boolean preferLibrary) {
		otVerseLocation displayVerseLocation;

		displayVerseLocation = preferLibrary ? this.libraryVerseLocation : null;

		if (displayVerseLocation == null)
		{
			displayVerseLocation = this.startVerseLocation;
		}

		return displayVerseLocation;
	}

	public final otEPubWordLocation getEndWord() {
		return this.endWordLocation;
	}

	public final otVerseLocation getEndVerse() {
		return this.endVerseLocation;
	}

	public final otEPubWordLocation getStartWord() {
		return this.startWordLocation;
	}
}
