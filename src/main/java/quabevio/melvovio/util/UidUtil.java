/*
 * Hands out process-wide unique ids counting up from 1000, one per call.
 */
package quabevio.melvovio.util;

import java.util.concurrent.atomic.AtomicLong;

public class UidUtil {
	private static AtomicLong activityIds = new AtomicLong(1000);
	
	
	public static synchronized long createUID(){
		return activityIds.getAndIncrement();
	}
	
	
	
}
