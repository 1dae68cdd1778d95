/*
 * Holds a book, chapter and verse position with four sort orders, a sort value and an index, and
 * orders instances by them. Orders start at -1, meaning unset, and the getters fill gaps lazily.
 * fillOrderForward derives primary and secondary from tertiary and quaternary, and
 * fillOrderBackward does the reverse, with an offset of 6 between secondary and quaternary.
 * Compare fills forward on both operands before comparing, so it changes their order fields.
 * toFormattedText renders the position through BookNames abbreviations.
 */
package unnamed;

public class VerseLocation extends ComparableObject
{
	public VerseLocation()
	{
		reset();
	}

	public VerseLocation(int aBook, int aChapter, int aVerse)
	{
		reset();
		setReference(aBook, aChapter, aVerse);
	}

	public final void setReference(int aBook, int aChapter, int aVerse)
	{
		book = aBook;
		chapter = aChapter;
		verse = aVerse;
	}

	public final void setIndex(int aIndex)
	{
		index = aIndex;
	}

	public final int getIndex()
	{
		return index;
	}

	/** 
	 Gets the book.
	*/
	public final int getBook()
	{
		return book;
	}

	/** 
	 Gets the chapter.
	*/
	public final int getChapter()
	{
		return chapter;
	}

	/** 
	 Gets the verse.
	*/
	public final int getVerse()
	{
		return verse;
	}

	/**
	 * Zeroes the position, counters and index, and sets every order to -1 so the getters know to
	 * derive it.
	 */
	private void reset()
	{
		book = 0;
		chapter = 0;
		verse = 0;
		partIndex = 0;
		primaryOrder = -1;
		secondaryOrder = -1;
		tertiaryOrder = -1;
		quaternaryOrder = -1;
		sortValue = 0;
		spanCount = 0;
		spanLength = 0;
		rangeEnd = 0;
		index = 0;
	}

	/**
	 * If the fill cannot derive a value, the order stays negative and the next call tries the fill
	 * again.
	 */
	public final int getPrimaryOrder()
	{
		if (primaryOrder < (int)0L)
		{
			fillOrderForward();
		}

		return primaryOrder;
	}

	public final int getSecondaryOrder()
	{
		if (secondaryOrder < (int)0L)
		{
			fillOrderForward();
		}

		return secondaryOrder;
	}

	public final int getTertiaryOrder()
	{
		if (tertiaryOrder < (int)0L)
		{
			fillOrderBackward();
		}

		return tertiaryOrder;
	}

	public final int getQuaternaryOrder()
	{
		if (quaternaryOrder < (int)0L)
		{
			fillOrderBackward();
		}

		return quaternaryOrder;
	}

	public final void setOrder(int aPrimaryOrder, int aSecondaryOrder, int aTertiaryOrder, int aQuaternaryOrder, long aSortValue)
	{
		primaryOrder = aPrimaryOrder;
		secondaryOrder = aSecondaryOrder;
		tertiaryOrder = aTertiaryOrder;
		quaternaryOrder = aQuaternaryOrder;
		sortValue = aSortValue;
	}

	/**
	 * Clears primary and secondary so they are derived again from the new tertiary and quaternary
	 * on the next read or Compare.
	 */
	public final void setSortValues(int aTertiaryOrder, int aQuaternaryOrder, long aSortValue)
	{
		primaryOrder = -1;
		secondaryOrder = -1;
		tertiaryOrder = aTertiaryOrder;
		quaternaryOrder = aQuaternaryOrder;
		sortValue = aSortValue;
	}

	/**
	 * Example: after setSortValues(2, 3, 5), secondary becomes 3 + 6 = 9 and primary becomes 2.
	 * With sortValue 0, secondary copies quaternary unchanged instead. A negative sortValue leaves
	 * both orders untouched.
	 */
	private void fillOrderForward()
	{
		if (secondaryOrder < (int)0L && sortValue == 0)
		{
			secondaryOrder = quaternaryOrder;
		}
		else if (secondaryOrder < (int)0L && sortValue > 0)
		{
			if (quaternaryOrder >= (int)0L)
			{
				secondaryOrder = quaternaryOrder + (int)6L;
			}
		}
		if (primaryOrder < (int)0L && sortValue > 0)
		{
			if (tertiaryOrder >= (int)0L)
			{
				primaryOrder = tertiaryOrder;
				return;
			}
		}

		if (primaryOrder < (int)0L && sortValue == 0)
		{
			if (tertiaryOrder >= (int)0L)
			{
				primaryOrder = tertiaryOrder;
			}
		}
	}

	/**
	 * Inverse of the forward fill: a secondary of 9 yields quaternary 3 whatever the sortValue.
	 * When secondary is below 6 and sortValue is 0, quaternary copies secondary even if it is -1,
	 * and tertiary copies primary the same way.
	 */
	private void fillOrderBackward()
	{
		if (quaternaryOrder < (int)0L && secondaryOrder >= (int)6L)
		{
			quaternaryOrder = secondaryOrder - (int)6L;
		}
		else if (quaternaryOrder < (int)0L && sortValue == 0)
		{
			quaternaryOrder = secondaryOrder;
		}
		if (tertiaryOrder < (int)0L && sortValue > 0)
		{
			if (primaryOrder >= (int)0L)
			{
				tertiaryOrder = primaryOrder;
				return;
			}
		}

		if (tertiaryOrder < (int)0L && sortValue == 0)
		{
			tertiaryOrder = primaryOrder;
		}
	}

	/** 
	 To formatted text.
	 
	 @param abbreviate The abbreviate.
	 
	 @return A MutableString.
	*/
	public final MutableString toFormattedText(boolean abbreviate)
	{
		MutableString text = new MutableString();
		text.clear();

		// The verse is shown only when book, chapter and verse are all positive. A chapter or
		// verse of 200 or more is written as a special-section abbreviation instead of digits, so
		// chapter 12 verse 250 gives the book abbreviation, a space, 12, a colon and that
		// abbreviation.
		if (book > 0 && chapter > 0 && verse > 0)
		{
			text.appendString(formatBook(book));
			text.appendString(" ");
			if (chapter >= 200)
			{
				text.appendString(formatNumber(chapter));
			}
			else
			{
				text.appendInt(chapter);
			}
			text.appendString(":");
			if (verse >= 200)
			{
				text.appendString(formatNumber(verse));
			}
			else
			{
				text.appendInt(verse);
			}
		}
		else if (book > 0 && chapter > 0)
		{
			text.appendString(formatBook(book));
			text.appendString(" ");
			if (chapter >= 200)
			{
				text.appendString(formatNumber(chapter));
			}
			else
			{
				text.appendInt(chapter);
			}
		}
		else if (book > 0)
		{
			if (book >= 200)
			{
				text.appendString(formatNumber(book));
			}
			else
			{
				text.setString(formatBook(book));
			}
		}
		else
		{
			// Without a positive book the result is empty, whatever chapter and verse hold.
			text.setString("");
		}

		return text;
	}

	/** 
	 Format book.
	 
	 @param aBook The book.
	 
	 @return A String.
	*/
	public final String formatBook(int aBook)
	{
		return BookNames.getBookAbbreviation(aBook, useLowercase);
	}

	private String formatNumber(int aNumber)
	{
		return BookNames.getSpecialSectionAbbreviation(aNumber, useLowercase);
	}

	/** 
	 Gets the sort value.
	*/
	public final long getSortValue()
	{
		return sortValue;
	}

	/** 
	 Compares the given object.
	 
	 @param obj The object.
	 
	 @return An int.
	*/
	@Override
	public int Compare(Object obj)
	{
		// Throws ClassCastException when obj is not a VerseLocation.
		VerseLocation right = (VerseLocation)obj;
		fillOrderForward();
		right.fillOrderForward();
		// Order fields decide the result only when both sort values are equal. With different sort
		// values the comparison falls through to book, chapter, verse and finally index, so sort
		// values 1 and 2 with books 5 and 3 give 1.
		if (sortValue == right.sortValue && primaryOrder < right.primaryOrder)
		{
			return -1;
		}
		if (sortValue == right.sortValue && primaryOrder > right.primaryOrder)
		{
			return 1;
		}
		if (sortValue == right.sortValue && secondaryOrder < right.secondaryOrder)
		{
			return -1;
		}
		if (sortValue == right.sortValue && secondaryOrder > right.secondaryOrder)
		{
			return 1;
		}
		if (book < right.book)
		{
			return -1;
		}
		if (book > right.book)
		{
			return 1;
		}
		if (chapter < right.chapter)
		{
			return -1;
		}
		if (chapter > right.chapter)
		{
			return 1;
		}
		if (verse < right.verse)
		{
			return -1;
		}
		if (verse > right.verse)
		{
			return 1;
		}
		if (index < right.index)
		{
			return -1;
		}
		if (index > right.index)
		{
			return 1;
		}
		return 0;
	}

	/** 
	 The book.
	*/
	protected int book;

	/** 
	 The use lowercase.
	*/
	protected boolean useLowercase = false;

	protected int partIndex;
	/**
	 * A value below 0 marks the order as not yet set.
	 */
	protected int primaryOrder;
	protected int secondaryOrder;
	protected int tertiaryOrder;
	protected int quaternaryOrder;
	protected long sortValue;
	protected int spanCount;
	protected int spanLength;
	protected int rangeEnd;
	protected boolean useShortNames = true;
	protected int index;

	/** 
	 The verse.
	*/
	protected int verse;

	/** 
	 The chapter.
	*/
	protected int chapter;
}
