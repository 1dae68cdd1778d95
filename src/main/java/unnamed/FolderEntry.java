package unnamed;

import java.io.File;

/**
 * A folder in the storage abstraction. Lookups by name return entries for children of this folder.
 */
public interface FolderEntry extends StorageItem2
{
	public File getFile();

	/// Gets a FileEntry for the given name.
	public FileEntry getFileEntry(String named);
	
	/// Gets a StorageItem (FileEntry or FolderEntry) for the given name.
	public StorageItem2 getItem(String named);
	
	/// Gets a FolderEntry for the given name.
	public FolderEntry getFolder(String named);
	
	/// Returns a listing of the files in the folder
	public TypedArray2<FileEntry> listFiles();

	/// Creates a new file in the folder with the given name and returns it.
	public FileEntry createFile(String named);

	/// Creates a new folder in the folder with the given name and returns it
	public FolderEntry createFolder(String named);
	
	/// Returns a listing of the folders in the folder
	public TypedArray2<FolderEntry> listFolders();
	
	/// Returns a listing of the items in the folder
	public TypedArray2<StorageItem2> listItems();

	/**
	 * Overloads taking an options value, whose meaning the implementation defines.
	 */
	public FileEntry getFileEntry(String named, int options);
	public FolderEntry getFolder(String named, int options);

	/// The existing file of the given name, or null (the same lookup as createFile).
	public default FileEntry findFile(String named) { return createFile(named); }
	public default FileEntry getChild(String named) { return createFile(named); }
	public default FileEntry getFile(String named) { return createFile(named); }

	/// A file entry opened with the given options (as getFileEntry).
	public default FileEntry openFile(String named, int options) { return getFileEntry(named, options); }
	public default FileEntry createFile(String named, int options) { return getFileEntry(named, options); }
	public default FileEntry createFileEntry(String named, int options) { return getFileEntry(named, options); }

	public default boolean rename(String toName, boolean overwrite) { return renameTo(toName, overwrite); }

	/// Done with a temporary folder: deletes it with its contents.
	public default void close() { delete(); }
}
