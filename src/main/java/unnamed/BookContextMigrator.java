/*
 * Keeps one SQLite index database per book, stored as "<key>.sqlite" in an "indexes" library
 * folder, and rebuilds it from the book's EPUB data when it is missing or stale. A lazily created
 * singleton registers for library change notifications; changes with id 23 or 27 queue a
 * ContextMigrationTask through removeContent, and that task runs isAvailable. isAvailable checks
 * any existing index for schema version 4 and a matching build stamp. If the check fails, it
 * builds temp views over the attached source databases with notifyHits, copies them into an
 * in-memory database, backs that up to the index file, and passes the file to the callbacks that
 * requestContent registered. The listeners map and the lazily created task queue are shared state,
 * guarded by lock.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

public final class BookContextMigrator extends ComparableObject implements ContentService
{
	
/**
 * Built on the first get(), so the library lookup and the notification registration in the
 * constructor happen only when the service is first used.
 */
static Lazy2<ContentService> instance = new Lazy2<ContentService>(() -> createInstance());
	
/**
 * Null until the first removeContent call creates it under lock; every migration task after that
 * goes to this one runner.
 */
private ThrottledTaskRunner taskQueue;

/**
 * Guards listeners and taskQueue; the migration work itself runs outside it.
 */
private Object lock = new Object();
private HistoryLookup resourceProvider;
/**
 * Maps a file key to weakly held callbacks; entries are added by requestContent and read only
 * after a successful migration.
 */
private DefaultValueMap<String, WeakList<ResultCallback>> listeners;
private FolderEntry indexes;

/**
 * Rejects a null lookup, because HandleNotification resolves every changed id through it.
 * Registering here means each instance built gets library change events.
 */
private BookContextMigrator(HistoryLookup resourceProvider)
{
if (resourceProvider == null)
	throw new otArgumentNullException("resourceProvider");
	
this.resourceProvider = resourceProvider;
listeners = new DefaultValueMap<String, WeakList<ResultCallback>>(WeakList.class);
indexes = AppFolders.getLibrariesFolder().getFolder("indexes", 3);

otNotificationCenter.Instance().Register(this,"LibraryChangedEvent");
}

/**
 * Passes the otLibrary singleton as the HistoryLookup, so changed ids are resolved against that
 * library.
 */
private static ContentService createInstance()
{
otLibrary library = otLibrary.getInstance();
return new BookContextMigrator(library);
}

public static ContentService getInstance()
{
return instance.get();
}

/**
 * Only records the callback under file.getKey() and starts no work. The callback fires only when a
 * later isAvailable call completes a fresh migration for that key. It does not fire when the
 * existing index is already current. file must be non-null, because getKey is called on it
 * directly.
 */
@Override
public final void requestContent(SettingsSource file, ResultCallback callback)
{
synchronized (lock)
{
	String fileName = file.getKey();
	
	WeakList<ResultCallback> callbacks = listeners.get(fileName);
	// The null check creates and stores a list when the map yields none, so callbacks for one key
	// gather in a single list.
	if (callbacks == null)
	{
		callbacks = new WeakList<ResultCallback>(ResultCallback.class);
		listeners.put2(fileName, callbacks);
	}

	callbacks.add(callback);
}
}

@Override
public final void HandleNotification(ComparableObject sender, String name, ComparableObject data)
{
// The reference comparison is a shortcut; StringUtils.equals handles other equal strings and a
// null name.
if (name == "LibraryChangedEvent" || StringUtils.equals(name, "LibraryChangedEvent"))
{
	LongIdList changeEvent = ComparableObject.asType(data, LongIdList.class);

	// Only LongIdList payloads with id 23 or 27 are acted on; other events and other payload types
	// are ignored.
	if (changeEvent != null && (changeEvent.getId() == 23 || changeEvent.getId() == 27))
	{						
		for (long id : changeEvent.getIds())
		{
			// Ids that resolve to no item, or to an item without settings, are skipped without
			// error.
			ConfigSource config = resourceProvider.getItemById(id);

			SettingsSource file = (config != null ? config.getSettings() : null);
			if (file != null)
			{
				// A key of "abc" gives the index file name "abc.sqlite", the same name getContent
				// and isAvailable use.
				String fileName = String.format("%1$s.sqlite", file.getKey());

				FileEntry indexFile = indexes.createFile(fileName);
				// Only id 23 deletes the existing index first. Both ids then queue a rebuild check
				// through removeContent.
				if (indexFile != null && changeEvent.getId() == 23)
					indexFile.delete();

				removeContent(file);
			}
		}
	}
}
}

/**
 * Returns the on-disk index only when it opens, reports version 4 and passes isUpToDate. In every
 * other case, including a null file entry, it returns a new in-memory location instead.
 */
@Override
public final FileEntry getContent(SettingsSource file)
{
String fileName = String.format("%1$s.sqlite", file.getKey());
FileEntry indexFile = indexes.createFile(fileName);
if (indexFile != null)
{
	SqliteDataContext context = new SqliteDataContext(indexFile);
        try
        {
	boolean contextOK = context.Open(1) && context.GetCurrentVersion() == 4;
	if (contextOK)
	{
		contextOK = isUpToDate(file, context);
	}

	if (contextOK)
	{
		return indexFile;
	}
}
        finally
        {
            // Runs on the return path too, so the context is disposed before the caller receives
            // indexFile.
            context.Dispose();
        }
}

return new InMemoryDatabaseLocation();
}

/**
 * Compares a build stamp taken from the book with the value stored under the same key in db's
 * Metadata table. The book's stamp comes from the "build_time_stamp" row of the OPF SQLite file
 * when that row exists and is non-zero. Otherwise it comes from the loaded publication's metadata
 * size. A missing publication or missing metadata means not up to date. Example: an OPF stamp of
 * 1700 and a stored value of 1700 return true; a stored value of 1699 returns false.
 */
private static boolean isUpToDate(SettingsSource file, EntityDatabase db)
{
long fileSize = 0;
// The same bind argument serves both the OPF query and the Metadata query below, so both look up
// the "build_time_stamp" key.
BindArguments args = BindArguments.of(new Object[] {"build_time_stamp"});

FileEntry opfFile = file.findValue("OEBPS/content.opf.sqlite");
if (opfFile != null)
{
	SqliteConnection connection = new SqliteConnection();
	connection.openFile(opfFile,1);
        try
        {
		SqliteStatement statement = connection.prepareWithArgs("SELECT meta_value FROM metadata WHERE meta_key = ?", args);
		try
		{
			// With no matching row, fileSize stays 0, which sends control to the publication
			// fallback below.
			if (statement.step())
				fileSize = statement.getInt64(0);
		}
            finally
            {
                statement.Dispose();
            }
        }
        finally
        {
            connection.Dispose();
        }
}

// Zero means no usable stamp was read, either because the OPF file is absent or because its stored
// stamp is 0.
if (fileSize == 0)
{
	BookSettings settings;
	EpubPublication book = EpubPackageReader.loadPublication(file);
	if (book == null)
		settings = null;
	else
		settings = book.getMetadata();
	if (settings == null)
		return false;
	fileSize = settings.getSize();
}

// Produces "key = ?", matching the key column that createSpineViews exposes on the Metadata view.
String condition = String.format("%1$s = ?", "key");
long expectedSize = db.Query("value", Metadata.tableName(), condition, args, SqliteDataContext.ScalarInt64).longValue();
return (fileSize == expectedSize);
}

/**
 * Null is ignored. Any other file queues a ContextMigrationTask, which re-runs isAvailable;
 * nothing is removed here directly.
 */
@Override
public final void removeContent(SettingsSource file)
{	
if (file == null)
	return;

synchronized (lock)
{
	// The queue is created under lock, so concurrent first calls still share one runner.
	ThrottledTaskRunner queue = taskQueue;
	if (queue == null)
	{
		queue = new ThrottledTaskRunner(1);
		taskQueue = queue;
	}
	
	queue.enqueue(new ContextMigrationTask(this, file));
}
}

/**
 * Returns true when the index is already current or a migration just succeeded. On success after a
 * migration, it also hands the index file to the registered callbacks.
 */
@Override
public final boolean isAvailable(SettingsSource file, CancelToken cancelToken)
{
String fileName = String.format("%1$s.sqlite", file.getKey());
FileEntry indexFile = indexes.createFile(fileName);

boolean migrationFinished = false;

if (indexFile != null)
{
	SqliteDataContext context = new SqliteDataContext(indexFile);
        try
        {
	// A context that fails to open is logged and then treated as not migrated, so a rebuild
	// follows.
	if (context.Open(1))
	{
		// isUpToDate runs only for version 4 because of the short-circuit &&.
		migrationFinished = context.GetCurrentVersion() == 4 && isUpToDate(file, context);
		if (migrationFinished)
			otLogger.Instance().LogInfo(String.format("Already migrated book context: %1$s", file.getKey()));
	}
	else
	{
		otLogger.Instance().LogError(String.format("Could not open book context to check version: %1$s", file.getKey()));
	}
}
        finally
        {
            context.Dispose();
        }
}

//only migrate if the file is not yet available
if (!migrationFinished)
{
	InMemoryDatabaseLocation tempLocation = new InMemoryDatabaseLocation(); //temp database in memory

	// Passes this service in and uses tempLocation as the main database. The finished main
	// database is later backed up to the index file.
	EpubDatabase epub = new EpubDatabase(file, this, tempLocation);
        // The same object under its HitListener type, captured by the copy lambda below.
        HitListener hits = epub;
	if (epub.Open(2))
	{
		SqliteConnection connection = epub.GetDatabase();

		// 65535 sets every bit from 1 up to 0x8000, so every flag test in notifyHits passes and
		// all view groups are created.
		int trackingFlags = 65535;
		epub.onHitAt(trackingFlags);

		boolean copyTempDatabase = connection.executeSql(OTString.joinStrings(";", new String[] {
		                                                                                                "PRAGMA synchronous=OFF",
		                                                                                                "PRAGMA count_changes=OFF",
		                                                                                                "PRAGMA journal_mode=MEMORY",
		                                                                                                "PRAGMA temp_store=MEMORY",
		                                                                                            }));
		// If BEGIN fails, none of the copy runs and migrationFinished stays false.
		if (connection.executeSql("BEGIN") /*transaction start*/)
		{
			notifyHits(epub, trackingFlags);

			TypedList indexes = new TypedList(String.class);
			TypedList<String> createIndexes = new TypedList<String>(String.class);

			// Reads the main schema's indexes before copying. They are dropped first and rebuilt
			// from their stored SQL afterwards, so the bulk inserts don't update them.
			epub.Query("SELECT name, sql FROM sqlite_master WHERE type='index'", (EntityDatabase db, RowReader r) ->
			{
				BookContextMigrator.collectIndexes(indexes, createIndexes, db, r);
			});

			for (Object index : indexes)
			{
				copyTempDatabase &= connection.executeSql(String.format("DROP INDEX %1$s", (String) index));
			}

			TypedList copyTables = new TypedList(String.class);

			// The callback performs the INSERT copies itself. Its Boolean result is folded into
			// the overall success.
			copyTempDatabase &= (Boolean) epub.Query("SELECT name,type FROM temp.sqlite_master WHERE type IN ('table','view')", (EntityDatabase db, RowReader r) ->
			{
				return BookContextMigrator.copyTempTables(copyTables, hits, connection, db, r);
			});

			// These are the DROP statements for the temp objects, collected during the copy and
			// run only after that query has finished.
			for (Object table : copyTables)
			{
				copyTempDatabase &= connection.executeSql((String) table);
			}

			for (Object index : createIndexes)
			{
				copyTempDatabase &= connection.executeSql((String) index);
			}

			if (!copyTempDatabase)
			{
				// The COMMIT below is still attempted after a rollback. The later AND with
				// copyTempDatabase keeps the result false in that case.
				connection.executeSql("ROLLBACK TRANSACTION");
			}

			// the commit is retried up to five more times
			boolean allOK = false;
			int commitAttempts = 0;
			while (true)
			{
				// allOK starts false, so |= acts as plain assignment until a commit succeeds. If
				// every attempt fails, the loop makes six attempts with five 250 ms sleeps, about
				// 1250 ms of waiting.
				allOK |= connection.executeSql("COMMIT TRANSACTION");
				if (allOK || ++commitAttempts > 5)
					break;
				ThreadUtils.sleep(250);
			}

			allOK &= copyTempDatabase;

			migrationFinished = allOK;
		}
	}

	if (migrationFinished)
	{
		// The entry is fetched again under the same name. The backup then copies the in-memory
		// database into it; a null entry or a failed backup marks the migration failed.
		indexFile = indexes.getFileEntry(fileName, 3);
		if (indexFile != null)
		{
                    if (!epub.GetDatabase().backupTo(indexFile))
				migrationFinished = false;
		}
		else
		{
			migrationFinished = false;
		}
	}

	if (!migrationFinished)
	{
		otLogger.Instance().LogError(String.format("Migration failed: %1$s", file.getKey()));

		// On failure, any index file entry held at this point is deleted, including one that
		// existed before this call.
		if (indexFile != null)
			indexFile.delete();
	}
	else
	{
		// The weak list is turned into a strong list under lock. The callbacks then run outside
		// the lock, so other threads can register while they execute.
		WeakList<ResultCallback> callbacks;
		IndexedIterable<ResultCallback> readers;
		synchronized (lock)
		{
			callbacks = listeners.get(file.getKey());
			readers = (callbacks == null ? null : callbacks.toStrongList());
		}
		if (readers != null)
		{
			for (ResultCallback callback : readers)
			{
				// Callbacks stay registered after being called, so a later successful migration
				// for the same key calls them again.
				callback.onResult(indexFile);
			}
		}
	}

	// Reached on both the success and failure paths of a migration attempt. When the index was
	// already current, no EpubDatabase exists and nothing is closed.
	epub.Close();
}

return migrationFinished;
}

/**
 * Collects the name (column 0) and creation SQL (column 1) of each index row whose SQL column type
 * is not 5. Rows of that type are neither dropped nor recreated.
 */
private static void collectIndexes(TypedList indexes, TypedList createIndexes, EntityDatabase db, RowReader r)
{
while (r.step())
{
	if (r.getColumnType(1) != 5)
	{
		indexes.Append(r.getColumnText(0));
		createIndexes.Append(r.getColumnText(1));
	}
}
}

/**
 * Returns false for a null reader and true when no temp objects exist. For each temp table or view
 * it queues a matching DROP and runs the copy into main. Example: temp table t with columns a and
 * b yields "INSERT OR IGNORE INTO main.t(a,b) SELECT a,b FROM temp.t". The main table must already
 * have those columns; each failure is ANDed into the result.
 */
private static Boolean copyTempTables(TypedList copyTables, HitListener hits, SqliteConnection connection, EntityDatabase db, RowReader r)
{
if (r == null)
	return false;
else if (!r.step())
	return true;

boolean copyTempDatabase = true;

do
{
	String table = r.getColumnText(0);
	copyTables.Append(String.format("DROP %1$s IF EXISTS temp.%2$s", r.getColumnText(1), table));

	String query = String.format("PRAGMA temp.table_info(%1$s)", table);
	String columnList = hits.Query(query, (EntityDatabase db_, RowReader r_) ->
	{
		return BookContextMigrator.columnList(db_, r_);
	});

	if (columnList.length() != 0)
	{
		String copyTable = String.format("INSERT OR IGNORE INTO main.%1$s(%2$s) SELECT %2$s FROM temp.%1$s", table, columnList);
		copyTempDatabase &= connection.executeSql(copyTable);
	}
}
while (r.step());

return copyTempDatabase;
}

private static String columnList(EntityDatabase db, RowReader r)
{
MutableString list = MutableString.of("");
if (r != null && r.step())
{
	boolean first = true;
	do
	{
		if (!first)
			list.appendString(",");
		else
			first = false;
		list.appendString(r.getColumnText(1));
	}
	while (r.step());
}
return list.buffer.toString();
}

/**
 * Create all desired temporary views which parse the general data in the <em>OPF</em> database and simplify access to it.
 */
@Override
public final void notifyHits(HitListener hits, int flags)
{
// The 0x20 group pulls in the 0x2 group, and the 0x10 group pulls in the 0x1 group. For example,
// flags 0x30 become 0x33 before onHitAt and the checks below.
if ((flags & 0x20) == 32)
	flags |= 2;
if ((flags & 0x10) == 16)
	flags |= 1;

hits.onHitAt(flags);

if ((flags & 1) == 1)
	BookContextMigrator.createSpineViews(hits);
if ((flags & 2) == 2)
	BookContextMigrator.createAnchorViews(hits);
if ((flags & 4) == 4)
	BookContextMigrator.createBlockIndexView(hits);
if ((flags & 8) == 8)
	BookContextMigrator.createWordViews(hits);
if ((flags & 0x10) == 16)
	BookContextMigrator.createContentViews(hits);
if ((flags & 0x20) == 32)
	BookContextMigrator.createTocViews(hits);
if ((flags & 0x40) == 64)
	BookContextMigrator.createIndexViews(hits);
// The 0x100 group is created before the 0x80 group. Neither depends on the other's views.
if ((flags & 0x100) == 256)
	createParsingsView(hits);
if ((flags & 0x80) == 128)
	createLexemeViews(hits);
}

/**
 * Spine is a real temp table, not a view. The UNIQUE name plus INSERT OR IGNORE keeps one row per
 * spine_id, and its autoincremented ids start at 1 in an empty table. The Metadata view exposes
 * meta_key and meta_value as key and value, which is what isUpToDate queries.
 */
private static void createSpineViews(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();

connection.executeSql(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s VARCHAR UNIQUE NOT NULL)",
                                    Spine.tableName(), "name"));
connection.executeSql(String.format("INSERT OR IGNORE INTO temp.%1$s(%2$s)  /*TODO product_id*/             SELECT spine_id FROM %3$s.spine_items",
                                    Spine.tableName(), "name", "opf"));

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s)  /*TODO product_id*/             AS SELECT rowid,identifier,href,media_type             FROM %5$s.manifest_items",
                                    ManifestItem.tableName(), "identifier",
                                    "href", "media_type",
                                    "opf"));

// Resolves each spine item's id_ref to a manifest row and its spine_id to a spine row, exposing
// both rowids as mapping columns.
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s)             AS SELECT si.rowid, %4$s.rowid, %6$s.rowid             FROM %8$s.spine_items AS si               JOIN %4$s ON id_ref=%5$s               JOIN %6$s ON spine_id=%7$s",
                                    SpineItem.tableName(), SpineItem.getIdentifierTableName(), SpineItem.getSpineTableName(),
                                    ManifestItem.tableName(), "identifier",
                                    Spine.tableName(), "name",
                                    "opf"));

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s)             AS SELECT rowid,meta_key,meta_value             FROM %4$s.metadata",
                                    Metadata.tableName(),
                                    "key", "value",
                                    "opf"));

// Each optional source gets either a view or an empty temp table with the same column names. Later
// readers and the temp-to-main copy therefore find the object either way.
if (SqliteDataContext.TableExists(db, "guide_items", "opf"))
{
	connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s)                 AS SELECT gi.rowid, title, type, %5$s.rowid                 FROM %7$s.guide_items AS gi                   JOIN %5$s ON gi.href=%5$s.%6$s", 
	                                    GuideItem.tableName(), "title", "type",
	                                    SpineItem.getIdentifierTableName(), ManifestItem.tableName(), "href",
	                                    "opf"));
}
else //empty table when the source is missing
{
	connection.executeSql(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s VARCHAR, %3$s VARCHAR, %4$s INTEGER)", 
	                                    GuideItem.tableName(), "title", "type",
	                                    SpineItem.getIdentifierTableName()));
}

if (SqliteDataContext.TableExists(db, "creator_data", "opf"))
{
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s) AS                                                                   SELECT id, creator_metadata_id, property, value FROM %5$s.creator_data",
                                    CreatorData.tableName(), "creator_metadata_id", "property",
                                    "value", "opf"));
}
else //empty table when the source is missing
{
connection.executeSql(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER, %3$s VARCHAR, %4$s VARCHAR)",
                                    CreatorData.tableName(), "creator_metadata_id", "property",
                                    "value"));
}
}

/**
 * Anchors take block_id and word_id only when anchor_index has block_id; otherwise both columns
 * are NULL. file_index is shifted by one, so file index 0 reads as spine_item_id 1.
 */
private static void createAnchorViews(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();

String blockID, wordID;
if (!SqliteDataContext.ColumnExists(db, "anchor_index", "block_id", "anchor"))
{
	blockID = "NULL";
	wordID = "NULL";
}
else
{
	blockID = "block_id";
	wordID = "word_id";
}

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s,%4$s, %5$s,%6$s)             AS SELECT rowid, anchor_id, file_index+1,file_offset, %8$s,%9$s             FROM %7$s.anchor_index", 
                                    AnchorsTable.getTableNameStatic(), "anchor", "spine_item_id",
                                    "spine_item_offset", "block_id",
                                    "word_id", "anchor", blockID, wordID));
TableNames names = EpubDatabase.getSharedDataModel().getTableNames(AnchorRefsTable.getTableNameStatic(), AnchorsTable.getTableNameStatic());

if (SqliteDataContext.TableExists(db, "anchor_usage", "anchor"))
{
	// Resolves each usage to its target anchor by matching both anchor id and file index, and
	// exposes the anchor_index rowid as the mapping column.
	connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s)                 AS SELECT anchor_usage.rowid,origin_block_id,origin_word_id,anchor_index.rowid                 FROM %5$s.anchor_usage,%5$s.anchor_index ON target_anchor_id = anchor_id AND target_file_index = file_index", 
	                                    AnchorRefsTable.getTableNameStatic(), "block_id",
	                                    "word_id", names.getLeftTable(), "anchor"));
}
else //empty table when the source is missing
{
	connection.executeSql(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER,%3$s INTEGER, %4$s INTEGER)",
	                                    AnchorRefsTable.getTableNameStatic(), "block_id",
	                                    "word_id", names.getLeftTable()));
}
}

/**
 * file_io_location packs the file index in the high 32 bits and the offset in the low bits.
 * Example: (2<<32)|500 gives spine_item_id 3 and spine_item_offset 500.
 */
private static void createBlockIndexView(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s,%5$s, %6$s,%7$s)             AS SELECT id, key, dom, (0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32))+1,(0x0FFFFFFF & file_io_location), num_words_in_block, num_search_words_in_block             FROM block_index", 
                                    Block.tableName(), "hash", "dom_path",
                                    "spine_item_id", "spine_item_offset",
                                    "word_count", "search_word_count"));
}

/**
 * Exposes words, locations and their link table. Locations shift fileIndex by one, as the other
 * spine item columns do.
 */
private static void createWordViews(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, word, is_alternate             FROM words", DictWord.tableName(),
                                    "word", "is_alternate"));

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, fileIndex+1, fileOffset             FROM locations", DictLocation.tableName(),
                                    "spine_item_id",
                                    "spine_item_offset"));

TableNames names = EpubDatabase.getSharedDataModel().getTableNames(DictWord.tableName(), DictLocation.tableName());
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, locId, wordid             FROM entries", names.getTableName(),
                                    names.getLeftTable(),
                                    names.getRightTable()));
}

/**
 * book_locations, media_locations and cross_reference_groups all join content_locations, picked by
 * specific_location_table values 1, 2 and 3. Missing block_id, word_id or subtitle columns become
 * NULL.
 */
private static void createContentViews(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();

boolean hasVerseLinks = SqliteDataContext.TableExists(db, "verse_link_references", "related_content");

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s)             AS SELECT id,content_class_int_identifier             FROM content_locations", ContentItem.tableName(),
                                    "content_class"));

String blockID, wordID;
if (!SqliteDataContext.ColumnExists(db, "book_locations", "block_id", "related_content"))
{
	blockID = "NULL";
	wordID = "NULL";
}
else
{
	blockID = "block_id";
	wordID = "word_id";
}

String subtitle;
if (!SqliteDataContext.ColumnExists(db, "book_locations", "subtitle", "related_content"))
	subtitle = "NULL";
else
	subtitle = "subtitle";
            
// An end_index or end_offset of -1 becomes NULL in the view; start_index is shifted by one like
// the other spine ids.
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s,%5$s, %6$s,%7$s, %8$s,%9$s)             AS SELECT cl.rowid, caption, %12$s, start_index+1,start_offset,                 CASE end_index WHEN -1 THEN NULL ELSE end_index+1 END,                 CASE end_offset WHEN -1 THEN NULL ELSE end_offset END,                 %10$s,%11$s             FROM book_locations as bl                 JOIN content_locations AS cl ON specific_location_id=bl.rowid AND specific_location_table=1", 
                                    BookContentRef.getStaticTableName(), "caption", "subtitle",
                                    "start_spine_item_id", "start_spine_item_offset",
                                    "end_spine_item_id", "end_spine_item_offset",
                                    "block_id", "word_id",
                                    blockID, wordID, subtitle));

// A manifest item matches when its href equals the URL or appears inside it, so one media row can
// match more than one manifest row.
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s,%4$s, %5$s,%6$s)             AS SELECT cl.id,caption, mu.rowid,tu.rowid, book_index+1,book_offset             FROM media_locations                 JOIN content_locations AS cl ON specific_location_id=media_locations.id AND specific_location_table=2                 JOIN opf.manifest_items as mu ON media_url=mu.href OR instr(media_url,mu.href)                 JOIN opf.manifest_items as tu ON thumbnail_url=tu.href OR instr(thumbnail_url,tu.href)",
                                    MediaContent.getStaticTableName(), "caption", "media_id",
                                    "thumbnail_id", "spine_item_id",
                                    "spine_item_offset"));

TableNames names = EpubDatabase.getSharedDataModel().getTableNames(ContentItem.tableName(), VerseRangeRef.tableName());
// Packs a verse range into one integer: start book, chapter and verse at bits 40, 32 and 24, and
// end book, chapter and verse at bits 16, 8 and 0. This equals the rowid the VerseRangeRef view
// computes, so the packed value serves as a link to that view.
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT c_vr.id,content_locations_id,(start_book<<40)|(start_chapter<<32)|(start_verse<<24)|(end_book<<16)|(end_chapter<<8)|end_verse             FROM content_for_verse_ranges AS c_vr,%4$s.verse_ranges AS vr ON verse_ranges_id=vr.id", names.getTableName(),
                                    names.getLeftTable(), names.getRightTable(), "related_content"));

// Keeps one row per entity_identifier, using the smallest id as its rowid.
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s)             AS SELECT min(id), entity_identifier             FROM entity_content_locations             GROUP BY entity_identifier", RcEntityRef.tableName(),
                                    "identifier"));

names = EpubDatabase.getSharedDataModel().getTableNames(ContentItem.tableName(), RcEntityRef.tableName());
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT id, content_locations_id,%4$s.rowid             FROM entity_content_locations,%4$s ON %5$s=entity_identifier", names.getTableName(), names.getLeftTable(), names.getRightTable(), RcEntityRef.tableName(), "identifier"));

names = EpubDatabase.getSharedDataModel().getTableNames(VerseLinkRefs.tableName(), VerseRangeRef.tableName());
if (hasVerseLinks)
{
	connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s, %4$s)                 AS SELECT rowid, block_id,word_id, (start_book<<40)|(start_chapter<<32)|(start_verse<<24)|(end_book<<16)|(end_chapter<<8)|end_verse                 FROM verse_link_references", 
	                                    VerseLinkRefs.tableName(), "block_id",
	                                    "word_id",
	                                    names.getLeftTable()));
}
else //empty table when the source is missing
{
	connection.executeSql(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER,%3$s INTEGER, %4$s INTEGER)",
	                                    VerseLinkRefs.tableName(), "block_id",
	                                    "word_id",
	                                    names.getLeftTable()));
}

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s)             AS SELECT cl.id,caption             FROM cross_reference_groups as crg               JOIN content_locations AS cl ON specific_location_id=crg.id AND specific_location_table=3",
                                    CrossReferenceGroup.tableName(), "caption"));

names = EpubDatabase.getSharedDataModel().getTableNames(CrossReferenceGroup.tableName(), VerseRangeRef.tableName());
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s,%3$s)             AS SELECT xref_bl.id, (start_book<<40)|(start_chapter<<32)|(start_verse<<24)|(end_book<<16)|(end_chapter<<8)|end_verse, cl.id             FROM cross_reference_bible_locations AS xref_bl                 JOIN content_locations as cl ON specific_location_id=cross_reference_groups_id AND +specific_location_table=3                 JOIN bible_locations AS bl ON bl.id=bible_locations_id",
                                    names.getTableName(), names.getLeftTable(),
                                    names.getRightTable()));

String union = (!hasVerseLinks ? "" : String.format("UNION SELECT start_book,start_chapter,start_verse, end_book,end_chapter,end_verse FROM %1$s.verse_link_references",
                                                              "related_content"));

// Builds start and end as (book<<16)|(chapter<<8)|verse, with rowid (start<<24)|end. Example: book
// 1, chapter 2, verse 3 gives start 66051. UNION removes duplicate ranges across bible_locations,
// verse_ranges and, when present, verse_link_references.
connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s)             AS SELECT (%2$s<<24)|%3$s,%2$s,%3$s             FROM (SELECT (%4$s<<16)|(%5$s<<8)|%6$s as %2$s, (%7$s<<16)|(%8$s<<8)|%9$s as %3$s                   FROM (SELECT %4$s, %5$s, %6$s, %7$s, %8$s, %9$s FROM %10$s.bible_locations                         %11$s                         UNION SELECT %4$s, %5$s, %6$s, %7$s, %8$s, %9$s FROM %10$s.verse_ranges))",
                                    VerseRangeRef.tableName(), "start", "end",
                                    "start_book", "start_chapter",
                                    "start_verse", "end_book",
                                    "end_chapter", "end_verse",
                                    "related_content", union));
}

/**
 * Optional toc_index columns fall back to NULL. parent_id values of 0 or below become NULL. The
 * LEFT OUTER JOIN keeps entries with no matching anchor, leaving their anchor mapping column NULL.
 */
private static void createTocViews(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();

String blockID, wordID, wordCount;

blockID = String.format("%1$s.block_id", "toc_index");
wordID = String.format("%1$s.word_id", "toc_index");
wordCount = String.format("%1$s.word_count", "toc_index");

if (!SqliteDataContext.ColumnExists(db, "toc_index", "block_id", "toc"))
{
	blockID = "NULL";
	wordID = "NULL";
}
if (!SqliteDataContext.ColumnExists(db, "toc_index", "word_count", "toc"))
{
	wordCount = "NULL";
}

TableNames names = EpubDatabase.getSharedDataModel().getTableNames(AnchorsTable.getTableNameStatic(), TocEntry2.tableName());

connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s, %4$s,%5$s, %6$s,%7$s, %13$s, %8$s) /* Argument 8 has to be at the end because it's a mapping column */             AS SELECT %9$s.rowid, CASE WHEN parent_id <= 0 THEN NULL ELSE parent_id END, title,                     %9$s.file_index+1,%9$s.file_offset,                     %10$s,%11$s,%12$s,                     anchor_index.rowid             FROM %9$s LEFT OUTER JOIN anchor_index ON anchor_id=anchor AND %9$s.file_index=anchor_index.file_index", 
                                    TocEntry2.tableName(), "parent_id", "title",
                                    "spine_item_id", "spine_item_offset",
                                    "block_id", "word_id", names.getLeftTable(),
                                    "toc_index", blockID, wordID, wordCount, "word_count"));

TableNames pageNames = EpubDatabase.getSharedDataModel().getTableNames(AnchorsTable.getTableNameStatic(), PageRow.tableName());
// Without page_numbers an empty table with the same columns stands in, as with the other optional
// sources.
if (!SqliteDataContext.TableExists(db, "page_numbers", "toc"))
{
	connection.executeSql(String.format("CREATE TEMP TABLE IF NOT EXISTS %1$s(id INTEGER PRIMARY KEY, %2$s INTEGER, %3$s INTEGER)",
	                                    PageRow.tableName(), "page_number", pageNames.getLeftTable()));
}
else
{
	connection.executeSql(String.format("CREATE TEMP VIEW IF NOT EXISTS %1$s(rowid, %2$s, %3$s) AS               SELECT page_numbers.rowid, page_num, anchor_index.rowid               FROM page_numbers,                 anchor_index USING (file_index, anchor_id)",
	                                    PageRow.tableName(), "page_number", pageNames.getLeftTable()));
}
}

/**
 * Book, chapter and verse views decode file_io_location as the block index view does. For example,
 * a high part of 2 gives spine_item_id 3.
 */
private static void createIndexViews(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();
String spec = OTString.joinStrings(", ", new String[] {"spine_item_id", "spine_item_offset", "block_id", "word_id"});
connection.executeSql(String.format("        CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, %2$s, %3$s) AS           SELECT id, book, %4$s           FROM book_index;     ",
                                    VerseBook.tableName(), "book", spec,
                                    "0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32)+1, 0x0FFFFFFF & file_io_location, block_id, word_in_block"));

connection.executeSql(String.format("        CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, vc_books_id, %2$s, %3$s, %4$s) AS           SELECT id, book_id, book, chapter, %5$s           FROM chapter_index;     ",
                                    VerseChapter.tableName(), "book", "chapter", spec,
                                    "0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32)+1, 0x0FFFFFFF & file_io_location, block_id, word_in_block"));

connection.executeSql(String.format("        CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, vc_chapters_id, %2$s, %3$s, %4$s, %5$s) AS           SELECT id, chapter_id, book, chapter, verse, %6$s           FROM verse_index;     ",
                                    VerseContent.tableName(), "book", "chapter",
                                    "verse", spec,
                                    "0x7FFFFFFF & ((0x7FFFFFFF00000000 & file_io_location) >> 32)+1, 0x0FFFFFFF & file_io_location, block_id, word_in_block"));
}

private static void createParsingsView(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();

String query;
// An absent parsings database yields an empty temp table with untyped columns, so later code sees
// the same object name either way.
if (!connection.hasDatabaseNamed("parsings"))
{
	String format = "             CREATE TEMP TABLE IF NOT EXISTS %1$s (rowid, %2$s, %3$s)";
	query = String.format(format, Parsing.tableName(), "code",
	                      "description");
}
else
{
	String format = "CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, %2$s, %3$s) AS              SELECT rowid, code, description FROM parsings.parsings";

	query = String.format(format, Parsing.tableName(), "code",
	                      "description");
}

connection.executeSql(query);
}

private static void createLexemeViews(EntityDatabase db)
{
SqliteConnection connection = db.GetDatabase();

String query;
// Both branches put two ";"-separated statements into one executeSql call, one for lexemes and one
// for their verse info.
if (!connection.hasDatabaseNamed("lexemes"))
{
	String format = "             CREATE TEMP TABLE IF NOT EXISTS %1$s (rowid, %2$s, %3$s, %4$s);             CREATE TEMP TABLE IF NOT EXISTS %5$s (rowid, %6$s, %7$s, %8$s);";
	query = String.format(format, Lexeme.tableName(), "lemma",
	                      "gloss", "location",
	                      LexemeVerseInfo.tableName(), "lexeme",
	                      "verse", "subsection");
}
else
{
	String format = "            CREATE TEMP VIEW IF NOT EXISTS %1$s (rowid, %2$s, %3$s, %4$s) AS                 SELECT rowid, lemma, gloss, location FROM %9$s.lexemes;                             CREATE TEMP VIEW IF NOT EXISTS %5$s (rowid, %6$s, %7$s, %8$s) AS                 SELECT rowid, lexeme, verse, subsection FROM %9$s.lexeme_verse_info";
	query = String.format(format, Lexeme.tableName(), "lemma",
	                      "gloss", "location",
	                      LexemeVerseInfo.tableName(), "lexeme",
	                      "verse", "subsection",
	                      "lexemes");
}

connection.executeSql(query);
}

/**
 * A queued unit of work that re-runs migration for one file through the given service.
 */
static final class ContextMigrationTask extends ComparableObject implements Task
{
	
private ContentService migrator;
private SettingsSource file;

public ContextMigrationTask(ContentService migrator, SettingsSource file)
{
	// Only the file is checked for null; the service is stored as given.
	if (file == null)
		throw new otArgumentNullException("file");
	
	this.migrator = migrator;
	this.file = file;
}

@Override
public final void doTask(CancelToken cancelToken)
{
	// The boolean result is discarded. Success is reported only through the callbacks that
	// isAvailable invokes.
	migrator.isAvailable(file, cancelToken);
}

@Override
public final String TaskName()
{
return "ContextMigrationTask";
}

}

}
