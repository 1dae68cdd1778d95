/*
 * Presents an already-open BufferedInputStream through the FileBase interface as a forward-only
 * read source. Only the two-argument Read, Close, Dispose and the no-argument Open do any work;
 * every other member throws otException. The stream comes in through the constructor and is closed
 * by Close or by Dispose(true).
 */
package core.otFoundation.zip.android;

import core.otFoundation.exception.otException;

import java.io.BufferedInputStream;
import java.io.IOException;

import unnamed.FileBase;
import unnamed.FileEntry;

public class AndroidZipFileIO extends FileBase  {

    BufferedInputStream mStream = null;

    public AndroidZipFileIO(BufferedInputStream stream) {
        mStream = stream;
    }

    @Override
    public void Dispose(boolean disposing) {
        // Closes the stream only when disposing is true, then clears it so that a second call does
        // nothing.
        if(disposing && mStream != null) {
            try {
                mStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mStream = null;
        }
    }

    @Override
    public int Open(FileEntry file, int attributes) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Open(int attributes) {
        throw new otException("Not Implemented");
    }

    @Override
    public void SetFileReference(FileEntry file) {
        throw new otException("Not Implemented");
    }

    @Override
    public FileEntry GetFileReference() {
        throw new otException("Not Implemented");
    }

    @Override
    public int Read(byte[] data, int length) {
        // Reads into data starting at index 0 and may return fewer than length bytes before the
        // end of the stream.
        int iBytesRead = 0;

        try {
            // Returns read's count: -1 at end of stream, and -1 if the read threw (the exception
            // is printed).
            iBytesRead = mStream.read(data, 0, length);
        } catch (Throwable e) {
            e.printStackTrace();
            iBytesRead = -1;
        }

        return iBytesRead;
    }

    @Override
    public int Read(byte[] lpBuf, int startPos, int nCount) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Write(byte[] lpBuf, int nCount) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Write(byte[] lpBuf, int startPos, int nCount) {
        throw new otException("Not Implemented");
    }

    @Override
    public int otWriteModify(int startPos, byte[] lpBuf, int nCount) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Tell() {
        throw new otException("Not Implemented");
    }

    @Override
    public void Seek(int dest, int seek_type) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Length() {
        throw new otException("Not Implemented");
    }

    @Override
    public void Flush() {
        throw new otException("Not Implemented");
    }

    @Override
    public boolean OpenReadonly() {
        throw new otException("Not Implemented");
    }

    @Override
    public boolean OpenWriteOnly() {
        throw new otException("Not Implemented");
    }

    @Override
    public boolean Close() {
        // A close failure is printed and true is still returned.
        try {
            this.mStream.close();
        } catch (Throwable e) {
            e.printStackTrace();

        }

        return true;
    }

    @Override
    public boolean IsOpen() {
        throw new otException("Not Implemented");
    }

    /**
     * The stream is already open from the constructor, so this returns 0 without touching it.
     */
    @Override
    public int Open() {
        return 0;
    }
}
