/*
 * Caches rendered html for book blocks in a sqlite table keyed by product and block id, storing
 * each entry compressed and AES-encrypted. buildBlocksHtml is the entry point: it loads the cached
 * blocks for a range through loadBlocks, parses any missing block, and hands new html to
 * storeBlock on a background task. Library change events and deleteProduct remove a product's rows
 * and then schedule one background VACUUM at a time. Database access is serialized on the lock
 * object, and the shared enabled flag, cleared by a failed open or a running vacuum, makes
 * openDatabase report the database unavailable.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.crypto.AesCrypto;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

// Caches book blocks as encrypted html in a sqlite database.
//
// The cache is a table simply keyed by book and block id.
public final class BlockCache extends ComparableObject implements LibraryChangeListener
{
	/**
	 * Holds the shared instance that getInstance returns; vacuum toggles the enabled flag through
	 * that instance.
	 */
	static Lazy2<BlockCache> instanceHolder = new Lazy2<BlockCache>(() ->
		createInstance());
		
	private static BlockCache createInstance()
	{
		return new BlockCache();
	}
	
	/**
	 * Guards database, enabled and vacuumScheduled; Java monitors are reentrant, so code holding
	 * it may call openDatabase, isEnabled or hasBlock, which take it again.
	 */
	protected Object lock = new Object();

	protected boolean enabled = true;

	protected boolean vacuumScheduled = false;

	protected SqliteDatabase database = null;
	
	/**
	 * Evaluated once per instance: free disk space divided by 1024 twice and compared with 500, so
	 * 400 after the division gives true; while true, storeBlock stores nothing.
	 */
	protected boolean lowMemory = otDevice.getInstance().getFreeDiskSpace() / 1024 / 1024 < 500;

	public BlockCache()
	{
		// Registers for library changes so OnLibraryChange can drop the cached rows of changed
		// products.
		LibraryChangeBroadcaster.getInstance().addListener(this);
	}
	
	// Opens the database and creates the tables on first use
	private boolean openDatabase()
	{
		synchronized(lock)
		{
			// Only the first successful call does the setup; later calls reach the final check, so
			// the result stays false once the cache is disabled or the open failed.
			if (database == null && isEnabled())
			{
				boolean out = true;

				FileEntry dbFile = AppFolders.getAppData().GetTemporaryFolder().getFileEntry("block_cache/block_cache.sqlite", 3);

				database = new SqliteDatabase(1);
				// A non-zero open result means failure: the handle is dropped and the cache stays
				// disabled until enable() is called.
				if (database.open(dbFile, 2) != 0)
				{
					database = null;
					enabled = false;
					out = false;
				}

				if (!enabled)
					return out;

				// Schema statements run in order and stop at the first failure; each uses IF NOT
				// EXISTS, so running them against an existing file changes nothing.
				if (out)
					out = database.clearStatementByText
					(
					"CREATE TABLE IF NOT EXISTS blocks (product_id INTEGER NOT NULL, block_id INTEGER NOT NULL, content BLOB, PRIMARY KEY (product_id, block_id))"
					);
				if (out)
					out = database.clearStatementByText
					(
					"CREATE TABLE IF NOT EXISTS status (product_id INTEGER NOT NULL PRIMARY KEY, status VARCHAR)"
					);
				if (out)
					out = database.clearStatementByText
					(
					"CREATE INDEX IF NOT EXISTS indx_blocks_id ON blocks (block_id)");
				if (out)
					out = database.clearStatementByText
					(
					"CREATE INDEX IF NOT EXISTS indx_blocks_prod ON blocks (product_id)");
				return out;
			}
			return database != null && isEnabled();
		}
	}

	@Override
	public final void OnLibraryChange(LibraryChangeEvent eventArgs)
	{
		// Suppressed events are ignored entirely.
		if (eventArgs.isSuppressed())
			return;

		switch (eventArgs.getEventType())
		{
		case 9:
		case 10:
		case 11:
		case 14:
		case 15:
		case 21:
			// For event types 9, 10, 11, 14, 15 and 21, each changed product's cached rows are
			// removed; the hasProduct check avoids a delete and a vacuum when nothing is cached.
			for (long productId : eventArgs.getChangedIds())
			{
				otLibrary.getInstance().getDocumentCached(productId);

				if (hasProduct(productId))
					deleteProduct(productId);
			}
		}
	}

	public static BlockCache getInstance()
	{
		return instanceHolder.get();
	}

	public final void disable()
	{
		synchronized(lock)
		{
			enabled = false;
		}
	}

	public final void enable()
	{
		synchronized(lock)
		{
			enabled = true;
		}
	}

	private boolean isEnabled()
	{
		synchronized(lock)
		{
			return enabled;
		}
	}

	private boolean hasBlock(long productId, long blockId)
	{
		// Returns false without querying when the cache is disabled or the product has no book or
		// a DRM-protected one.
		if (!isEnabled())
			return false;

		Book book = otLibrary.getInstance().getEpubByProductId(productId);

		if (book == null || book.isDrmProtected())
			return false;

		boolean out = false;
		synchronized(lock)
		{
			if (openDatabase())
			{
				IQueryResult res = database.queryByRef(OTString.format("SELECT product_id FROM blocks WHERE product_id = %1$d AND block_id = %2$d", productId, blockId));

				if (res != null)
					try
					{
						out = res.hasRow() ? true : false;
					}
					finally
					{
						if (res != null)
							res.Dispose();
					}
			}
		}
		return out;
	}

	private boolean hasProduct(long productId)
	{
		boolean out = false;
		synchronized(lock)
		{
			if (openDatabase())
			{
				// Any single row for the product is enough; unlike hasBlock, no book or DRM state
				// is checked.
				IQueryResult res = database.queryByRef(OTString.format("SELECT product_id FROM blocks WHERE product_id = %1$d", productId));

				if (res != null)
					try
					{
						out = res.hasRow() ? true : false;
					}
					finally
					{
						if (res != null)
							res.Dispose();
					}
			}
		}
		return out;
	}

	public final void deleteProduct(long productId)
	{
		if (!isEnabled())
			return;

	    synchronized(lock)
	    {
		if (openDatabase())
		{
			database.isOpen();

			database.executeStatementByRef(OTString.format("DELETE FROM blocks WHERE product_id = %1$d", productId));
			database.executeStatementByRef(OTString.format("DELETE FROM status WHERE product_id = %1$d", productId));
			database.checkpointWal();

			// The open handle is captured for the background task, which then runs VACUUM on it
			// directly.
			final SqliteDatabase db = database;
			// vacuumScheduled allows one pending vacuum: when several products are deleted in a
			// row, as OnLibraryChange does, only the first schedules one and the rest just log.
			if (!vacuumScheduled)
			{
				otLogger.Instance().LogInfo(String.format("Scheduling vacuum"));

				vacuumScheduled = true;

				otTask.Run(() -> vacuum(db));
			}
			else
				otLogger.Instance().LogInfo(String.format("Vacuum already scheduled"));
		}
	    }
	}

	// The cache stays disabled while the database is vacuumed
	private void vacuum(SqliteDatabase db)
	{
			synchronized(lock)
			{
				// Disabling first makes openDatabase report the database unavailable while VACUUM
				// runs, and VACUUM itself runs outside the lock so other threads are not held for
				// its duration.
				getInstance().disable();
			}

			db.executeQuery("VACUUM", null);

			synchronized(lock)
			{
				// The flag is cleared before re-enabling, so a delete that arrives right
				// afterwards can schedule a new vacuum.
				vacuumScheduled = false;
			}

			otLogger.Instance().LogInfo(String.format("Vacuum performed"));

			getInstance().enable();
	}

	/**
	 * Returns html for blocks startBlock to endBlock of one product. The result is null when
	 * cancelToken is cancelled before or during the loop, and an empty string when an uncached
	 * block parses to empty text. Throws otException when the product has no book.
	 */
	public final String buildBlocksHtml(long productId, long startBlock, long endBlock, CancelToken cancelToken)
	{
		boolean useCaching = isEnabled();
		// Caching is used only for a cached document whose book info is ready and not
		// DRM-protected; otherwise every block is parsed.
		if (useCaching)
		{
			LibraryDocument doc = otLibrary.getInstance().getDocumentCached(productId);
				if (doc == null || !doc.isBookInfoReady())
					useCaching = false;
				else
				{
					Book docBook = doc.getBookInfo();
					if (docBook == null)
					useCaching = false;
					else if (!docBook.isDrmProtected())
						useCaching = true;
					else
						useCaching = false;
				}
		}

		Book book = otLibrary.getInstance().getEpubByProductId(productId);

		if (book == null)
			throw new otException("No otPub found!");

		BlockRepository blocks = book.getSidePart();

		// The value -1 makes the first block open its DOM path, unless its own section index is
		// -1.
		long lastPart = -1;
		if (cancelToken.cancelled.get())
			return null;

		TypedArray2<Block> blockList = blocks.findInRange(startBlock, endBlock);

		// One query fetches all cached blocks in the range up front; blocks missing from the map
		// are parsed below.
		DefaultValueMap<Long, OTString> cachedBlocks = useCaching ? loadBlocks(productId, startBlock, endBlock) : null;

		MutableString out = new MutableString();
		int length = blockList.Length();
		for (int i = 0; i < length; i++)
		{
			if (cancelToken.cancelled.get())
				return null;
			Block block = blockList.GetAt(i);
			long partKey = block.getLocation().getSectionIndex();
			// When the section changes between consecutive blocks, the block's dom_path start tags
			// are written in reverse array order, skipping html and body; blocks in sections 2, 2
			// and 3 emit tags before the first and third block only.
			if (partKey != lastPart)
			{
				LinkedStack<otXmlElement> stack = otXmlElement.BuildDOMStackFromString(block.GetString("dom_path"));
				if (stack != null)
				{
					TypedArray2<otXmlElement> aStack = stack.toArray();
					int size = aStack != null ? aStack.Length() : 0;
					for (int j = size - 1; j >= 0; j--)
					{
						otXmlElement currNode = aStack.GetAt(j);
						if (!currNode.IsTagNamed("html") && !currNode.IsTagNamed("body"))
							currNode.AppendStartTagString(out);
					}
				}
			}
			lastPart = partKey;
			long id = block.GetObjectId();
			OTString content;
			if (useCaching && cachedBlocks != null)
				content = cachedBlocks.get(id);
			else
				content = null;
			if (content != null)
			{
				out.appendOtString(content);
			}
			else
			{
				DocumentParserBase parser = DocumentParserBase.create(book);
				WordRangeWalker rw = new WordRangeWalker(productId, LongValue.create(id), null);
				WordDataWriter txtWrtr = new WordDataWriter();
				rw.walk(parser, txtWrtr);
				String parsed = txtWrtr.text();
				if (parsed != null && parsed.length() > 0)
				{
					out.appendString(parsed);

					// New html is stored on a background task, so this call does not wait for
					// compression, encryption or the insert.
					if (useCaching)
					{
						final OTString html = new OTString(parsed);
						final long storedProductId = productId;
						final long storedBlockId = id;
						otTask.Run(() -> storeBlock(storedProductId, storedBlockId, html));
					}
				}
				else
				{
					// An empty parse discards everything built so far and ends the loop, so the
					// caller gets an empty string rather than partial html.
					out.clear();
					break;
				}
			}
		}
		
		return out.buffer.toString();
	}

	private void storeBlock(long productId, long blockId, OTString text)
	{
		// Nothing is stored when the cache is disabled or lowMemory is set, for null text, or when
		// the cached document lacks book info or is DRM-protected.
		if (!isEnabled() || lowMemory)
			return;

		if (text == null)
			return;

		LibraryDocument doc = otLibrary.getInstance().getDocumentCached(productId);

		Book book = doc == null ? null : doc.getBookInfo();
		
		if (book == null || book.isDrmProtected())
			return;

		ByteBuf encryptionKey;
		// The key choice matches loadBlocks: the book's decryption key for documents with pages,
		// otherwise a fixed key built from a literal string; a null key skips the write.
		if (doc.hasPages())
			encryptionKey = book.getDecryptionKey();
		else
			encryptionKey = new ByteBuf(MutableString.of("abcdefghijklmnopqrstuvwxyzabcdef"));
		if (encryptionKey == null)
			return;
		AesCrypto crypto = new AesCrypto(encryptionKey, true);
		ByteBuf bytes;
		try
		{
			// The text is compressed before encryption; loadBlocks reverses this by decrypting and
			// then decompressing.
			bytes = crypto.encryptData(new ByteBuf(text).compress());
		}
		finally
		{
			crypto.Dispose();
		}
		ValueDictionary newRow = new ValueDictionary();
		newRow.putLong("product_id", productId);
		newRow.putLong("block_id", blockId);
		newRow.put2("content", bytes);
		synchronized(lock)
		{
			// Under one hold of the lock the row is inserted only when the database opens and the
			// block is absent, so existing rows stay unchanged; the warning is logged only when
			// that insert returns zero or less.
			if ((!openDatabase() || hasBlock(productId, blockId)) ? false : !(database.insertRow("blocks", newRow) > 0))
				otLogger.Instance().LogWarning(String.format("Block cache failed to write file for product %1$d block %2$d", productId, blockId));
		}
	}

	/**
	 * Returns decrypted html by block id for the range. The map is empty when the database cannot
	 * be opened, and null when the cache is disabled, the book is missing or DRM-protected, or no
	 * key is available.
	 */
	private DefaultValueMap<Long, OTString> loadBlocks(long productId, long startBlock, long endBlock)
	{
		if (!isEnabled())
			return null;

		LibraryDocument doc = otLibrary.getInstance().getDocumentCached(productId);

		Book book = doc == null ? null : doc.getBookInfo();
		
		if (book == null || book.isDrmProtected())
			return null;
		DefaultValueMap<Long, OTString> out = new DefaultValueMap<>(OTString.class);
		DefaultValueMap<Long, ByteBuf> temp = new DefaultValueMap<>(ByteBuf.class);
		synchronized(lock)
		{
			if (openDatabase())
			{
				// BETWEEN is inclusive, so startBlock 5 and endBlock 7 return stored rows for 5, 6
				// and 7.
				IQueryResult q = database.rawQuery(String.format("                SELECT block_id, content                 FROM blocks                 WHERE product_id = %1$d AND block_id BETWEEN %2$d AND %3$d", productId, startBlock, endBlock), null);
				try
				{
				while (q.canStep())
				{
					long blockId = q.getLong(0);
					ByteBuf blob = q.getBlob(1);
					temp.put2(blockId, blob);
				}
				}
				finally
				{
					if (q != null)
						q.Dispose();
				}
			}
		}
		// Decryption runs after the lock is released; each blob gets its own AesCrypto, disposed
		// even when decryption throws.
		ByteBuf encryptionKey;
		if (doc.hasPages())
			encryptionKey = book.getDecryptionKey();
		else
			encryptionKey = new ByteBuf(MutableString.of("abcdefghijklmnopqrstuvwxyzabcdef"));
		if (encryptionKey == null)
			return null;
		for (long blockId : temp)
		{
			ByteBuf blob = temp.get(blockId);
			AesCrypto aes = new AesCrypto(encryptionKey, true);
			OTString html;
			try
			{
				html = aes.decryptData(blob).decompress().ToOTString();
			}
			finally
			{
				aes.Dispose();
			}
			out.put2(blockId, html);
		}
		return out;
	}
}
