/*
 * Copies byte streams, installs the bundled asset tree into the common app folder, and deletes
 * book files named by product id. copyAssetFolder walks the asset tree by trying each entry as a
 * file. When copyAsset cannot open an entry, the walk recurses into it as a subfolder. Any failed
 * file makes the overall result false without stopping the remaining copies.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppFolders;

public class FileUtils
{
	private static final String TAG = "FileUtils";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Closes both streams itself, flushing the output first, even after an error. Copy errors are
	 * logged and swallowed, so callers cannot tell a partial copy from a full one.
	 */
	public static void copy(InputStream mInput, OutputStream mOutput)
			
	{
		try
		{
		byte[] mBuff = new byte[BUFFER_SIZE];
		int mCount = 0;
		while ((mCount = mInput.read(mBuff)) != -1)
		{
			mOutput.write(mBuff, 0, mCount);
		}
		}
		catch (Exception e)
		{
			Log.w(TAG, "error copying", e );
		}
		finally
		{
			if (mInput != null)
			{
				try
				{
					mInput.close();
				}
				catch(IOException e)
				{
					
				}
			}
			if( mOutput != null )
			{
				try
				{
					mOutput.flush();
					mOutput.close();
				}
				catch( IOException e )
				{

				}
			}
		}
	}

	/**
	 * Leaves both streams open and lets IOException propagate. Closing them is the caller's job.
	 */
	public static void copyFile( InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	public static boolean copyFile( InputStream in, File dstFile, boolean overwrite) throws IOException
	{
		boolean did_copy = false;
		// When the target exists and overwrite is false, nothing is read and false is returned.
		// The input stream is never closed here in either case.
		if (!dstFile.exists() || overwrite)
		{
			FileOutputStream out = new FileOutputStream(dstFile);
			try
			{
				copyFile(in, out);
				out.flush();
			}
			finally
			{
				close(out);
			}
			did_copy = true;
		}
		return did_copy;
	}

	public static boolean installBundledAssets( Context mContext )
	{
		boolean did_copy = false;
		did_copy = copyAssetFolder( mContext.getAssets(), "bundled", AppFolders.getCommonFolder().getFile().toString() );
		return did_copy;
	}
	/**
	 * Deletes any existing target first. A missing asset throws FileNotFoundException; every other
	 * error is swallowed, and the result is true only when the copy completed.
	 */
	private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) throws FileNotFoundException
	{
		boolean did_copy = false;
		File file_path = new File( toPath );
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			if( file_path.exists() )
			{
				file_path.delete();
			}
			Log.d(TAG, "copying " + fromAssetPath + " from assets to " + toPath);
			in = assetManager.open( fromAssetPath );

			out = new FileOutputStream( file_path );
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			// Stops on a read of 0 or -1.
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			close(out);
			did_copy = true;
		}
		catch(FileNotFoundException e)
		{
			// A null input means the asset itself could not be opened. That is rethrown so
			// copyAssetFolder treats the path as a folder. A FileNotFoundException from creating
			// the output is swallowed and gives false.
			if( in == null )
			{
				throw e;
			}
		}
		catch(Throwable t) {  }
		finally
		{
			close(in);
			close(out);
		}
		return did_copy;
	}
	private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath)
	{
		// Starts true, so an empty asset folder counts as a successful copy. Failing to list a
		// folder or create it gives false.
		boolean did_copy = true;
		try
		{
			String[] files = assetManager.list( fromAssetPath );
			new File( toPath ).mkdirs();
			for( String file : files )
			{
				try
				{
					// Every entry is tried as a file first. Only a failure to open it sends the
					// walk into that path as a subfolder.
					did_copy &= copyAsset( assetManager, fromAssetPath + File.separator + file, toPath + File.separator + file );
				}
				catch( FileNotFoundException e )
				{
					did_copy &= copyAssetFolder( assetManager, fromAssetPath + File.separator + file, toPath + File.separator + file );
				}
			}
		}
		catch( Exception e )
		{
			did_copy = false;
		}
		return did_copy;
	}
	private static void close(Closeable io)
	{
		if (io != null)
		{
			try
			{
				io.close();
			}
			catch(Exception e)
			{
				// do nothing
			}
		}
	}
	/**
	 * Deletes every id's book file without a startup-library check. Id 1234 maps to 1234.otpub in
	 * the common folder.
	 */
	public static void removeProductsFromUnbundle( long[] ids )
	{
		for( int i=0; i<ids.length; i++ )
		{
			File tocPath = getCorePathForBook( Long.toString( ids[i] ) + ".otpub" );
			delete( tocPath );
		}
	}
	public static void removeProductsFromUnbundle( List<Long> ids )
	{
		// Deletes the given products that are not part of the startup library
		ArrayList<Long> libraryIds = FirstRunUtil.Companion.getStartupLibraryDocumentIds();
		for( int i=0; i<ids.size(); i++ )
		{
			// A null startup list deletes nothing.
			if( (libraryIds != null) && (!libraryIds.contains( ids.get(i) )) )
			{
				File tocPath = getCorePathForBook( Long.toString( ids.get(i) ) + ".otpub" );
				delete( tocPath );
			}
		}
	}
	private static void delete( File f )
	{
		f.delete();
	}
	private static File getCorePathForBook( String bookFileNameLocation )
	{
		File locationOfFile;

		locationOfFile = new File(AppFolders.getCommonFolder().getFile(), bookFileNameLocation );

		return locationOfFile;
	}
}
