/*
 * Hosts one fragment per activity instance, following the same flow as OTFragmentActivity but with
 * its own static stacks. onCreate creates the class named by "fragmentClassName", adds it to the
 * container and pushes a FragmentData entry. Navigation requests launch or finish whole activities
 * and keep the stack in step. Menu, back and volume events are forwarded to the fragment. Unlike
 * OTFragmentActivity, this class does not register with FragmentContainerTracker, does not forward
 * configuration changes and accepts only one package prefix. Its onDestroy also removes its own
 * stack entry when that entry is on top.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;


import java.util.List;

import unnamed.TemplateDownloadNotifier;

/**
 * This activity hosts melvovio Fragments.
 *
 */

public class OTFragmentActivityWithOrentationChange extends otBaseActivity implements OTFragmentContainerInterface
{

    private static final String TAG = "OTFragmentActivityWithOrentationChange";
    /**
     * Static, so every instance of this class shares it, and it is separate from the stacks of
     * OTFragmentActivity. Each successful onCreate pushes one entry and pop() removes the top one;
     * onDestroy removes the instance's own entry when it is on top.
     */
    protected static Stack<FragmentData> stack = new Stack<>("stack");
    /**
     * Filled by _popToRoot with the activities popToRoot must finish, and purged by clearStacks.
     */
    protected static Stack<OTFragmentActivityWithOrentationChange> back_stack = new Stack<>("back_stack");
    /**
     * Fragment created in onCreate. It stays null if creation fails and is cleared in onDestroy.
     */
    protected Fragment mFragment = null;
    /**
     * Non-null only when mFragment implements OTFragmentInterface. Back handling depends on it.
     */
    protected OTFragmentInterface mOTFragment = null;
    protected boolean isRelatedContent = false;
    protected String mTitle = null;
    private ImageView mShadow;

    /**
     * While it is set, volume up and down are routed to it instead of the default key handling.
     */
    private VolumeHandler mVolumeHandler;

    @Override
    public void onNewIntent(Intent intent)
    {
        Uri data = intent.getData();

        if (data != null && data.getScheme().equals("ot"))
        {
            List<String> segments = data.getPathSegments();
            String downloadPlanTemplateId;

            if (segments != null && segments.size() > 0)
            {
                // The constant is compared first, so a URI with no host yields false instead of
                // throwing.
                if ("download-plan-template".equals(data.getHost()) || "login-download-plan-template".equals(data.getHost()))
                {
                    downloadPlanTemplateId = segments.get(0);
                    try
                    {
                        long lPlanId = Long.valueOf(downloadPlanTemplateId).longValue();
                        TemplateDownloadNotifier platDownloader = TemplateDownloadNotifier.advanceQueue();
                        platDownloader.requestDownload(lPlanId);
                    } catch (NumberFormatException e)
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
        try
        {

            // The theme is set before super.onCreate so the window and every view inflated later
            // use the reading-mode theme.
            setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
            super.onCreate(savedInstanceState);
            Bundle extras = getIntent().getExtras();

            String fragmentClassname = extras.getString("fragmentClassName");
            Class theClass = null;
            try
            {
                theClass = Class.forName(fragmentClassname);
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }

            if (extras != null)
            {
	            isRelatedContent = extras.getBoolean("rc");
	            mTitle = extras.getString("Title");
			}

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(Color.BLACK);
            }

            if (mTitle != null)
            {
                setTitle(mTitle);
            }


            // The prefix check comes after the title and status bar are set. Any class outside
            // this package finishes the activity before it is instantiated.
            if (!fragmentClassname.startsWith("quabevio.melvovio"))
            {
                this.finish();
                return;
            }

            try
            {
                // This needs a public no-argument constructor. If it fails, mFragment stays null
                // and the else branch below finishes the activity too.
                mFragment = (Fragment) Class.forName(fragmentClassname).newInstance();
            } catch (Throwable t)
            {
                this.finish();
            }

            if (mFragment != null)
            {

                // The full extras bundle, including the keys launch adds, becomes the fragment
                // arguments. _popToRoot reads "popTree" from it later.
                mFragment.setArguments(extras);

                if (mFragment instanceof OTFragmentInterface)
                {
                    mOTFragment = (OTFragmentInterface) mFragment;
                    mOTFragment.setContainer(this);
                }

                setTheme(ReadingModeUtils.getInstance().getThemeResId(this));

                setContentView(R.layout.activity_fragment_layout);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.add(R.id.activity_fragment_container, mFragment);

                fragmentTransaction.commit();

                // Pushed only after a successful commit. popToRoot uses the activity stored here
                // to finish it.
                FragmentData data = new FragmentData(theClass, extras, mFragment, this);
                stack.push(data);

                mShadow = (ImageView)findViewById(R.id.toolbar_shadow);
                mToolbarContainer = (ToolBarContainer) findViewById(R.id.toolbar_container);
            }
            else
            {
                this.finish();
            }
        }
        catch (Throwable e)
        {
            this.finish();
        }


        // Sits outside the try, so it runs even when the activity was already finished.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.lighttan));


    }


    /**
     * Gives the entry pushed most recently among instances of this class.
     */
    public static FragmentData getTopStack()
    {
		if (stack == null) {
			return null;
		}

        FragmentData data = stack.peekTop();


        return (data);
    }

	/**
	 * The caller's bundle gains the target container and "popup" = false. A null bundle leaves
	 * both out. SearchFragment is launched SINGLE_TOP, so an instance already on top gets
	 * onNewIntent.
	 */
	public static void launch(Activity activity, Class fragment, Bundle bundle)
	{
		Intent intent = new Intent(activity, OTFragmentActivityWithOrentationChange.class);

		if (bundle != null)
		{
			bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
			bundle.putBoolean("popup", false);
			intent.putExtras(bundle);
		}
		intent.putExtra("fragmentClassName", fragment.getName());
		if (fragment == SearchFragment.class)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		activity.startActivity(intent);
	}

	/**
	 * Pops until the entry holding this exact fragment instance is on top, or until the stack is
	 * empty if it is absent. The popped entries' activities keep running.
	 */
	public static void clearStacks(Fragment fragment)
	{
		boolean keepPopping = true;
		while (keepPopping)
		{
			FragmentData data = stack.peekTop();
			if (stack.peekTop() == null || data.getfragment() == fragment)
			{
				keepPopping = false;
			}
			else
			{
				stack.pop();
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
            mShadow.setVisibility(View.VISIBLE);
    }

    public ToolBarContainer getToolbarContainer()
    {
        return mToolbarContainer;
    }

	/**
	 * The argument is ignored. This removes the top entry, whichever instance owns it, and
	 * finishes this instance.
	 */
	@Override
	public void pop(Fragment fragment)
	{
		stack.pop();
		this.finish();
	}

	/**
	 * Nothing happens on an empty stack or when the top entry has no fragment.
	 */
	@Override
	public void pop()
	{
		FragmentData data = stack.peekTop();
		if (data != null)
		{
			Fragment fragment = data.getfragment();
			if (fragment != null)
			{
				this.pop(fragment);
			}
		}

	}

	@Override
	public void popToRoot(Fragment fragment)
	{
		// _popToRoot removes the run of top entries whose arguments set popTree. With none, this
		// acts like pop(fragment). Otherwise each collected activity, whose entry is already
		// removed, is finished.
		int nodes = _popToRoot(stack);
		if (nodes == 0)
		{
			pop(fragment);
		}
		else
		{
			while (!back_stack.isEmpty())
			{
				OTFragmentActivityWithOrentationChange activity = back_stack.peekTop();
				activity.finish();
				back_stack.pop();
			}
		}
	}

	/**
	 * Moves entries off the top while each one's bundle has "popTree" true. Example: bottom to top
	 * X, Y with popTree, Z with popTree leaves X on top, puts Z and then Y on back_stack and
	 * returns 2. popToRoot then finishes Y and then Z.
	 */
	private int _popToRoot(Stack<FragmentData> target)
	{
		FragmentData data = target.peekTop();
		if (data == null)
		{
			return (0);
		}

		int num_pops = 0;
		// Cleared first so no activity from an earlier walk is finished again.
		back_stack.purge();
		while (data != null && data.getbundle().getBoolean("popTree"))
		{
			back_stack.push((OTFragmentActivityWithOrentationChange) data.getFragmentActivity());
			target.pop();
			data = target.peekTop();
			num_pops ++;
		}

		return (num_pops);
	}

	/**
	 * targetFragment is not used. Each push opens a new activity.
	 */
	@Override
	public void push(Class fragment, Bundle bundle, Fragment targetFragment)
	{


		launch(this, fragment, bundle);
	}

	@Override
	public void replace(Fragment target, Class fragment, Bundle bundle)
	{
		// A non-null parent exists only for an embedded activity. The new activity is started
		// before this one pops and finishes.
		Activity parentActivity = this.getParent();
		if (parentActivity == null)
		{
			parentActivity = this;
		}

		launch(parentActivity, fragment, bundle);
		stack.pop();
		this.finish();
	}

    @Override
    public void onBackPressed()
    {
        // A fragment that implements OTFragmentInterface fully owns the back key, and the activity
        // closes only through its own pop call.
        if (mOTFragment != null)
        {
            mOTFragment.onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

     // Handles MenuItems of the Fragment.
     @Override
     public  boolean onPrepareOptionsMenu(Menu menu){
 	    menu.clear();
 	    mFragment.onPrepareOptionsMenu(menu);
 	    boolean visible = menu.size() > 0;
	    return visible;
     }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return mFragment.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The fragment receives a null MenuInflater.
        mFragment.onCreateOptionsMenu(menu, null);

        return true;
    }

    @Override
    public void onPause()
    {
        // The notifier is called before super.onPause, and in onResume after super.onResume.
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

    @Override
    public void onDestroy()
    {
        // The entry is removed only when this instance's own entry is on top. An instance buried
        // deeper leaves its entry in place.
        super.onDestroy();
        try
        {
            FragmentData top = stack.peekTop();
            if (top != null && top.getFragmentActivity() == this)
            {
                stack.pop();
            }
            mFragment = null;
            mOTFragment = null;
            mTitle = null;

        } catch (Throwable e)
        {
        }
    }

    @Override
    public void setFocused(Fragment fragment)
    {
        FragmentTracker.getInstance().postCurrent(fragment);
    }

    @Override
    public void popAllInWin1()
    {
        // The stack is emptied without finishing those activities. CLEAR_TOP then closes whatever
        // sits above a running QuabeVioMainActivity.
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    public void popAllInWin2()
    {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void popAll()
    {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public Fragment peek(int win)
    {
        return null;
    }

    @Override
    public int numberElements()
    {
        // Counts entries from every instance of this class, since the stack is static.
        return this.stack.size();
    }

    @Override
    public ToolBarContainer getToolBarContainter()
    {
        return mToolbarContainer;
    }

    @Override
    public void setVolumeHandler(VolumeHandler handler)
    {
        mVolumeHandler = handler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys return the handler's result as the consumed flag. Other keys take the
        // default path.
        if(mVolumeHandler != null){
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                return mVolumeHandler.handleVolumeUp();
            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                return mVolumeHandler.handleVolumeDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	public void handleIntent(Intent intent) {
		this.onNewIntent(intent);
	}

	public int getTargetContainer() {
		// Uses the fragment's container when it implements the interface, otherwise this layout's
		// container.
		return mOTFragment != null? mOTFragment.getTargetContainer() : R.id.activity_fragment_container;
    }

    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public Fragment getFocused() {
        return null;
    }

}
