/*
 * Wraps a byte array as a buffer that can grow. position serves as both the write cursor and the
 * content length, and limit is the size of the backing array. Appends grow the array by multiples
 * of growStep when growable and otherwise drop the bytes. The content (the bytes before position)
 * feeds conversion to hex, UTF-8 text, copies and Deflater compression, and static helpers build
 * buffers from hex text or Base64. getBytes, getData and the wrapping constructor share the
 * backing array with callers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.codec.binary.Base64;

public class ByteBuf extends ComparableObject implements ByteBlockData {
    /**
     * Bytes 0..position-1 are the content; getLength reports this value, and appends write at this
     * index.
     */
    protected int position;
    /**
     * Capacity in bytes; an append that would pass it calls ensureCapacity.
     */
    protected int limit;
    protected byte[] buffer;
    protected boolean growable;
    /**
     * The minimum number of bytes added on each growth.
     */
    protected int growStep;

    /**
     * Each pair of characters becomes one byte through parseHexInt, and the cast keeps the low 8
     * bits. nbytes is length/2, so an odd trailing character is ignored. Example: "0aff" gives 2
     * bytes, one from "0a" and one from "ff".
     */
    public static ByteBuf fromHexString(MutableString str) {
        int nbytes = str.buffer.length() / 2;
        ByteBuf out = new ByteBuf(nbytes);
        MutableString tmp = new MutableString();

        for(int i = 0; i < nbytes; ++i) {
            char p0 = str.charAt(2 * i);
            char p1 = str.charAt(2 * i + 1);
            tmp.clear();
            tmp.appendChar(p0);
            tmp.appendChar(p1);
            out.append((byte)tmp.parseHexInt());
        }

        return out;
    }

    public ByteBuf(int limit) {
        this.limit = limit;
        this.buffer = new byte[limit];
        this.growable = true;
        this.position = 0;
        this.growStep = 256;
    }

    public ByteBuf(int limit, int minGrowStep) {
        this.limit = limit;
        this.buffer = new byte[limit];
        this.growable = true;
        this.position = 0;
        this.growStep = minGrowStep;
    }

    /**
     * Wraps the caller's array without copying it; position starts at limit, so the first limit
     * bytes count as content.
     */
    public ByteBuf(byte[] buffer, int limit, boolean growable) {
        this.buffer = buffer;
        this.growable = growable;
        this.limit = limit;
        this.position = limit;
        this.growStep = 256;
    }

    /**
     * Allocates its own array of limit bytes, so this buffer does not share the argument's array.
     */
    public ByteBuf(byte[] buffer, int limit) {
        this.limit = limit;
        this.buffer = new byte[limit];
        arrcpy(this.buffer, buffer, this.limit);
        this.growable = true;
        this.position = this.limit;
        this.growStep = 256;
    }

    public ByteBuf(OTString str) {
        this(str == null ? null : str.value);
    }

    public ByteBuf(MutableString str) {
        this(str == null ? null : str.buffer.toString());
    }

    /**
     * A null string leaves every field at its Java default: no array, limit 0, position 0 and not
     * growable.
     */
    public ByteBuf(String str) {
        if (str != null) {
            this.buffer = str.getBytes(Charset.forName("UTF-8"));
            this.growable = true;
            this.growStep = 256;
            this.limit = this.buffer.length;
            this.position = this.limit;
        }

    }

    /**
     * Deflates the content (the bytes before the position). Returns null after printing the stack trace on any
     * failure.
     */
    public final ByteBuf compress() {
        Deflater compresser = new Deflater();
        try {
            byte[] input = this.buffer;
            // Only the content before position is fed in; finish() marks the end of the input so
            // that deflate drains everything and finished() becomes true.
            compresser.setInput(input, 0, this.position);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
            compresser.finish();
            byte[] buf = new byte[1024];

            while(!compresser.finished()) {
                int count = compresser.deflate(buf);
                bos.write(buf, 0, count);
            }

            bos.close();
            byte[] compressedData = bos.toByteArray();
            // The result's position equals its length, so all of the compressed bytes count as
            // content.
            return new ByteBuf(compressedData, compressedData.length);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            // end() releases the Deflater's native memory whether compression succeeded or not.
            compresser.end();
        }
    }

    /**
     * Inflates the whole backing array, including any bytes past position; prints the stack trace
     * and returns null when the data is malformed or incomplete.
     */
    public final ByteBuf decompress() {
        Inflater decompresser = new Inflater();
        try {
            byte[] input = this.buffer;
            decompresser.setInput(input);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
            byte[] buf = new byte[1024];

            while(!decompresser.finished()) {
                int count = decompresser.inflate(buf);
                // A truncated stream makes inflate return 0 while finished() stays false; this
                // check turns that into an exception, which the catch below handles.
                if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new java.util.zip.DataFormatException("Incomplete compressed data");
                }
                bos.write(buf, 0, count);
            }

            bos.close();
            byte[] decompressedData = bos.toByteArray();
            return new ByteBuf(decompressedData, decompressedData.length);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            decompresser.end();
        }
    }

    public final void reset() {
        this.position = 0;
    }

    /**
     * Returns the backing array itself, sized by limit rather than position; writes through it
     * change this buffer.
     */
    public final byte[] getBytes() {
        return this.buffer;
    }

    /**
     * A copy of the content (the bytes before the position).
     */
    public final byte[] toBytes() {
        return java.util.Arrays.copyOf(this.buffer, this.position);
    }

    /**
     * An index at or beyond limit reads as 0 instead of throwing; indexes between position and
     * limit return whatever the array holds.
     */
    public final byte byteAt(int ix) {
        return ix < this.limit ? this.buffer[ix] : 0;
    }

    public final void append(byte data) {
        // A full buffer grows by exactly growStep; when it is not growable, ensureCapacity returns
        // false and the byte is silently dropped.
        boolean fits = this.position + 1 > this.limit ? this.ensureCapacity(this.limit + this.growStep) : true;
        if (fits) {
            this.buffer[this.position] = data;
            ++this.position;
        }

    }

    public final void append(byte[] data, int offset, int length) {
        // Growth rounds up to whole steps above the current limit. Example: limit 256, position
        // 250, length 300, growStep 256 gives 300/256 + 1 = 2 steps, so the new limit is 768. When
        // growth is refused, none of the bytes are written.
        boolean fits = this.position + length > this.limit ? this.ensureCapacity(this.limit + (length / this.growStep + 1) * this.growStep) : true;
        if (fits) {
            for(int i = offset; i < offset + length; ++i) {
                this.buffer[this.position] = data[i];
                ++this.position;
            }
        }

    }

    @Override
    public final int getLength() {
        return this.position;
    }

    @Override
    public final byte getByte(int ix) {
        return this.byteAt(ix);
    }

    public final void setPosition(int pos) {
        this.position = pos;
    }

    public final int getLimit() {
        return this.limit;
    }

    /**
     * Copies only the content (position bytes) into the new array, so bytes between position and
     * the old limit are lost. Returns false and changes nothing when the buffer is not growable or
     * the requested capacity is not larger.
     */
    private boolean ensureCapacity(int capacity) {
        boolean ensured = false;
        if (capacity > this.limit && this.growable) {
            byte[] neww = new byte[capacity];
            if (this.buffer != null) {
                arrcpy(neww, this.buffer, this.position);
                this.buffer = null;
            }

            this.buffer = neww;
            this.limit = capacity;
            ensured = true;
        }

        return ensured;
    }

    /**
     * Moves position only, clamping any length above limit to limit; the array itself is
     * untouched.
     */
    public final void truncate(int length) {
        if (length > this.limit) {
            this.position = this.limit;
        } else {
            this.position = length;
        }

    }

    @Override
    public OTString ToOTString() {
        // Decodes only the content bytes as UTF-8; malformed sequences become replacement
        // characters.
        String cast = new String(this.buffer, 0, this.position, Charset.forName("UTF-8"));
        return new OTString(cast);
    }

    public final MutableString toHexBuffer() {
        String hexString = toHex(this.buffer, 0, this.position);
        return MutableString.of(hexString);
    }

    /**
     * Zeroes every byte up to limit, not just the content, and rewinds position to 0; the capacity
     * stays the same.
     */
    public final void clear(boolean trim) {
        this.position = 0;

        for(int i = 0; i < this.limit; ++i) {
            this.buffer[i] = 0;
        }

    }

    /**
     * Masking with 255 turns negative bytes into 0..255 before they reach appendHex.
     */
    public static String toHex(byte[] buffer, int offset, int len) {
        MutableString hex = new MutableString();

        for(int i = 0; i < len; ++i) {
            hex.appendHex(buffer[offset + i] & 255, false);
        }

        return hex.buffer.toString();
    }

    /**
     * The decoded array is wrapped without copying, and all of it counts as content;
     * UnsupportedEncodingException is rethrown unchecked.
     */
    public static ByteBuf fromBase64(String str) {
        try {
            byte[] bytes = Base64.decodeBase64(str.getBytes("utf-8"));
            return new ByteBuf(bytes, bytes.length, true);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Writes at any index below limit, even past position, which leaves the content length
     * unchanged; other indexes are ignored.
     */
    @Override
    public final void setByte(int ix, byte val) {
        if (ix < this.limit) {
            this.buffer[ix] = val;
        }

    }

    @Override
    public final byte[] getData() {
        return this.buffer;
    }
}
