package unnamed;

import java.io.File;

/**
 * A file in the storage abstraction. getFile exposes the underlying java.io.File for code needing
 * direct access.
 */
public interface FileEntry extends StorageItem2
{
	public File getFile();

	/// Opens a Database file and returns a RandomAccessStream pointing to it
	public RandomAccessStream openDatabase();
	
	/// Opens a file for read access and returns a ByteBlockData instance that is read from the file
	public ByteBlockData openStream(int offset, int length);

	///	Moves the file into the destination folder while retaining the item's current name.
	public boolean moveTo(FolderEntry toFolder);
	
	///	Copies the file into the destination folder under the given name.
	///RETURNS: true if successful
	public boolean copyTo(FolderEntry toFolder, String newName, boolean overwrite);
	
	///	Moves the file into the destination folder under the given name,
	///	replacing an existing file only if overwrite is set.
	///RETURNS: true if successful
	public boolean moveTo(FolderEntry toFolder, String newName, boolean overwrite);

	/// The folder that holds the file (as getParentFolder).
	public default FolderEntry getFolder() { return getParentFolder(); }

	/// The bytes of the given range of the file (as openStream).
	public default ByteBlockData readBlock(int offset, int length) { return openStream(offset, length); }
}
