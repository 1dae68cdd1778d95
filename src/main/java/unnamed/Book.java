/*
 * Wraps a book stored either as a folder or as a single file, and opens everything else from that
 * SettingsSource on demand: the package (from an embedded SQLite copy or by parsing), the context
 * database, and the readers built over it. Most descriptive properties read the package metadata
 * through getStyle, so each yields its default when the package cannot load. Cover images and the
 * joined stylesheet are kept in fields after they are built. The search and dictionary indices sit
 * behind a shared lock and are dropped on a LowMemory notification.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otException;
import core.otFoundation.image.otImage;
import core.otFoundation.logging.otLogger;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/** A book backed by a settings source; its package, context database and readers are loaded lazily. */
public class Book extends ComparableObject implements ConfigSource, BookPart
{
	/**
	 * Guards cssCache, searchIndex and dictionaryIndex; getStylesheet, getFooterPart,
	 * getDictionaryIndex, hasDictionary and clearCaches all synchronize on it.
	 */
	protected Object lock = new Object();
	
	/**
	 * Every entry, stream and file this class opens is looked up in this source, which open()
	 * picks by the type of the storage item.
	 */
	protected SettingsSource source;
	/**
	 * Joined stylesheet text, null until getStylesheet builds it; clearCaches does not reset it.
	 */
	protected String cssCache;
	/**
	 * Filled by loadCoverImage with the first image found through its fallbacks, starting with the
	 * ot_cover_image.* names.
	 */
	protected otImage smallCoverImage;
	/**
	 * Filled by getCoverImage, either from an ot_cover_image_small.* entry or from the result of
	 * loadCoverImage.
	 */
	protected otImage coverImage;
	protected Lazy2<EpubDatabase> bookContext;
	protected Lazy2<EpubPublication> packageLoader;
	/**
	 * Held in plain fields rather than Lazy2 holders so clearCaches can set them back to null and
	 * the next request rebuilds them.
	 */
	protected BookSearch searchIndex;
	protected DictionaryReader dictionaryIndex;
	protected Lazy2<AnchorRepository> lexiconLoader;
	protected Lazy2<BlockRepository> tocLoader;
	protected Lazy2<EPubVerseIndex> mainCatalog;
	protected Lazy2<WordLookup> pageLoader;
	protected Lazy2<TableOfContents> sectionLoader;
	protected Lazy2<LexiconRepository> contentLoader;

	/**
	 * Private, so instances come only from open(); registering for LowMemory routes that
	 * notification to HandleNotification, which clears the index caches.
	 */
	private Book(SettingsSource source)
	{
		this.source = source;
		this.cssCache = null;
		this.smallCoverImage = null;
		this.coverImage = null;
		
		otNotificationCenter.Instance().Register(this, "LowMemory");
		
		Book book = this;
		// Each holder wraps one of the private factories below, so opening the database, parsing
		// the package or building a reader waits for the matching getter.
		bookContext = new Lazy2<EpubDatabase>(() -> { return book.openBookContext(); });
		packageLoader = new Lazy2<EpubPublication>(() -> { return book.openPackage(); });
		this.searchIndex = null;
		this.dictionaryIndex = null;
		lexiconLoader = new Lazy2<AnchorRepository>(() -> { return book.createLexiconReader(); });
		tocLoader = new Lazy2<BlockRepository>(() -> { return book.createTocReader(); });
		mainCatalog = new Lazy2<EPubVerseIndex>(() -> { return book.openMainCatalog(); });
		pageLoader = new Lazy2<WordLookup>(() -> { return book.createPageReader(); });
		sectionLoader = new Lazy2<TableOfContents>(() -> { return book.createSectionReader(); });
		contentLoader = new Lazy2<LexiconRepository>(() -> { return book.createContentReader(); });
	}

	/**
	 * A FolderEntry is tried first and becomes a ZipBookSource; otherwise a FileEntry becomes an
	 * EpubResourceProvider. Any other item gives null instead of a Book.
	 */
	public static Book open(StorageItem2 item)
	{
		BookSource bs = null;
		FolderEntry fe = ComparableObject.asType(item, FolderEntry.class);
		if(fe != null)
		{
			bs = new ZipBookSource(fe);
		}
		else
		{
			FileEntry file = ComparableObject.asType(item, FileEntry.class);
			if(file != null)
			{
				bs = new EpubResourceProvider(file);
			}
		}
		if(bs == null)
		{
			return null;
		}

		return new Book(bs);
	}

	/**
	 * Reads the whole file, turns each pair of bytes into one character with readShort, and parses
	 * the leading digits; an odd trailing byte is dropped by the division by 2. The file handle is
	 * disposed before the buffer is decoded. Example: the 6 bytes that writeLongToFile writes for
	 * 123 become the characters 1, 2, 3 and parse to 123.
	 */
	public static long readLongFromFile(FileEntry value)
	{
		MutableString str = new MutableString();
		FileBase file = FileBase.CreateInstance();
		ByteBuf buffer;
		try
		{
			file.Open(value, 0);
			buffer = file.FileContents();
		}
		finally
		{
			if(file != null)
			{
				file.Dispose();
			}
		}
		if(buffer != null)
		{
			// the file holds the number as two-byte characters
			ByteReader reader = new ByteReader(buffer.getBytes(), buffer.getLength());
			for(int i = 0; i < buffer.getLength() / 2; ++i)
			{
				str.appendChar((char)reader.readShort());
			}
		}
		return  StringUtil.parseLeadingLong(str.buffer);
	}

	/**
	 * Writes value in decimal as 16-bit characters, the layout readLongFromFile expects; zero and
	 * negative values write nothing. Data is written only when Open returns 0. Example: 123
	 * becomes "123", three shorts, 6 bytes.
	 */
	public static void writeLongToFile(FolderEntry folder, String fileName, long value)
	{
		if(value <= 0)
		{
			return;
		}
		
		OTString numberValue = OTString.format("%1$d", value);
		FileEntry fe = folder.getFileEntry(fileName, 2);
		
		FileBase file = FileBase.CreateInstance();
		try
		{
			int res = file.Open(fe, 2);
			if(res == 0)
			{
				byte[] bytes = new byte[numberValue.value.length() * 2];
				ByteWriter writer = new ByteWriter(bytes);
				for(int i = 0; i < numberValue.value.length(); ++i)
				{
					writer.writeShort(numberValue.charAt(i));
				}
				file.Write(bytes, numberValue.value.length() * 2);
			}
		}
		finally
		{
			if(file != null)
			{
				file.Dispose();
			}
		}
	}
	
	/**
	 * Opens the database over the same source. When Open fails, the handle is closed, an error is
	 * logged and null comes back, so getBookContext and every reader built from it may see null.
	 */
	private EpubDatabase openBookContext()
	{
			EpubDatabase db = new EpubDatabase(source);
			if(db.Open(1))
			{
				return db;
			}
			else
			{
				db.Close();
			}
			otLogger.Instance().LogError("Could not open book context");
		return null;
	}

	/** Uses the SQLite package when the source has one, otherwise reads the package directly. */
	private EpubPublication openPackage()
	{
		try
		{
			// Example: an OPF path of OEBPS/content.opf makes the check look for
			// OEBPS/content.opf.sqlite. When that entry exists, the package is served from the
			// book database, so getPackage then also opens bookContext.
			String opfPath = EpubPackageReader.findOpfPath(source);
			if(source.hasEntry(String.format("%1$s.sqlite", opfPath)))
			{
				return new DatabaseBook(getBookContext(), source);
			}
			else
			{
				return EpubPackageReader.loadPublication(source);
			}
		}
		catch(otException e)
		{
			// An otException raised while locating the OPF or building the database package is
			// logged, and the package is then parsed directly.
			otLogger.Instance().LogException(String.format("Failed to get sql content for ePub %1$s", source.getTag()), e);
			return EpubPackageReader.loadPublication(source);
		}
	}

	private AnchorRepository createLexiconReader() { return new AnchorRepository(getBookContext()); }

	private BlockRepository createTocReader() { return new BlockRepository(getBookContext()); }

	private EPubVerseIndex openMainCatalog() { return openCatalog("main"); }

	private WordLookup createPageReader() { return new WordLookup(getBookContext()); }

	private TableOfContents createSectionReader()
	{
		// A separate WordLookup is built here, not the one held by pageLoader, only to tell the
		// table of contents whether the book has sections.
		EpubDatabase context = getBookContext();
		WordLookup pr = new WordLookup(context);
		boolean hasSections = pr.hasEntries();
		return new TableOfContents(context, hasSections);
	}

	private LexiconRepository createContentReader() { return new LexiconRepository(getBookContext()); }

	@Override
	public final SettingsSource getSettings() { return source; }

	/**
	 * Returns the metadata's cover-path value wrapped as an OTString, or null when the package or
	 * its metadata is missing.
	 */
	public final OTString getTitle()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return OTString.fromString(ci.getCoverPath());
		}
		return null;
	}

	/**
	 * Without metadata the book is treated as protected (true); otherwise the metadata's featured
	 * flag is returned.
	 */
	public final boolean isDrmProtected()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return ci.isFeatured();
		}
		else
		{
			return true;
		}
	}

	/**
	 * Without metadata, access is reported as false; otherwise the metadata's archived flag is
	 * returned.
	 */
	public final boolean hasDrmAccess()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return ci.isArchived();
		}
		else
		{
			return false;
		}
	}

	public final OTString getAuthor()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return OTString.fromString(ci.getAuthor());
		}
		return null;
	}

	/**
	 * ORs together the flag of each metadata language, so [en, fr] yields flag(en) | flag(fr) and
	 * an empty list yields 0. When the metadata or its language list is missing, the fixed value 8
	 * is returned.
	 */
	public final int getFeatureFlags()
	{
		BookSettings ci = getStyle();
		IndexedIterable<String> languages = null;
		if(ci != null)
		{
			languages = ci.getLanguages();
		}
		if(languages != null)
		{
			int bf = 0;
			for(int i = 0; i < languages.Length(); ++i)
			{
				bf = bf | LibraryCategory2.flagForTitle(OTString.fromString(languages.GetAt(i)));
			}
			return bf;
		}
		else
		{
			return 8;
		}
	}

	/**
	 * Scans the metadata tags until one equals category ignoring case, so "Bible" matches a tag
	 * "bible"; the reference check also covers both being null. No metadata, no tags or an empty
	 * tag list give false.
	 */
	public final boolean hasCategory(String category)
	{
		BookSettings ci = getStyle();
		IndexedIterable<String> languages = null;
		if(ci != null)
		{
			languages = ci.getTags();
		}
		if(languages != null && languages.Length() != 0)
		{
			boolean result = false;
			for(int i = 0; !result && i < languages.Length(); ++i)
			{
				String curCat = languages.GetAt(i);
				result |= category == curCat || StringUtils.equalsIgnoreCase(category, curCat);
			}
			return result;
		}
		else
		{
			return false;
		}
	}

	public final boolean isBible() { return hasCategory("bible"); }

	public final boolean isDictionary() { return hasCategory("dictionary"); }

	/**
	 * The metadata creation value serves as the book id. It is 0 without metadata, which makes
	 * getDecryptionKey fall back to its fixed key.
	 */
	public final long getBookId()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return ci.getCreatedAt();
		}
		return 0;
	}

	public final boolean isFixedLayout()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return ci.isPublished();
		}
		else { return false; }
	}

	public final boolean isRightToLeft()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return ci.isHidden();
		}
		else { return false; }
	}

	/**
	 * Uses the metadata's updated value, falling back to its modified value when updated is 0;
	 * returns 0 without metadata.
	 */
	public final long getLibraryBookId()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			long updatedAt = ci.getUpdatedAt();
			if(updatedAt == 0)
			{
				updatedAt = ci.getModifiedAt();
			}
			return updatedAt;
		}
		return 0;
	}

	public final long getContextId()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return ci.getModifiedAt();
		}
		return 0;
	}

	/**
	 * Takes the lexicon id from getContextId, or from getLibraryBookId when that is 0. It then
	 * follows the cached library document, its Book, the lexicon reader, the anchor table and the
	 * locations; a null at any link ends with null. getError is replaced on every call: with a
	 * missing-lexicon message, a missing-anchor message, or a buffer left without a message on
	 * success.
	 */
	public final Location findLexiconAnchor(OTString anchor, MutableString getError)
	{
		MutableString error = new MutableString();
		//get the lexicon data
		Location result = null;
		long val = getContextId();
		if(val == 0)
		{
			val = getLibraryBookId();
		}
		LibraryDocument lex = otLibrary.getInstance().getDocumentCached(val);
		if(lex == null)
		{
			error.appendString("Could not find lexicon, try downloading it again from your library.");
		}
		else
		{
			Book bi = lex.getBookInfo();
			AnchorRepository lr = bi == null ? null : bi.getLexiconReader();
			AnchorsTable anchorTable = lr == null ? null : lr.findAnchor(anchor.value);
			result = anchorTable == null ? null : anchorTable.queryLocations();
			if(result == null)
			{
				error.appendString("Could not find anchor in lexicon.");
			}
		}
		getError.setMutable(error);
		return result;
	}

	/**
	 * Tries the three ot_cover_image_small names in order, decrypting each found entry with
	 * getDecryptionKey; a failed decode is ignored and the next name is tried. With no match, the
	 * result of loadCoverImage is stored here as well. A null result is not cached, so later calls
	 * search again.
	 */
	public final otImage getCoverImage()
	{
		if(coverImage != null)
		{
			return coverImage;
		}

		TypedList<String> imgNames = new TypedList<String>(String.class);
		imgNames.Append("ot_cover_image_small.jpg");
		imgNames.Append("ot_cover_image_small.jpeg");
		imgNames.Append("ot_cover_image_small.png");

		for(int i = 0; i < imgNames.Length(); ++i)
		{
			try
			{
				RandomAccessStream stream = source.findEntry(imgNames.GetAt(i));
				if (stream != null)
				{
					try
					{
						coverImage = otImage.ImageFromEncryption(stream, getDecryptionKey());
					}
					finally
					{
						if (stream != null) stream.Dispose();
					}
				}
			}
			catch(otException e) { }
			if(coverImage != null) { return coverImage; }
		}

		coverImage = loadCoverImage();
		return coverImage;
	}

	/**
	 * Falls back through four sources and stops at the first image: six fixed entry names, the
	 * package item with id cover-image or cover, then a file named <bookId>.jpg in the common
	 * folder, e.g. 1234.jpg for book id 1234. Decode failures in the first and last stages are
	 * ignored silently; the package stage logs them.
	 */
	public final otImage loadCoverImage()
	{
		if(smallCoverImage != null) { return smallCoverImage; }

		TypedList<String> imgNames = new TypedList<String>(String.class);
		imgNames.Append("ot_cover_image.jpg");
		imgNames.Append("ot_cover_image.jpeg");
		imgNames.Append("ot_cover_image.png");
		imgNames.Append("cover.jpg");
		imgNames.Append("cover.png");
		imgNames.Append("OEBPS/Images/cover-image.jpg");

		for(int i = 0; i < imgNames.Length(); ++i)
		{
			try
			{
				String curItem = imgNames.GetAt(i);
				RandomAccessStream archItem = source.findEntry(curItem);
				if (archItem != null)
				{
					try
					{
						smallCoverImage = otImage.ImageFromEncryption(archItem, getDecryptionKey());
					}
					finally
					{
						if (archItem != null) archItem.Dispose();
					}
				}
			}
			catch(otException e) { }
			if(smallCoverImage != null) { break; }
		}

		if(smallCoverImage != null) { return smallCoverImage; }

		// try the cover item of the package
		if(smallCoverImage == null)
		{
			EpubPublication bookPackage = getPackage();
			TextSource cover = null;
			if(bookPackage != null)
			{
				cover = bookPackage.getEntryById("cover-image");
			}
			// verify its an image
			if(bookPackage != null && (cover == null || !RegexMatcher.matches(cover.getDescription(), "^image")))
			{
				// Reached when the cover-image item is missing or its description does not begin
				// with image; the item with id cover is then taken without that check.
				cover = bookPackage.getEntryById("cover");
			}

			if(cover != null)
			{
				try
				{
					RandomAccessStream stream = openItem(cover);
					if(stream != null)
					{
						try
						{
							smallCoverImage = otImage.ImageFromEncryption(stream, getDecryptionKey());
						}
						finally
						{
							if (stream != null) stream.Dispose();
						}
					}
				}
				catch(otException e) {
					otLogger.Instance().LogError(String.format("%1$s", e.GetErrorMessage()));
				}
			}
		}
		if(smallCoverImage != null)
		{
			return smallCoverImage;
		}

		try
		{
			FileEntry loadedImage = AppFolders.getCommonFolder().createFile(String.format("%1$d.jpg", getBookId()));
			if (loadedImage != null)
			{
				FileBase rwFile = FileBase.CreateInstance();
				try
				{
					rwFile.SetFileReference(loadedImage);
					smallCoverImage = otImage.ImageFromEncryption(rwFile, getDecryptionKey());
				}
				finally
				{
					if (rwFile != null) rwFile.Dispose();
				}
			}
		}
		catch(otException ex) { }

		return smallCoverImage;
	}

	public final long getLength()
	{
		BookSettings ci = getStyle();
		if(ci != null)
		{
			return ci.getSize();
		}
		return 0;
	}

	/**
	 * Reads the metadata's edition count. An otException raised while loading the metadata is
	 * logged and gives 0, the same result as missing metadata.
	 */
	public final int getDrmViolationAction()
	{
		BookSettings ci = null;
		try
		{
			ci = getStyle();
		}
		catch(otException e) { otLogger.Instance().LogError("Failed to get DRM Violation Action"); }
		if(ci != null)
		{
			return ci.getEditionCount();
		}
		return 0;
	}

	/** Uses the DRM rights of the book when it has an id, otherwise the bytes 0..15. */
	public final ByteBuf getDecryptionKey()
	{
		if(getBookId() > 0)
		{
			return DRMManager.getInstance().getBlockRights(getBookId());
		}
		else
		{
			byte bytes[] = new byte[16];
			for(byte i = 0; i < bytes.length; ++i)
			{
				bytes[i] = i;
			}
			return new ByteBuf(bytes, 16);
		}
	}

	public final ContentsEntry getSectionLoader() { return sectionLoader.get(); }

	public final EpubPublication getPackage() { return packageLoader.get(); }

	/**
	 * Metadata comes from the lazily loaded package; it is null whenever the package could not be
	 * built, which is what sends most properties above to their defaults.
	 */
	@Override
	public final BookSettings getStyle()
	{
		EpubPublication pi = getPackage();
		if(pi == null)
		{
			return null;
		}
		return pi.getMetadata();
	}

	/**
	 * Walks from page 0 up its parent chain and records each spine id as a map key, so an id met
	 * twice is listed once; names follow the order of the map's key snapshot. Without a package
	 * the result is an empty array.
	 */
	public final TypedArray2<String> listIndexNames()
	{
		TypedList<String> names = new TypedList<String>(String.class);
		EpubPublication bi = getPackage();
		if(bi == null)
		{
			return names.ToArray();
		}

		DefaultValueMap<String, Long> temp = new DefaultValueMap<String, Long>(Long.class);
		for(NodeRef page = bi.getPage(0); page != null; page = page.getParent())
		{
			temp.put2(page.getSpineId(), 0L);
		}

		IndexedIterable<String> keys = temp.snapshotKeys();
		for(int i = 0; i < keys.Length(); ++i)
		{
			names.Append(keys.GetAt(i));
		}
		return names.ToArray();
	}

	/** Joins all CSS entries of the package; default.css is put in front of the others. */
	public final String getStylesheet()
	{
		// The whole build runs under the lock, so concurrent first callers build the text once and
		// share the cached string.
		synchronized(lock)
		{
			if(cssCache != null) { return cssCache; }

			String cssData = null;
			MutableString muData = new MutableString();
			EpubPublication bookPackage = getPackage();
			DefaultValueMap<String, TextSource> entries = bookPackage == null ? null : bookPackage.getEntries();
			if(entries != null)
			{
				IndexedIterable<String> keys = entries.snapshotKeys();
				for(int i = 0; i < keys.Length(); ++i)
				{
					TextSource cssFile = entries.get(keys.GetAt(i));
					String cssName = cssFile.getLabel();
					// Each CSS file is read in 4096-byte chunks, each chunk converted to text on
					// its own, and the stream is closed after the last chunk.
					if(RegexMatcher.matches(cssName, "\\.css$"))
					{
						RandomAccessStream archiveFile = openItem(cssFile);
						String archData = null;
						if(archiveFile != null)
						{
							MutableString curData = new MutableString();
							byte[] bytes = new byte[4096];
							int read = archiveFile.Read(bytes, 4096);
							while(read > 0)
							{
								ByteBuf buf = new ByteBuf(bytes, read, false);
								curData.appendOtString(buf.ToOTString());
								read = archiveFile.Read(bytes, 4096);
							}
							archiveFile.Close();
							archData = curData.buffer.toString();
						}

						// default.css goes to the front with its own blank-line separator.
						// Example: a.css (A) followed by default.css (D) gives D, a blank line, A,
						// a blank line, and one more blank line at the end from the append below.
						if(RegexMatcher.matches(cssName, "(\\/)?default\\.css"))
						{
							muData.prependString("\n\n");
							muData.prependString(archData);
						}
						else
						{
							muData.appendString(archData);
						}
						muData.appendString("\n\n");
					}
				}
			}

			cssData = muData.buffer.toString();
			cssCache = cssData;
			return cssData;
		}
	}

	public final EpubDatabase getBookContext() { return bookContext.get(); }

	/**
	 * Builds a new BlockRepository on each call instead of using the one cached by tocLoader.
	 */
	@Override
	public final BlockRepository getSidePart() { return new BlockRepository(getBookContext()); }

	public final BlockRepository getBlocks() { return getSidePart(); }

	/**
	 * Answers from the cached WordLookup held by pageLoader.
	 */
	public final boolean hasLexicon() { return getExtraPart().hasEntries(); }

	@Override
	public final WordLookup getExtraPart() { return pageLoader.get(); }

	/**
	 * openCatalog already returns null for a catalog without verses; the hasVerses call here
	 * repeats that test on the cached reader.
	 */
	public final boolean hasMainCatalog()
	{
		EPubVerseIndex reader = getHeaderPart();
		return reader != null && reader.hasVerses((String) null);
	}

	@Override
	public final EPubVerseIndex getHeaderPart() { return mainCatalog.get(); }

	/**
	 * Returns null when the named catalog has no verses, so callers treat null as absent;
	 * getHeaderPart caches the main catalog.
	 */
	public final EPubVerseIndex openCatalog(String subName)
	{
		EPubVerseIndex result = new EPubVerseIndex(getBookContext(), subName);
		if(result.hasVerses((String)null))
		{
			return result;
		}
		return null;
	}

	/** Falls back to the default names when the book has no main catalog. */
	@Override
	public final BookContentSource getBodyPart()
	{
		BookNames mainCatalog = getHeaderPart();
		if(mainCatalog == null) { mainCatalog = VerseResolver.getDefault(); }
		return new BookContentSource(getBookContext(), mainCatalog);
	}

	public final AnchorRepository getLexiconReader() { return lexiconLoader.get(); }

	public final TableOfContents getSectionReader() { return sectionLoader.get(); }

	public final LexiconRepository getContentReader() { return contentLoader.get(); }

	/**
	 * Returns the file for the first entry key that matches readingTemplate_*.sqlite ignoring
	 * case, e.g. ReadingTemplate_daily.sqlite, in the map's iteration order; null without a
	 * package or a match.
	 */
	public final FileEntry getReadingTemplate()
	{
		EpubPublication pi = getPackage();
		if(pi == null)
		{
			return null;
		}
		DefaultValueMap<String, TextSource> entries = pi.getEntries();
		for (String key : entries)
		{
			if(RegexMatcher.matches(key, "^(?i)readingTemplate_.*?\\.sqlite$"))
			{
				String val = pi.getEntryPath(entries.get(key));
				return source.findValue(val);
			}
		}
		return null;
	}

	/**
	 * Only the search and dictionary indices are dropped; the stylesheet, the cover images and the
	 * Lazy2-held readers stay. HandleNotification calls this on LowMemory.
	 */
	public final void clearCaches()
	{
		synchronized(lock)
		{
			dictionaryIndex = null;
			searchIndex = null;
		}
	}

	/**
	 * Holds the lock while opening, so concurrent callers share one index. A null result is not
	 * cached, so a missing index is searched for again on each call.
	 */
	@Override
	public final BookSearch getFooterPart()
	{
		synchronized(lock)
		{
			if(searchIndex != null) { return searchIndex; }

			searchIndex = openSearchIndex(new OTString("main"));
			return searchIndex;
		}
	}

	public final BookSearch openSearchIndex(OTString Name)
	{
		EpubPublication pi = getPackage();
		if(pi == null)
		{
			return null;
		}
		// Example: the name main matches entries ending in search_main.otsi, in any case.
		TypedArray2<TextSource> searchItems = pi.findEntries(String.format("(?i)search_%1$s.otsi$", Name.value));
		if(searchItems == null)
		{
			return null;
		}

		BookSearch result = null;
		// Scans backwards from the last matching entry and keeps the first whose path resolves to
		// a file in the source.
		for(int i = searchItems.Length() - 1; result == null && i >= 0; --i)
		{
			TextSource curSearchItem = searchItems.GetAt(i);
			String curSearchPath = pi.getEntryPath(curSearchItem);
			FileEntry fileItem = source.findValue(curSearchPath);
			if(fileItem != null)
			{
				long id = getBookId();
				ByteBuf key = getDecryptionKey();
				result = new BookSearch(fileItem, id);
			}
		}
		return result;
	}

	/**
	 * Checks the cache under the lock, runs the package lookup outside it, then checks again under
	 * the lock before building, so two racing callers end up with one reader. As in
	 * openSearchIndex, the last match that resolves to a file is used.
	 */
	public final DictionaryReader getDictionaryIndex()
	{
		synchronized(lock)
		{
			if(dictionaryIndex != null)
			{
				return dictionaryIndex;
			}
		}

		EpubPublication pi = getPackage();
		if(pi == null)
		{
			return null;
		}
		TypedArray2<TextSource> searchItems = pi.findEntries("(?i)dictionary.otd$");
		if(searchItems == null)
		{
			return null;
		}

		synchronized(lock)
		{
			if(dictionaryIndex != null)
			{
				return dictionaryIndex;
			}

			for(int i = searchItems.Length() - 1; dictionaryIndex == null && i >= 0; --i)
			{
				TextSource curSearchItem = searchItems.GetAt(i);
				String curSearchPath = pi.getEntryPath(curSearchItem);
				FileEntry fileItem = source.findValue(curSearchPath);
				if(fileItem != null)
				{
					long id = getBookId();
					ByteBuf key = getDecryptionKey();
					dictionaryIndex = new DictionaryReader(fileItem, id, key);
				}
			}
			return dictionaryIndex;
		}
	}

	public final boolean hasDictionary()
	{
		// Java monitors are reentrant, so calling getDictionaryIndex while holding the lock does
		// not block; the check also builds and caches the reader.
		synchronized(lock)
		{
			return getDictionaryIndex() != null;
		}
	}

	/**
	 * Looks the item up by its package manifest id; null when the package or the id is missing.
	 */
	@Override
	public final RandomAccessStream getProperty(String id)
	{
		EpubPublication bookPackage = getPackage();
		TextSource textSource = bookPackage == null ? null : bookPackage.getEntryById(id);

		if(textSource == null)
		{
			return null;
		}

		// open this
		return openItem(textSource);
	}

	/**
	 * Turns the package item into its archive path and opens it from the source; null without a
	 * package or an item.
	 */
	public final RandomAccessStream openItem(TextSource item)
	{
		// convert the item to a path
		EpubPublication bookPackage = getPackage();
		if(bookPackage == null || item == null)
		{
			return null;
		}

		// open it
		String key = bookPackage.getEntryPath(item);
		return openRawFile(key);
	}

	public final RandomAccessStream openRawFile(String key)
	{
		return source.findEntry(key);
	}

	@Override
	public void HandleNotification(ComparableObject caller, String selector, ComparableObject info)
	{
		// The reference comparison is a shortcut ahead of StringUtils.equals; every notification,
		// matched or not, is passed on to the superclass.
		if(selector == "LowMemory" || StringUtils.equals(selector, "LowMemory"))
		{
			clearCaches();
		}
		super.HandleNotification(caller, selector, info);
	}

	/**
	 * First tries the fixed path OEBPS/indexes/<name>, e.g. OEBPS/indexes/words.idx. Otherwise it
	 * takes package entries ending in the name, ignoring case, with Pattern.quote keeping
	 * characters such as dots literal, and returns the last one that resolves to a file, or null.
	 */
	public final FileEntry findIndexFile(String IndexName)
	{
		//common base
		String basePath = String.format("OEBPS/indexes/%1$s", IndexName);
		FileEntry bi = source.findValue(basePath);
		if(bi != null)
		{
			return bi;
		}

		EpubPublication pi = getPackage();
		if(pi != null)
		{
			String regexTerm = String.format("(?i)%1$s$", Pattern.quote(IndexName));
			TypedArray2<TextSource> searchItems = pi.findEntries(regexTerm);
			if(searchItems != null)
			{
				for(int i = searchItems.Length() - 1; i >= 0; --i)
				{
					TextSource curSearchItem = searchItems.GetAt(i);
					String curSearchPath = pi.getEntryPath(curSearchItem);
					FileEntry fileItem = source.findValue(curSearchPath);
					if(fileItem != null)
					{
						bi = fileItem;
						break;
					}
				}
			}
		}
		return bi;
	}
}
