package unnamed;

import core.otFoundation.storage.IApplicationData;

import java.io.File;

public abstract class AppStorage extends ComparableObject implements IApplicationData
{
	/**
	 * Picks the root folder name from the application package name.
	 */
	private static String getRootPath(final String packageName) {
		// Checked in order, so any package containing "beta" gets the beta folder even if it also
		// matches an HCSB name. Unmatched packages use "MelvoVio".
		if (packageName.contains("beta")) {
			return "MelvoVioBeta";
		} else if (packageName.contains("lifeway.hcsb.text")) {
			return "LifewayHCSB";
		} else if (packageName.contains("lifeway.hcsb.ref")) {
			return "LifewayHCSBRef";
		} else {
			return "MelvoVio";
		}
	}

	/**
	 * Returns a folder or file item for a full path.
	 */
	@Override
	public StorageItem2 GetItemFromPath(String path)
	{
		File f = new File(path);
		// Only existing directories become folders. Anything else, including a path that does not
		// exist yet, becomes a file item.
		if (f.isDirectory())
		{
			return new SystemFolder(f);
		}
		return new FileItem(f);
	}

	@Override
	public abstract FolderEntry GetInstallFolder();
	@Override
	public void SetBackupFlagForItemAtPath(StorageItem2 item, boolean backup) { }
	@Override
	public abstract FolderEntry GetLocalFolder();
	@Override
	public abstract FolderEntry GetTemporaryFolder();

	/**
	 * Creates a folder at a local path
	 *
	 * @param path string value of the folder address to be created
	 * @param create_action int value dictating the behavior when various conditions exist:
	 *                      1 - return null if path exists, otherwise create it
	 *                      2 - if path exists, delete it and create it again
	 *                      3 - create it only if it doesn't exist
	 */
	public FolderEntry CreateFolderAtPath(String path, int create_action)
	{
		File dir = new File(path);
		// create a new directory or get the old one
		switch (create_action)
		{
			case 1:// fail if exists, else create
			case 2:// delete if exists && create again
				if (create_action == 1 && dir.exists())
				{
					return null;
				}

				if (dir.exists())
				{
					deleteRecursive(dir);
				}
				// The returned folder wraps the path whether or not mkdirs succeeded.
				dir.mkdirs();
				break;
			case 3: //Create if not exists, accept creation fail
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				break;
		}
		return new SystemFolder(dir);
	}

	private static void deleteRecursive(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteRecursive(child);
			}
		}
		f.delete();
	}

	/**
	 * These are fixed asset URLs, not file-system paths.
	 */
	public static String getBundledAssetsPath()
	{
		return "file:///android_asset/bundled";
	}

	public static String getBundledReadingPlans()
	{
		return "file:///android_asset/readingplans";
	}
}
