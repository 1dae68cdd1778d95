/*
 * Reports files and folders through the otIDataSourceIterator event mechanism, listing one
 * directory level at a time. FindFilesInKnownPaths runs the superclass search and then scans the
 * app's common folder, while FindFilesInPath scans a single given folder. Each entry becomes
 * either a SystemFolder or a FileItem and is passed to FireFileFoundEvent; subdirectories are
 * reported but not descended into.
 */
package unnamed;

import core.otFoundation.datasource.otIDataSourceIterator;

import java.io.File;

public class FileSystemIterator extends otIDataSourceIterator {

	private static final String TAG = "nh";
	private boolean debug = false;
	
	
	public FileSystemIterator ( )
	{
		super ();
		
		if ( debug )
		{
			Log2.getInstance ().printLocation ();
		}
	}
	
	@Override
	public void FindFilesInKnownPaths ()
	{
		super.FindFilesInKnownPaths ();
		
		/* do additional finds... */
		this.scanDirectory ( AppFolders.getCommonFolder ().getPath () );
		
	}
	
	@Override
	public void FindFilesInPath ( FolderEntry searchPath )
	{
		// search directory for files, reporting each one found
		scanDirectory ( searchPath.getPath () );
	}
	
	private void scanDirectory ( String directory )
	{
		if ( debug )
		{
			Log2.getInstance ().printLocation ();
		}

        // A missing directory produces no events and no error.
        File file = new File ( directory.toString() );
        boolean exists = file.exists();
        if ( exists )
        {
            // File.list returns null when the path is not a directory or an I/O error occurs,
            // hence the check below.
            String [] pathNames = file.list();
            if ( pathNames != null )
            {
                for ( String str : pathNames )
                {
                    // Printed for every entry regardless of the debug flag.
                    System.out.println ( "Android:" + directory + " " + str );
                    
                    File nestedFile = new File ( directory, str );
                    
                    if ( nestedFile.isDirectory () )
                    {
                        SystemFolder systemfolder = new SystemFolder ( nestedFile );
                        try
                        {
                            // A failure while firing is caught for each entry on its own, so the
                            // remaining entries are still reported.
                            this.FireFileFoundEvent ( systemfolder , 1 );
                        }
                        catch ( Throwable e )
                        {
                            e.printStackTrace ();
                        }
                    }
                    else
                    {
                        File file2 = new File ( directory, str );
                        FileItem fi = new FileItem ( file2 );
                        try
                        {
                            this.FireFileFoundEvent ( fi, 1 );
                        }
                        catch ( Throwable e )
                        {
                            e.printStackTrace ();
                        }

                    }
                }
            }
        }
        
        
	}
	
	
	


}
