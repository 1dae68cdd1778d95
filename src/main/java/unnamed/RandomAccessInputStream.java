package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Exposes a RandomAccessStream as java.io.InputStream. The wrapped stream is never closed here,
 * because close() does nothing. Mark and reset are not supported.
 */
public final class RandomAccessInputStream extends InputStream {

	private RandomAccessStream stream;

	public RandomAccessInputStream( RandomAccessStream s ) {
		this.stream = s;
	}

	/** 
	 * Reads the next byte of data from the input stream. The value byte is returned as an int in the range 0 to 255. 
	 *If no byte is available because the end of the stream has been reached, the value -1 is returned.
	 */
	@Override
	public int read() {
		byte[] x = new byte[1];
		int len = this.stream.Read( x, 1 );
		// Masking keeps the result in 0..255, so a 0xFF byte is not taken for the -1 end marker.
		if ( len != -1 ) return x[0] & 0xff; else return len;
	}

	/**
	 * Reads some number of bytes from the input stream and stores them into the buffer array b
	 */
	@Override
	public int read( byte[] buffer ) {
		int len = this.stream.Read( buffer, buffer.length );
		// A zero-length read from the wrapped stream is reported as -1, the InputStream
		// end-of-stream value.
		if ( len == 0 ) return -1;
		return len;
	}

	/**
	 * Reads up to len bytes of data from the input stream into an array of bytes.
	 */
	@Override
	public int read( byte[] buffer, int offset, int len ) {
		int readLen = 0;
		readLen = this.stream.Read( buffer, offset, len );
		if ( readLen == 0 ) {
			readLen = -1;
		}
		return readLen;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		throw new IOException();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip( long n ) throws IOException {
		// The default skip reads and discards the bytes through read(byte[], int, int).
		return super.skip(n);
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() {
		// Returns 1 whatever is left in the stream.
		return 1;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() {
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#mark(int)
	 */
	@Override
	public void mark( int readAheadLimit ) {
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

}
