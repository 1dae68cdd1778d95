/*
 * Reads one assignment location row by object id, fetching each column (product id, book, chapter,
 * verse, anchor) only on first use and caching it in a field. getBook turns those values into a
 * Location. When book, chapter and verse are all positive it builds a verse location. Otherwise it
 * resolves the stored EPUB anchor against the library book for the product id and returns a word
 * location, or null.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

/**
 * Adapts values stored in the database for assignment locations into actual Location objects (verse and/or text).
 */
public final class AssignmentLocation extends ComparableObject implements LocationSpan {

	public static OTString tableName() {
		return new OTString("assignment_locations");
	}

	/**
	 * The -1 values and the null anchor mark columns not yet read. A column whose stored value is
	 * negative is therefore queried again on every call.
	 */
	public AssignmentLocation(long objectId, ReadingTemplateDb database) {
		this.database = database;
		this.objectId = objectId;
		this.productId = -1;
		this.spareCache = -1;
		this.bookId = -1;
		this.chapterId = -1;
		this.verseId = -1;
		this.anchor = null;
	}

	protected ReadingTemplateDb database;
	protected long objectId;
	protected long productId;
	protected long spareCache;
	protected long bookId;
	protected long chapterId;
	protected long verseId;
	protected OTString anchor;

	@Override
	public final long getRowId() { return this.objectId; }
	@Override
	public final long getStart() {
		// The getters each read a different column despite their names: start is product_id, end
		// is book, start offset is chapter, end offset is verse.
		if (this.productId < 0) this.productId = this.database.lookupLong("product_id", this.objectId, "assignment_locations");
		return this.productId;
	}
	@Override
	public final long getEnd() {
		if (this.bookId < 0) this.bookId = this.database.lookupLong("book", this.objectId, "assignment_locations");
		return this.bookId;
	}
	@Override
	public final long getStartOffset() {
		if (this.chapterId < 0) this.chapterId = this.database.lookupLong("chapter", this.objectId, "assignment_locations");
		return this.chapterId;
	}
	@Override
	public final long getEndOffset() {
		if (this.verseId < 0) this.verseId = this.database.lookupLong("verse", this.objectId, "assignment_locations");
		return this.verseId;
	}
	@Override
	public final OTString getText() {
		if (this.anchor == null) this.anchor = this.database.lookupColumn("anchor", this.objectId, "assignment_locations");
		return this.anchor;
	}

	@Override
	public final Location getBook() {
		// The long column values are narrowed to int for the verse location constructor.
		int book = (int)this.getEnd();
		int chapter = (int)this.getStartOffset();
		int verse = (int)this.getEndOffset();
		// All three must be positive, so a row with book 3, chapter 0, verse 0 falls through to
		// the anchor path.
		if (book > 0 && chapter > 0 && verse > 0) return new otVerseLocation(book, chapter, verse);

		// without a complete verse reference, resolve the stored EPUB anchor instead
		OTString anchor = this.getText();

		otEPubWordLocation result = null;
		if (anchor != null && anchor.value.length() > 0) {
			Book libraryBook = otLibrary.getInstance().getEpubByProductId(this.getStart());
			// With no EPUB for the product id there is nothing to resolve the anchor against.
			if (libraryBook == null) return null;

			int anchorIndex = anchor.indexOfAny(0, "#");
			long pageRef = 0;
			// A page is looked up only when text precedes the '#'. For "ch1.xhtml#p5" the index is
			// 9, so the page is found. "#p5" has index 0 and skips the lookup, leaving pageRef 0.
			// A found page gives pageRef equal to its id plus one.
			if (anchorIndex > 0) {
				EpubPublication epubBook = libraryBook.getPackage();
				String href = ((epubBook == null) ? null : epubBook.resolveHref(anchor.value));
				NodeRef pageItem = ((epubBook == null) ? null : epubBook.findPage(href));
				if (pageItem != null) {
					pageRef = pageItem.getId() + 1;
				}
			}

			// Keeps the fragment with its '#', so "ch1.xhtml#p5" becomes "#p5".
			if (anchorIndex >= 0) anchor = anchor.substring2(anchorIndex, anchor.value.length());
			AnchorRepository lexicon = libraryBook.getLexiconReader();
			// The lexicon lookup gets the fragment without the '#' ("p5"). An anchor without '#'
			// is passed whole.
			AnchorsTable anchorObj = (lexicon == null) ? null : lexicon.findAnchorInSpine((anchor.substring2((anchorIndex >= 0) ? 1 : 0, anchor.value.length())).value, pageRef);
			Location location = (anchorObj == null) ? null : anchorObj.queryLocations();

			result = (location == null) ? null : location.findWordLocation();
			// Only anchors that contained a '#' are stored back onto the result, as the
			// '#'-prefixed fragment.
			if (result != null && anchorIndex >= 0) result.setAnchor(anchor);
		}

		return result;
	}
}
