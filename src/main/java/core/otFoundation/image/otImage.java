/*
 * Loads images from files, streams, raw bytes and data URIs, decrypting when a key is available,
 * and hands the bytes to the image factory from the IoC graph. File and stream loading goes
 * through ImageFromEncryption into CreateImageFromFile. That method reads the whole stream and
 * checks for the PNG signature in CreateImageFromData to pick a creator. The instance methods
 * return empty defaults here.
 */
package core.otFoundation.image;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.application.android.IoC;
import core.otFoundation.crypto.AesCrypto;

import unnamed.Book;
import unnamed.LibraryDocument;
import unnamed.RandomAccessStream;
import unnamed.CryptoReadStream;
import unnamed.FileBase;
import unnamed.BaseRenderer;
import unnamed.ComparableObject;
import unnamed.FileEntry;
import unnamed.ByteBuf;
import unnamed.MutableString;
import unnamed.RegexMatcher;
import unnamed.Size2;

public class otImage extends ComparableObject {

	static boolean mUseCGLayer = true;

	protected byte[] mSourceData = null;;
	protected int mSourceDataLen = 0;

	public static otImage ImageFromFile(FileEntry pFileEntry,
			LibraryDocument oLib) {
		if (pFileEntry == null)
			return null;

		// The stream is disposed in the finally block, including when loading throws.
		FileBase oStreamToRead = FileBase.CreateInstance();
		try {
			oStreamToRead.SetFileReference(pFileEntry);
			return ImageFromStream(oStreamToRead, oLib);
		} finally {
			if (oStreamToRead != null) {
				oStreamToRead.Dispose();
			}
		}
	}

	public static otImage ImageFromStream(
			RandomAccessStream oStreamToRead, LibraryDocument oLib) {
		// With no library, no book info or no key, the stream is read as plain data.
		ByteBuf oDecryptKey = null;
		if (oLib != null) {
			Book iItem = oLib.getBookInfo();
			if (iItem != null) {
				oDecryptKey = iItem.getDecryptionKey();
			}
		}

		return ImageFromEncryption(oStreamToRead, oDecryptKey);
	}

	public static otImage ImageFromEncryption(
			RandomAccessStream oStreamToRead, ByteBuf oDecryptKey) {
		otImage pImage = null;

		if (oDecryptKey != null) {
			// Probably encrypted, load with CryptoReadStream
			CryptoReadStream oCryptoStream = new CryptoReadStream(
					oStreamToRead, oDecryptKey);

			try {
				// The stream is opened here, so CreateImageFromFile finds it open and leaves
				// closing to Dispose below.
				oCryptoStream.OpenReadonly();

				pImage = CreateImageFromFile(oCryptoStream);
			} finally {
				oCryptoStream.Dispose();
			}
		} else {
			// Not Encrypted
			pImage = CreateImageFromFile(oStreamToRead);
		}
		return pImage;
	}

	public static int DecryptImage(byte[] pBytes, int iStart, int iLength,
			long iDocId) {
		// With no block rights for the document, the method returns 0 and leaves the bytes
		// untouched.
		ByteBuf oKey = DRMManager.getInstance().getBlockRights(iDocId);
		int iRetCode = 0;

		if (null != oKey) {
			AesCrypto oCrypto = new AesCrypto(oKey, true);

			try {
				// The buffer covers the first iStart + iLength bytes, and decryption starts at
				// offset iStart. The output is written back into pBytes from iStart on, and its
				// length is returned. For iStart 16, bytes from index 16 are overwritten for as
				// many bytes as decryption yields.
				ByteBuf oEncryptedData = new ByteBuf(pBytes, iLength + iStart,
						false);
				oEncryptedData.truncate(iLength + iStart);
				ByteBuf oDecryptedData = oCrypto.decryptData(oEncryptedData,
						iStart);
				if (oDecryptedData != null) {
					byte[] pData = oDecryptedData.getBytes();
					for (int i = 0; i < oDecryptedData.getLength(); i++) {
						pBytes[i + iStart] = pData[i];
					}

					iRetCode = oDecryptedData.getLength();
				}
			} finally {
				oCrypto.Dispose();
			}
		}

		return iRetCode;
	}

	public static otImage CreateImageFromData(byte[] pData, int iDataLength) {
		// Checks the four PNG signature bytes. Anything else, including data of four bytes or
		// fewer, goes to the JPEG path.
		if ((iDataLength > 4) && (pData[0] == (byte) 0x89)
				&& (pData[1] == (byte) 'P') && (pData[2] == (byte) 'N')
				&& (pData[3] == (byte) 'G')) {
			return CreateImageFromPng(pData, iDataLength);
		}

		return CreateImageFromJpg(pData, iDataLength);
	}

	public static otImage CreateImageFromJpg(byte[] pData, int iDataLength) {
		if (iDataLength <= 0)
			return null;

		return IoC.Graph().ImageFactory().Create(pData, iDataLength);
	}

	public static otImage CreateImageFromPng(byte[] pData, int iDataLength) {
		if (iDataLength <= 0)
			return null;

		return IoC.Graph().ImageFactory().Create(pData, iDataLength);
	}

	public static otImage CreateTextDecorationFromData(byte[] pData,
			int iDataLength) {
		if ((iDataLength > 4) && (pData[0] == (byte) 0x89)
				&& (pData[1] == (byte) 'P') && (pData[2] == (byte) 'N')
				&& (pData[3] == (byte) 'G')) {
			return CreateTextDecorationFromPng(pData, iDataLength);
		}

		return CreateTextDecorationFromJpg(pData, iDataLength);
	}

	public static otImage CreateTextDecorationFromJpg(byte[] pData,
			int iDataLength) {
		return null;
	}

	public static otImage CreateTextDecorationFromPng(byte[] pData,
			int iDataLength) {
		return null;
	}

	public static otImage CreateImageFromFile(
			RandomAccessStream pImageFileReference) {
		if (pImageFileReference == null)
			return null;

		otImage pRet = null;
		// Only a stream opened here is closed here; a caller's open stream stays open.
		boolean bWasClosed = !pImageFileReference.IsOpen();

		if (bWasClosed) {
			pImageFileReference.OpenReadonly();
		}

		if (pImageFileReference.IsOpen()) {
			int iNumBytes = pImageFileReference.Length();

			byte[] pBytes = new byte[iNumBytes];
			// The length passed on is the count Read returned, not Length().
			pRet = CreateImageFromData(pBytes,
					pImageFileReference.Read(pBytes, iNumBytes));
		}

		if (bWasClosed) {
			pImageFileReference.Close();
		}

		return pRet;
	}

	public static otImage CreateMutableImage(int iWidth, int iHeight) {
		return CreateMutableImage(iWidth, iHeight, null);
	}

	public static otImage CreateMutableImage(double iWidth, double iHeight) {
		// The casts truncate, so 10.9 by 4.2 becomes 10 by 4.
		return CreateMutableImage((int) iWidth, (int) iHeight);
	}

	public static otImage CreateMutableImage(int iWidth, int iHeight,
			otImage pImageToCopy) {
		otImage oRetVal = null;

		try {
			oRetVal = IoC.Graph().ImageFactory()
					.Create(iWidth, iHeight, pImageToCopy);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return oRetVal;
	}

	public static otImage CreateMutableImage(double iWidth, double iHeight,
			otImage pImageToCopy) {
		return CreateMutableImage((int) iWidth, (int) iHeight, pImageToCopy);
	}

	public static otImage GetNamedImage(MutableString pszImageName) {
		return IoC.Graph().ImageFactory()
				.Create(pszImageName.toString());
	}

	public BaseRenderer GetDrawPrimitives() {
		return null;
	}

	public boolean SaveImageToFile(FileEntry oFileRef) {
		return false;
	}

	public int GetHeight() {
		return 0;
	}

	public int GetWidth() {
		return 0;
	}

	public boolean IsMutable() {
		return false;
	}

	public otImage ScaleImageToSize(Size2 oSizeToScaleTo) {
		return null;
	}

	// Data URI scheme
	static RegexMatcher s_DataUriRegex = new RegexMatcher(
			"^data:image/.*?;base64,");

	public static otImage ImageFromDataUri(String fromDataUri) {
		if ((fromDataUri != null) && (s_DataUriRegex.find(fromDataUri))) {
			// Removes a prefix such as data:image/png;base64, and decodes the rest. A null or
			// non-matching string gives null.
			String justBase64Data = s_DataUriRegex.replaceAll(fromDataUri, "");
			ByteBuf oImageData = ByteBuf.fromBase64(justBase64Data);
			return CreateImageFromData(oImageData.getBytes(),
					oImageData.getLength());
		} else {
			return null;
		}
	}

	// Source data the image was created from.
	public byte[] GetSourceData() {
		return mSourceData;
	}

	public int GetSourceDataLen() {
		return mSourceDataLen;
	}
}
