package unnamed;

import core.otFoundation.exception.otException;

/**
 * An input stream for otCoreSaxReader that inserts a prolog before the content of a wrapped RandomAccessStream.
 */
public final class PrependedInputStream extends DisposableBase implements RandomAccessStream {
    /** All reads after the prolog are drawn from this stream instance. */
    private RandomAccessStream source;

    /** Number of bytes read so far; once past the prolog, reads come from the source. */
    private int position;
    private ByteBuf prefix;

    /**
     * Constructs a PrependedInputStream from a source stream
     *
     * @param source Source stream. SHOULD be open for read access.
     */
    public PrependedInputStream(RandomAccessStream source, String tagDtd) {
        this.source = source;
        position = 0;
        prefix = new ByteBuf(tagDtd);
    }

    /**
     * Disposing this stream also disposes the wrapped source and drops the reference to it.
     */
    @Override
    public final void Dispose(boolean disposing) {
        // Handle managed resources.
        if (disposing) {
            if (source != null) {
                source.Dispose();
                source = null;
            }
        }

        // No unmanaged resources to clean up.
    }

    @Override
    public boolean OpenReadonly() {
        // The stream is forward-only. A reader may only call Read and IsOpen.
        throw new otException("Operation not supported.");
    }

    @Override
    public boolean Close() {
        throw new otException("Operation not supported.");
    }

    @Override
    public void Seek(int position, int origin) {
        // Disallow seek operations.
        throw new otException("Operation not supported.");
    }

    @Override
    public int Tell() {
        // Disallow seek operations.
        throw new otException("Operation not supported.");
    }

    @Override
    public int Length() {
        // Disallow length check.
        throw new otException("Operation not supported.");
    }

    @Override
    public int Read(byte[] b, int count) {

        return Read(b, 0, count);
    }

    /**
     * Returns the bytes of the prolog until the prolog has been read.
     * Then, all subsequent bytes are copied from the source.
     *
     * @param buffer buffer where the read bytes will be written.
     * @param offset of memory relative to start of buffer
     * @param amount to read
     * @return amount read (may be less than requested, need to call again until zero is returned)
     */
    @Override
    public int Read(byte[] buffer, int offset, int amount) {

        int bytesread = 0;

        // position counts prefix and source bytes together. With a 100-byte prefix and reads of
        // 64, the first read returns 64 prefix bytes, the second 36 prefix bytes plus up to 28
        // source bytes, and later reads come only from the source.
        if (position < prefix.getLength()) {

            // Calculate the number of bytes to copy.
            byte[] prefixbufptr = prefix.getBytes();
            int prefixbuflen = prefix.getLength();
            int toread = prefixbuflen - position;
            if (toread > amount) {
                toread = amount;
            }

            // Copy the prolog to the caller's buffer.
            arrcpy(buffer, offset, prefixbufptr, position, toread);
            bytesread += toread;
            amount -= toread;
            offset += toread;
        }

        // Read from the source stream if there are still bytes to copy.
        if (amount > 0) {
            // One call can return the tail of the prefix and the head of the source together.
            bytesread += source.Read(buffer, offset, amount);
        }
        position += bytesread;

        return bytesread;
    }

    @Override
    public boolean IsOpen() {
        // This returns true in every case, even after Dispose.
        return true;
    }
}
