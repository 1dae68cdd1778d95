/*
 * Names the view containers that fragments can be placed in and maps numeric window ids to them.
 * Most constants are layout view ids, but CELL is plain 0. TargetKey is the Bundle key that
 * FragmentLauncher uses to carry one of these values.
 */
package quabevio.melvovio.fragments.util;

import quabevio.melvovio.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentTargetContainers
{
	public static String TargetKey = "TargetKey";
	
	public static final int CELL = 0;
	/**
	 * POPUP is the target for window ids 3, 5, 6, 11 and 13 in the map below, and SPLIT for 2 and
	 * 7 through 10.
	 */
	public static final int POPUP = R.id.fragment_container;
	public static final int MAIN = R.id.main_window_fragment_container;
	public static final int SPLIT = R.id.split_window_fragment_container;
	public static final int DIALOG = R.id.dialog_fragment_container;
	public static final int ACTIVITY = R.id.activity_fragment_container;
	public static final int TAB_LOOKUP = R.id.lookup_holder_fragment_container;
	public static final int TAB_NOTES = R.id.notes_holder_fragment_container;
	public static final int TAB_PARALLEL = R.id.parrellel_holder_fragment_container;
	public static final int TAB_RESOURCEGUIDE = R.id.resourceguide_holder_fragment_container;
	
	private FragmentTargetContainers(){}
	
	private static FragmentTargetContainers instance;
	
	// window id -> fragment container
	@SuppressWarnings(value = { "serial" })
	private static final Map<Integer, Integer> WINDOW_CONTAINER_MAP = new HashMap<Integer, Integer>()
	{
		{
			put(1, FragmentTargetContainers.MAIN);
			put(2, FragmentTargetContainers.SPLIT);
			put(3, FragmentTargetContainers.POPUP);
			
			put(4, FragmentTargetContainers.ACTIVITY);
			put(5, FragmentTargetContainers.POPUP);
			put(6, FragmentTargetContainers.POPUP);
			put(7, FragmentTargetContainers.SPLIT);
			put(8, FragmentTargetContainers.SPLIT);
			put(9, FragmentTargetContainers.SPLIT);
			put(10, FragmentTargetContainers.SPLIT);
			put(11, FragmentTargetContainers.POPUP);
			put(12, FragmentTargetContainers.CELL);
			put(13, FragmentTargetContainers.POPUP);
		}
	};
	
	public static int getContainerFromWindowID(int windowID)
	{
		// Unboxing the map result throws NullPointerException for any window id outside 1 to 13.
		// For example, 12 yields CELL, which is 0.
		return WINDOW_CONTAINER_MAP.get(windowID);
	}
}
