/*
 * Holds a verse reference as book, chapter and verse numbers alongside an otVerseLocation and
 * formats it for display. The integer fields drive formatting: format and formatLocation copy them
 * into location first, and validity is judged by bookNames.hasNext on location. A string
 * constructor parses through location, and formatRange and formatRangeCompact together render a
 * start and end pair.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final class VerseReference extends ComparableObject
{
    private boolean lenient;
    /**
     * Selects the abbreviated form in the format methods.
     */
    public boolean abbreviated;
    BookNames bookNames;
    public int book;
    public int chapter;
    public int verse;
    public otVerseLocation location;

    public VerseReference(VerseReference other)
    {
        book = other.book;
        chapter = other.chapter;
        verse = other.verse;
        bookNames = other.bookNames;
        location = otVerseLocation.copyOf(other.location);
        lenient = other.lenient;
        abbreviated = other.abbreviated;
    }

    public VerseReference()
    {
        this(0, 0, 0, VerseResolver.getBookNames());
    }

    private VerseReference(BookNames names)
    {
        this(0, 0, 0, names);
    }

    public VerseReference(int i, int j, int k)
    {
        this(i, j, k, VerseResolver.getBookNames());
    }

    public VerseReference(int i, int j, int k, BookNames names)
    {
        lenient = true;
        abbreviated = false;
        bookNames = names;
        book = i;
        chapter = j;
        verse = k;
        location = new otVerseLocation(book, chapter, verse);
    }

    public VerseReference(OTString reference, BookNames names, boolean flag)
    {
        // Parsing through this constructor is always lenient, since flag is not passed on.
        this(reference.value, names, true);
    }

    private VerseReference(String s, BookNames names, boolean lenient)
    {
        this(s, names, lenient, false);
    }

    /**
     * Parses the trimmed string into location, and an invalid result resets location to all zeros.
     * A known book with a missing chapter or verse gets 1 for that part, so a book alone becomes
     * chapter 1 verse 1.
     */
    private VerseReference(String s, BookNames names, boolean lenient, boolean ignored)
    {
        this(names);
        this.lenient = lenient;
        OTString reference = OTString.fromString(s);
        MutableString trimmed = new MutableString(reference);
        trimmed.trim();
        location.parseReferenceWith(trimmed, false, this.lenient, false);
        if(!isValid())
            location.set(0L, 0, 0, 0, 0L);
        book = location.getBook();
        chapter = location.getChapter();
        verse = location.getVerseNumber();
        if(book > 0 && (chapter <= 0 || verse <= 0))
        {
            if(chapter <= 0)
                chapter = 1;
            if(verse <= 0)
                verse = 1;
            location.set(0L, book, chapter, verse, 0L);
        }
    }

    public VerseReference(otVerseLocation source)
    {
        this(source, VerseResolver.getBookNames());
    }

    public VerseReference(otVerseLocation source, BookNames names)
    {
        this(source.getBook(), source.getChapter(), source.getVerseNumber(), names);
        location = null;
        location = otVerseLocation.copyOf(source);
        bookNames.hasNext(location);
    }

    /**
     * Writes the fields into location, with cached id and sequence set to 0, and formats it. An
     * invalid reference yields the localized verse-error text.
     */
    public final OTString format()
    {
        boolean full = !abbreviated;
        if(isValid())
        {
            location.set(0L, book, chapter, verse, 0L);
            return location.formatReference(full);
        } else
        {
            return OTString.format("%1$s %2$s", Localizer.localize("bible_verse"), Localizer.localize("bible_error"));
        }
    }

    /**
     * Like format, but keeps location's cached id and sequence and builds the error text by
     * appending.
     */
    private OTString formatLocation(boolean flag)
    {
        if(isValid())
        {
            otVerseLocation loc = location;
            loc.set(location.getCachedId(), book, chapter, verse, location.getSequence());
            return location.formatReference(flag);
        } else
        {
            MutableString message = new MutableString(Localizer.localize("bible_verse"));
            message.appendString(" ");
            message.appendString(Localizer.localize("bible_error"));
            return message.ToOTString();
        }
    }

    /**
     * Formats this reference and appends the separator for a range ending at other: nothing for
     * the same verse, '-' within one chapter, " - " otherwise.
     */
    public final MutableString formatRange(VerseReference other, boolean flag)
    {
        boolean full = !abbreviated;
        MutableString result = new MutableString();
        result.appendOtString(formatLocation(full));
        if(!isSameVerse(other))
            if(book == other.book && chapter == other.chapter)
                result.appendString("-");
            else
                result.appendString(" - ");
        return result;
    }

    
    /**
     * Renders this reference as a range end starting at other, leaving out what they share: empty
     * for the same verse, the verse within one chapter, chapter:verse within one book, the full
     * reference otherwise. Numbers of 200 and above use a special-section abbreviation, with a
     * space instead of ':' before such a verse; a start at 3:16 and this at 3:18 give "18".
     */
    public final MutableString formatRangeCompact(VerseReference other, boolean flag)
    {
        boolean full = !abbreviated;
        MutableString result = new MutableString();
        if(!other.isSameVerse(this))
            if(other.book == this.book && other.chapter == chapter)
            {
                if(this.location != null && verse >= 200)
                    result.appendString(BookNames.getSpecialSectionAbbreviation(verse, false));
                else
                    result.appendInt(verse);
            } else
            if(other.book == this.book)
            {
                if(this.location != null && chapter >= 200)
                    result.appendString(BookNames.getSpecialSectionAbbreviation(chapter, false));
                else
                    result.appendInt(chapter);
                if(this.location != null && verse >= 200)
                {
                    result.appendString(" ");
                    result.appendString(BookNames.getSpecialSectionAbbreviation(verse, false));
                } else
                {
                    result.appendString(":");
                    result.appendInt(verse);
                }
            } else
            {
                result.appendOtString(formatLocation(full));
            }
        return result;
    }

    public final OTString formatBookChapter()
    {
        if(isValid())
        {
            return OTString.format("%1$s %2$d", abbreviated ? BookNames.getBookAbbreviation(book) : BookNames.getFullBookName(book), chapter);
        } else
        {
            return OTString.format("%1$s %2$s", Localizer.localize("bible_verse"), Localizer.localize("bible_error"));
        }
    }

    /**
     * Unlike the other format methods, this does no validity check.
     */
    public final OTString formatBookName()
    {
        return OTString.fromString(abbreviated ? BookNames.getBookAbbreviation(book, false) : BookNames.getFullBookName(book, false));
    }

    public final boolean isValid()
    {
        return bookNames.hasNext(location);
    }

    /**
     * Only the integer fields are compared, not location.
     */
    public final boolean isSameVerse(VerseReference other)
    {
        return book == other.book && chapter == other.chapter && verse == other.verse;
    }

    /**
     * Returns the reference one step after this one, or null when advancing fails or this
     * reference is not valid.
     */
    private VerseReference nextVerse()
    {
        otVerseLocation next = otVerseLocation.copyOf(location);
        if(!bookNames.advance(next))
        {
            return null;
        } else
        {
            VerseReference reference = new VerseReference(next, bookNames);
            return isValid() ? reference : null;
        }
    }

    /**
     * True when the location one step ahead passes hasNext and lies in the same book as this one.
     */
    private boolean isSameBook(boolean flag)
    {
        otVerseLocation next = otVerseLocation.copyOf(location);
        if(!bookNames.advance(next))
            return false;
        else
        {
            return bookNames.hasNext(next) ? location.getBook() == next.getBook() : false;
        }
    }
}
