/*
 * A lazily created singleton that holds the last fragment given to postCurrent through a weak
 * reference, so it does not keep that fragment from being garbage collected. getCurrent returns
 * null before any post or after the fragment has been collected.
 */
package quabevio.melvovio.fragments.util;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.fragments.OTFragmentInterface;

import java.lang.ref.WeakReference;

// Remembers the most recently posted fragment
public class FragmentTracker
{
	private static FragmentTracker instance = null;
	
	private FragmentTracker()
	{}
	
	private WeakReference<Fragment> mFragment = null;
	
	public static FragmentTracker getInstance()
	{
		if (instance == null)
			instance = new FragmentTracker();
		
		return instance;
	}
	
	public void postCurrent(Fragment f)
	{
		mFragment = new WeakReference<Fragment>(f);
	}
	
	public Fragment getCurrent()
	{
		if (mFragment == null)
			return null;
		
		return mFragment.get();
	}
	
	public int focusedContainer()
	{
		if (mFragment != null)
		{
			Fragment f = mFragment.get();
			if (f != null && f instanceof OTFragmentInterface)
			{
				return ((OTFragmentInterface)f).getTargetContainer();
			}
		}
		
		// 0, the same value as CELL, is returned when nothing was posted, when the fragment is
		// gone, or when it does not implement OTFragmentInterface.
		return 0;
	}
}
