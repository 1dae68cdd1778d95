/*
 * Holds fixed-length int or byte arrays in memory-mapped scratch files instead of on the Java
 * heap. The base constructor creates a temp file, maps count × blockSize bytes of it read-write,
 * then closes and deletes the file; a mapped buffer stays usable after its channel is closed. Each
 * subclass copies a slice of a source array in at construction and then reads and writes elements
 * by absolute index.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;

public abstract class MappedArray extends ComparableObject
{

    /**
     * Pairs each boxed element type with the subclass that stores it.
     */
    private static final Map<Class,Class> TYPE_MAP = new HashMap<Class,Class>() {{
        put(Integer.class, IntMappedArray.class);
        put(Byte.class, ByteMappedArray.class);
    }};

    private final int count;
    protected final MappedByteBuffer buffer;

    protected MappedArray(int count, int blockSize)
    {
        this.count = count;
        File tmp = null;
        MappedByteBuffer b = null;
        try
        {
            tmp = File.createTempFile("blockdata","mmap");
            RandomAccessFile raf = new RandomAccessFile ( tmp, "rw" );
            try
            {
                b = raf.getChannel ().map(FileChannel.MapMode.READ_WRITE,0,count*blockSize);
            }
            finally
            {
                raf.close ();
                // A file that can't be deleted right away is left to deleteOnExit.
                if ( !tmp.delete () ) tmp.deleteOnExit ();
            }
        } catch ( IOException e )
        {
            // On an I/O failure the error is printed and buffer stays null, so the subclasses'
            // first buffer access throws NullPointerException.
            e.printStackTrace ();
        }
        this.buffer = b;
    }

    public final int getLength ()
    {
        return this.count;
    }

    public static class IntMappedArray extends MappedArray implements IntBlockData
    {
        public IntMappedArray(int[] data, int start, int length) {
            super(length, Integer.SIZE/8);
            // Each relative putInt advances the buffer position by 4, so data[start+i] lands at byte
            // i*4.
            for (int i=0,c=length;i<c;i++) this.buffer.putInt(data[start+i]);
        }
        
        @Override
        public final int getInt ( int idx )
        {
            // Absolute read at byte idx × 4, so index 3 reads bytes 12..15, in the buffer's
            // default big-endian order, the same order the constructor wrote with.
            return this.buffer.getInt(idx*(Integer.SIZE/8));
        }

        @Override
        public final void setInt ( int idx, int value )
        {
            this.buffer.putInt(idx*(Integer.SIZE/8),value);
        }

        @Override
        public final int[] getData ()
        {
            throw new NotImplementedException(MappedArray.class + "::RawData");
        }
    }

    public static class ByteMappedArray extends MappedArray implements ByteBlockData
    {
        public ByteMappedArray(byte[] data, int start, int length) {
            super(length, Byte.SIZE/8);
            // Each relative put advances one byte, so data[start+i] lands at byte i, which
            // getByte(i) reads back.
            for (int i=0,c=length;i<c;i++) this.buffer.put(data[start+i]);
        }

        @Override
        public final byte getByte ( int idx )
        {
            return this.buffer.get(idx);
        }

        @Override
        public final void setByte ( int idx, byte value )
        {
            this.buffer.put(idx,value);
        }

        @Override
        public final byte[] getData ()
        {
            throw new NotImplementedException(MappedArray.class + "::RawData");
        }
    }

}
