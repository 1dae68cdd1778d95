package unnamed;

/**
 * Common base of FileEntry and FolderEntry, identified by name and path strings.
 */
public interface StorageItem2 extends Listener
{
	///	Returns a reference to the parent folder that contains this item.
	public FolderEntry getParentFolder();
	
	///	Deletes the item from the file system.
	public boolean delete();
	
	///	Renames the item within its parent folder.
	public boolean renameTo(String toName, boolean overwrite);

	public String getName8();
	///	The name, under the other name callers use.
	public default String getName() { return getName8(); }
	public String getPath();
}
