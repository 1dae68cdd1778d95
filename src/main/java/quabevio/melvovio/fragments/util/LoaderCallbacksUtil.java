package quabevio.melvovio.fragments.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out loader ids for LoaderCallbacks objects, a new one on each call. They start above the
 * fixed loader ids the fragments declare (all below 10000), so the two never meet.
 */
public class LoaderCallbacksUtil
{
	private static final AtomicInteger nextId = new AtomicInteger(10000);

	public static int generateID()
	{
		return nextId.getAndIncrement();
	}
}
