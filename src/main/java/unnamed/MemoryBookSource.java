/*
 * Reads book entries from a zip archive opened over the given file. findEntry and hasEntry go to
 * that archive, while findValue always throws, because entries are not available as separate
 * files.
 */
package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.zip.otZipArchive;

public final class MemoryBookSource extends BookSource
{
	private otZipArchive archive;

	public MemoryBookSource(FileEntry item)
	{
		super(item);
		archive = otZipArchive.CreateInstance(item);
	}

	@Override
	public final RandomAccessStream findEntry(String key)
	{
		return archive.OpenFile(key);
	}

	@Override
	public final FileEntry findValue(String key)
	{
		throw new otException("Cannot get a file from otEPubMemoryFile");
	}

	@Override
	public final boolean hasEntry(String key)
	{
		return archive.ContainsPath(key);
	}
}
