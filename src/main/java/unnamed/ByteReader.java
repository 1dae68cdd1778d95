/*
 * Reads little-endian integers, bytes and booleans from a byte array through a forward-moving
 * cursor, while the static helpers decode big-endian four-byte values from a RandomAccessStream.
 * Each read advances position by the width it consumes and returns 0 or false when the position is
 * negative or the buffer is null. The read methods index the array from position alone, starting
 * at 0.
 */
package unnamed;

public final class ByteReader extends ComparableObject
{

    protected byte[] buffer;
    protected int offset;
    protected int position;
    protected int limit;

    public ByteReader(byte[] buffer) {
        this(buffer, 0);
    }

    public ByteReader(byte[] buffer, int offset){
        this.buffer = buffer;
        this.offset = offset;
        this.position = 0;
        this.limit = 0;
    }

    public final void skip(int bytes) {
        this.position += bytes;
    }

    /**
     * Counts two-byte units: skipBlock(3) moves the cursor 6 bytes.
     */
    public final void skipBlock(int count) {
        this.position += count * 2;
    }

    public final int getPosition() {
        return this.position;
    }

    public final int readByte() {
        // The guard covers only a negative position or a missing buffer; an index at or past
        // buffer.length still throws ArrayIndexOutOfBoundsException.
        if (this.position >= 0 && this.buffer != null) {
            // Masking with 0xff turns the signed byte into 0..255, so 0xF0 reads as 240 rather
            // than -16.
            return (this.buffer[this.position++] & 0xff);
        } else {
            return 0;
        }
    }

    public final boolean readBool() {
        if ( this.position >= 0 && this.buffer != null )
        {
            byte i = this.buffer[this.position++];
            return i != 0;
        }
        else
        {
            return false;
        }
    }

    public final int readShort() {
        if (this.position >= 0 && this.buffer != null) {
            // Low byte first: bytes 0x34, 0x12 give 0x1234 (4660), always in 0..65535 since no
            // sign is extended.
            return (this.buffer[this.position++] & 0xff) | ((this.buffer[this.position++] & 0xff) << 8);
        } else {
            return 0;
        }
    }

    public final int readInt() {
        if (this.position >= 0 && this.buffer != null) {
            // Little-endian: bytes 01 00 00 80 give 0x80000001, which is negative as an int
            // because the top byte lands in the sign bit.
            return (this.buffer[this.position++] & 0x000000FF) |
                    ((this.buffer[this.position++] & 0x000000FF) << 8) |
                    ((this.buffer[this.position++] & 0x000000FF) << 16) |
                    ((this.buffer[this.position++] & 0x000000FF) << 24);
        } else {
            return 0;
        }
    }

    /**
     * Big-endian, the reverse of readInt: bytes 00 00 01 02 give 258. Adding 256 to a negative
     * byte has the same effect as masking with 0xff.
     */
    private static int decodeInt(byte[] arr, int offset) {
        int a = (arr[offset] < 0) ? arr[offset] + 256 : arr[offset];
        int b = (arr[offset+1] < 0) ? arr[offset+1] + 256 : arr[offset+1];
        int c = (arr[offset+2] < 0) ? arr[offset+2] + 256 : arr[offset+2];
        int d = (arr[offset+3] < 0) ? arr[offset+3] + 256 : arr[offset+3];
        return (a << 24) | (b << 16) | (c << 8) | (d);
    }

    public static int readIntFrom(RandomAccessStream stream, byte[] buffer, int offset)
    {
        // Fills buffer from index 0 and decodes from there; a read of fewer than four bytes yields
        // 0, which looks the same as a stored zero.
        int read = stream.Read ( buffer, 0, 4 );
        if (read == 4) return decodeInt(buffer, 0);
        else return 0;
    }

}
