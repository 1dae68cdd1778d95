package unnamed;

import core.otFoundation.application.android.EventLogger;
import core.otFoundation.exception.otArgumentNullException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;

///	Encapsulates an item in the file system; wraps java.io.File
public final class FileItem extends ComparableObject implements FileEntry
{
	/**
	 * Moves and renames repoint this item at the new file only when the rename succeeds.
	 */
	@Override
	public final File getFile() { return this.file; }

	public FileItem(File file)
	{
		this.file = file;
	}

	/// Copies the file into a FolderEntry under the given name, replacing any existing file.
	/// RETURNS true unless an error occurred
	@Override
	public final boolean copyTo(FolderEntry toFolder, String name, boolean overwrite)
	{
		boolean success = false;

		try
		{
			//destination file
			File destFile = new File(toFolder.getFile(), name);
			if(destFile.exists())
			{
				destFile.delete();
			}

			if(destFile.createNewFile())
			{
				InputStream myInput = new FileInputStream(file);
				try
				{
					OutputStream myOutput = new FileOutputStream(destFile);
					try
					{
						//copying
						byte[] buffer = new byte[1024];
						int length;
						// read returns -1 at end of stream, and the loop also stops on 0.
						while ((length = myInput.read(buffer))>0){
							myOutput.write(buffer, 0, length);
						}
					}
					finally
					{
						myOutput.close();
					}
				}
				finally
				{
					myInput.close();
				}
				success = true;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		return success;

	}


	/// Moves the file into a FolderEntry keeping its name; never overwrites.
	@Override
	public final boolean moveTo(FolderEntry toFolder)
	{
		return this.moveTo(toFolder, file.getName(), false);
	}

	/// New folder structure will be created if the new name has a "/" in it (ex: test.txt -> new/test.txt)
	///	RETURNS true if the file was moved and will never overwrite files if overwrite is false
	@Override
	public final boolean moveTo(FolderEntry toFolder, String newName, boolean overwrite)
	{
		boolean success = false;

		if(newName != null && toFolder != null && toFolder.getFile() != null)
		{
			// For a name containing "/", the parent folders are created first, and the method
			// returns false if that fails.
			if(newName.split("/").length > 1) //if new name includes directories
			{
				//gets the parent path of the destination
				String path = FilenameUtils.getFullPath(toFolder.getPath() + "/" + newName);

				//create the destination folder
				File newDir = new File(path);
				if(newDir.exists() == false)
				{
					if(!newDir.mkdirs()) return false;
				}
			}

			try
			{
				File destFile = new File(toFolder.getFile(), newName);

				// nothing to do if the file is already at the destination
				if(destFile.getCanonicalPath().equalsIgnoreCase(file.getCanonicalPath()))
				{
					return true;
				}

				//don't replace an existing destination unless overwriting
				if(overwrite == false && destFile.exists())
				{
					return false;
				}

				if(destFile.exists())
				{
					destFile.delete();
				}

				// When renameTo fails, for example across file systems, this item keeps pointing
				// at the old file.
				success = file.renameTo(destFile);
				if(success)
				{
					file = destFile;
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else
		{
			// Bad arguments are logged rather than thrown. Errors while logging are swallowed, and
			// the method returns false.
			try
			{//log error
				String source = "";
				String folderPath = "null";
				if(newName == null)
				{
					source+=" newName ";
					// Set only for the log message; success stays false.
					newName = "null";
				}

				if(toFolder == null)
				{
					source+= " toFolder ";
				}
				else
				{
					File folder = toFolder.getFile();
					if(folder != null)
					{
						String absolutePath = folder.getAbsolutePath();
						if(absolutePath != null)
						{
							folderPath = absolutePath;
						}
						else
						{
							source+= " toFolder ";
						}
					}
				}

				//log error
				EventLogger.logExceptionWithMessage("Move("+folderPath+","+newName+","+overwrite+")");
				EventLogger.logException(new otArgumentNullException(source));
			}
			catch (Throwable e) {

			}
		}

		return success;
	}

	/// Deletes the file and returns the result (true = was deleted)
	@Override
	public final boolean delete()
	{
		return file.delete();
	}

	/// Renames the file within its parent folder; never replaces an existing file
	///NOTE: Allows a new folder path if included in newName (ex: test.txt -> new/test.txt)
	@Override
	public final boolean renameTo(String newName, boolean overwrite)
	{
		// Moves within the parent folder without replacing an existing file. A name containing "/"
		// creates subfolders.
		return moveTo(getParentFolder(), newName, false);
	}

	@Override
	public final String getName8() { return file.getName(); }

	@Override
	public final String getPath() {
		return file.getAbsolutePath();
	}

	@Override
	public final FolderEntry getParentFolder() { return new SystemFolder(file.getParentFile()); }

	@Override
	public final ByteBlockData openStream(int offset, int length)
	{
		// Maps only the requested byte range of the file.
		return new MappedFileBytes(file, offset, length);
	}

	@Override
	public final RandomAccessStream openDatabase()
	{
		FileBase dbfile = FileBase.CreateInstance();
		// Returns null if the file cannot be opened, after closing the partly opened handle.
		if (dbfile.Open(this, 0) != 0)
		{
			dbfile.Close();
			dbfile = null;
		}
		return dbfile;
	}

	///	A java.io.File instance for this StorageItem
	private File file;
}
