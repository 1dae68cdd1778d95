/*
 * Serves a publication from an EpubDatabase. Each query goes to the database tables first and
 * falls back to a publication parsed from the package source only when a table yields nothing.
 * DatabaseBook handles manifest entries and spine pages through the database's Query and GetEntity
 * calls, wrapping row ids in ManifestItem and SpineItem objects. The nested DatabaseMetadata
 * answers each BookSettings getter from key/value rows of the Metadata2 table and caches the
 * answer per key. Both share one Lazy2 whose supplier parses the package; a failed parse makes it
 * yield null, so the fallback paths then return null or zero.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;

public final class DatabaseBook extends EpubPublication
{
	private Object lock2 = new Object();
	/**
	 * Source of every table query; it also receives one onHitCount(1) call per constructed book.
	 */
	private EpubDatabase database;
	private SettingsSource bookSource;
	/**
	 * Shared with DatabaseMetadata, so the entry, page, image and metadata fallbacks all read the
	 * same parsed publication.
	 */
	private Lazy2<EpubPublication> lazyBook;

	public DatabaseBook(EpubDatabase ctx, SettingsSource bookSource)
	{
		// The base entry, page and image fields stay null; each getter that would read them is
		// overridden below, and metadata is replaced with a DatabaseMetadata.
		super(null, null, null, null);
		if (ctx == null) throw new otArgumentNullException("context");

		this.database = ctx;
		SettingsSource bookSource2ifc = bookSource;
		this.bookSource = bookSource2ifc;

		this.database.onHitCount(1);
		// The package path is taken eagerly from the source, so the base class's getEntryPath can
		// resolve relative hrefs even when the database answers everything else.
		this.setPath(EpubPackageReader.findOpfPath(bookSource2ifc));
		DatabaseBook self = this;
		// The loader is only stored here, not invoked; parsing starts on the first get() from a
		// fallback path.
		this.lazyBook = new Lazy2<EpubPublication>(() -> self.loadLegacyBook());
		this.metadata = new DatabaseMetadata(ctx, this.lazyBook);
	}

	/**
	 * Parses the package from bookSource. An otException is swallowed and reported as null, which
	 * every caller treats as no fallback being available; other exceptions propagate.
	 */
	private EpubPublication loadLegacyBook()
	{
		EpubPublication book2;
		try
		{
			book2 = EpubPackageReader.loadPublication(this.bookSource);
		}
		catch(otException e)
		{
			book2 = null;
		}
		return book2;
	}

	@Override
	public final DefaultValueMap<String, TextSource> getEntries()
	{
		// Yields 'rowid, identifier': column 0 becomes the ManifestItem row id and column 1 the
		// map key in readEntries.
		String columnList = String.format("rowid, %1$s", "identifier");
		DefaultValueMap<String, TextSource> manifest = this.database.Query(columnList, ManifestItem.tableName(),
				(c, r) -> { return DatabaseBook.readEntries(c, r); });
		// An empty map triggers the fallback whether the table had no rows or the cursor was null,
		// because readEntries returns an empty map in both cases.
		if (manifest.map.size() > 0) return manifest;

		EpubPublication book = this.lazyBook.get();
		return book == null ? null : book.getEntries();
	}

	/**
	 * Walks every row of the cursor and keys each ManifestItem by its identifier text; a null
	 * cursor yields an empty map rather than null.
	 */
	private static DefaultValueMap<String, TextSource> readEntries(EntityDatabase ctx, SqliteStatement cursor)
	{
		DefaultValueMap<String, TextSource> entries = new DefaultValueMap<String, TextSource>(TextSource.class);
		if (cursor == null) return entries;
		while(cursor.step())
		{
			long rowid = cursor.getInt64(0);
			String key = cursor.getColumnText(1);
			TextSource value = new ManifestItem(rowid, ctx);
			entries.put2(key, value);
		}
		return entries;
	}

	@Override
	public final TypedArray2<NodeRef> getPages()
	{
		TypedArray2<NodeRef> pages = this.database.Query("rowid", SpineItem.tableName(),
				(c, r) -> { return DatabaseBook.readPages(c, r); });
		// An empty spine table means the parsed book's own page array is returned instead.
		if (pages.Length() > 0) return pages;

		EpubPublication book = this.lazyBook.get();
		return book == null ? null : book.getPages();
	}

	/**
	 * Collects one SpineItem per row in cursor order, and returns pages.ToArray() on both paths,
	 * including a null cursor.
	 */
	private static TypedArray2<NodeRef> readPages(EntityDatabase ctx, SqliteStatement cursor)
	{
		TypedList<NodeRef> pages = new TypedList<NodeRef>(NodeRef.class);
		if (cursor == null) return pages.ToArray();
		while (cursor.step())
		{
			long rowid = cursor.getInt64(0);
			NodeRef value = new SpineItem(rowid, ctx);
			pages.Append(value);
		}
		return pages.ToArray();
	}

	@Override
	public final DefaultValueMap<String, ItemInfo> getImages()
	{
		// Images have no table here, so the package is parsed on first use, and the result is null
		// if parsing failed.
		EpubPublication book = this.lazyBook.get();
		return book == null ? null : book.getImages();
	}

	@Override
	public final TextSource getEntryById(String id)
	{
		// The id is bound to the '?' placeholder rather than formatted into the clause.
		String clause = String.format("%1$s = ?", "identifier");
		TextSource entry = this.database.GetEntity(ManifestItem.tableName(), clause, TypedArray2.of(id),
				(r, c) -> { return DatabaseBook.createEntry(r, c); });
		if (entry != null) return entry;

		EpubPublication book = this.lazyBook.get();
		return book == null ? null : book.getEntryById(id);
	}

	/**
	 * Adapter for GetEntity that wraps the matched row id in a ManifestItem bound to the same
	 * database.
	 */
	private static TextSource createEntry(Long rowid, EntityDatabase ctx)
	{
		return new ManifestItem(rowid, ctx);
	}

	@Override
	public final NodeRef getPage(long index)
	{
		// Spine rows are numbered from 1
		NodeRef page = this.database.GetEntity(SpineItem.tableName(), index + 1, (r, c) -> { return DatabaseBook.createPage(r, c); });
		// A miss here includes an index past the last row. The fallback then uses the 0-based
		// index unchanged: index 4 asks the database for rowid 5 but the parsed book for its
		// element 4.
		if (page != null) return page;

		EpubPublication book = this.lazyBook.get();
		return book == null ? null : book.getPage(index);
	}

	private static NodeRef createPage(Long rowid, EntityDatabase ctx)
	{
		return new SpineItem(rowid, ctx);
	}

	@Override
	public final int getPageCount()
	{
		// Unlike the other spine getters, this has no parsed-book fallback. An empty table reports
		// 0 pages even when getPages returns the parsed book's array.
		return (Integer)this.database.Query("count(rowid)", SpineItem.tableName(),
				(c, r) -> { return DatabaseBook.readPageCount(c, r); });
	}

	private static Integer readPageCount(EntityDatabase ctx, SqliteStatement cursor)
	{
		// count(rowid) yields one row, and its long is narrowed to int; a null cursor or a cursor
		// with no row counts as 0.
		return cursor == null || !cursor.step() ? 0 : (int)cursor.getInt64(0);
	}

	/**
	 * Answers BookSettings from the Metadata2 key/value table, one key per getter. The parsed
	 * book's own BookSettings is the fallback when a key has no row.
	 */
	static final class DatabaseMetadata extends ComparableObject implements BookSettings
	{
		/**
		 * Guards only the cache. Database queries run outside it, so two threads missing the same
		 * key may both query, and the later put wins.
		 */
		private Object lock = new Object();
		private EpubDatabase database;
		private Lazy2<EpubPublication> lazyBook;
		/**
		 * Per-key memo of answers: an OTString for strings, a LongValue for numbers and booleans,
		 * and the list itself for list keys.
		 */
		private DefaultValueMap<String, Listener> cache;
		/**
		 * 'key = ?' clause reused by every single-key lookup, with the key name bound as the
		 * parameter.
		 */
		private String keyClause;

		public DatabaseMetadata(EpubDatabase database, Lazy2<EpubPublication> lazyBook)
		{
			this.database = database;
			this.lazyBook = lazyBook;
			this.cache = new DefaultValueMap<String, Listener>(Listener.class);
			this.keyClause = String.format("%1$s = ?", "key");
		}

		@Override
		public final IndexedIterable<ResourceMap> getChapters()
		{
			String columnList = String.format("rowid, %1$s", "value");
			// Maps each creator row's rowid to its normalized value. No cache or parsed-book
			// fallback applies here, so a table without creator rows gives an empty list.
			DefaultValueMap<Long, String> creatorMetadata = this.database.Query(columnList, Metadata2.tableName(), this.keyClause,
					TypedArray2.of("creator"), (c, r) -> { return DatabaseMetadata.readProperties(c, r); });

			IndexedIterable<Long> creatorIds = creatorMetadata.snapshotKeys();
			TypedList<ResourceMap> authors = new TypedList<ResourceMap>(ResourceMap.class);
			// Issues one extra CreatorData query per creator, matching creator_metadata_id to the
			// metadata rowid; three creator rows therefore cost four queries in all.
			for (int i = 0; i < creatorIds.Length(); i++)
			{
				long rowid = creatorIds.GetAt(i);
				String creator = creatorMetadata.get(rowid);
				columnList = String.format("%1$s, %2$s", "property", "value");
				ResourceMap info = this.database.Query(columnList, CreatorData.tableName(),
						String.format("%1$s = ?", "creator_metadata_id"),
						TypedArray2.of(rowid), (c, r) -> { return DatabaseMetadata.readCreator(creator, c, r); });
				authors.Append(info);
			}
			return authors;
		}

		/**
		 * Maps metadata rowid to value text. Before storing, each value goes through replaceRegex,
		 * which maps a comma followed by two spaces to a comma and one space.
		 */
		private static DefaultValueMap<Long, String> readProperties(EntityDatabase context, SqliteStatement cursor)
		{
			DefaultValueMap<Long, String> creatorProperties = new DefaultValueMap<Long, String>(String.class);
			while (cursor != null && cursor.step())
			{
				long key = cursor.getInt64(0);
				MutableString value = MutableString.of(cursor.getColumnText(1));
				value.replaceRegex(",  ", ", ", false);
				creatorProperties.put2(key, value.buffer.toString());
			}
			return creatorProperties;
		}

		/**
		 * Builds a ResourceMap named by the creator text and adds each property/value row as an
		 * OTString pair.
		 */
		private static ResourceMap readCreator(String creator, EntityDatabase context, SqliteStatement cursor)
		{
			ResourceMap info = new ResourceMap(creator);
			while (cursor != null && cursor.step())
			{
				OTString key = OTString.fromString(cursor.getColumnText(0));
				OTString value = OTString.fromString(cursor.getColumnText(1));
				info.put(key, value);
			}
			return info;
		}

		/**
		 * Each xxxOf helper below reads the getter of the same name from the parsed book's
		 * settings and serves as the fallback for the database key passed beside it. For example,
		 * getCoverPath reads key 'title' and falls back to the book's getCoverPath.
		 */
		private static IndexedIterable categoriesOf(BookSettings s)
		{
			return s.getLanguages();
		}

		@Override
		public final IndexedIterable<String> getLanguages()
		{
			return getListValue("category", (s) -> { return DatabaseMetadata.categoriesOf(s); });
		}

		private static IndexedIterable resourceTypesOf(BookSettings s)
		{
			return s.getTags();
		}

		@Override
		public final IndexedIterable<String> getTags()
		{
			return getListValue("resource_type", (s) -> { return DatabaseMetadata.resourceTypesOf(s); });
		}

		private static Long productIdOf(BookSettings s)
		{
			return s.getCreatedAt();
		}

		@Override
		public final long getCreatedAt()
		{
			// With no product_id row and no parsed book, this gives 0, because readLongValue
			// defaults to 0L.
			return getLongValue("product_id", (s) -> { return DatabaseMetadata.productIdOf(s); });
		}

		private static String titleOf(BookSettings s)
		{
			return s.getCoverPath();
		}

		@Override
		public final String getCoverPath()
		{
			return getStringValue("title", (s) -> { return DatabaseMetadata.titleOf(s); });
		}

		private static String abbrTitleOf(BookSettings s)
		{
			return s.getAuthor();
		}

		@Override
		public final String getAuthor()
		{
			return getStringValue("abbr_title", (s) -> { return DatabaseMetadata.abbrTitleOf(s); });
		}

		private static String publisherNameOf(BookSettings s)
		{
			return s.getPublisher();
		}

		@Override
		public final String getPublisher()
		{
			return getStringValue("publisher_name", (s) -> { return DatabaseMetadata.publisherNameOf(s); });
		}

		private static String copyrightOf(BookSettings s)
		{
			return s.getSlug();
		}

		@Override
		public final String getSlug()
		{
			return getStringValue("copyright", (s) -> { return DatabaseMetadata.copyrightOf(s); });
		}

		private static String languageOf(BookSettings s)
		{
			return s.getDescription();
		}

		@Override
		public final String getDescription()
		{
			return getStringValue("language", (s) -> { return DatabaseMetadata.languageOf(s); });
		}

		private static Integer minApiLevelOf(BookSettings s)
		{
			return s.getPageCount();
		}

		@Override
		public final int getPageCount()
		{
			return getIntValue("min_api_level", (s) -> { return DatabaseMetadata.minApiLevelOf(s); });
		}

		private static Boolean createTocFromVerseDataOf(BookSettings s)
		{
			return s.isPublished();
		}

		@Override
		public final boolean isPublished()
		{
			return getBooleanValue("create_toc_from_verse_data",
					(s) -> { return DatabaseMetadata.createTocFromVerseDataOf(s); });
		}

		private static Boolean isAppOf(BookSettings s)
		{
			return s.isLocked();
		}

		@Override
		public final boolean isLocked()
		{
			return getBooleanValue("is_app",
					(s) -> { return DatabaseMetadata.isAppOf(s); });
		}

		private static Boolean canonicalForcedOf(BookSettings s)
		{
			return s.isHidden();
		}

		@Override
		public final boolean isHidden()
		{
			return getBooleanValue("canonical_forced",
					(s) -> { return DatabaseMetadata.canonicalForcedOf(s); });
		}

		private static Boolean disableBlockCacheOf(BookSettings s)
		{
			return s.isFeatured();
		}

		@Override
		public final boolean isFeatured()
		{
			return getBooleanValue("disable_block_cache",
					(s) -> { return DatabaseMetadata.disableBlockCacheOf(s); });
		}

		private static Boolean forceSingleColumnOf(BookSettings s)
		{
			return s.isDraft();
		}

		@Override
		public final boolean isDraft()
		{
			return getBooleanValue("force_single_column",
					(s) -> { return DatabaseMetadata.forceSingleColumnOf(s); });
		}

		private static Boolean forceVerticalScrollOf(BookSettings s)
		{
			return s.isArchived();
		}

		@Override
		public final boolean isArchived()
		{
			return getBooleanValue("force_vertical_scroll",
					(s) -> { return DatabaseMetadata.forceVerticalScrollOf(s); });
		}

		private static Long strongsDictionaryIdOf(BookSettings s)
		{
			return s.getUpdatedAt();
		}

		@Override
		public final long getUpdatedAt()
		{
			return getLongValue("strongs_dictionary_id",
					(s) -> { return DatabaseMetadata.strongsDictionaryIdOf(s); });
		}

		private static Long defaultDictionaryIdOf(BookSettings s)
		{
			return s.getModifiedAt();
		}

		@Override
		public final long getModifiedAt()
		{
			return getLongValue("default_dictionary_id",
					(s) -> { return DatabaseMetadata.defaultDictionaryIdOf(s); });
		}

		private static Long buildTimeStampOf(BookSettings s)
		{
			return s.getSize();
		}

		@Override
		public final long getSize()
		{
			return getLongValue("build_time_stamp",
					(s) -> { return DatabaseMetadata.buildTimeStampOf(s); });
		}

		private static Integer drmViolationActionOf(BookSettings s)
		{
			return s.getEditionCount();
		}

		@Override
		public final int getEditionCount()
		{
			return getIntValue("drm_violation_action",
					(s) -> { return DatabaseMetadata.drmViolationActionOf(s); });
		}

		private static Integer drmViolationPolicyOf(BookSettings s)
		{
			return s.getVersion();
		}

		@Override
		public final int getVersion()
		{
			return getIntValue("drm_violation_action",
					(s) -> { return DatabaseMetadata.drmViolationPolicyOf(s); });
		}

		private static Integer drmMaxDevicesOf(BookSettings s)
		{
			return s.getRank();
		}

		@Override
		public final int getRank()
		{
			return getIntValue("drm_max_devices",
					(s) -> { return DatabaseMetadata.drmMaxDevicesOf(s); });
		}

		private static String tocItemIdOf(BookSettings s)
		{
			return s.getNotes();
		}

		@Override
		public final String getNotes()
		{
			return getStringValue("toc_item_id",
					(s) -> { return DatabaseMetadata.tocItemIdOf(s); });
		}

		private static Boolean forceAutoUpdateOf(BookSettings s)
		{
			return s.isEnabled();
		}

		@Override
		public final boolean isEnabled()
		{
			return getBooleanValue("force_auto_update",
					(s) -> { return DatabaseMetadata.forceAutoUpdateOf(s); });
		}

		/**
		 * Fallback source: the parsed book's metadata, or null when parsing failed.
		 */
		private BookSettings getMetadata()
		{
			EpubPublication book = this.lazyBook.get();
			return book == null ? null : book.getMetadata();
		}

		/**
		 * A cache hit returns at once, and a key present with a null box returns null without a
		 * query. When asType yields no IndexedIterable, the lookup falls through to a fresh query.
		 */
		private IndexedIterable<String> getListValue(String key, Func1<BookSettings, IndexedIterable<String>> convert)
		{
			IndexedIterable<String> list;
			Listener listBox;
			synchronized (this.lock)
			{
				if (this.cache.containsKey(key))
				{
					listBox = this.cache.get(key);
					if (listBox == null) return null;
					list = ComparableObject.asType(listBox, IndexedIterable.class);
					if (list != null) return list;
				}
			}

			DatabaseMetadata self = this;
			list = (IndexedIterable<String>)this.database.Query("value", Metadata2.tableName(), this.keyClause, TypedArray2.of(key),
					(c, r) -> { return self.readListValue(convert, c, r); });
			synchronized(this.lock)
			{
				// The fetched list is stored whether or not it is null.
				this.cache.put2(key, list);
				return list;
			}
		}

		/**
		 * Collects every row's value text in order. With no rows, the converter is applied to the
		 * parsed book's settings instead.
		 */
		private IndexedIterable readListValue(Func1<BookSettings, ? extends IndexedIterable> convert, EntityDatabase context, SqliteStatement cursor)
		{
			if (cursor == null || !cursor.step())
			{
				BookSettings metadata = getMetadata();
				return metadata == null ? null : convert.invoke(metadata);
			}

			TypedList<String> resultList = new TypedList<String>(String.class);
			// A do/while is used because the step in the guard already moved onto the first row; a
			// plain while would skip that row.
			do
			{
				resultList.Append(cursor.getColumnText(0));
			} while (cursor.step());
			return ComparableObject.asType(resultList, IndexedIterable.class);
		}

		/**
		 * Same cache-then-query path as getListValue, with the string boxed as an OTString.
		 */
		private String getStringValue(String key, Func1<BookSettings, String> convert)
		{
			synchronized(this.lock)
			{
				if (this.cache.containsKey(key))
				{
					Listener boxValue = this.cache.get(key);
					if (boxValue == null) return null;
					OTString value = ComparableObject.asType(boxValue, OTString.class);
					if (value != null) return value.value;
				}
			}

			DatabaseMetadata self = this;
			String value = this.database.Query("value", Metadata2.tableName(), this.keyClause, TypedArray2.of(key),
					(c, r) -> { return self.readStringValue(convert, c, r); });
			synchronized (this.lock)
			{
				// Stored wrapped in an OTString so that the asType check above recognizes it on
				// the next call.
				this.cache.put2(key, OTString.fromString(value));
				return value;
			}
		}

		private String readStringValue(Func1<BookSettings, String> convert, EntityDatabase context, SqliteStatement cursor)
		{
			if (cursor == null || !cursor.step())
			{
				BookSettings metadata = getMetadata();
				return metadata == null ? null : convert.invoke(metadata);
			}
			// A row whose value is null also falls back to the parsed book, whereas readLongValue
			// returns the row's getInt64 as it is.
			String value = cursor.getColumnText(0);
			if (value != null) return value;

			BookSettings metadata = getMetadata();
			return metadata == null ? null : convert.invoke(metadata);
		}

		private boolean getBooleanValue(String key, Func1<BookSettings, Boolean> convert)
		{
			// Any non-zero stored value reads as true; for example, 2 is true and 0 is false. The
			// fallback Boolean is mapped to 1 or 0 so that it shares the long cache.
			return 0 != getLongValue(key, (s) -> { return booleanAsLong(convert, s); });
		}

		private static Long booleanAsLong(Func1<BookSettings, Boolean> convert, BookSettings s)
		{
			return convert.invoke(s) ? 1L : 0L;
		}

		private int getIntValue(String key, Func1<BookSettings, Integer> convert)
		{
			// Narrowing cast: the long from the table or the fallback is truncated to int.
			return (int)getLongValue(key, (s) -> { return intAsLong(convert, s); });
		}

		private static Long intAsLong(Func1<BookSettings, Integer> convert, BookSettings s)
		{
			return convert.invoke(s).longValue();
		}

		private long getLongValue(String key, Func1<BookSettings, Long> convert)
		{
			synchronized (this.lock)
			{
				// This checks only for a LongValue box, so an absent entry or one of another type
				// leads to a query.
				LongValue value = ComparableObject.asType(this.cache.get(key), LongValue.class);
				if (value != null) return value.getValue();
			}

			DatabaseMetadata self = this;
			long value = (Long)this.database.Query("value", Metadata2.tableName(), this.keyClause, TypedArray2.of(key),
					(c, r) -> { return self.readLongValue(convert, c, r); });
			synchronized (this.lock)
			{
				this.cache.put2(key, LongValue.create(value));
				return value;
			}
		}

		private Long readLongValue(Func1<BookSettings, Long> convert, EntityDatabase context, SqliteStatement cursor)
		{
			// With no row, this returns the parsed book's value, or 0 when the book failed to
			// load.
			if (cursor == null || !cursor.step())
			{
				BookSettings metadata = this.getMetadata();
				return metadata == null ? 0L : convert.invoke(metadata);
			}
			return cursor.getInt64(0);
		}
	}

}
