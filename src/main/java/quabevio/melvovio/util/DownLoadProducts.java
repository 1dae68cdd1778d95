/*
 * Copies a product id array onto a new thread, which boxes the ids and enqueues them with the
 * product download manager. A null array starts no thread.
 */
package quabevio.melvovio.util;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.ProductDownloadManager;
import unnamed.TypedArray2;

public class DownLoadProducts extends Thread
{
	long[] mProducts = null;
	public static void DownloadProducts( long[] products )
	{
		if( products != null )
		{
			new DownLoadProducts( products ).start();
		}
	}

    public DownLoadProducts( long[] products )
	{
		mProducts = products;
	}
	
    @Override
	public void run()
	{
		ProductDownloadManager.advanceQueue().enqueueProducts( new TypedArray2( Long.class, ArrayUtils.toObject( mProducts ) ), false, true );
	}
}
