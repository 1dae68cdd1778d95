/*
 * Carries a selected split tab index; the constants 0 to 3 match the pager positions of the four
 * holders.
 */
package quabevio.melvovio.fragments.split.events;

public class SelectSplitTabEvent
{
	public static int TAB_RESOURCE_GUIDE = 0;
	public static int TAB_PARALLEL = 1;
	public static int TAB_NOTES = 2;
	public static int TAB_LOOKUP = 3;

	private int tab;

	public SelectSplitTabEvent(int tab)
	{
		this.tab = tab;
	}

	public int getTab()
	{
		return tab;
	}
}
