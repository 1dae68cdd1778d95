/*
 * Exposes a byte range of an existing file as a ByteBlockData by mapping it read-write, so setByte
 * changes the file's contents through the mapping. The file is held open only long enough to map
 * the region; getByte and setByte index from the start of the region, not of the file.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.commons.lang3.NotImplementedException;

public class MappedFileBytes extends ComparableObject implements ByteBlockData
{

    private final File file;
    private final int offset;
    private final int length;

    private final MappedByteBuffer buffer;

    public MappedFileBytes(File file, int offset, int length)
    {
        this.file = file;
        this.offset = offset;
        this.length = length;
        MappedByteBuffer b = null;
        try ( RandomAccessFile raf = new RandomAccessFile(file,"rw") )
        {
            // Indexes are region-relative: with offset 100, getByte(5) reads file byte 105. The
            // try-with-resources closes the file, but the mapping outlives it.
            b = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, offset, length);
        } catch ( IOException e )
        {
            // When opening or mapping fails, buffer stays null and every later access throws
            // NullPointerException.
            e.printStackTrace ();
        }
        this.buffer = b;
    }

    @Override
    public final int getLength ()
    {
        return this.length;
    }

    @Override
    public final byte getByte ( int idx )
    {
        return this.buffer.get ( idx );
    }

    @Override
    public final void setByte ( int idx, byte value )
    {
        this.buffer.put ( idx, value );
    }

    @Override
    public final byte[] getData ()
    {
        throw new NotImplementedException(MappedFileBytes.class.getSimpleName() + "::RawData");
    }

}
