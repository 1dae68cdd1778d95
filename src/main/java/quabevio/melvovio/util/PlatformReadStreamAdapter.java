/*
 * Adapts a RandomAccessStream to java.io.InputStream, turning a backing read result of 0 into -1
 * for end of stream. Mark and reset are not supported, and reset and skip throw IOException.
 */
package quabevio.melvovio.util;

import java.io.IOException;
import java.io.InputStream;

import unnamed.RandomAccessStream;

public class PlatformReadStreamAdapter extends InputStream {
    private RandomAccessStream _backingStream;

    public PlatformReadStreamAdapter(RandomAccessStream backingStream) {
        _backingStream = backingStream;
    }

    public void close() {
        _backingStream.Close();
    }

    @Override
    public int read() {
        byte[] buf = new byte[1];

        int result =  fixup(_backingStream.Read(buf, 1));

        if (result != -1) {
            // Masking with 0xFF returns byte 0xFF as 255 rather than -1, so -1 still means end of
            // stream.
            return buf[0] & 0xFF;
        }

        return result ;
    }

    public int read (byte[] buffer) {
        return fixup(_backingStream.Read(buffer, buffer.length));
    }

    @Override
    public int read(byte[] buffer, int start, int length) {
        return fixup(_backingStream.Read(buffer, start, length));
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException();
    }

    @Override
    public long skip(long n) throws IOException {
        throw new IOException();
    }

    @Override
    public void mark(int i) {

    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    /**
     * A backing result of 0 becomes -1, and other values pass through. A request for zero bytes
     * therefore also returns -1.
     */
    private int fixup(int result) {
        return (result == 0) ? -1 : result;
    }

    public int available() {
        // always reports one byte available.
        return 1;
    }
}
