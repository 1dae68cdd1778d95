/*
 * Reads from an InputStream bound to an HttpURLConnection, both set by subclasses, and offers raw
 * byte reads plus two ways to drain the rest of the stream into a string. Reads are passed
 * straight to the InputStream, and the position field is not updated here. With logging on, each
 * chunk read is hex-dumped through Log2.
 */
package unnamed;

import com.google.common.io.CharStreams;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Arrays;

/*
 * Pairs the HttpURLConnection with the InputStream for reading from the connection 
 * 
 */
public abstract class NetworkStream extends BaseReadStream {
	
	protected int position = 0;
	protected InputStream input = null;
	protected HttpURLConnection connection = null;
	protected boolean logging = false;
    
	
	/*
	 * finalize
	 */
	@Override
	public void finalize() {
		// Drops the references without closing the stream or disconnecting.
		this.input = null;
		this.connection = null;
	}
	
	
	/*
	 * readBytes
	 */
	@Override
	public final int readBytes(byte[] data, int len) {
		return this.readRange(data, 0, len);
	}
	
    
    /*
     * readRange
     */
    @Override
    public int readRange(byte[] data, int start, int length) {
        long len = 0;

        try {
            // One read may return fewer bytes than asked for, and -1 at end of stream; an
            // IOException leaves len at 0, so the caller sees 0 bytes read.
            len = this.input.read(data, start, length);
            
            if ( this.logging == true ) {
            	// Dumps only the bytes actually read, starting at the given offset.
            	int count = Math.max(0, (int) len);
            	Log2.getInstance().hexDump(Arrays.copyOfRange(data, start, start + count), count);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (int)len;
    }
    
    
    /*
     * readToString
     */
	public String readToString() {
		String result = "";
        try {
            InputStream stream = this.input;

            BufferedInputStream bi = new BufferedInputStream(stream);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            // Reads one byte at a time until -1; any failure returns an empty string and discards
            // what was collected.
            int ch = bi.read();
            while (ch != -1) {
                bo.write((byte) ch);
                ch = bi.read();
            }

            // ByteArrayOutputStream.toString decodes with the platform default charset, whereas
            // ToOTString uses UTF-8.
            result = bo.toString();

        } catch (Throwable e) {

        }
        return result;
	}
	
	
    /*
     * ToOTString
     */
	@Override
	public OTString ToOTString() {
		OTString result = null;
        try {
            // Consumes the rest of the stream; on any failure the error is printed and null is
            // returned.
            result = new OTString(CharStreams.toString(new InputStreamReader(
                    this.input, "UTF-8")));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
	}

}
