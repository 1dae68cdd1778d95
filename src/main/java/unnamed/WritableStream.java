package unnamed;

/**
 * Write counterpart to RandomAccessStream. Open with OpenWriteOnly before writing.
 * RandomAccessFileStream returns -1 from Write when the write fails.
 */
public interface WritableStream extends Disposable
{
    /**
     * Write data at the current position.
     * @param data Data to be written
     * @param len Length of data to be written
     * @return Returns number of bytes written
     * 
     */
    public int Write ( byte[] data, int len );

    /**
     * Write data at the specified position.
     * @param data Data to be written
     * @param len Length of data to be written
     * @param position Position at which to write data
     * @return Returns number of bytes written
     */
    public int Write ( byte[] data, int len, int position );

    /**
     * TELL
     * Access the current position in the stream.
     * @return current Position
     */
    public int Tell ();

    /**
     * Close the stream.
     */
    public boolean Close ();

    /**
     * Open the stream for write access only.
     */    
    public boolean OpenWriteOnly();
}
