/*
 * Writes bytes, booleans and little-endian shorts and ints into a caller-supplied array at a
 * forward-moving position, mirroring ByteReader's reads; writing past the array end throws.
 */
package unnamed;

public final class ByteWriter extends ComparableObject
{
    protected byte[] buffer;
    protected int position;

    public ByteWriter(byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
    }

    public final void skip(int bytes) {
        this.position += bytes;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void writeByte(byte b) {
        this.buffer[this.position++] = b;
    }

    public final void writeBool(boolean i) {
        if ( i ) this.buffer[this.position++] = 1;
        else this.buffer[this.position++] = 0;
    }

    public final void writeShort(int i) {
        this.writeByte((byte)(0xFF & i));
        // High byte of the low 16 bits; higher bits are dropped, so writeShort(0x12345) stores
        // 0x45 then 0x23.
        this.writeByte((byte)((0xFF00 & i) >> 8));
    }

    public final void writeInt(int i) {
        this.writeShort(0xFFFF&i);
        // The arithmetic shift keeps the sign, but writeShort masks it away, so writeInt(-1)
        // stores FF FF FF FF.
        this.writeShort((~0xFFFF&i)>>16);
    }

    /**
     * Big-endian, matching ByteReader's decodeInt rather than writeInt, and it leaves position
     * unchanged.
     */
    public static void writeIntAt(byte[] data, int i, int num) {
        data[i] = (byte)((num >> 24) & 0xFF);
        data[i+1] = (byte)((num >> 16) & 0xFF);
        data[i+2] = (byte)((num >> 8) & 0xFF);
        data[i+3] = (byte)(num & 0xFF);
    }
}
