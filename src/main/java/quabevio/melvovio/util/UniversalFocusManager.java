package quabevio.melvovio.util;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTListFragment;

/**
 * Singleton-style holder that remembers which Fragment was last marked as focused,
 * together with its target container.
 */
public class UniversalFocusManager {
	private static Fragment mFragment;
	private static int mType;
	
	/**
	 * Marks the focused Fragment. The target container is only recorded for instances of
	 * OTFragment or OTListFragment; for other Fragments the previous target container is kept.
	 * 
	 * @param fragment the focused fragment
	 */
	public static void setFocused(Fragment fragment){
		mFragment = fragment;
		if (fragment instanceof OTFragment){
			mType = ((OTFragment)fragment).getTargetContainer();
		}else if(fragment instanceof OTListFragment){
			mType = ((OTListFragment)fragment).getTargetContainer();
		}
	}
	
	/**
	 *  Retrieves the focused fragment. This relies on setFocused() being called for all
	 *  the fragments that might be in focus; otherwise the returned value may be wrong.
	 * 
	 * @return the focused fragment and its target container
	 */
	public static Data getFocused(){
		return new Data(mFragment,mType);
	}
	
	
	/**
	 * Snapshot of the focused fragment and its target container. Marking another
	 * fragment as focused afterwards does not change an existing instance.
	 */
	public static class Data {
		private Fragment mFragment;
		private int mType;
		
		public Data(Fragment frag,int type){
			mFragment = frag;
			mType = type;
		}
		
		public Fragment getFragment(){
			return mFragment;
		}
		
		public int getType(){
			return mType;
		}
	}
	
	
}
