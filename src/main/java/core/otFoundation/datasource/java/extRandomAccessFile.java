package core.otFoundation.datasource.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Opens a RandomAccessFile without throwing: getRaf() is null when the file cannot be opened in
 * the given mode ("r" or "rw"), e.g. a missing file read-only or a path in a missing folder.
 */
public class extRandomAccessFile {

	private RandomAccessFile mRaf;

	public extRandomAccessFile(File file, String mode) {
		try {
			mRaf = new RandomAccessFile(file, mode);
		} catch (FileNotFoundException e) {
			mRaf = null;
		}
	}

	public RandomAccessFile getRaf() {
		return mRaf;
	}
}
