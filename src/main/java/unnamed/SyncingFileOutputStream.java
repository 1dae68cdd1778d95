package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileOutputStream that forces written data to the storage device before closing.
 */
public final class SyncingFileOutputStream extends FileOutputStream
{
    
    public SyncingFileOutputStream ( File path )
            throws FileNotFoundException
    {
        super ( path );
    }

    private boolean syncToDisk()
    {
        try
        {
            if ( this.getFD().valid () )
            {
                this.getFD().sync ();
            }
            return true;
        }
        catch ( IOException e )
        {
            return false;
        }        
    }
    
    @Override
    public final void close() throws IOException
    {
        // The sync must come before super.close(), because the descriptor is no longer usable
        // after close. A failed sync is reported after close has run.
        boolean synced = this.syncToDisk ();
        super.close ();
        if ( !synced )
        {
            throw new IOException ( "Sync to storage device failed" );
        }
    }

}
