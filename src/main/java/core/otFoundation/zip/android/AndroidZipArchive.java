/*
 * Reads and writes zip archives on disk through java.util.zip, and is the concrete type that
 * otZipArchive's factories build. The ZipFile made by the supplier in mArchive is shared by
 * ExtractEntry, ContainsPath and OpenFile. When opening fails that value is null, and each of
 * those methods logs and returns false or null. OpenFile copies a whole entry into
 * otZipEntryStream, an in-memory stream kept as fixed-size stripes. UnzipContentsToFolder and
 * ZipContentsOfFolder do not use the shared ZipFile; they stream the archive file directly.
 */
package core.otFoundation.zip.android;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otException;
import core.otFoundation.zip.otZipArchive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import unnamed.RandomAccessStream;
import unnamed.ByteStreamUtil;
import unnamed.FileBase;
import unnamed.FileEntry;
import unnamed.FolderEntry;
import unnamed.Lazy2;
import unnamed.Disposable;

public class AndroidZipArchive extends otZipArchive {
	private static final String TAG = "AndroidZipArchive";

	private final Lazy2<ZipFile> mArchive;

	public AndroidZipArchive(FileEntry zipFile) {
		super ( zipFile );
		// An open failure is logged and yields null, so later callers fail inside their own try
		// blocks and report false or null rather than throwing.
		mArchive = new Lazy2<>(() -> {
			ZipFile lArchive = null;

			try {
				lArchive = new ZipFile(mFile.getPath());
			} catch (Throwable e) {
				otTelemetry.LogExceptionMessage("file=" + (zipFile != null ? zipFile.getPath() : "null"));
				otTelemetry.LogException(new otException(e.getMessage()));
			}

			return lArchive;
		});
	}

	/**
	 * The archive is closed only when the initialized flag is set, so finalization does not open
	 * the file just to close it.
	 */
	protected void finalize () throws Throwable {
		if ( mArchive != null && mArchive.initialized && mArchive.get() != null ) {
			mArchive.get().close();
		}
		super.finalize();
	}

	@Override
	public boolean ExtractEntry(String name, FileEntry destFile) {
		InputStream inputStream = null;

		try {
			// Zip entry names are stored without a leading slash, so "/a/b.txt" is looked up as
			// "a/b.txt".
			if ( name.startsWith("/") ) {
				name = name.substring ( 1 );
			}

			ZipFile zipFile = mArchive.get();

			ZipEntry zipEntry = zipFile.getEntry( name);

			if (zipEntry == null)
				return false;

			inputStream = zipFile.getInputStream(zipEntry);

			FileBase iFile = FileBase.CreateInstance();

			try {
				iFile.Open ( destFile, 1 );

				byte [] buffer = new byte[65536];

				int br = 0;

				// Copies in 64 KB chunks until read returns 0 or -1; the inner finally disposes
				// the destination file even when a write throws.
				while ( (br = inputStream.read (buffer)) > 0 ) {
					iFile.Write ( buffer, br );
				}
			} finally {
				iFile.Dispose ();
			}

		} catch ( Throwable e ) {
			otTelemetry.LogExceptionMessage("name=" + name);
			otTelemetry.LogException(new otException(e.getMessage()));

			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable e) {
					otTelemetry.LogExceptionMessage("name=" + name);
					otTelemetry.LogException(new otException(e.getMessage()));
				}
			}
		}

		return true;
	}

	@Override
	public boolean ContainsPath(final String path) {
		// found stays false on any exception, so an archive that cannot be opened reads as not
		// containing the path.
		boolean found = false;

		String lookUpPath = path.startsWith("/") ? path.substring(1) : path;

		try {
			ZipEntry zipEntry = mArchive.get().getEntry(lookUpPath);

			if (zipEntry != null) {
				found = true;
			}

		} catch (Throwable e) {
			otTelemetry.LogExceptionMessage("path = " + path);
			otTelemetry.LogException(new otException(e.getMessage()));
		}

		return found;
	}

	@Override
	public RandomAccessStream OpenFile(String path) {
		String lookUpPath = path.startsWith("/") ? path.substring(1) : path;

		try {
			ZipFile zipFile = mArchive.get();
			ZipEntry zipEntry = zipFile.getEntry(lookUpPath);

			if (zipEntry != null) {
				// The returned stream holds its own copy of the entry's bytes, so it does not
				// depend on the ZipFile once built; a missing entry or a failed load gives null.
				return new otZipEntryStream(zipFile, zipEntry);
			}
		} catch (Throwable e) {
			otTelemetry.LogExceptionMessage("path=" + path);
			otTelemetry.LogException(new otException(e.getMessage()));
		}

		return null;
	}

	/**
	 * Loads the entire entry into memory at construction, in 8192-byte stripes, and serves reads
	 * and seeks from that copy; Close and Dispose have nothing to release.
	 */
	static class otZipEntryStream implements RandomAccessStream, Disposable {
		public otZipEntryStream(ZipFile zipFile, ZipEntry zipEntry) throws IOException {

			// getSize can return -1 when the size is unknown, which passes this check, so the
			// running-total check below is what bounds entries of unknown size.
			if (zipEntry.getSize() > Integer.MAX_VALUE) {
				throw new IOException("zip entry too large: " + zipEntry.getName());
			}

			List<byte[]> stripes = new ArrayList<>();
			int total = 0;

			InputStream eStream = zipFile.getInputStream(zipEntry);

			try {
				while (true) {
					byte[] stripe = new byte[StripeSize];
					int bufferTotal = 0;

					// Fills one stripe completely unless the stream ends first; a short stripe
					// marks the end. A 20000-byte entry gives stripes of 8192, 8192 and 3616
					// bytes. A 16384-byte entry gives two full stripes, then a third pass reads 0
					// bytes, adds nothing and stops.
					while (bufferTotal < stripe.length) {
						int br = eStream.read(stripe, bufferTotal, stripe.length - bufferTotal);

						if (br > 0) {
							bufferTotal += br;
						} else {
							break;
						}
					}

					if (bufferTotal > 0) {
						// Written as a subtraction so the check itself cannot overflow int.
						if (bufferTotal > Integer.MAX_VALUE - total) {
							throw new IOException("zip entry too large: " + zipEntry.getName());
						}

						stripes.add(stripe);
						total += bufferTotal;
					}

					if (bufferTotal < stripe.length) {
						break;
					}
				}
			} finally {
				eStream.close();
			}

			_contents = stripes.toArray(new byte[0][]);
			_length = total;
		}

		private static final int StripeSize = 8192;
		private final byte[][] _contents;

		private final int _length;

		private int _position = 0;

		@Override
		public boolean Close() {
			Dispose();

			return true;
		}

		@Override
		public int Length() {
			return _length;
		}

		@Override
		public int Tell() {
			return _position;
		}

		@Override
		public void Seek(int dest, int seekType) {
			// 0: from the start, 1: from the current position, 2: from the end
			switch (seekType) {
				// Positions are not clamped here; Read copies nothing while _position is at or
				// past _length.
				case 0:
					_position = dest;
					break;
				case 1:
					_position += dest;
					break;
				case 2:
					_position = _length - dest;
					break;
			}
		}

		@Override
		public int Read(byte[] dest, int maxLength) {
			return Read ( dest, 0, maxLength );
		}

		@Override
		public int Read(byte[] dest, int offset, int maxLength) {
			final int read_position = _position;

			// Starts at the stripe holding _position and copies up to each stripe's end. From
			// position 8000 with maxLength 500, stripe 0 gives 192 bytes from index 8000, then
			// stripe 1 gives 308 from index 0, so 500 are returned and the position becomes 8500.
			for (int i = read_position / StripeSize; i < _contents.length && maxLength > 0 && _position < _length; i++) {
				int sourceIndex = _position % StripeSize;
				int length = Math.min(maxLength, StripeSize - sourceIndex);

				// Only the last stripe can be short, so only there is the copy limited to the
				// bytes that remain.
				if (i == _contents.length - 1) {
					length = Math.min(length, _length - _position);
				}

				System.arraycopy(_contents[i], sourceIndex, dest, offset, length);

				offset += length;
				maxLength -= length;

				_position += length;
			}

			return _position - read_position;
		}

		public int Read(final Byte[] dest, final int maxLength ) {
			return Read ( dest, 0, maxLength );
		}

		public int Read(final Byte[] dest, int offset, final int maxLength ) {
			return ByteStreamUtil.readInto(this, dest, offset, maxLength);
		}

		@Override
		public void Dispose() {
		}

		@Override
		public boolean IsOpen() {
			return true;
		}

		@Override
		public boolean OpenReadonly() {
			return true;
		}
	}

	/**
	 * Copy buffer size for both UnzipContentsToFolder and CustomZipFile.zipIt.
	 */
	public static final int BUFFER_SIZE = 1024;

	/**
	 * Walks the archive sequentially and writes each entry under folder. An entry whose canonical
	 * path is not strictly inside the folder, such as "../x" or one that resolves to the folder
	 * itself, stops the whole extraction. Files written before the failure stay on disk.
	 */
	public void UnzipContentsToFolder(FolderEntry folder) {
		File outputFolder = folder.getFile();

		File zipFile = mFile.getFile();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];

			InputStream archiveStream = new FileInputStream(zipFile);
			ZipInputStream zipStream = new ZipInputStream(archiveStream);

			ZipEntry entry;

			while ((entry = zipStream.getNextEntry()) != null) {
				String name = entry.getName();
				File outputFile = new File(outputFolder, name);

				// Validation check file written to the correct region of the disk drive
				String outputPath = outputFile.getCanonicalPath();
				String folderPath = outputFolder.getCanonicalPath();

				if (!outputPath.startsWith(folderPath + File.separator)) {
					throw new SecurityException("unzip security exception");
				}

				// A directory entry only makes its folder.
				if (entry.isDirectory()) {
					outputFile.mkdirs();
					continue;
				}

				// Parent folders are created here because a file entry can appear without a
				// directory entry before it.
				new File(outputFile.getParent()).mkdirs();

				FileOutputStream fos = new FileOutputStream(outputFile);
				BufferedOutputStream bufferedFOS = new BufferedOutputStream(fos);

				int bufferLength;

				while ((bufferLength = zipStream.read(buffer)) > 0) {
					bufferedFOS.write(buffer, 0, bufferLength);
				}

				bufferedFOS.close();
				fos.close();
			}

			zipStream.closeEntry();
			zipStream.close();
		} catch (Throwable e) {
			otTelemetry.LogExceptionMessage("output=" + outputFolder.getAbsolutePath() + " zipfile=" + mFile.getPath());
			otTelemetry.LogException(new otException(e.getMessage()));
			// The caller must not go on with a folder that holds only part of the archive.
			throw new otException(e.getMessage());
		}
	}

	/**
	 * Writes every regular file under folder into this archive's file, with entry names relative
	 * to folder.
	 */
	public void ZipContentsOfFolder(FolderEntry folder) {
		String archive = mFile.getFile().getPath();
		String outputFolder = folder.getPath();

		CustomZipFile appZip = new CustomZipFile();
		// Generate Zip Archive
		appZip.zipIt(outputFolder, archive);
	}

	public class CustomZipFile {
		List<String> fileList;

		CustomZipFile() {
			fileList = new ArrayList<>();
		}

		/**
		 * Gathers the file list first, then writes one entry per file, reading each from
		 * sourceFolder plus the relative name. Unlike UnzipContentsToFolder, failures here are
		 * only logged and are not thrown.
		 */
		public void zipIt(String sourceFolder, String zipFileName) {
			generateFileList(sourceFolder, new File(sourceFolder));

			byte[] buffer = new byte[BUFFER_SIZE];

			try {
				FileOutputStream fos = new FileOutputStream(zipFileName);
				ZipOutputStream zos = new ZipOutputStream(fos);

				System.out.println("Output to Zip : " + zipFileName);

				for (String file : fileList) {
					System.out.println("File Added : " + file);
					ZipEntry ze = new ZipEntry(file);
					zos.putNextEntry(ze);

					FileInputStream in =
							new FileInputStream(sourceFolder + File.separator + file);

					int len;
					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}

					in.close();
				}

				zos.closeEntry();
				zos.close();

				System.out.println("Folder successfully compressed");

			} catch (Throwable e) {
				otTelemetry.LogExceptionMessage("source=" + sourceFolder + " output=" + zipFileName);
				otTelemetry.LogException(new otException(e.getMessage()));
			}
		}

		/**
		 * Recursive depth-first walk in which directories add no entry of their own, so an empty
		 * folder leaves nothing in the archive.
		 */
		public void generateFileList(String sourceFolder, File node) {
			if (node.isFile()) {
				fileList.add(generateZipEntry(sourceFolder, node.toString()));
			}

			if (node.isDirectory()) {
				String[] subNote = node.list();
				for (String filename : subNote) {
					generateFileList(sourceFolder, new File(node, filename));
				}
			}
		}

		/**
		 * Drops the source folder and one separator character: source "/data/f" and file
		 * "/data/f/sub/a.txt" give "sub/a.txt".
		 */
		private String generateZipEntry(String sourceFolder, String file) {
			return file.substring(sourceFolder.length() + 1, file.length());
		}
	}
}
