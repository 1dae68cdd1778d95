/*
 * Serves files from an EPUB on disk by extracting them into a per-book folder under a shared
 * temporary cache. Lookups try the EPUB itself as a zip first, then an inner zip at
 * OEBPS/zz_Text.zip, which is itself extracted to the cache and opened. Both archives are opened
 * on first use under archiveLock and dropped when a library change names this book, so the next
 * lookup reopens them.
 */
package unnamed;

import core.otFoundation.zip.otZipArchive;

import java.io.File;

public final class EpubResourceProvider extends BookSource implements LibraryChangeListener
{
	/**
	 * Static, so extraction into the shared cache folder is serialized across all providers.
	 */
	static Object lock = new Object();
	/**
	 * Strips leading slashes and backslashes so that paths resolve relative to the cache folder.
	 */
	static RegexMatcher pathSeparatorPattern = new RegexMatcher("^[\\\\/]+");
	static Lazy2<FolderEntry> sharedCache = new Lazy2<FolderEntry>(() -> createCacheFolder());

	private otZipArchive cacheArchive;
	private otZipArchive bookArchive;
	private Object archiveLock = new Object();
	private FileEntry source;
	private FolderEntry cacheFolder;

	public EpubResourceProvider(FileEntry source)
	{
		super(source);
		this.source = source;
		LibraryChangeBroadcaster.getInstance().addListener(this);
		// Subfolder named after the source file, so books with different file names keep their
		// extracted files apart.
		this.cacheFolder = sharedCache.get().getFolder(source.getName(), 3);
	}

	private static FolderEntry createCacheFolder()
	{
		return AppFolders.getAppData().GetTemporaryFolder().getFolder("epubCache", 3);
	}

	private otZipArchive getCacheArchive()
	{
		synchronized (this.archiveLock)
		{
			if (this.cacheArchive == null)
			{
				this.cacheArchive = otZipArchive.CreateInstance(this.source, 0);
			}
			return this.cacheArchive;
		}
	}

	private otZipArchive getBookArchive()
	{
		synchronized (this.archiveLock)
		{
			if (this.bookArchive == null)
			{
				FileEntry zipEntry = extractEntry("OEBPS/zz_Text.zip", this.getCacheArchive());
				this.bookArchive = zipEntry == null ? null : otZipArchive.CreateInstance(zipEntry, 0);
			}
			return this.bookArchive;
		}
	}

	@Override
	public final void OnLibraryChange(LibraryChangeEvent changeEvent)
	{
		if (changeEvent == null)
		{
			return;
		}
		int changeType = changeEvent.getChangeType();
		// Only change types 23 and 27 are handled; any other type is ignored.
		if (changeType != 23 && changeType != 27)
		{
			return;
		}

		// Drop the opened archives when this book's file is among the changed ones
		long fileId = StringUtil.parseLeadingLong(OTString.fromString(this.source.getName()).value);
		for (Long changedId : changeEvent.getChangedIds())
		{
			if (changedId.longValue() == fileId)
			{
				synchronized (this.archiveLock)
				{
					this.cacheArchive = null;
					this.bookArchive = null;
				}
			}
		}
	}

	@Override
	public final RandomAccessStream findEntry(String path)
	{
		FileEntry entry = findValue(path);
		return entry == null ? null : entry.openDatabase();
	}

	private static boolean isInsideFolder(String relativePath)
	{
		// Any '..' segment, split on either separator, rejects the path.
		for (String segment : relativePath.split("[\\\\/]"))
		{
			if (segment.equals(".."))
			{
				return false;
			}
		}
		return true;
	}

	private FileEntry extractEntry(String path, otZipArchive archive)
	{
		String normalizedPath = pathSeparatorPattern.replaceAll(path, "");
		if (!isInsideFolder(normalizedPath))
		{
			return null;
		}
		synchronized (lock)
		{
			FileEntry entry = this.cacheFolder.createFile(normalizedPath);
			// A cached copy modified later than the EPUB file is reused; otherwise the entry is
			// extracted from the archive again.
			if (entry != null && new File(entry.getPath()).lastModified() > new File(this.source.getPath()).lastModified())
			{
				return entry;
			}
			if (archive != null)
			{
				entry = archive.ExtractEntry(normalizedPath, this.cacheFolder, normalizedPath);
			}
			return entry;
		}
	}

	@Override
	public final FileEntry findValue(String path)
	{
		FileEntry entry = extractEntry(path, getCacheArchive());
		// Falls through to the inner zip only when the outer one yields nothing.
		return entry == null ? extractEntry(path, getBookArchive()) : entry;
	}

	@Override
	public final boolean hasEntry(String path)
	{
		String normalizedPath = pathSeparatorPattern.replaceAll(path, "");
		if (!isInsideFolder(normalizedPath))
		{
			return false;
		}
		FileEntry entry = this.cacheFolder.createFile(normalizedPath);
		if (entry != null)
		{
			return true;
		}
		otZipArchive cacheZip = this.getCacheArchive();
		if (cacheZip != null && cacheZip.ContainsPath(normalizedPath))
		{
			return true;
		}
		otZipArchive bookZip = getBookArchive();
		if (bookZip != null && bookZip.ContainsPath(normalizedPath))
		{
			return true;
		}
		return false;
	}
}
