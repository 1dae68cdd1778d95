package unnamed;

/**
 * Read returns the count of bytes read. RandomAccessInputStream treats -1, and in its array reads
 * also 0, as end of data. Seek takes the whence codes listed on it.
 */
public interface RandomAccessStream extends Disposable {

	/**
	 * Open the stream for read access only.
	 */
	public boolean OpenReadonly();

	/**
	 * Used with File/Resource Stream readers. 
	 * Reads the data at the current position
	 * @return Length of what was read
	 */
	public int Read( byte[] data, int length );

    /**
     * Used with File/Resource Stream readers. 
     * Reads the data at the current position
     * @return Length of what was read
     */
    public int Read( byte[] data, int start, int length );

	
	/**
	 * Access the current position in the stream.	
	 */
	public int Tell();

	/**
	 * Seek to a position relative to whence. 
	 * 0 = start, 
	 * 1 = current, 
	 * 2 = end
	 * @param offset
	 * @param whenceOpposite
	 */
	public void Seek( int offset, int whenceOpposite );

	
	/**
	 * Return the length of the stream.
	 */
	public int Length();

	
	/**
	 * Whether the stream is open.
	 */
	public boolean IsOpen();

	
	/**
	 * Close the stream.
	 */
	public boolean Close();
	

}// end interface
