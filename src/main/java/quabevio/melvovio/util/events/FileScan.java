/*
 * Carries a file scan status code; 2 marks a started scan, 4 a finished one.
 */
package quabevio.melvovio.util.events;

public class FileScan {
	public static int FILESCAN_STARTED = 2;
	public static int FILESCAN_FINISHED = 4;
	private int status = 0;
	
	public FileScan(int status) {
		this.status = status;
	}
	
	public int getStatus()
	{
		return this.status;
	}
}
