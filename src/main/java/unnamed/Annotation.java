/*
 * Stores one annotation as a row of the "annotations" table and links it to location records, user
 * tags, a category and a highlighter pen through relationship columns resolved from the data
 * model. The static schema and relationship column names are built lazily and shared by all
 * instances; loadTypeColumns must run before the user tag queries, and the link methods call it
 * themselves. Ranges enter through appendLocationRange or addVerseLocation, which hand each piece
 * to saveLocation. saveLocation finds or creates an AnnotationLocation, saves it and associates it
 * with this annotation. It then either starts a background phrase update or calls refreshLocation,
 * which copies the first and last records into this row's legacy columns through
 * setLocationFields. getLocations is the shared reader for the records, and title, overlap,
 * product, end-verse and JSON output all build on it.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;

public class Annotation extends ManagedDataObject2 implements JsonConvertible, TabContent
{
	/**
	 * Each colour name is looked up through the localizer once, when the class is initialised, and
	 * kept in a static field.
	 */
	public static String highlighterColorYellow = Localizer.localize("highlighter_color_yellow");
	public static String highlighterColorPink = Localizer.localize("highlighter_color_pink");
	public static String highlighterColorPurple = Localizer.localize("highlighter_color_purple");
	public static String highlighterColorGreen = Localizer.localize("highlighter_color_green");
	public static String highlighterColorBlue = Localizer.localize("highlighter_color_blue");

	/**
	 * These names stay null until resolved from the data model: the first three by
	 * loadTypeColumns, documentLinkColumn by getDocumentLinkColumn and highlighterColumn by
	 * getHighlighterColumn; every instance shares them.
	 */
	public static OTString associationTableName = null;
	public static OTString targetIdColumn = null;
	public static OTString annotationIdColumn = null;
	public static OTString documentLinkColumn = null;
	public static OTString highlighterColumn = null;

	/**
	 * Built once by getTableDefinition under lock and returned from then on.
	 */
	public static TableDefinition tableDefinition = null;
	static OTString placeholderText;
	/**
	 * Guards the one-time setup in getTableDefinition and loadTypeColumns; getDocumentLinkColumn
	 * and getHighlighterColumn do not take it.
	 */
	static Object lock = new Object();

	/**
	 * getLocations, saveLocation, hasValidDocReference, isLinkedTo and getLinkedItems dereference
	 * this without a check, so those paths need a non-null context.
	 */
	private AppData manager;
	private VerseLocation cachedObject;
	private VerseLocation cachedLinkedObject;
	/**
	 * Null when no context was given; setLocationFields writes nothing and returns false while it
	 * is null.
	 */
	private SyncDatabase dbContext;
	private int cachedPosition;

	public Pen highlighter;

	public Annotation(long objectId, AppData context)
	{
		// Reading the table name builds the static definition on first use; a null context is
		// passed on as a null data context.
		super(objectId, getTableDefinition().getFullName(), (context != null) ? context.GetManagedDataContext() : null);

		manager = context;
		cachedObject = null;
		cachedLinkedObject = null;
		highlighter = null;
		dbContext = (context == null) ? null : context.GetManagedDataContext().database;
		cachedPosition = -1;
	}

	public final long getCreatedDate()
	{
		return getInt64AtColumnNamed("created_date");
	}

	public final long getModifiedDate()
	{
		return getInt64AtColumnNamed("modified_date");
	}

	public final OTString getIcon() 
	{
		// An unset or empty icon column yields the default note icon file name, so this getter
		// never returns null.
		OTString result = getStringAtColumnNamed("icon");
		if (result==null || Base64Codec.isEmpty(result))
		{
			return new OTString("Annotation_Inline_Default_Note_Icon.png");
		}
		return result;
	}

	public final void setContent(OTString value) 
	{
		OTString content = value;
		// Text longer than 48000 characters keeps only its first 48000, e.g. a 50000-character
		// note loses its last 2000. The write goes through setContentIfChanged, so the modified
		// date moves only when the stored text differs.
		if (value.value.length()>48000)
		{
			content = value.substring2(0, 48000);
		}
		setContentIfChanged(content);
	}

	/// <summary>
	/// resolves the association table and its id columns for the annotation/user tag link
	/// </summary>
	public static void loadTypeColumns()
	{
		// The whole check-and-resolve runs under lock so two threads do not both scan. If the
		// model is null or no relationship reaches the user tag table, the names stay null and the
		// next call scans again.
		synchronized (lock)
		{
			// bail if already initialized
			if (associationTableName != null)
				return;

			DataModel model = AppData.createDataModel();
			if (model == null)
				return;

			TableDefinition annotationTable = model.getTable(Annotation.getAnnotationTableName());
			PcList<RelationshipEnd> relations = annotationTable.getAllRelationships();

			// Only the first relationship end whose table is the user tag table is used; the break
			// stops the scan there.
			for (int i = 0, length = relations.size(); i < length; i++)
			{
				RelationshipEnd end = relations.getAt(i);

				// if hit the user tag table...
				if ((end.table != null) && (UserTag.getTableName().equalsOther(end.table.getFullName())))
				{
					// then swap around the directionality...
					RelationshipEnd opposite = end.opposite;

					// the linking table
					associationTableName = opposite.computeNames();

					// our opposite's id column...
					targetIdColumn = opposite.getOrderColumn();

					// our annotation id column...
					annotationIdColumn = end.getOrderColumn();

					break;
				}
			}
		}
	}

	public static OTString getAnnotationTableName()
	{
		return getTableDefinition().getFullName();
	}

	public static TableDefinition getTableDefinition()
	{
		synchronized (lock)
		{
			// Only the first caller builds the definition; concurrent first callers wait on the
			// lock and then get the same object.
			if (tableDefinition != null)
				return tableDefinition;
			
			// column types: 1 = text, 2 = integer
			tableDefinition = new TableDefinition("annotations");
			tableDefinition.createColumn("title", 1, 0);
			// New rows get these defaults: active true, content empty, deleted_date 0,
			// user_sort_index 99999 and annotation_type_id 1, which getTypeName maps to the notes
			// name.
			tableDefinition.addBooleanColumn("active", 2, 0, true);
			tableDefinition.addTextColumn("content", 1, 0, "");
			tableDefinition.createColumn("icon", 1, 0);

			tableDefinition.createColumn("docid", 2, 0);
			tableDefinition.createColumn("docid_version", 2, 0);
			tableDefinition.createColumn("document_type", 2, 0);

			tableDefinition.createColumn("book_begin", 2, 0);
			tableDefinition.createColumn("chapter_begin", 2, 0);
			tableDefinition.createColumn("verse_begin", 2, 0);
			tableDefinition.createColumn("record_begin", 2, 0);
			tableDefinition.createColumn("offset_begin", 2, 0);

			tableDefinition.createColumn("book_end", 2, 0);
			tableDefinition.createColumn("chapter_end", 2, 0);
			tableDefinition.createColumn("verse_end", 2, 0);
			tableDefinition.createColumn("record_end", 2, 0);
			tableDefinition.createColumn("offset_end", 2, 0);

			tableDefinition.createColumn("start_phrase", 1, 0);
			tableDefinition.createColumn("end_phrase", 1, 0);
			tableDefinition.createColumn("invalid_recovery", 2, 0);

			tableDefinition.createColumn("total_word_span", 2, 0);
			
			tableDefinition.createColumn("versification", 2, 0);
			tableDefinition.createColumn("created_date", 2, 2);
			tableDefinition.createColumn("modified_date", 2, 2);
			tableDefinition.addIntegerColumn("deleted_date", 2, 0, 0L);
			tableDefinition.addIntegerColumn("user_sort_index", 2, 0, 99999L);

			// our current annotation-type subclass identifier
			tableDefinition.addIntegerColumn("annotation_type_id", 2, 0, 1L);

			tableDefinition.createColumn("imported_information", 1, 0);

			return tableDefinition;
		}
	}

	public static OTString getDocumentLinkColumn()
	{
		// Resolved lazily and cached without taking lock. If nothing matches, the field stays null
		// and every later call repeats the scan.
		if (documentLinkColumn == null)
		{
			DataModel model = AppData.createDataModel();

			if (model != null)
			{
				TableDefinition table = model.getTable(Annotation.getAnnotationTableName());
				PcList<RelationshipEnd> relations = table.getAllRelationships();

				for (int i = 0, length = relations.size(); i < length; i++)
				{
					RelationshipEnd relation = relations.getAt(i);

					// Only a relationship to the annotation category table that has an opposite
					// end counts; the resulting column is read from this annotation's own row by
					// getNoteId.
					if ((relation.table != null) && relation.table.getFullName().equalsOther(AnnotationCategory.getTableNameValue()))
					{
						RelationshipEnd opposite = relation.opposite;

						if (opposite != null)
						{
							documentLinkColumn = opposite.getOrderColumn();
							break;
						}
					}
				}
			}
		}

		return documentLinkColumn;
	}

	public static OTString getHighlighterColumn()
	{
		// Same lazy, unlocked pattern as getDocumentLinkColumn, matching the pen table instead.
		// getHighlighterId and setHighlighter read and write this column on the annotation's own
		// row.
		if (highlighterColumn == null)
		{
			DataModel model = AppData.createDataModel();

			if (model != null)
			{
				TableDefinition table = model.getTable(Annotation.getAnnotationTableName());
				PcList<RelationshipEnd> relations = table.getAllRelationships();

				for (int i = 0, length = relations.size(); i < length; i++)
				{
					RelationshipEnd relation = relations.getAt(i);
					if ((relation.table != null) && relation.table.getFullName().equalsOther(Pen.tableName()))
					{
						RelationshipEnd opposite = relation.opposite;

						if (opposite != null)
						{
							highlighterColumn = opposite.getOrderColumn();
							break;
						}
					}
				}
			}
		}

		return highlighterColumn;
	}

	public final AnnotationCategory getNote() 
	{
		long folderId = getNoteId();

		// Ids of zero or below mean no category: a row whose link column holds 0 or -1 yields null
		// without a lookup.
		if (folderId > 0L && manager != null)
		{
			return ComparableObject.asType(manager, AppData.class).getCategory(folderId);
		}
		else
		{
			return null;
		}
	}

	private long getNoteId() 
	{
		return getInt64AtColumnNamed(getDocumentLinkColumn());
	}

	public final OTString getDisplayIcon()	
	{
		OTString icon = getIcon();
		if (icon!=null && icon.value.length()>0)
		{
			// When toNumber gives null the stored value is returned as a file name. A numeric
			// value of 113 becomes the default icon file name, and any other number is returned as
			// its digit string, e.g. "7" stays "7".
			LongValue file = icon.toNumber();
			if (file==null)
			{
				// return the file name here...
				return icon;
			}
			else
			{
				int letterIndex = (int)file.getValue();
				if (letterIndex == 113)
				{
					icon = new OTString("Annotation_Inline_Default_Note_Icon.png");
				}
			}
		}
		return icon;
	}

	/// <summary>
	/// a title stored as the missing-title marker is returned as empty
	/// </summary>
	public final OTString getTitle()
	{
		OTString title = getStringAtColumnNamed("title");
		if (title!=null)
		{
			// Any other stored title, including an empty one, is returned unchanged.
			if (0==Base64Codec.compare(title, "__Missing_Title__"))
			{
				return OTString.fromString("");
			}
		}
		return title;
	}

	public final void setTitle(OTString value)
	{
		OTString title = value;
		// Titles over 200 characters keep their first 199, e.g. a 250-character title is stored as
		// 199 characters, while one of exactly 200 is kept whole.
		if (value!=null && value.value.length()>200)
		{
			title = value.substring2(0, 199);
		}

		// A null or empty title is never stored as such; a title is derived from the first
		// location instead.
		if (title!=null && title.value.length()>0)
		{
			setTitleIfChanged(title);
		}
		else
		{
			// The fallback reads the first location record with no version check and needs book,
			// chapter and verse begin all above zero. A positive product id on that record selects
			// the product-aware verse constructor.
			AnnotationLocation location = getFirstLocation(false);
			otVerseLocation verseRef = null;
			if (location!=null)
			{
				if (location.getInt64AtColumnNamed("book_begin")>0L && location.getInt64AtColumnNamed("chapter_begin")>0L && location.getInt64AtColumnNamed("verse_begin")>0L)
				{
					if (location.getInt64AtColumnNamed("product_id")>0)
					{
						verseRef = new otVerseLocation((int)location.getInt64AtColumnNamed("product_id"), (int)location.getInt64AtColumnNamed("book_begin"), (int)location.getInt64AtColumnNamed("chapter_begin"), (int)location.getInt64AtColumnNamed("verse_begin"), 0L);
					}
					else
					{
						verseRef = new otVerseLocation((int)location.getInt64AtColumnNamed("book_begin"), (int)location.getInt64AtColumnNamed("chapter_begin"), (int)location.getInt64AtColumnNamed("verse_begin"));
					}
				}
			}

			OTString alternate = null;
			if (verseRef!=null)
			{
				alternate = verseRef.formatReference(false);
			}
			else
			{
				// Without a usable verse the literal "Note Title" is used, so the missing-title
				// marker is stored only when formatReference returns null.
				alternate = OTString.fromString("Note Title");
			}
	
			if (alternate!=null)
			{
				setTitleIfChanged(alternate);
			}
			else
			{
				setTitleIfChanged(OTString.fromString("__Missing_Title__"));
			}
		}
	}

	private long getHighlighterId()
	{
		return getInt64AtColumnNamed(getHighlighterColumn());
	}

	public final Pen getHighlighter()
	{
		// Zero or negative ids, including the -1 that setHighlighter(null) writes, give null
		// without a lookup.
		long highlighterId = getHighlighterId();
		if (highlighterId > 0 && manager!=null)
		{
			return ComparableObject.asType(manager, AppData.class).getColorStyle(highlighterId);
		}
		else
		{
			return null;
		}
	}

	public final void setHighlighter(Pen _highlighter)
	{
		// Null clears the link by writing -1. Unlike setTitle and setContent, this setter saves
		// the row immediately.
		long highlighterId = -1L;
		if (_highlighter!=null)
		{
			highlighterId = _highlighter.GetObjectId();
		}
		putInt64AtColumnNamed(getHighlighterColumn(), highlighterId);
		Save();
	}

	/// <summary>
	/// adds the range between the two locations to this annotation, one location record per book
	/// </summary>
	public final boolean appendLocationRange(Location startLocation, Location endLocation, boolean annotationJustCreated)
	{
		if (startLocation == null)
			throw new otArgumentNullException("startLocation");

		// A null end location makes a single-point range: both ends are read from startLocation.
		Location endScanLocation = (endLocation == null) ? startLocation : endLocation;

		otVerseLocation startVerseLocation = startLocation.findVerseLocation();
		otVerseLocation endVerseLocation = endScanLocation.findVerseLocation();
		otEPubWordLocation startWordLocation = startLocation.findWordLocation();
		otEPubWordLocation endWordLocation = endScanLocation.findWordLocation();
		// The document comes only from the start word location's product. Without word locations
		// at both ends and a cached document, nothing is saved, false is returned and no
		// notification is posted.
		LibraryDocument document = (startWordLocation == null) ? null : otLibrary.getInstance().getDocumentCached(startWordLocation.getProductId());

		boolean result = false;

		if (startWordLocation != null && endWordLocation != null && document != null)
		{
			// A range inside one book becomes a single record with location index 0, and
			// annotationJustCreated is passed on unchanged.
			if (startWordLocation.getBook() == endWordLocation.getBook())
			{
				result = saveLocation(document, startWordLocation, endWordLocation, startVerseLocation, endVerseLocation, 0L, annotationJustCreated);
			}
			else
			{
				long productId = startWordLocation.getProductId();
				Book book = otLibrary.getInstance().getEpubByProductId(productId);
				// A product with no epub saves nothing and returns false.
				if (book != null)
				{
					long bookIndex = startWordLocation.getBook();
					long currentIndex = 0;
					BlockRepository bookDetails = book.getSidePart();
					EPubVerseIndex verseIndex = book.getHeaderPart();

					// A multi-book range is split into one record per book, e.g. start at book 3
					// word 120 and end at book 5 word 40. Book 3 covers words 120 to its last word
					// with index 0, book 4 covers all its words with index 1, and book 5 covers
					// words 0 to 40 with index 2.
					while (bookIndex <= endWordLocation.getBook())
					{
						Block section = bookDetails.getById(bookIndex);
						// The book's word count minus one is its last word index, e.g. 800 words
						// end at index 799.
						long wordEnd = section.GetInt64("word_count") - 1;

						// Each piece starts with the caller's verse bounds. When the book has a
						// main catalog, a bound at a book edge is replaced by the verse of that
						// book's first or last word.
						otVerseLocation scanStart = startVerseLocation;
						otVerseLocation scanEnd = endVerseLocation;
						long wordStart = 0;

						if (bookIndex == startWordLocation.getBook())
						{
							if (book.hasMainCatalog())
							{
								scanEnd = verseIndex.toVerseLocationFromWord(otEPubWordLocation.create(productId, bookIndex, wordEnd));
							}
							wordStart = startWordLocation.wordIndex;
						}
						else if (bookIndex == endWordLocation.getBook())
						{
							if (book.hasMainCatalog())
							{
								scanStart = verseIndex.toVerseLocationFromWord(otEPubWordLocation.create(productId, bookIndex, 0));
							}
							wordEnd = endWordLocation.wordIndex;
						}
						else
						{
							if (book.hasMainCatalog())
							{
								scanStart = verseIndex.toVerseLocationFromWord(otEPubWordLocation.create(productId, bookIndex, 0));
								scanEnd = verseIndex.toVerseLocationFromWord(otEPubWordLocation.create(productId, bookIndex, wordEnd));
							}
						}

						otEPubWordLocation scanStartLocation = otEPubWordLocation.create(productId, bookIndex, wordStart);
						otEPubWordLocation scanEndLocation = otEPubWordLocation.create(productId, bookIndex, wordEnd);

						// only the last book passes annotationJustCreated on
						boolean scanCompleted = (bookIndex == endWordLocation.getBook());

						// result is overwritten on every pass, so the return value reflects only
						// the last book's save.
						result = saveLocation(document, scanStartLocation, scanEndLocation, scanStart, scanEnd, currentIndex, (scanCompleted && annotationJustCreated));

						bookIndex++;
						currentIndex++;
					}
				}
			}
		}

		// The notification is posted with the manager and this annotation, and only after a
		// successful save.
		if (result)
		{
			otNotificationCenter.Instance().PostNotification(manager, "AddedAnnotationData", this);
		}

		return result;
	}

	public final boolean refreshLocation()
	{
		// find all location records for the annotation id
		boolean success = false;

		// Version checking is on and filtering off, so Bible records survive only when a product
		// timestamp row matches the current build. The first kept record supplies the start and
		// the last one the end.
		PcList<AnnotationLocation> records = getLocations(true, false);
		if (records != null && records.size() > 0)
		{
			AnnotationLocation firstRecord = records.getAt(0);
			AnnotationLocation lastRecord = records.last();

			Location startLocation = firstRecord.getSubscriptions();
			Location endLocation = lastRecord.getEndLocation();

			LibraryDocument document = otLibrary.getInstance().getDocumentCached(firstRecord.getInt64AtColumnNamed("product_id"));
			success = setLocationFields(document, startLocation.findWordLocation(), endLocation.findWordLocation(), startLocation.getVerseLocation(), endLocation.getVerseLocation());
		}

		return success;
	}

	private boolean setLocationFields(LibraryDocument document, otEPubWordLocation startLocation, otEPubWordLocation endLocation, otVerseLocation startVerseLocation, otVerseLocation endVerseLocation)
	{
		boolean result = false;

		// Nothing is written without a database. Otherwise the legacy verse, document, phrase and
		// span columns on this annotation are filled and the result of Save is returned.
		if (dbContext != null)
		{
			ValueDictionary values = new ValueDictionary();

			// A null start or end verse leaves that side's columns as they were.
			if (startVerseLocation != null)
			{
				putInt64AtColumnNamed("book_begin", (startVerseLocation != null) ? startVerseLocation.getBook() : -1L);
				putInt64AtColumnNamed("chapter_begin", (startVerseLocation != null) ? startVerseLocation.getChapter() : -1L);
				putInt64AtColumnNamed("verse_begin", (startVerseLocation != null) ? startVerseLocation.getVerseNumber() : -1L);
			}

			if (endVerseLocation != null)
			{
				putInt64AtColumnNamed("book_end", (endVerseLocation != null) ? endVerseLocation.getBook() : -1L);
				putInt64AtColumnNamed("chapter_end", (endVerseLocation != null) ? endVerseLocation.getChapter() : -1L);
				putInt64AtColumnNamed("verse_end", (endVerseLocation != null) ? endVerseLocation.getVerseNumber() : -1L);
			}

			long documentId = 0L;
			// versionId is never changed here, so docid_version is written as 0.
			long versionId = 0L;

			// A document id needs both word locations and the document. Without them docid becomes
			// 0 and the record and offset columns become -1.
			if (startLocation != null && endLocation != null && document != null)
			{
				documentId = BundleProductResolver.toDocumentId(document.GetObjectId());

				// total_word_span is the sum over all kept records, e.g. records spanning 12 and
				// 30 words give 42. The start phrase comes from the first record and the end
				// phrase from the last.
				long span = 0L;
				PcList<AnnotationLocation> records = getLocations(true, false);
				if (records != null && records.size() > 0)
				{
					AnnotationLocation firstRecord = records.getAt(0);
					AnnotationLocation lastRecord = records.last();

					for (int i = 0; i < records.size(); i++)
					{
						AnnotationLocation record = records.getAt(i);
						span += record.getInt64AtColumnNamed("total_word_span");
					}

					putStringAtColumnNamed("start_phrase", firstRecord.getStringAtColumnNamed("start_phrase"));
					putStringAtColumnNamed("end_phrase", lastRecord.getStringAtColumnNamed("end_phrase"));
					putInt64AtColumnNamed("total_word_span", span);
				}
				else
				{
					OTString message = OTString.format("This annotation failed to set the deprecated word based location info when we expected it to have that info. AnnId: %1$d", this.GetObjectId());
					otLogger.Instance().LogWarning(message);
					// With no records the document id goes back to 0, so the legacy columns mark
					// no document.
					documentId = 0L;
				}
			}

			putInt64AtColumnNamed("docid", documentId);
			putInt64AtColumnNamed("docid_version", versionId);

			// records and offsets only mark whether a document is set
			if (documentId > 0)
			{
				// A value above zero here, together with a positive docid, is what makes
				// hasValidDocReference report true.
				putInt64AtColumnNamed("record_begin", 10L);
				putInt64AtColumnNamed("offset_begin", 10L);
				putInt64AtColumnNamed("record_end", 10L);
				putInt64AtColumnNamed("offset_end", 10L);
			}
			else
			{
				putInt64AtColumnNamed("record_begin", -1L);
				putInt64AtColumnNamed("offset_begin", -1L);
				putInt64AtColumnNamed("record_end", -1L);
				putInt64AtColumnNamed("offset_end", -1L);
			}

			result = Save();
		}

		return result;
	}

	private boolean saveLocation(LibraryDocument document, otEPubWordLocation startLocation, otEPubWordLocation stopLocation, otVerseLocation startVerse, otVerseLocation endVerse, long itemIndex, boolean annotationJustCreated)
	{
		boolean result = false;

		// a verse range alone is enough, without a document
		boolean hasValidVerseRange = ((startVerse != null) && (endVerse != null));
		// Word-based ids take priority over verse ids when both ranges are present.
		boolean hasValidDocumentRange = (document != null && document.GetObjectId() > 0 && startLocation != null && stopLocation != null);

		if (hasValidVerseRange || hasValidDocumentRange)
		{
			long locationId = -1L;

			if (document != null && document.GetObjectId() > 0 && startLocation != null && stopLocation != null)
			{
				OTString blockHash = null;

				if (startLocation.getHashValue() != null && startLocation.getHashValue().value.length() > 0)
				{
					blockHash = startLocation.getHashValue().ToOTString();
					// The id combines this annotation's id, the start block hash, both word
					// indexes and the item index, so saving the same range again finds the
					// existing record below.
					locationId = AnnotationLocation.combineHash(GetObjectId(), blockHash, startLocation.wordIndex, stopLocation.wordIndex, itemIndex);
				}
				else if (startLocation.getBook() == -1 && startLocation.wordIndex == -1 && stopLocation.getBook() == -1 && stopLocation.wordIndex == -1)
				{
					blockHash = OTString.fromString("");
					locationId = AnnotationLocation.combineHash(GetObjectId(), blockHash, startLocation.wordIndex, stopLocation.wordIndex, itemIndex);
				}
				else
				{
					otLogger.Instance().LogError("Updating annotation failed due to missing block hash on start location.");
				}
			}
			else if (startVerse != null && endVerse != null)
			{
				// Without a usable document the id is built from this annotation's id and the six
				// verse numbers.
				locationId = AnnotationLocation.combineHash(GetObjectId(), startVerse.getBook(), startVerse.getChapter(), startVerse.getVerseNumber(), endVerse.getBook(), endVerse.getChapter(), endVerse.getVerseNumber());
			}

			// if has a new annotation id then create new annotation location
			AnnotationLocation annotationLocation = null;
			boolean liveDocumentLocation = false;

			// Only positive ids are looked up. An existing record is reused and flagged so its
			// document columns are not rewritten; otherwise getAnnotationLocation supplies the
			// record for the new id.
			if (locationId > 0)
			{
				annotationLocation = manager.findAnnotationLocation(locationId);
				if (annotationLocation != null) // already exists
				{
					liveDocumentLocation = true;
				}
				else // doesn't exist and we must create it
				{
					annotationLocation = manager.getAnnotationLocation(locationId);
				}
			}
			else
			{
				otLogger.Instance().LogError("Failed to append annotation location.");
			}

			if (annotationLocation != null)
			{
				// save verse range, if provided...
				if (startVerse != null && endVerse != null)
				{
					annotationLocation.save(startVerse, endVerse);
				}
				boolean validBibleReference = false;

				if (document != null && document.GetObjectId() > 0)
				{
					long productId = document.GetObjectId();

					if (!liveDocumentLocation)
					{
						// The word columns are filled only when both ends have a book other than
						// -1 and a block hash longer than one character, which also enables the
						// background phrase update. For example, word indexes 100 and 104 give a
						// total_word_span of 5.
						annotationLocation.putInt64AtColumnNamed("location_index", itemIndex);

						if ((startLocation != null && stopLocation != null) && (startLocation.getBook() != -1 && stopLocation.getBook() != -1) && (startLocation.getHashValue() != null && startLocation.getHashValue().value.length() > 1) && (stopLocation.getHashValue() != null && stopLocation.getHashValue().value.length() > 1))
						{
							annotationLocation.putStringAtColumnNamed("block_hash", startLocation.getHashValue().ToOTString());

							long wordIndexBegin = startLocation.wordIndex;
							long wordIndexEnd = stopLocation.wordIndex;

							annotationLocation.putInt64AtColumnNamed("word_index_begin", wordIndexBegin);
							annotationLocation.putInt64AtColumnNamed("word_index_end", wordIndexEnd);

							annotationLocation.putInt64AtColumnNamed("product_id", productId);
							annotationLocation.putInt64AtColumnNamed("product_timestamp", document.getBuildTimestamp());
							annotationLocation.putInt64AtColumnNamed("total_word_span", (wordIndexEnd - wordIndexBegin) + 1);

							validBibleReference = true;
						}
						else
						{
							// Otherwise the record keeps the product and build timestamp, and
							// invalid_recovery is set to that timestamp. A non-zero
							// invalid_recovery is what the existing-record branch below reports as
							// invalid.
							annotationLocation.putInt64AtColumnNamed("product_timestamp", document.getBuildTimestamp());
							annotationLocation.putInt64AtColumnNamed("product_id", productId);
							annotationLocation.putInt64AtColumnNamed("invalid_recovery", document.getBuildTimestamp());
						}
					}
					else
					{
						// An existing record only gets a log line: a warning when invalid_recovery
						// is 0, an error otherwise.
						boolean isPreviouslyFlaggedValid = annotationLocation.getInt64AtColumnNamed("invalid_recovery") == 0L;
						String title = "(null)";
						if (getTitle() != null)
						{
							title = getTitle().value;
						}
						OTString message = OTString.format("Annotation location %1$d for annotation %2$d:%3$s in document %4$d version %5$d already exists and is %6$s.", locationId, this.GetObjectId(), title, productId, document.getBuildTimestamp(), (isPreviouslyFlaggedValid) ? "valid" : "invalid");

						if (isPreviouslyFlaggedValid)
						{
							otLogger.Instance().LogWarning(message, "Annotations");
						}
						else
						{
							otLogger.Instance().LogError(message, "Annotations");
						}
					}

					// Called for every save against a document, new or existing, with the location
					// id and build timestamp; its return value is not used. getLocations later
					// keeps Bible records only when an associated timestamp row matches the
					// current build.
					ProductTimestampRecord.isValid(annotationLocation.GetObjectId(), document.getBuildTimestamp());
				}

				// save location and associate with this object...
				if (annotationLocation.Save() && manager.AssociateManagedDataObjects(annotationLocation, this))
				{
					result = true;

					// Phrases are computed on a background task with the record id captured, so
					// saveLocation returns before they exist. Records without word columns on a
					// freshly created annotation call refreshLocation on the calling thread
					// instead.
					if (validBibleReference)
					{
						// already a valid reference... calculate the start and end phrase...
						final long objectId = annotationLocation.GetObjectId();
						otTask.Run(() -> {
							setPhraseBounds(objectId, annotationJustCreated);
						});
					}
					else
					{
						if (annotationJustCreated)
						{
							refreshLocation();
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Static and given only the record id, since it runs on a background task; a failure is only
	 * logged.
	 */
	private static void setPhraseBounds(long objectId, boolean annotationJustCreated)
	{
		// recalculate the phrase data...
		boolean success = AnnotationLocation.updatePhrases(objectId, annotationJustCreated);
		if (!success)
		{
			otLogger.Instance().LogError(OTString.format("Failed to set phrase start/end on annotation location %1$d", Long.valueOf(objectId)));
		}
	}

	/// <summary>
	/// adds a plain verse range without a document
	/// </summary>
	/// <param name="startLocation"></param>
	/// <param name="stopLocation"></param>
	/// <returns></returns>
	public final boolean addVerseLocation(otVerseLocation startLocation, otVerseLocation stopLocation)
	{
		if (startLocation == null)
		{
			throw new otArgumentNullException("startLocation");
		}

		// A null stop gives a single-verse range. With no document the id is built from verses,
		// and annotationJustCreated is passed as true, so refreshLocation follows a successful
		// save.
		if (stopLocation == null)
			stopLocation = startLocation;

		return saveLocation(null, null, null, startLocation, stopLocation, 0L, true);
	}

	/// <summary>
	/// true when the legacy docid, record and offset columns are all set
	/// </summary>
	/// <returns></returns>
	public final boolean hasValidDocReference()
	{
		// beginTransaction and endTransaction bracket the three column reads. manager must be non-null.
		manager.beginTransaction();

		long docId = getInt64AtColumnNamed("docid");
		long recordId = getInt64AtColumnNamed("record_begin");
		long offsetId = getInt64AtColumnNamed("offset_begin");

		// All three values must be above zero, e.g. docid 5 with record_begin -1 gives false.
		boolean validLocation = ((docId > 0L) && (recordId > 0L) && (offsetId > 0L));

		manager.endTransaction();

		return validLocation;
	}

	public final boolean overlapsRange(Location location1, Location location2)
	{
		boolean result = false;
		// Either argument null gives false, and the product of location1 must resolve to an epub.
		if (location1!=null && location2!=null)
		{
			long productId = location1.getProductId();
			Book book = otLibrary.getInstance().getEpubByProductId(productId);

			if (book != null)
			{
				boolean hasSiteDbRow = hasValidDocReference();

				// if has main catalog
				if (book.hasMainCatalog() || hasSiteDbRow)
				{
					otEPubWordLocation wordLocation1 = null;
					otEPubWordLocation wordLocation2 = null;
					otVerseLocation verseLocation1 = null;
					otVerseLocation verseLocation2 = null;

					PcList<AnnotationLocation> records = getLocations(true, false);
					wordLocation1 = location1.findWordLocation();
					verseLocation1 = location1.getVerseLocation();
					wordLocation2 = location2.findWordLocation();
					verseLocation2 = location2.getVerseLocation();

					if (records != null && records.size() > 0)
					{
						for (int j = 0; j < records.size(); j++)
						{
							AnnotationLocation record = records.getAt(j);
							otVerseLocation verseLocation3 = null;
							otVerseLocation verseLocation4 = null;
							otEPubWordLocation wordLocation3 = null;
							otEPubWordLocation wordLocation4 = null;

							// A record matches when its end or start verse lies strictly between
							// location1 and location2. For a query from 1:5 to 1:10, a record
							// starting at 1:7 matches. A record starting exactly at 1:5 does not,
							// nor does one running from 1:1 to 1:20 that encloses the query.
							if (!hasSiteDbRow)
							{
								Location subLocation1 = record.getSubscriptions();
								verseLocation3 = (subLocation1 == null) ? null : subLocation1.getVerseLocation();
								Location subLocation2 = record.getEndLocation();
								verseLocation4 = (subLocation2 == null) ? null : subLocation2.getVerseLocation();

								if (verseLocation3 != null && verseLocation4 != null && verseLocation1 != null && verseLocation2 != null)
								{
									if ((verseLocation1.compareTo(verseLocation4) < 0 && verseLocation4.compareTo(verseLocation2) < 0) || (verseLocation1.compareTo(verseLocation3) < 0 && verseLocation3.compareTo(verseLocation2) < 0))
									{
										result = true;
									}
								}
							}
							else
							{
								Location subLocation1 = record.getSubscriptions();
								wordLocation3 = (subLocation1 == null) ? null : subLocation1.findWordLocation();
								Location subLocation2 = record.getEndLocation();
								wordLocation4 = (subLocation2 == null) ? null : subLocation2.findWordLocation();

								if (wordLocation3 != null && wordLocation4 != null && wordLocation1 != null && wordLocation2 != null)
								{
									// Only records in location1's product are compared. A match
									// also covers the two containment cases and the case isNear
									// reports between location1 and the record's end with distance
									// 0.
									boolean checkNp = wordLocation1.getProductId() == wordLocation3.getProductId();

									if (checkNp)
									{
										boolean overlap0 = wordLocation1.isBefore(wordLocation4) && wordLocation4.isBefore(wordLocation2);
										boolean overlap1 = wordLocation1.isBefore(wordLocation3) && wordLocation3.isBefore(wordLocation2);
										boolean overlap2 = wordLocation1.isBefore(wordLocation3) && wordLocation2.isAfter(wordLocation4);
										boolean overlap3 = wordLocation1.isAfter(wordLocation3) && wordLocation2.isBefore(wordLocation4);

										boolean gap0 = wordLocation1.isNear(wordLocation4, 0);

										result = overlap0 || overlap1 || gap0 || overlap2 || overlap3;
									}
								}
							}

							// The first matching record ends the scan.
							if (result)
								break;
						}
					}
				}
			}
		}

		return result;
	}

	/// <summary>
	/// returns the non-deleted location records of this annotation, ordered by book where possible
	/// </summary>
	/// <returns></returns>
	public final PcList<AnnotationLocation> getLocations(boolean invokerHasCheckedVersion, boolean filterOldVersions)
	{
		SortableList<AnnotationLocation> items = null;

		TableNames names = manager.GetMappingTableStringsForTables(getAnnotationTableName(), AnnotationLocation.getDefaultKey());
		// The query selects ids of location rows whose column named by getLeftTable equals this
		// annotation's id. The IFNULL sub-select treats a location with no syncable-items row the
		// same as one whose deleted flag is 0.
		OTString sql = OTString.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND IFNULL((SELECT %4$s FROM %5$s WHERE %6$s = %7$s.%8$s), 0) = 0",
			AnnotationLocation.getDefaultKey().value,
			names.getLeftTable(),
			GetObjectId(),
			"deleted",
			"__0_syncable_items__",
			"id",
			AnnotationLocation.getDefaultKey().value,
			"syncable_item_id"
			);

		IQueryResult result = manager.GetManagedDataContext().database.queryCursor(sql);

		// -1 means not yet looked up. It is filled from the product of the first Bible record that
		// reaches the version check and reused for later records; if that product is not cached it
		// stays -1 and the next Bible record tries again.
		long productVersion = -1L;

		try
		{
			while (result.canStep())
			{
				AnnotationLocation loc = new AnnotationLocation(result.getLong(0), manager);
				// A Bible record needs a positive product id, a non-empty block hash and
				// non-negative word indexes. Records that are neither this nor a full verse are
				// dropped.
				boolean isBibleRecord = ((loc.getInt64AtColumnNamed("product_id") > 0L) && loc.getStringAtColumnNamed("block_hash") != null && loc.getStringAtColumnNamed("block_hash").value.length() > 0 && (loc.getInt64AtColumnNamed("word_index_begin") >= 0L && loc.getInt64AtColumnNamed("word_index_end") >= 0L));

				if (isBibleRecord || (loc.hasFullVerse()))
				{
					boolean isLatest = true;

					if (isBibleRecord && invokerHasCheckedVersion)
					{
						// looked up once per query
						if (productVersion == -1)
						{
							LibraryDocument product = otLibrary.getInstance().getDocumentCached(loc.getInt64AtColumnNamed("product_id"));
							if (product != null)
							{
								productVersion = product.getBuildTimestamp();
							}
						}

						// check the version table unless told to skip it
						if (!filterOldVersions)
						{
							PcList<LongValue> productVersionRows = manager.GetAssociatedObjectIds(loc, ProductTimestampRecord.getTableName(), 0);
							if ((productVersionRows == null) || (productVersionRows.size() <= 0))
							{
								// no version rows: treat as outdated
								isLatest = false;
							}
							else
							{
								isLatest = false;
								// The loop stops at the first associated timestamp row equal to
								// productVersion. With build 500, rows holding 420 and 500 keep
								// the record, while a row holding only 420 drops it.
								for (int n = 0; !isLatest && n < productVersionRows.size(); n++)
								{
									LongValue productVersionRowPointer = productVersionRows.getAt(n);
									if ((productVersionRowPointer != null) && (productVersionRowPointer.getValue() > 0L))
									{
										ProductTimestampRecord prodRecord = new ProductTimestampRecord(productVersionRowPointer.getValue(), manager);

										// only a record for the current library version counts
										if (prodRecord.getInt64AtColumnNamed("valid_product_timestamp") == productVersion)
										{
											isLatest = true;
										}
									}
								}
							}
						}
					}

					if (isLatest)
					{
						if (items == null)
							items = new SortableList<AnnotationLocation>();

						// -1 marks that the record was already inserted by the sort below, so it
						// is not appended a second time.
						int startPosition = 0;

						if (isBibleRecord && invokerHasCheckedVersion && loc.getSubscriptions() != null)
						{
							otEPubWordLocation wordLocation = loc.getSubscriptions().findWordLocation();
							if (wordLocation != null)
							{
								// skip records without a usable block hash
								if (wordLocation.getHashValue() == null || wordLocation.getHashValue().value.length() <= 1)
									continue;

								// secondary sort by book when possible
								for (int ii = 0; ii < items.size(); ii++)
								{
									AnnotationLocation placedRecord = items.getAt(ii);
									otEPubWordLocation placedRecordLocation = ComparableObject.asType(placedRecord.getSubscriptions(), otEPubWordLocation.class);
									if (placedRecordLocation != null)
									{
										if (wordLocation.getBook() < placedRecordLocation.getBook())
										{
											items.insertAt(loc, ii);
											startPosition = -1;
											break;
										}
									}
								}
							}
						}

						if (startPosition != -1)
							items.add(loc);
					}
				}
			}
		}
		finally
		{
			// The cursor is disposed even when reading a row throws.
			if (result != null)
				result.Dispose();
		}

		// Null when no record passed the checks. It can be an empty list when every record that
		// passed was then skipped for a missing hash, so callers test both.
		return items;
	}

	public final AnnotationLocation getFirstLocation(boolean invokerHasCheckedVersion)
	{
		AnnotationLocation result = null;
		PcList<AnnotationLocation> records = getLocations(invokerHasCheckedVersion, false);
		if (records != null && records.size() > 0)
		{
			result = records.getAt(0L);
		}
		return result;
	}

	public final Location getStartLocation()
	{
		Location location = null;
		AnnotationLocation annotationLocation = getFirstLocation(false);
		if (annotationLocation != null)
		{
			location = annotationLocation.getSubscriptions();
		}

		return location;
	}

	/// <summary>
	/// find the verse location of the first location record with a full verse
	/// </summary>
	/// <returns></returns>
	public final otVerseLocation getEndLocation()
	{
		AnnotationLocation annotationLocation = null;
		Location location = null;

		// Only the first record is examined: if it lacks a full verse the result is null even when
		// later records have one. With invokerHasCheckedVersion false, no version check runs.
		PcList<AnnotationLocation> records = getLocations(false, true);
		if (records != null && records.size() > 0)
		{
			annotationLocation = records.getAt(0L);
		}

		if (annotationLocation != null && annotationLocation.hasFullVerse())
		{
			location = annotationLocation.getSubscriptions();
		}

		otVerseLocation verse = null;
		if (location != null)
		{
			verse = location.getVerseLocation();
		}
		return verse;
	}


	public final void touchModifiedDate()
	{
		// Only sets the column, without saving; setTitleIfChanged and setContentIfChanged call
		// this before their own column write.
		putInt64AtColumnNamed("modified_date", (int) otDevice.getInstance().getCurrentTime());
	}


	public final boolean isLinkedTo(UserTag value)
	{
		boolean result = false;
		if (value != null)
		{
			// Counts mapping-table rows that pair this annotation with the tag. The column names
			// come from GetMappingTableStringsForTables, not from the static ones set by
			// loadTypeColumns.
			TableNames names = manager.GetMappingTableStringsForTables(getAnnotationTableName(), UserTag.getTableName());
			String tableName = names.getMappingTableName();
			RowIdQuery cursorView = new RowIdQuery(tableName);
			String bookmarkIdColumn = names.getRightTable();
			String annotationIdColumn = names.getLeftTable();
			OTString filter = OTString.format("SELECT * FROM %1$s WHERE %2$s = %3$d AND %4$s = %5$d", tableName, bookmarkIdColumn, Long.valueOf(value.GetObjectId()), annotationIdColumn, Long.valueOf(this.GetObjectId()));
			cursorView.setSourceAndDefault(filter, null);

			PcList<LongValue> objectIds = manager.GetManagedDataContext().queryRows(cursorView, false);
			result = (objectIds.size() > 0);
		}

		return result;
	}

	/// <summary>
	/// returns the user tags linked to this annotation
	/// </summary>
	/// <returns></returns>
	public final PcList<UserTag> getLinkedItems()
	{
		SortableList<UserTag> items = null;

		// Must come first: the static table and column names used below are null until
		// loadTypeColumns has found them.
		loadTypeColumns();

		RowIdQuery query = new RowIdQuery();

		// perform queries...
		query.setTableName(Annotation.associationTableName);

		String filter = String.format("SELECT %1$s, id FROM %2$s", Annotation.targetIdColumn.value, Annotation.associationTableName.value);

		ValueList arguments = null;

		OTString predicate = OTString.format("%1$s = ?", Annotation.annotationIdColumn.value);

		// The annotation id is bound as a parameter of the predicate rather than formatted into
		// the text.
		FetchPredicate where = new FetchPredicate(predicate, ValueList.fromLong(this.mObjectId));

		query.setSourceAndDefault(filter, arguments);
		query.setWhereClause(where);
		query.setPageIndex(0);
		query.setOffset(1);

		// execute query against context database
		DataContext context = manager.GetManagedDataContext();
		AppData managerInstance = ComparableObject.asType(manager, AppData.class);
		if ((context != null) && (managerInstance != null))
		{
			PcList<LongValue> objectIds = context.queryRows(query, false);

			if (objectIds != null)
			{
				for (int i = 0, limit = objectIds.size(); i < limit; i++)
				{
					// Ids of zero or less are skipped; the result stays null when no positive id
					// comes back.
					long userTagId = objectIds.getAt(i).getValue();
					if (userTagId > 0)
					{
						UserTag item = new UserTag(userTagId, managerInstance);

						if (items == null)
							items = new SortableList<UserTag>();

						items.add(item);
					}
				}
			}
		}

		return items;
	}

	/**
	 * Finds every association row pairing this annotation with the tag and removes each one
	 * through the data context, returning true if at least one removal succeeded. A null tag or
	 * manager removes nothing and gives false.
	 */
	public final boolean hasLink(UserTag tag)
	{
		loadTypeColumns();

		boolean result = false;

		if (tag != null && manager != null)
		{
			// perform queries...
			RowIdQuery query = new RowIdQuery();
			query.setTableName(associationTableName);

			MutableString sql = new MutableString(annotationIdColumn);
			sql.appendString(" = ? AND ");
			sql.appendOtString(targetIdColumn);
			sql.appendString(" = ? ");

			ValueList args = new ValueList();
			args.appendLong(this.GetObjectId());
			args.appendLong(tag.GetObjectId());

			query.setWhereClause(new FetchPredicate(sql, args));

			// execute query against context database
			DataContext context = manager.GetManagedDataContext();
			if (context != null)
			{
				PcList<LongValue> objectIds = context.queryRows(query, false);

				// the data context will delete the items from the database
				if (objectIds != null)
				{
					for (int i = 0, limit = objectIds.size(); i < limit; i++)
					{
						LongValue id = ComparableObject.asType(objectIds.getAt(i), LongValue.class);
						if (id != null)
						{
							if (context.removeObject(id.getValue(), associationTableName))
							{
								result = true;
							}
						}
					}
				}
			}
		}

		return result;
	}


	public final boolean linkTo(UserTag value)
	{
		loadTypeColumns();

		if (value != null && manager != null)
		{
			// An existing link found through the mapping table returns true at once. The second
			// check below counts a link as present only when the first matching row can be loaded
			// and the context reports that it exists.
			if (isLinkedTo(value))
				return true;

			DataContext context = manager.GetManagedDataContext();
			if (context != null)
			{
				RowIdQuery rowIdQuery = new RowIdQuery();
				MutableString builder = new MutableString(256);
				builder.appendOtString(targetIdColumn);
				builder.appendString(" == ? AND ");
				builder.appendOtString(annotationIdColumn);
				builder.appendString(" == ? ");

				ValueList arguments = new ValueList();
				arguments.appendLong(value.GetObjectId());
				arguments.appendLong(GetObjectId());

				FetchPredicate clause = new FetchPredicate(builder, arguments);

				rowIdQuery.setTableName(associationTableName);
				rowIdQuery.setWhereClause(clause);

				DataContext queryContext = manager.GetManagedDataContext();
				boolean alreadyLinked = false;
				if (queryContext != null)
				{
					PcList<LongValue> objectIds = queryContext.queryRows(rowIdQuery, true);
					if (objectIds.size() > 0)
					{
						LongValue userTagId = ComparableObject.asType(objectIds.getAt(0L), LongValue.class);
						if (userTagId != null)
						{
							ManagedDataObject2 item = queryContext.getManagedDataWithOptions(userTagId.getValue(), associationTableName, true, manager);
							if (item != null)
							{
								alreadyLinked = queryContext.exists(item);
							}
						}
					}
				}

				if (alreadyLinked == false)
				{
					// A new row is created and filled with the tag and annotation ids, and the
					// result of saving it is returned. A failed create with an id of 0 or below
					// returns false.
					long id = context.createManagedData(associationTableName, null);
					if (id > 0)
					{
						ManagedDataObject2 link = new ManagedDataObject2(id, associationTableName, manager.GetManagedDataContext());
						link.putInt64AtColumnNamed(targetIdColumn, value.GetObjectId());
						link.putInt64AtColumnNamed(annotationIdColumn, GetObjectId());
						return link.Save();
					}
				}

				return alreadyLinked;
			}
		}

		return false;
	}

	public static OTString getTypeName(long type, boolean plural)
	{
		MutableString name = new MutableString();
		// The mapping is 256 to bookmarks, 1 to notes, 16 to highlights, 4096 to book ribbons, and
		// any other value to the general annotations name.
		if (type == 256L)
		{
			name.setString(Localizer.localize("ann_type_name_bookmarks"));
		}
		else if (type == 1L)
		{
			name.setString(Localizer.localize("ann_type_name_notes"));
		}
		else if (type == 16L)
		{
			name.setString(Localizer.localize("ann_type_name_highlights"));
		}
		else if (type == 4096L)
		{
			name.setString(Localizer.localize("ann_type_name_book_ribbons"));
		}
		else
		{
			name.setString(Localizer.localize("ann_type_name_annotations"));
		}
		return name.ToOTString();
	}


	public final long getProductId()
	{
		// The first record's product id wins. Otherwise a positive legacy docid is converted; -1
		// comes back when there are no records and docid is not positive.
		PcList<AnnotationLocation> records = getLocations(false, false);
		AnnotationLocation loc = null;
		long productId = -1;
		if (records != null)
		{
			if (records.size() > 0)
			{
				loc = records.getAt(0L);
				if (loc != null)
				{
					productId = loc.getInt64AtColumnNamed("product_id");
				}
			}
		}

		// fall back to the legacy document id
		if (productId <= 0 && getInt64AtColumnNamed("docid")>0)
		{
			productId = BundleProductResolver.toProductId(getInt64AtColumnNamed("docid"));
		}

		return productId;
	}

	@Override
	public final OTString getInstanceName()
	{
		return new OTString("Annotation");
	}

	@Override
	public final OTString getInstanceData()
	{
		// For example, id 42 gives "Class:Annotation|id:42".
		return OTString.format("Class:Annotation|id:%1$d", this.GetObjectId());
	}

	/// <summary>
	/// serializes the id, the location ranges and the highlighter id
	/// </summary>
	@Override
	public JsonValue ToJsonValue()
	{
		JsonObjectValue value = new JsonObjectValue();
		value.putLongAsString("id", GetObjectId());
		// 16: highlight
		PcList<AnnotationLocation> locations = getLocations(this.getAnnotationTypeId() != 16, false);

		SortableList<otLocationRange> locationArray = new SortableList<otLocationRange>();

		if (locations != null)
		{
			int limit = locations.size();
			Book epub = otLibrary.getInstance().getEpubByProductId(getProductId());
			BlockRepository bookDetails = null;
			if (epub!=null)
			{
				bookDetails = epub.getSidePart();
			}

			for (int i = 0; i < limit; i++)
			{
				AnnotationLocation location = locations.getAt(i);
				IndexedIterable<Location> starts = location.getSpanLocations(location.getSubscriptions());
				IndexedIterable<Location> stops = location.getSpanLocations(location.getEndLocation());

				// Start and stop span locations are paired by index and extras on the longer side
				// are dropped, e.g. three starts and two stops give two ranges.
				for (int j = 0; j < starts.Length() && j < stops.Length(); j++)
				{
					locationArray.add(new otLocationRange(starts.GetAt(j), stops.GetAt(j)));
				}
			}
		}

		// The locations array is always written, empty when there are no records; highlighterId is
		// added only when a pen is linked.
		value.putArray("locations", ComparableObject.asType(locationArray.ToJsonValue(), JsonArrayValue.class));

		Pen item = getHighlighter();
		if (item != null)
		{
			value.putLongAsString("highlighterId", item.GetObjectId());
		}
		return value;
	}

	private void setTitleIfChanged(OTString value)
	{
		OTString title = getStringAtColumnNamed("title");
		// The column and modified date change only when the value differs. Both null counts as
		// unchanged, and a stored value compared with null goes through equalsOther.
		if ((title == null && value != null) || (title != null && !(title.equalsOther(value))))
		{
			touchModifiedDate();
			putStringAtColumnNamed("title", value);
		}
	}

	private void setContentIfChanged(OTString value)
	{
		OTString content = getStringAtColumnNamed("content");
		if ((content == null && value != null) || (content != null && !(content.equalsOther(value))))
		{
			touchModifiedDate();
			putStringAtColumnNamed("content", value);
		}
	}

	public final OTString getContent()
	{
		return getStringAtColumnNamed("content");
	}

	public final void setIcon(OTString icon)
	{
		// Writes directly, without a change check, so the modified date is not touched.
		putStringAtColumnNamed("icon", icon);
	}

	@Override
	public OTString GetTableName()
	{
		// The same static table name is returned for every instance.
		return getAnnotationTableName();
	}

	public final int getAnnotationTypeId()
	{
		// New rows read 1 here from the table definition's default.
		return (int) getInt64AtColumnNamed("annotation_type_id");
	}
}
