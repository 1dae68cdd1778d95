/*
 * Copies bytes read from a RandomAccessStream into a boxed Byte array starting at a given index.
 */
package unnamed;

public final class ByteStreamUtil
{
    
    public static int readInto(RandomAccessStream stream, Byte[] intoBuf, int offset, int count)
    {
        byte[] buf = new byte[intoBuf.length - offset];
        int read = stream.Read(buf, 0, count);
        // Only the bytes actually read are copied; a return of 0 or -1 copies nothing.
        for ( int i = 0; i < read; i++ ) { intoBuf[offset+i] = buf[i]; }
        return read;
    }

}
