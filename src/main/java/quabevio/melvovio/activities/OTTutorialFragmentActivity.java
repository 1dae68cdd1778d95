/*
 * Hosts one fragment per activity instance, building the fragment by class name from the intent
 * extras and adding it to the layout's fragment container. A static stack of FragmentData records
 * each screen built by every instance, so push opens a new instance through launch, and pop
 * removes the top record and finishes the current activity. A second static stack, back_stack,
 * collects the activities found by _popToRoot so that popToRoot can finish them together. Menu,
 * back and volume key events are forwarded to the hosted fragment or to a registered
 * VolumeHandler, and "ot" scheme intents can request a plan template download by numeric id.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.fragments.vvotd.VerseOfTheDayFragment;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;


import java.util.List;

import unnamed.TemplateDownloadNotifier;

public class OTTutorialFragmentActivity extends otBaseActivity implements OTFragmentContainerInterface
{
	private static final String TAG = "OTTutorialFragmentActivity";
	/**
	 * Shared by all instances and never recreated here; onCreate pushes each screen it builds, and
	 * the pop, replace, clear and popAll methods remove entries.
	 */
	protected static Stack<FragmentData> stack = new Stack<FragmentData>("stack");
	/**
	 * Filled and purged by _popToRoot, and emptied by popToRoot as it finishes each activity it
	 * holds.
	 */
	protected static Stack<OTTutorialFragmentActivity> back_stack = new Stack<OTTutorialFragmentActivity>("back_stack");
	protected Fragment mFragment = null;
	protected OTFragmentInterface mOTFragment = null;
	protected boolean isRelatedContent = false;
	protected String mTitle = null;
	private ImageView mShadow;
	private VolumeHandler mVolumeHandler;

	@Override
	public void onNewIntent(Intent intent)
	{
		Uri data = intent.getData();
		// Acts only on "ot" URIs that have at least one path segment and one of the two download
		// hosts; a first segment of 42 requests template 42, while a non-numeric segment is logged
		// and ignored.
		if (data != null && data.getScheme().equals("ot"))
		{
			List<String> pats = data.getPathSegments();
			if (pats != null && pats.size() > 0)
			{
				if (data.getHost().equals("download-plan-template") || data.getHost().equals("login-download-plan-template"))
				{
					try
					{
						long id = Long.valueOf(pats.get(0));
						TemplateDownloadNotifier.advanceQueue().requestDownload(id);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try{
			// The theme is set before super.onCreate so the first views use it, and it is set
			// again before setContentView.
			setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
			super.onCreate(savedInstanceState);

			Bundle bundle = getIntent().getExtras();
			String cname = bundle.getString("fragmentClassName");
			Class c = null;
			try{
				 // c stays null when the class is not found; it is used only for the FragmentData
				 // record.
				 c = Class.forName(cname);
			}catch(ClassNotFoundException e){
				e.printStackTrace();
			}
			if (bundle != null)
			{
				isRelatedContent = bundle.getBoolean("rc");
				mTitle = bundle.getString("Title");
			}
			// Black status bar on Lollipop and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				getWindow().setStatusBarColor(0xFF000000);
			}

			if (mTitle != null)
			{
				setTitle(mTitle);
			}
			// Class names outside these two package prefixes finish the activity before anything
			// is instantiated.
			if ((cname.startsWith("quabevio.melvovio") || (cname.startsWith("com.melvovio.bible"))) == false)
			{
				finish();
				return;
			}
			try
			{
				// Needs a public no-argument constructor; any failure finishes the activity and
				// leaves mFragment null, so the else branch below finishes it as well.
				mFragment = ((Fragment)Class.forName(cname).newInstance());
				 if(mFragment instanceof VerseOfTheDayFragment)
					 setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
			}
			catch (Throwable e)
			{
				finish();
			}
			if (mFragment != null)
			{
				// The fragment gets the whole extras bundle, including the TargetKey and popup
				// values that launch adds.
				mFragment.setArguments(bundle);
				if (mFragment instanceof OTFragmentInterface)
				{
					mOTFragment = (OTFragmentInterface)mFragment;
					mOTFragment.setContainer(this);
				}
				setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
				setContentView(R.layout.activity_fragment_layout);
				FragmentManager man = getSupportFragmentManager();
				FragmentTransaction trans = man.beginTransaction();
				trans.add(R.id.activity_fragment_container, mFragment);
				trans.commit();

				// The record is pushed only when a fragment was built, so getTopStack returns this
				// screen once onCreate completes.
				FragmentData data = new FragmentData(c,
						bundle,
						mFragment,
						this);
				stack.push(data);
				mShadow = (ImageView)findViewById(R.id.toolbar_shadow);
				mToolbarContainer = (ToolBarContainer) findViewById(R.id.toolbar_container);
			}
			else
			{
				finish();
			}
		}
		catch (Throwable e)
		{
			finish();
		}

		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.lighttan));
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		if (mOTFragment != null)
		{
			mOTFragment.configurationChanged(config);
		}
	}

	/**
	 * Returns the record of the most recently built screen across all instances.
	 */
	public static FragmentData getTopStack()
	{
		if (stack == null)
		{
			return null;
		}
		else
		{
			return stack.peekTop();
		}
	}

	/**
	 * When a bundle is given, it is tagged with this activity's container id and popup=false
	 * before being copied into the intent.
	 */
	public static void launch(Activity activity, Class fragName, Bundle bundle)
	{
		Intent intent = new Intent(activity,OTTutorialFragmentActivity.class);

		if (bundle != null)
		{
			bundle.putInt(FragmentTargetContainers.TargetKey,  R.id.activity_fragment_container);
			bundle.putBoolean("popup", false);
			intent.putExtras(bundle);
		}
		intent.putExtra("fragmentClassName", fragName.getName());
		if (fragName == SearchFragment.class && stack.peekTop() != null && stack.peekTop().getclass() == SearchFragment.class)
		{
			// When the top screen is a search, it is brought forward instead of stacking a new one.
			// Under any other screen of this class a new one is stacked, as reordering would bring
			// that screen forward instead.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		activity.startActivity(intent);
	}

	/**
	 * Pops every record, top first, and finishes the activity of each, leaving the stack empty.
	 */
	public static void clearBackStack()
	{
		while (!stack.isEmpty())
		{
			FragmentData d = stack.pop();
			Activity a = d.getFragmentActivity();
			a.finish();
		}
	}

	/**
	 * Pops records from the top until the record holding f2 is on top, and keeps that record; if
	 * f2 is not on the stack, the stack is emptied. The popped activities are not finished.
	 */
	public static void clearStacks(Fragment f2)
	{
		boolean remove_at_end = true;

		while (remove_at_end == true)
		{
			FragmentData d2 = stack.peekTop();

			if (stack.peekTop() == null)
			{
				remove_at_end = false;
			}else if (d2.getfragment() != f2)
			{
				stack.pop();
			}
			else
			{
				remove_at_end = false;
			}
		}
		back_stack.purge();
	}

	public void hideToolbarShadow()
	{
		if (mShadow != null)
		{
			mShadow.setVisibility(View.GONE);
		}
	}

	public void hideToolbar()
	{
		if (mToolbarContainer != null)
		{
			mToolbarContainer.setVisibility(View.GONE);
		}
	}

	public void showToolbarShadow()
	{
		if (mShadow != null)
		{
			mShadow.setVisibility(View.VISIBLE);
		}
	}

	public ToolBarContainer getToolbarContainer()
	{
		return mToolbarContainer;
	}

	/**
	 * The argument is ignored: the top record is removed on the assumption that it belongs to this
	 * activity.
	 */
	@Override
	public void pop(Fragment f)
	{
		stack.pop();
		finish();
	}

	@Override
	public void pop()
	{
		FragmentData top = stack.peekTop();
		if (top != null)
		{
			Fragment f = top.getfragment();
			if (f != null)
			{
				pop(f);
			}
		}
	}

	@Override
	public void popToRoot(Fragment f)
	{
		// For a stack of A, B and C, where B and C have popTree set, _popToRoot removes C and B
		// and returns 2, then both activities are finished and A is left on top; when the top
		// record lacks popTree, this acts like pop.
		if ((_popToRoot(stack)) == 0)
		{
			pop(f);
		}
		else
		{
			while (!back_stack.isEmpty())
			{
				back_stack.peekTop().finish();
				back_stack.pop();
			}
		}
	}
	/**
	 * Walks down from the top while each record's bundle has popTree true, moving the activity
	 * into back_stack and popping the record; returns how many were moved, or 0 for an empty
	 * stack.
	 */
	private int _popToRoot(Stack<FragmentData> saved)  {
		FragmentData d = saved.peekTop();
		if (d == null){
			return 0;
			}
		back_stack.purge();
		int count = 0;
		while (d != null && d.getbundle().getBoolean("popTree")){
			OTTutorialFragmentActivity a = (OTTutorialFragmentActivity) d.getFragmentActivity();
			back_stack.push(a);
			saved.pop();
			d = saved.peekTop();
			count++;
		}
		return count;
	}

	@Override
	public void push(Class fragName, Bundle bundle, Fragment not_used)
	{
		OTTutorialFragmentActivity.launch(this,fragName, bundle);
	}

	@Override
	public void replace(Fragment old, Class fragName, Bundle bundle)
	{
		// Launches from the parent when this activity is embedded in one; the new instance builds
		// its record later in its own onCreate, so the pop below removes this screen's record.
		Activity a = getParent();
		if (a == null)
		{
			a = this;
		}
		OTTutorialFragmentActivity.launch(a,fragName, bundle);
		stack.pop();
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// When the fragment implements OTFragmentInterface, back is handled by the fragment alone
		// and the default back behavior is skipped.
		if (mOTFragment != null)
		{
			mOTFragment.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from the fragment each time; returning false when it is empty keeps
		// it from showing.
		menu.clear();
		mFragment.onPrepareOptionsMenu(menu);
		if (menu.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return mFragment.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		mFragment.onCreateOptionsMenu(menu, null);
		return true;
	}

	@Override
	public void onPause()
	{
		SyncEventNotifier.activityPaused();
		super.onPause();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		SyncEventNotifier.activityResumed();
		DisplayMapping.Instance().handleFullscreenSetting(this);
	}
	/**
	 * Drops the references to the fragment and the title.
	 */
	@Override
	public void onDestroy(){
		try{
		mFragment = null;
		mOTFragment = null;
		mTitle = null;
		super.onDestroy();
		}
		catch(Throwable t){

		}
	}
	@Override
	public Fragment getFocused()
	{
		return null;
	}

	@Override
	public Fragment peek(int index)
	{
		return null;
	}

	@Override
	public void setFocused(Fragment f)
	{
		FragmentTracker.getInstance().postCurrent(f);
	}

	@Override
	public void popAllInWin1()
	{
		// Empties the shared stack without finishing the recorded activities; CLEAR_TOP then
		// brings the main activity forward and finishes the activities above it in its task.
		stack.purge();

		Intent intent = new Intent(this, QuabeVioMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void popAllInWin2()
	{
		// Does the same as popAllInWin1.
		stack.purge();

		Intent intent = new Intent(this, QuabeVioMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public int numberElements()
	{
		// Counts the records of all instances, not only this activity's.
		return stack.size();
	}

	@Override
	public View getAnchor()
	{
		return null;
	}

	@Override
	public void popAll()
	{
		// Does the same as popAllInWin1.
		stack.purge();

		Intent intent = new Intent(this, QuabeVioMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public ToolBarContainer getToolBarContainter()
	{
		return mToolbarContainer;
	}

	@Override
	public void setVolumeHandler(VolumeHandler volumeHandler)
	{
		mVolumeHandler = volumeHandler;
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event)
	{
		// A handler decides through its return value whether a volume key is consumed; other keys,
		// or no handler at all, go to the default handling.
		if ((mVolumeHandler != null))
		{
			if (code == KeyEvent.KEYCODE_VOLUME_UP)
			{
				return mVolumeHandler.handleVolumeUp();
			}
			else if (code == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				return mVolumeHandler.handleVolumeDown();
			}
		}
		return super.onKeyDown(code, event);
	}
	public void handleIntent(Intent intent) {
		onNewIntent(intent);
	}

	public int getTargetContainer()
	{
		// A hosted OTFragmentInterface chooses the container; otherwise the layout's own fragment
		// container is used.
		if (mOTFragment != null)
		{
			return mOTFragment.getTargetContainer();
		}
		else
		{
			return  R.id.activity_fragment_container;
		}
	}
}
