/*
 * Hosts four holder tabs in a view pager inside one split window of the main activity. The pager
 * adapter creates each holder lazily and keeps it in a fixed array, so back presses, visibility
 * checks, setup and low-memory release all reach the same instances by position. Event bus
 * messages drive it: a page change posts a tab-selected event and sets up the current holder, a
 * holder-ready event repeats that setup, and a reading-mode event replaces this fragment with a
 * fresh one for window 2. The bottom bar state is saved on pause and restored on resume.
 */
package quabevio.melvovio.fragments.split;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.BottomBarControl;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.split.util.SplitBackStackManager;
import quabevio.melvovio.fragments.split.util.SplitUtil;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.store.web.nxtNoSwipePager;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.views.util.ContentManager;

import core.otFoundation.application.otNotificationCenter;

import unnamed.Book;
import unnamed.LibraryCategory2;
import unnamed.ComparableObject;

public class SplitFragment extends OTFragment
{
	/**
	 * Registered with the notification center from onCreate until onDestroy, so low-memory notices
	 * reach this fragment only during that span.
	 */
	private LowMemoryListener mLowMemoryListener;
	private int sort = -1;
	/**
	 * Position of the last selected page, updated only by the page-change listener, so it stays 0
	 * until the pager moves off the first page.
	 */
	private int mCurrentPosition = 0;
	SplitPagerAdapter mPagerAdapter;
	nxtNoSwipePager mViewPager;
	private int mWindowId;

	/**
	 * Stores the window ID and the container derived from it in the arguments, which onCreateView
	 * reads back; for example newInstance(2) yields WindowID 2 and the container
	 * FragmentTargetContainers maps to window 2.
	 */
	public static SplitFragment newInstance(int windowId) 
	{
		SplitFragment fragment = new SplitFragment();
		Bundle args = new Bundle();
		args.putInt("WindowID", windowId);
		args.putInt(FragmentTargetContainers.TargetKey, FragmentTargetContainers.getContainerFromWindowID(windowId)); 
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy keeps the onEvent handlers active for
		// the whole fragment lifetime, even while the view is destroyed.
		UXEventBus.getDefault().register(this);
		mLowMemoryListener = new LowMemoryListener();
	}

	@Override
	public void onPause() 
	{
		super.onPause();		
		// Paired with initCurrent in onResume so the shared bottom bar can restore this fragment's
		// state after another screen used it.
		BottomBarControl.getInstance().saveCurrent();		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();	
		BottomBarControl.getInstance().initCurrent();
		// Registers this instance on every resume, so the back-stack manager refers to the most
		// recently resumed split fragment.
		SplitBackStackManager.setSplitFragment(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UXEventBus.getDefault().unregister(this);
		mLowMemoryListener.close();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{				
		Bundle args = getArguments();
		// Falls back to -1 and 1 when the arguments lack these keys.
		sort = args.getInt(SplitUtil.SPLIT_CURRENT_TAB, -1);
		mWindowId = args.getInt("WindowID", 1);
		mRootView = inflater.inflate(R.layout.nux_fragment_split, container, false);

		// Get ViewPager components
		mViewPager = (nxtNoSwipePager) mRootView.findViewById(R.id.view_pager);
		// Gives each inflated pager its own id, which FragmentPagerAdapter builds into the tags of
		// the fragments it adds.
		int id = View.generateViewId();
		mViewPager.setId(id);
		mPagerAdapter = new SplitPagerAdapter(getChildFragmentManager(), getContext(), mTextEngineId, this);
		// Setup adapter on viewpager
		mViewPager.setAdapter(mPagerAdapter);
		// A limit of 4 with 4 pages keeps every created holder attached instead of destroying
		// views as pages move away.
		mViewPager.setOffscreenPageLimit(4);		
		BottomBarControl.getInstance().Init(mViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() 
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{}

			@Override
			public void onPageScrollStateChanged(int arg0) 
			{}

			@Override
			public void onPageSelected(int pos) 
			{
				// The position is recorded before posting, so handlers that call
				// getCurrentTabPosition see the new page; setupCurrentTab then reads the pager's
				// current item directly.
				SplitTabSelectedEvent event = new SplitTabSelectedEvent(pos, false);
				mCurrentPosition = pos;				
				UXEventBus.getDefault().post(event);
				setupCurrentTab(null);
			}});
					
		return mRootView;
	}

	/**
	 * Carries a fragment that onEvent(HolderReadyEvent) forwards through setupCurrentTab to the
	 * current holder's setup.
	 */
	public static class HolderReadyEvent
	{
		private Fragment fragment;

		HolderReadyEvent(Fragment fragment)
		{
			this.fragment = fragment;
		}

		public Fragment getFragment()
		{
			return fragment;
		}
	}
	
	/**
	 * Returns true when the current holder's stack consumed the back press. A parallel holder with
	 * more than one stacked element pops its stack; any other holder with more than one element
	 * forwards the press to its focused fragment. With one element, no stack manager, no focused
	 * fragment, or a page not yet created, it returns false so the caller handles the press.
	 */
	public boolean checkAndBackPressed()
	{
		Fragment fragment = mPagerAdapter.getCachedItem(mCurrentPosition);

		if ( fragment instanceof HolderInterface)
		{
			HolderInterface iFace = (HolderInterface) fragment;
			HolderStackManager mStackManager = iFace.getStackManager();

			if( mStackManager != null )
			{
				fragment = mStackManager.getFocused();
				if (fragment != null)
				{
					// Assumes the focused fragment implements OTFragmentInterface; any other type
					// throws ClassCastException here.
					OTFragmentInterface fragmentInterface = (OTFragmentInterface) fragment;

					if (iFace instanceof ParallelHolder && mStackManager.numberElements() > 1)
					{						
						mStackManager.pop();
						return true;
					}
					if (mStackManager.numberElements() > 1)
					{
						// let the focused fragment handle the back press
						fragmentInterface.onBackPressed();
						return true;
					}
				}
			}
		}
		return false;
	}
	

	private int mapIDtoID(int id)
	{
		return 0;
	}
	
	/**
	 * Maps bottom tab view ids to pager positions: recents 1, favorites 2, categories 3, anything
	 * else 0.
	 */
	private int mapIDtoIndex(int id)
	{
		switch (id)
		{
			case R.id.tab_recents:
				return 1;
			case R.id.tab_favorites:
				return 2;
			case R.id.tab_categories:
				return 3;
			default:
				return 0;
		}		
	}
	
	private void TabHandler(int id)
	{		
		mViewPager.getCurrentItem();
		
		mViewPager.setCurrentItem(mapIDtoIndex(id));
	}	
	
	public LibraryCategory2 getCategory()
	{
		return null;
	}

	public int getCurrentTabPosition()
	{
		return mCurrentPosition;
	}
	
	@Override
	public void reset() 
	{
	}

	/**
	 * Swaps this fragment for a new one in a single ContentManager transaction, then hands the new
	 * instance to the main activity; the replacement is built for window 2 whatever mWindowId
	 * holds.
	 */
	@Override
	public void onEvent(ReadingModeEvent event)
	{
		SplitFragment split = SplitFragment.newInstance(2);
		QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();

		ContentManager content = ContentManager.Instance();
		content.getSupportFragmentManager();
		content.BeginTransaction();
		content.remove(this);
		content.add(R.id.split_window_fragment_container, split);
		content.commit();
		mainActivity.setSplitFragment(split);
	}
	
	/**
	 * Only updates and saves the bottom bar tab; the pager itself is not moved here.
	 */
	public void onEvent(SelectSplitTabEvent event)
	{
		int tab = event.getTab();		
		BottomBarControl.getInstance().setTab(tab);
		BottomBarControl.getInstance().saveCurrent();
	}
	
	public SplitPagerAdapter getPagerAdapter()
	{
		return mPagerAdapter;
	}

	/**
	 * Besides the child fragment manager's own bookkeeping, the array gives other methods a lookup
	 * by position that never triggers creation.
	 */
	public class SplitPagerAdapter extends FragmentPagerAdapter
	{
		private int windowId;
		private SplitFragment parent;
		int size = 4;
		private Fragment[] array = new Fragment[size];
		private Context context;
		
		public SplitPagerAdapter(FragmentManager fm, Context context, int windowID, SplitFragment parent)
		{
			super(fm);
			this.context = context;
			windowId = windowID;
			this.parent = parent;
		}

		/**
		 * Returns null for a page whose getItem has not run yet; positions outside 0 to 3 throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public Fragment getCachedItem(int position)
		{
			return array[position];
		}

		@Override
		public int getCount()
		{
			return size;
		}

		@Override
		public Fragment getItem(int position)
		{
			Bundle args = new Bundle();
			args.putInt("WindowID", windowId);
			args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
			// Reuses a cached holder if present, otherwise creates the holder for the position: 0
			// resource guide, 1 parallel, 2 notes, 3 lookup.
			Fragment fragment = array[position];
			if (fragment == null)
			{
				switch (position)
				{
					case 0:
						fragment = ResourceGuideHolder.newInstance();
						break;
					case 1:
						fragment = ParallelHolder.newInstance();
						break;
					case 2:
						fragment = NotesHolder.newInstance();
						break;
					default:
						fragment = LookUpHolder.newInstance();
						break;
				}

			}
			array[position] = fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				case 0:
					return "T0";
				case 1:
					return "T1";
				case 2:
					return "T2";
				case 3:
					return "T3";
			}
			return "???";
		}
	}

	@Override
	public RelativeLayout getOverrideToolBar()
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Reports whether the visible tab shows a text engine whose book has a main catalog. For the
	 * parallel holder it checks the stack's text engine fragment and returns false while the
	 * library is visible; for other holders it checks the focused fragment. Unlike the other
	 * lookups this calls getItem, which creates and caches the holder if needed.
	 */
	public boolean textEngineVisible()
	{
		if (mPagerAdapter == null)
			return false;
			
		Fragment fragment = mPagerAdapter.getItem(mCurrentPosition);
		if (fragment instanceof HolderInterface == false)
			return false;
			
		HolderInterface holder = (HolderInterface)fragment;

		HolderStackManager manager = holder.getStackManager();
		if (manager == null)
			return false;
				
		if (holder instanceof ParallelHolder)
		{
			if (manager.isLibraryVisable())
				return false;		
						
			fragment = manager.getTextEngineFragment();
			if (fragment != null  && fragment instanceof WebTextEngineFragment )
			{
				WebTextEngineFragment textEngine = (WebTextEngineFragment)fragment;
				if (textEngine.mDocument != null)
				{
					Book book = textEngine.mDocument.getBookInfo();
					if (book != null)
						return book.hasMainCatalog();
				}				
			}			
			return false;
		}	
		
		fragment = manager.getFocused();		
		if (fragment instanceof WebTextEngineFragment )
		{
			WebTextEngineFragment textEngine = (WebTextEngineFragment)fragment;
			if (textEngine.mDocument != null)
			{
				Book book = textEngine.mDocument.getBookInfo();
				if (book != null)
					return book.hasMainCatalog();
			}				
		}			
		return false;
	}

	public void onEvent(HolderReadyEvent event)
	{
		setupCurrentTab(event);
	}
	
	private void setupCurrentTab(HolderReadyEvent event)
	{
		// The event is null when called from a page change; the early return covers calls before
		// onCreateView has set up the pager and adapter.
		int id = mViewPager == null ? 0 : mViewPager.getCurrentItem();
		if (mViewPager == null || mPagerAdapter == null)
		 	return;

		Fragment fragment = mPagerAdapter.getCachedItem(id);
		if (fragment instanceof HolderInterface)
		{
			HolderInterface set = (HolderInterface) fragment;
			set.setup(event);
		}	
	}
	
	/**
	 * Tears down every created holder except the one on the current page; uncreated pages yield
	 * null and fail the instanceof test.
	 */
	private void releaseUnfocusedFragments()
	{
		int current = mViewPager.getCurrentItem();		
		
		for (int i = 0; i < mPagerAdapter.getCount(); i++)
		{
			if (i != current)
			{
				Fragment fragment = mPagerAdapter.getCachedItem(i);
				if (fragment instanceof HolderInterface)
				{
					HolderInterface holder = (HolderInterface) fragment;
					holder.tearDown();
				}	
			}					
		}		
	}
	
	/**
	 * Bridges the notification center to this fragment, registering in its constructor and
	 * unregistering in close.
	 */
	class LowMemoryListener extends ComparableObject  
	{		
    	public LowMemoryListener()
    	{
    		otNotificationCenter.Instance().RegisterObjectForNotification(this, "LowMemory");
    	}
    	
    	public void close()
    	{
    		otNotificationCenter.Instance().UnregisterObjectForNotification(this, "LowMemory");
    	}
    	    	
    	@Override
    	public void HandleNotification(ComparableObject hNotifier, String lpNotificationName, ComparableObject impl)    
        { 
    		// A detached fragment has no activity to post to, so notifications are dropped then.
    		if (SplitFragment.this.getActivity() == null)
    			return;
    		
    		// Switches to the UI thread before touching the pager and holders, since fragment
    		// views may only be changed there.
    		SplitFragment.this.getActivity().runOnUiThread(() ->
		    {
			    if (lpNotificationName.compareTo("LowMemory") == 0)
					SplitFragment.this.releaseUnfocusedFragments();
			    super.HandleNotification(hNotifier, lpNotificationName, impl);
		    });    		
        }	    	    	
    }
	   	
}
