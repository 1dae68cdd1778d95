/*
 * Serves book entries from an unpacked book folder, falling back to a text archive stored inside
 * it. Each path loses its leading slash and must stay within the folder. findValue returns the
 * folder file or extracts it from the archive into the folder, and findEntry opens that file.
 * hasEntry checks the folder, then the archive's listing, without extracting anything.
 */
package unnamed;

import core.otFoundation.logging.otLogger;
import core.otFoundation.zip.otZipArchive;

public final class ZipBookSource extends BookSource
{
	protected Object lock = new Object();
	protected Lazy2<otZipArchive> archiveLoader;

	public ZipBookSource(FolderEntry item)
	{
		super(item);
		ZipBookSource book = this;
		archiveLoader = new Lazy2<otZipArchive>(() -> { return book.loadArchive(); });
	}

	private otZipArchive loadArchive()
	{
		// With no text archive this returns null, and lookups then see only files already in the
		// folder.
		FileEntry textArchive = findItem("OEBPS/zz_Text.zip");
		if(textArchive == null)
		{
			return null;
		}
		return otZipArchive.CreateInstance(textArchive, 0);
	}

	/** Entry paths are rooted at the book ("/OEBPS/a.xhtml", as EpubPublication.getEntryPath gives them). */
	private static String bookRelative(String resource)
	{
		return (resource != null && resource.startsWith("/")) ? resource.substring(1) : resource;
	}

	private FileEntry findItem(String resource)
	{
		resource = bookRelative(resource);
		if(!isInsideFolder(resource))
		{
			return null;
		}
		FolderEntry folder = ComparableObject.<FolderEntry>asType(item, FolderEntry.class);
		return folder == null ? null : folder.createFile(resource);
	}

	private static boolean isInsideFolder(String resource)
	{
		if(resource == null)
		{
			return true;
		}
		// Absolute paths are rejected, including drive-letter forms such as "C:x".
		if(resource.startsWith("/") || resource.startsWith("\\") || (resource.length() > 1 && resource.charAt(1) == ':'))
		{
			return false;
		}
		int depth = 0;
		// Each named part goes one level down and ".." goes one level up, while empty and "."
		// parts are ignored: "OEBPS/../a.xhtml" passes, but "../a.xhtml" falls to -1 and fails.
		for(String part : resource.split("[/\\\\]"))
		{
			if(part.equals(".."))
			{
				if(--depth < 0)
				{
					return false;
				}
			}
			else if(!part.isEmpty() && !part.equals("."))
			{
				++depth;
			}
		}
		return true;
	}

	@Override
	public final RandomAccessStream findEntry(String resource)
	{
		FileEntry rawFile = findValue(resource);
		return rawFile == null ? null : rawFile.openDatabase();
	}

	/** Returns the file from the folder, or extracts it from the text archive into the folder. */
	@Override
	public final FileEntry findValue(String resource)
	{
		resource = bookRelative(resource);
		if(!isInsideFolder(resource))
		{
			return null;
		}
		FileEntry extractedFile;
		FolderEntry folder = ComparableObject.<FolderEntry>asType(item, FolderEntry.class);
		// The folder check and the extraction run as one step under the lock, so concurrent
		// callers do not extract the same entry twice.
		synchronized(lock)
		{
			extractedFile = findItem(resource);
			if(extractedFile != null)
			{
				return extractedFile;
			}
			otZipArchive textArchive = archiveLoader.get();
			if(textArchive != null)
			{
				// The entry is written into the folder under the same relative path, so findItem
				// finds it on the next call; a failed extraction is logged and returns null.
				extractedFile = textArchive.ExtractEntry(resource, folder, resource);
				if(extractedFile == null)
				{
					otLogger.Instance().LogWarning(OTString.format("Failed to extract file '%1$s' from archive", resource == null ? "null" : resource));
				}
			}
		}
		return extractedFile;
	}

	@Override
	public final boolean hasEntry(String resource)
	{
		if(findItem(resource) != null)
		{
			return true;
		}
		otZipArchive textArchive = archiveLoader.get();
		return textArchive != null && textArchive.ContainsPath(bookRelative(resource));
	}
}
