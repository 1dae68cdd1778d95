/*
 * Represents an inclusive span between two verse references and builds it from text or from
 * locations. Every constructor funnels into one private constructor, which expands a bare book
 * into the whole book and a bare chapter into the whole chapter. toDisplayText picks the shortest
 * display form according to how the span lines up with book and chapter limits.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public class VerseRange extends ComparableObject {
	private BookNames options;
	public VerseReference start;
	public VerseReference end;

	/**
	 * Text is split on '-'. One part gives a range whose end copies the start, and two parts parse
	 * both ends. More than two parts, or a start that otVerseLocation cannot parse, gives null.
	 */
	public static VerseRange parse(OTString otstring) {
		PcList<OTString> vs = otstring.splitChar('-');

        if (vs.size() == 2 || vs.size() == 1) {
			OTString startString = vs.getAt(0);

			if (startString != null) {
				otVerseLocation sv = otVerseLocation.parse(startString);
				if (sv != null) {
					VerseReference v1 = new VerseReference(sv);
					VerseReference v2;

					if (vs.size() == 2) {
						otVerseLocation ev = otVerseLocation.parse(vs.getAt(1));
						v2 = new VerseReference(ev);
					}
					else {
						v2 = new VerseReference(v1);
					}
					return new VerseRange(v1, v2);
				}
			}
        }

        return null;
	}

	public VerseRange(otVerseLocation start, otVerseLocation end, BookNames options) {
		this(start.getBook(), start.getChapter(), start.getVerseNumber(), end.getBook(), end.getChapter(), end.getVerseNumber(),
				options);
	}

	/**
	 * The expansion runs only when both references are valid, and it is decided by the start's
	 * chapter and verse alone. The expanded references are built with the three-argument
	 * constructor.
	 */
	private VerseRange(int b1, int c1, int v1, int b2, int c2, int v2, BookNames o) {
		options = o;
		VerseReference verserefStart = new VerseReference(b1, c1, v1, o);
		VerseReference verserefEnd = new VerseReference(b2, c2, v2, options);

        if (verserefStart.isValid() && verserefEnd.isValid()) {
            // a bare book spans the whole book, a bare chapter the whole chapter
            if (verserefStart.book > 0 && verserefStart.chapter == 0 && verserefStart.verse == 0) {
				// The end chapter comes from getNextChapter for the end book, and the end verse
				// from getChapterSpan for that chapter.
				verserefStart = new VerseReference(b1, 1, 1);
				int n = verserefEnd.bookNames.getNextChapter(verserefEnd.book);
				verserefEnd = new VerseReference(b2, n, verserefEnd.bookNames.getChapterSpan(verserefEnd.book, n));
			}
            else if (verserefStart.book > 0 && verserefStart.chapter > 0 && verserefStart.verse == 0) {
				verserefStart = new VerseReference(b1, c1, 1);
				verserefEnd = new VerseReference(b2, c2, verserefEnd.bookNames.getChapterSpan(verserefEnd.book, verserefEnd.chapter));
			}
		}

		start = verserefStart;
		end = verserefEnd;
	}

	public VerseRange(VerseReference startRef, VerseReference endRef) {
		this(startRef.book, startRef.chapter, startRef.verse, endRef.book, endRef.chapter, endRef.verse, startRef.bookNames);
	}

    /**
     * Both references' abbreviated flags are reset on the shared objects before formatting.
     * Invalid references produce the localized "verse_error" text.
     */
    public final MutableString toDisplayText(boolean abbreviate) {
		VerseReference start = this.start;
		VerseReference end = this.end;
		MutableString sb = new MutableString();

		start.abbreviated = false;
		end.abbreviated = false;
        if (start.isValid() && end.isValid()) {
            // A span from 1:1 to the end computed by getNextChapter and getChapterSpan shows only
            // the book name. A span from verse 1 to the chapter's span shows book and chapter.
            if (isSingleVerse()) {
				sb.appendOtString(start.formatBookName());
            } else if (isSameChapter()) {
				sb.appendOtString(start.formatBookChapter());
            } else if (start.isSameVerse(end)) {
				sb.appendOtString(start.format());
            } else {
				sb.appendMutable(start.formatRange(end, true));
				sb.appendMutable(end.formatRangeCompact(start, true));
			}
        } else {
			sb.appendString(Localizer.localize("verse_error"));
		}

        return sb;
	}

	private boolean isSingleVerse() {
		VerseReference start = this.start;
		VerseReference end = this.end;

		// True only for a span from chapter 1 verse 1 to the chapter given by getNextChapter and
		// its last verse, within one book.
		return start.isValid() && end.isValid() && start.book == end.book && start.chapter == 1 && start.verse == 1
				&& end.chapter == end.bookNames.getNextChapter(end.book)
				&& end.verse == end.bookNames.getChapterSpan(end.book, end.chapter);
	}

	private boolean isSameChapter() {
		VerseReference start = this.start;
		VerseReference end = this.end;

		return start.isValid() && end.isValid() && start.book == end.book && start.chapter == end.chapter && start.verse == 1
				&& end.verse == end.bookNames.getChapterSpan(end.book, end.chapter);
	}

	public final boolean sameAs(VerseRange o) {
		return start.isSameVerse(o.start) && end.isSameVerse(o.end);
	}

	@Override
	public boolean IsEqual(ComparableObject o) {
		// Objects that are not VerseRange compare unequal; otherwise both endpoints must match
		// through isSameVerse.
		VerseRange n = ComparableObject.asType(o, VerseRange.class);

        if (n != null) {
			return sameAs(n);
        }

        return false;
	}
}
