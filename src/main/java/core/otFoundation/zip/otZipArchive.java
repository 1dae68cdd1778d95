/*
 * Declares the archive operations and provides factories that build an AndroidZipArchive around a
 * FileEntry. The folder-based factory first tries to create the file, then falls back to
 * getFileEntry. ExtractEntry with a folder and name stages the entry in a temporary file before
 * moving it into place.
 */
package core.otFoundation.zip;

import core.otFoundation.zip.android.AndroidZipArchive;

import unnamed.ComparableObject;
import unnamed.FileEntry;
import unnamed.FolderEntry;
import unnamed.AppFolders;
import unnamed.LongValue;
import unnamed.RandomAccessStream;

public abstract class otZipArchive extends ComparableObject {

	// Returns null when the file is already there and open_flags is 1.
	public static otZipArchive CreateInstance(FolderEntry folder, final String filePath, int open_flags) {
		FileEntry file = null;

		file = folder.createFile(filePath);
		if (file != null && open_flags == 1) return null;

		// Looks up the file with open_flags when creation failed or when open_flags is 2.
		if (file == null || open_flags == 2) {
			file = folder.getFileEntry(filePath, open_flags);
		}

		if (file != null) {
			return otZipArchive.CreateInstance(file);
		}

		return null;
	}

	public static otZipArchive CreateInstance(FileEntry file) {
		return otZipArchive.CreateInstance(file, 2);
	}

	/** @noinspection SameParameterValue*/
	public static otZipArchive CreateInstance(FileEntry file, int open_flags) {
		// open_flags is not read; every call gives an AndroidZipArchive.
		return new AndroidZipArchive(file);
	}

	protected FileEntry mFile;
	protected int commpression_level;

	public otZipArchive(FileEntry zipFile) {
		mFile = zipFile;
	}

	/**
	 * Extracts into a temporary file named from LongValue.newId(), then moves it to destFolder
	 * under destName. If either step fails, the temporary file is deleted and null is returned.
	 */
	public FileEntry ExtractEntry(String name, FolderEntry destFolder, String destName) {
		FileEntry destFile = null;

		String tmp = String.format("unzip_%1$d.tmp", LongValue.newId());

		destFile = AppFolders.getAppData().GetTemporaryFolder().getFileEntry(tmp);

		if (destFile == null || !this.ExtractEntry(name, destFile)) {
			if ( destFile != null ) destFile.delete();

			return null;
		}

		if (!destFile.moveTo(destFolder, destName, true)) {
			destFile.delete();

			return null;
		}

		return destFile;
	}

	public abstract boolean ExtractEntry(String name, FileEntry destFile);

	public void SetCompressionLevel(int level) {
		commpression_level = level;
	}

	public abstract boolean ContainsPath(String path);

	public abstract void UnzipContentsToFolder(FolderEntry folder);

	public abstract void ZipContentsOfFolder(FolderEntry folder);

	/**
	 * Default for subclasses without entry streams; AndroidZipArchive overrides it.
	 */
	public RandomAccessStream OpenFile ( String path ) {
		return null;
	}
}
