/*
 * Maps one row of the annotation_locations table to a reading position: a verse range kept in
 * book, chapter and verse columns, and an ePub word range kept as a block hash with begin and end
 * word indexes. save writes the verse columns straight to the database. getSubscriptions and
 * getEndLocation rebuild Location objects from the columns, merging the verse into the word
 * location when both are present. getTable defines the schema lazily. updatePhrases refreshes the
 * stored start and end phrases inside a database transaction, and stamps the product's build
 * timestamp when no phrases can be saved.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.logging.otLogger;

/**
 * Stored location of an annotation: a verse range and/or a word range inside an ePub block.
 */
public final class AnnotationLocation extends ManagedDataObject2 {
	/**
	 * Schema shared by every instance; it stays null until the first getTable call builds it.
	 */
	static TableDefinition annotationLocations;
	/**
	 * Needed by save for direct database access and by updatePhrases to look up associated
	 * annotations; save throws a NullPointerException when it is null.
	 */
	private AppData context;
	// This is a verse or word-index location...
	private Location location;

	/**
	 * The table name always comes from getTable, so constructing the first instance also builds
	 * the schema.
	 */
	public AnnotationLocation(long objectId, AppData context) {
		// A null context passes a null data context to the superclass. The location itself is read
		// lazily by getSubscriptions.
		super(objectId, AnnotationLocation.getTable().getFullName(), context != null ? context.GetManagedDataContext() : null);
		this.context = context;
		this.location = null;
	}

	/** Shortens a phrase longer than 127 characters, keeping whole words. */
	public static OTString truncatePhrase(OTString phrase) {
		// Null phrases, and phrases of 127 characters or fewer, come back unchanged.
		if (phrase != null && phrase.value.length() > 127) {
			otLogger.Instance().LogInfo(OTString.format("Phrase too long: %s", phrase.value));
			int lastLen = phrase.value.length();
			PcList<OTString> strings;
			{
				final MutableString builder = new MutableString();
				// The text is rebuilt from its space-separated pieces; the first word is always
				// kept, even when it alone exceeds the limit.
				strings = phrase.splitChar(' ');
				for (int i = 0; i < strings.size(); i++) {
					final OTString s = strings.getAt(i);
					// The loop goes on past a word that does not fit, so a later, shorter word can
					// still be appended: with 120 characters built, an 8-character word gives 120
					// + 8 + 1 = 129 and is skipped, but a following 3-character word gives 124 <
					// 127 and is added.
					if (i == 0) builder.appendOtString(s);
					else if (builder.buffer.length() + s.value.length() + 1 < 127)
						builder.appendFormat(" %s", new Object[]{s.value});
				}
				otLogger.Instance().LogInfo(OTString
						.format("Truncated phrase from length: %d to length: %d", lastLen, builder.buffer.length()));
				otLogger.Instance().LogInfo(OTString.format("Phrase is now: %s", builder.buffer.toString()));
				phrase = builder.ToOTString();
			}
		}
		return phrase;
	}

	public final boolean save(otVerseLocation begin, otVerseLocation end) {
		// Without a begin verse nothing is written and false is returned.
		if (begin == null)
			return false;
		ValueDictionary values = new ValueDictionary();
		// A missing end makes the range a single verse, so both ends get begin's book, chapter and
		// verse.
		if (end == null)
			end = begin;

		values.putLong("book_begin", begin.getBook());
		values.putLong("chapter_begin", begin.getChapter());
		values.putLong("verse_begin", begin.getVerseNumber());

		values.putLong("book_end", end.getBook());
		values.putLong("chapter_end", end.getChapter());
		values.putLong("verse_end", end.getVerseNumber());
		// Writes through the database directly, so a Location already cached by getSubscriptions
		// is not updated; the return value is whatever updateRow reports.
		return this.context.GetManagedDataContext().database.updateRow(getTable().getFullName(), this.GetObjectId(), values);
	}

	public final Location getSubscriptions() {
		// The built location is cached. When the row has neither a block hash nor a positive book,
		// location stays null and the columns are read again on the next call.
		if (this.location == null) {
			int book = (int)this.getInt64AtColumnNamed("book_begin");
			int chapter = (int)this.getInt64AtColumnNamed("chapter_begin");
			int verse = (int)this.getInt64AtColumnNamed("verse_begin");
			OTString hash = this.getStringAtColumnNamed("block_hash");
			long wordIndex = this.getInt64AtColumnNamed("word_index_begin");
			// A block hash makes the word location the main result, tied to product_id and
			// word_index_begin.
			if (hash != null)
				this.location = otEPubWordLocation.createWithHash(this.getInt64AtColumnNamed("product_id"), hash, wordIndex);

			// A book of zero or less means the row has no verse; otherwise the verse either
			// becomes the location itself or is attached to the word location.
			if (book > 0)
				if (this.location == null)
					this.location = new otVerseLocation(book, chapter, verse);
				else {
					otVerseLocation verseLocation = new otVerseLocation(book, chapter, verse);
					this.location.setVerseLocation(verseLocation);
				}
		}
		return this.location;
	}

	/**
	 * Read fresh on every call, with the same precedence as getSubscriptions but from the end
	 * columns.
	 */
	public final Location getEndLocation() {
		OTString hash = getStringAtColumnNamed("block_hash");
		long wordIndexEnd = this.getInt64AtColumnNamed("word_index_end");
		Location result = hash != null
				? otEPubWordLocation.createWithHash(getInt64AtColumnNamed("product_id"), hash, wordIndexEnd)
				: null;
		// Only a positive book_end adds a verse, and the chapter and verse end columns are read
		// only in that case.
		int book = (int)getInt64AtColumnNamed("book_end");
		if (book > 0) {
			int chapter = (int)getInt64AtColumnNamed("chapter_end");
			int verse = (int)getInt64AtColumnNamed("verse_end");
			otVerseLocation end = new otVerseLocation(book, chapter, verse);
			if (result == null)
				result = end;
			else
				result.setVerseLocation(end);
		}
		return result;
	}

	/**
	 * Alias for getEndLocation, so it also rebuilds the location on every call.
	 */
	public final Location getEnd() {
		return getEndLocation();
	}

	/* One word location for every block that shares this annotation's block hash. */
	public final IndexedIterable<Location> getSpanLocations(Location first) {
		// A null first yields an empty array rather than null.
		if (first == null)
			return TypedArray2.newArray(Location.class, 0);
		OTString hash = getStringAtColumnNamed("block_hash");
		otEPubWordLocation baseWordLocation = first.findWordLocation();
		// A span is tried only for a non-empty block hash and a first location that carries a word
		// location; anything else returns first alone.
		if ((hash != null && hash.value.length() != 0) && baseWordLocation != null) {
			long productId = getInt64AtColumnNamed("product_id");
			Book book = otLibrary.getInstance().getEpubByProductId(productId);
			IndexedIterable<Block> map = null;
			// With no ePub for the product, or no side part, map stays null and first is returned
			// alone.
			BlockRepository side = book == null ? null : book.getSidePart();
			if (side != null && hash != null)
				map = side.findByHash(hash.value);
			// A single matching block is not a span. Two or more blocks give one entry per block,
			// in the repository's iteration order, each built from first.getVerse(), the block's
			// object id and first's word index.
			if (map != null && map.Length() > 1) {
				TypedList<Location> list = new TypedList(Location.class);
				long verse = first.getVerse();
				for (Block block : map)
					list.Append(otEPubWordLocation.create(verse, block.GetObjectId(), baseWordLocation.wordIndex));
				return list;
			}
		}
		return TypedArray2.of(Location.class, new Location[]{first});
	}

	/**
	 * Folds the seven values into one 64-bit hash by chaining Hash64.hash from a seed of 0, with
	 * book_begin innermost and productId outermost; each result feeds the next call, so callers
	 * must pass the fields in this order.
	 */
	public static long combineHash(long productId, long book_begin, long chapter_begin, long verse_begin, long book_end, long chapter_end, long verse_end) {
		long hash = Hash64.hash(
				productId,
				Hash64.hash(verse_end,
				Hash64.hash(chapter_end,
				Hash64.hash(book_end,
				Hash64.hash(verse_begin,
				Hash64.hash(chapter_begin,
				Hash64.hash(book_begin, 0L)))))));
		return hash;
	}
	/**
	 * Same chaining for word-range locations: wordStartOffset innermost, then wordEndOffset,
	 * lastWorkLocation, the block hash string, and productId outermost.
	 */
	public static long combineHash(long productId, OTString blockHash, long wordStartOffset, long wordEndOffset, long lastWorkLocation ) {
		return Hash64.hash(
				productId,
				Hash64.hash(blockHash,
						Hash64.hash(lastWorkLocation,
								Hash64.hash(wordEndOffset,
										Hash64.hash(wordStartOffset, 0L)))));


	}
	/**
	 * The key is the full table name, the same name that the constructor and save use.
	 */
	public static OTString getDefaultKey() {
		return getTable().getFullName();
	}

	public static TableDefinition getTable() {
		// The definition is created once and reused, so a change here changes the schema for every
		// row.
		if (AnnotationLocation.annotationLocations == null)
		{
			AnnotationLocation.annotationLocations = new TableDefinition("annotation_locations");
			// column types: 1 text, 2 integer
			ColumnDefinition bookBegin = new ColumnDefinition();
			// The range, product, timestamp, block-hash and word-index columns are all flagged
			// primaryKey.
			bookBegin.name = "book_begin";
			bookBegin.primaryKey = true;
			bookBegin.type = 2;
			bookBegin.nullable = true;
			bookBegin.unique = false;
			AnnotationLocation.annotationLocations.addColumn(bookBegin);

			ColumnDefinition chapterBegin = new ColumnDefinition();
			chapterBegin.name = "chapter_begin";
			chapterBegin.primaryKey = true;
			chapterBegin.type = 2;
			chapterBegin.nullable = true;
			chapterBegin.unique = false;
			AnnotationLocation.annotationLocations.addColumn(chapterBegin);

			ColumnDefinition verseBegin = new ColumnDefinition();
			verseBegin.name = "verse_begin";
			verseBegin.primaryKey = true;
			verseBegin.type = 2;
			verseBegin.nullable = true;
			verseBegin.unique = false;
			AnnotationLocation.annotationLocations.addColumn(verseBegin);

			ColumnDefinition bookEnd = new ColumnDefinition();
			bookEnd.name = "book_end";
			bookEnd.primaryKey = true;
			bookEnd.type = 2;
			bookEnd.nullable = true;
			bookEnd.unique = false;
			AnnotationLocation.annotationLocations.addColumn(bookEnd);

			ColumnDefinition chapterEnd = new ColumnDefinition();
			chapterEnd.name = "chapter_end";
			chapterEnd.primaryKey = true;
			chapterEnd.type = 2;
			chapterEnd.nullable = true;
			chapterEnd.unique = false;
			AnnotationLocation.annotationLocations.addColumn(chapterEnd);

			ColumnDefinition verseEnd = new ColumnDefinition();
			verseEnd.name = "verse_end";
			verseEnd.primaryKey = true;
			verseEnd.type = 2;
			verseEnd.nullable = true;
			verseEnd.unique = false;
			AnnotationLocation.annotationLocations.addColumn(verseEnd);

			// versification leaves primaryKey at its default, unlike the columns around it.
			ColumnDefinition versification = new ColumnDefinition();
			versification.name = "versification";
			versification.type = 2;
			versification.nullable = true;
			versification.unique = false;
			AnnotationLocation.annotationLocations.addColumn(versification);
			ColumnDefinition productId = new ColumnDefinition();
			productId.name = "product_id";
			productId.primaryKey = true;
			productId.type = 2;
			productId.nullable = true;
			productId.unique = false;
			AnnotationLocation.annotationLocations.addColumn(productId);

			ColumnDefinition productTimestamp = new ColumnDefinition();
			productTimestamp.name = "product_timestamp";
			productTimestamp.primaryKey = true;
			productTimestamp.type = 2;
			productTimestamp.nullable = true;
			productTimestamp.unique = false;
			AnnotationLocation.annotationLocations.addColumn(productTimestamp);

			ColumnDefinition blockHash = new ColumnDefinition();
			blockHash.name = "block_hash";
			blockHash.primaryKey = true;
			blockHash.type = 1;
			blockHash.nullable = true;
			blockHash.unique = false;
			AnnotationLocation.annotationLocations.addColumn(blockHash);

			ColumnDefinition wordIndexBegin = new ColumnDefinition();
			wordIndexBegin.name = "word_index_begin";
			wordIndexBegin.primaryKey = true;
			wordIndexBegin.type = 2;
			wordIndexBegin.nullable = true;
			wordIndexBegin.unique = false;
			AnnotationLocation.annotationLocations.addColumn(wordIndexBegin);

			ColumnDefinition wordIndexEnd = new ColumnDefinition();
			wordIndexEnd.name = "word_index_end";
			wordIndexEnd.primaryKey = true;
			wordIndexEnd.type = 2;
			wordIndexEnd.nullable = true;
			wordIndexEnd.unique = false;
			AnnotationLocation.annotationLocations.addColumn(wordIndexEnd);

			ColumnDefinition locationIndex = new ColumnDefinition();
			locationIndex.name = "location_index";
			// location_index is the only column here given a default value, which is 0.
			locationIndex.setLongValue(0l);
            locationIndex.primaryKey = false;
            locationIndex.type = 2;
            locationIndex.nullable = true;
            locationIndex.unique = false;
            AnnotationLocation.annotationLocations.addColumn(locationIndex);

			// The phrase columns are filled by updatePhrases with text shortened by
			// truncatePhrase.
			ColumnDefinition startPhrase = new ColumnDefinition();
			startPhrase.name = "start_phrase";
			startPhrase.type = 1;
			startPhrase.primaryKey = false;
			startPhrase.nullable = true;
			startPhrase.unique = false;
			AnnotationLocation.annotationLocations.addColumn(startPhrase);

			ColumnDefinition endPhrase = new ColumnDefinition();
			endPhrase.name = "end_phrase";
			endPhrase.type = 1;
			endPhrase.primaryKey = false;
			endPhrase.nullable = true;
			endPhrase.unique = false;
			AnnotationLocation.annotationLocations.addColumn(endPhrase);

			ColumnDefinition totalWordSpan = new ColumnDefinition();
			totalWordSpan.name = "total_word_span";
			totalWordSpan.type = 2;
			totalWordSpan.primaryKey = false;
			totalWordSpan.nullable = true;
			totalWordSpan.unique = false;
			AnnotationLocation.annotationLocations.addColumn(totalWordSpan);

			// invalid_recovery receives the library build timestamp when updatePhrases cannot save
			// phrases.
			ColumnDefinition invalidRecovery = new ColumnDefinition();
			invalidRecovery.name = "invalid_recovery";
			invalidRecovery.type = 2;
			invalidRecovery.primaryKey = false;
			invalidRecovery.nullable = true;
			invalidRecovery.unique = false;
			annotationLocations.addColumn(invalidRecovery);
		}
		return annotationLocations;
	}

	public final boolean hasFullVerse() {
		// A zero or negative value in any begin column counts as no verse, matching the book > 0
		// test in getSubscriptions.
		return this.getInt64AtColumnNamed("book_begin") > 0L && this.getInt64AtColumnNamed("chapter_begin") > 0L && this.getInt64AtColumnNamed("verse_begin") > 0L;
	}

	/**
	 * Runs in two phases: phrases are read from the ePub before the transaction opens, then the
	 * row is looked up again and written inside it.
	 */
	public static boolean updatePhrases(long objectId, boolean hackUpdate2) {
		AnnotationLocation location;
		OTString startPhrase = null;
		OTString endPhrase = null;
		long productId = -1;
		{
			// Fetch phrase information for subsequent alignment...
			DataContext dataContext = AppData.getInstance().GetManagedDataContext();
			// A missing row leaves both phrases null and productId at -1.
			if (dataContext.hasObject(objectId, AnnotationLocation.getTable().getFullName(), false))
			{
				location = new AnnotationLocation(objectId, AppData.getInstance());
				productId = location.getInt64AtColumnNamed("product_id");
				Book book = otLibrary.getInstance().getEpubByProductId(productId);
				BlockRepository side = book == null ? null : book.getSidePart();
				OTString blockHash = location.getStringAtColumnNamed("block_hash");
				// The block is found by the stored hash; without a book, a side part, a hash or a
				// matching block, the phrases stay null.
				Block block = side != null && blockHash != null ? side.getByHash(blockHash.value) : null;
				if (block != null)
				{
					long blockId = block.GetObjectId();
					otEPubWordLocation startWordLocation = otEPubWordLocation.create(productId, blockId, location.getInt64AtColumnNamed("word_index_begin"));
					otEPubWordLocation endWordLocation = otEPubWordLocation.create(productId, blockId, location.getInt64AtColumnNamed("word_index_end"));
					// Each phrase is the context text around the begin or end word index within
					// that block.
					startPhrase = ContextTextExtractor.createContext(productId, startWordLocation, 15).getText();
					endPhrase = ContextTextExtractor.createContext(productId, endWordLocation, 15).getText();
				}
			}
		}
		AppData.getInstance().GetManagedDataContext().database.beginTransaction();
		boolean result = false;
		{
			// The row is checked again inside the transaction and a fresh instance is built, so
			// the write starts from the current column values.
			if (AppData.getInstance().GetManagedDataContext().hasObject(objectId, AnnotationLocation.getTable().getFullName(), false)) {
				location = new AnnotationLocation(objectId, AppData.getInstance());
				// Phrases are saved only when both were found, and result is true only when that
				// save succeeds.
				if (startPhrase != null && endPhrase != null) {
					location.putStringAtColumnNamed("start_phrase", truncatePhrase(startPhrase));
					location.putStringAtColumnNamed("end_phrase", truncatePhrase(endPhrase));
					result = location.Save();
				}
				// When phrases are missing or their save fails, the cached document's build
				// timestamp goes into both product_timestamp and invalid_recovery; the outcome of
				// this save does not change the return value.
				if (!result)
				{
					LibraryDocument epub = otLibrary.getInstance().getDocumentCached(productId);
					if (epub != null) {
						long libraryBuildTimeStamp = epub.getBuildTimestamp();
						location.putInt64AtColumnNamed("product_timestamp", libraryBuildTimeStamp);
						location.putInt64AtColumnNamed("invalid_recovery", libraryBuildTimeStamp);
						location.Save();
					}

				}
				// With hackUpdate2 set, only the first associated Annotation, if there is one, has
				// its location refreshed.
				if (hackUpdate2) {
					Annotation next = null;
					PcList<LongValue> associations = location.context.GetAssociatedObjectIds(location, Annotation.getAnnotationTableName(), 0);
					if (associations != null && associations.size() > 0) {
						LongValue current = associations.getAt(0L);
						next = new Annotation(current.getValue(), location.context);
					}
					if (next != null)
						next.refreshLocation();
				}
			}
			// endTransaction runs whether or not the row was found, pairing with the
			// beginTransaction above.
			AppData.getInstance().GetManagedDataContext().database.endTransaction();
		}
		return result;
	}
}
