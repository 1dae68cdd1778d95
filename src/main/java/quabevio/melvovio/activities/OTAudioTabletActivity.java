/*
 * Shows a fragment, chosen by the class name in the intent extras, in a full-screen layout with a
 * blurred cover background and, on non-phone devices, a playback footer. Each fragment an instance
 * shows is recorded as FragmentData, with its owning activity and animations, on the static stack.
 * pop and Back remove the top entry: they animate it out while this activity still owns the entry
 * below, and otherwise finish the activity. popToRoot unwinds entries flagged popTree and finishes
 * the activities that own them. onDestroy drops this instance's entries. onNewIntent turns ot:
 * links into plan template download requests.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.audio.PlaybackFooterFragment;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.fragments.vvotd.VerseOfTheDayFragment;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.BlurUtils;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.UIUtils;


import java.util.List;
import java.util.Locale;

import unnamed.AudioBook;
import unnamed.TemplateDownloadNotifier;
import unnamed.CoverImage;

/**
 * Hosts fragments on a static stack that every instance shares. Entries pushed by one instance
 * stay visible to the others until the activity that pushed them is destroyed.
 */
public class OTAudioTabletActivity extends otBaseActivity implements OTFragmentContainerInterface
{
	private static final String TAG = OTAudioTabletActivity.class.getSimpleName();

	protected Fragment mFragment = null;
	protected OTFragmentInterface mOTFragment = null;
	protected boolean isRelatedContent = false;
	protected String mTitle = null;
	/**
	 * Stays -1 when the extras carry no ProductID; in that case the blurred background is skipped.
	 */
	private long mProductId;

	private VolumeHandler mVolumeHandler;

	private View mFragmentContainer;
	private View mRootView;

	private PlaybackFooterFragment mFooterFragment;
	private ImageView mBlurredBackground;

	/**
	 * Top entry is the fragment most recently pushed by any instance; pop and Back act only on it.
	 */
	protected static Stack<FragmentData> stack = new Stack<FragmentData>("stack");
	/**
	 * Filled by _popToRoot with the activities whose entries were unwound; popToRoot then finishes
	 * them.
	 */
	protected static Stack<OTAudioTabletActivity> back_stack = new Stack<OTAudioTabletActivity>("back_stack");

	@Override
	public void onNewIntent(Intent intent)
	{
		Uri data = intent.getData();

		// Handles "ot" links whose host names a plan template download. The first path segment is
		// parsed as the product id, and a non-numeric segment is ignored.
		if (data != null && data.getScheme().equals("ot"))
		{
			List<String> params = data.getPathSegments();

			if (params != null && params.size() > 0)
			{
				if (data.getHost().equals("download-plan-template") || data.getHost().equals("login-download-plan-template"))
				{
					try
					{
						long productID = Long.valueOf(params.get(0));

						TemplateDownloadNotifier.advanceQueue().requestDownload(productID);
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
		try
		{
			// Applied before super.onCreate so that the window starts with the reading-mode theme.
			this.setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
			super.onCreate(savedInstanceState);
			Bundle bundle = getIntent().getExtras();
			// A missing extras bundle throws here, which the outer catch turns into finish().
			String fragClassName = bundle.getString("fragmentClassName");
			mProductId = bundle.getLong("ProductID", -1);
			Class oldAct = null;
			try
			{
				// The class is recorded in the FragmentData entry by push. If it cannot be found,
				// the creation below fails as well and the activity finishes.
				oldAct = Class.forName(fragClassName);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}

			if (bundle != null)
			{
				isRelatedContent = bundle.getBoolean("rc");

				mTitle = bundle.getString("Title");
			}

			if (Build.VERSION.SDK_INT >= 21)
			{
				getWindow().setStatusBarColor(Color.BLACK);
			}
			if (mTitle != null)
			{
				this.setTitle(mTitle);
			}

			if (false == fragClassName.startsWith("quabevio.melvovio"))
			{
				finish();
				return;
			}

			try
			{
				mFragment = (Fragment)Class.forName(fragClassName).newInstance();
			}
			catch (Throwable e)
			{
				finish();
			}

			// The verse of the day fragment is locked to portrait.
			if (mFragment instanceof VerseOfTheDayFragment)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			if (mFragment != null)
			{
				mFragment.setArguments(bundle);
				if (mFragment instanceof OTFragmentInterface)
				{
					mOTFragment = (OTFragmentInterface)mFragment;
					mOTFragment.setContainer(this);
				}

				this.setTheme(ReadingModeUtils.getInstance().getThemeResId(this));

				setContentView(R.layout.activity_audio_tablet);
				mFragmentContainer = findViewById(R.id.activity_fragment_container);
				// Adds the first fragment and records it on the shared stack as owned by this
				// activity, with the ENTER/EXIT animations that launch put in the bundle.
				push(oldAct, bundle, mFragment);
				// mRootView must be set before setupFooter, which attaches its click listener to
				// it.
				mRootView = findViewById(R.id.root);
				mToolbarContainer = findViewById(R.id.toolbar_container);

				mBlurredBackground = findViewById(R.id.blurred_background);

				setupFooter();
				if (mProductId != -1)
				{
					setBlurBackground();
				}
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

		// Runs on every path, including those that have already called finish().
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.lighttan));

		ActivityManager.normalizeNavigationButtonColor(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mOTFragment != null)
		{
			mOTFragment.configurationChanged(newConfig);
		}
	}

	public static void launch(Context context, Class targetClass, Bundle bundle)
	{
		// R.anim.none is used for both directions, so no visible animation plays.
		launch(context, targetClass, bundle, R.anim.none, R.anim.none);
	}

	public static void launch(Context context, Class targetClass, Bundle bundle, int animationRes, int backTransitionAnimationRes)
	{
		Intent intent = new Intent(context, OTAudioTabletActivity.class);
		if (bundle != null)
		{
			bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
			bundle.putInt("ENTER_ANIMATION", animationRes);
			bundle.putInt("EXIT_ANIMATION", backTransitionAnimationRes);
			// These keys travel only when a bundle is given. Without one, push falls back to
			// R.anim.none.
			bundle.putBoolean("popup", false);

			intent.putExtras(bundle);
		}

		intent.putExtra("fragmentClassName", targetClass.getName());

		if(targetClass == SearchFragment.class && stack.peekTop() != null && stack.peekTop().getclass() == SearchFragment.class)
		{
			// With REORDER_TO_FRONT, the search on top of the stack is brought forward instead of a
			// new one being created. Under any other screen a new one is created, as reordering
			// would bring that screen forward instead.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}

		context.startActivity(intent);
	}

	private void setBlurBackground()
	{
		AudioBook book = AudioUtil.GetAudioBook(mProductId);
		// Either a missing book or a missing cover leaves the background as it is.
		if (book == null) return;

		CoverImage largeCover = book.getCoverImage(false);
		if (largeCover == null) return;

		byte[] bitmapData = largeCover.getImage().GetSourceData();
		Bitmap b = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
		// Blurring the result a second time at radius 24 gives a stronger blur than one pass does.
		b = BlurUtils.getBlurredBitmap(this, b, 24.0f);
		b = BlurUtils.getBlurredBitmap(this, b, 24.0f);

		mBlurredBackground.setImageBitmap(b);
	}

	private void setupFooter()
	{
		// Phones get no playback footer.
		if(UIUtils.isPhone())
			return;

		Bundle bundle = new Bundle();
		bundle.putLong("ProductID", mProductId);
		mFooterFragment = PlaybackFooterFragment.newInstance(bundle);

		getSupportFragmentManager().beginTransaction().add(R.id.bottom_buttons_container, mFooterFragment).commit();
		// A tap on the root view closes the footer's popup card.
		mRootView.setOnClickListener(v -> mFooterFragment.hidePopupCard());
	}

	/**
	 * The view of the popped entry plays its exit animation first. The fragment is removed only in
	 * onAnimationEnd, so the view stays visible until the animation is done.
	 */
	private void animateFragmentPop(final FragmentData poppedFragment,
									View fragmentView)
	{
		Animation.AnimationListener listener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			// This is where we do the actual removing:
			@Override
			public void onAnimationEnd(Animation animation)
			{
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(poppedFragment.getEnterAnimResId(),
						poppedFragment.getExitAnimResId());
				ft.remove(poppedFragment.getfragment());
				ft.commit();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		};

		Animation anim = AnimationUtils.loadAnimation(this,
				poppedFragment.getExitAnimResId());
		anim.setAnimationListener(listener);
		fragmentView.startAnimation(anim);
	}

	public int getLeftBound()
	{
		// Edges of the fragment container in its parent's coordinates.
		return mFragmentContainer.getLeft();
	}

	public int getRightBound()
	{
		return mFragmentContainer.getRight();
	}

	@Override
	public void pop(Fragment a_frag)
	{
		FragmentData data = stack.peekTop();
		// Requests for any fragment other than the shared top are ignored. For example, with the
		// stack at [A, B], pop(A) does nothing.
		if (a_frag == null || data == null || a_frag.equals(data.getfragment()) == false)
		{
			return;
		}

		FragmentData poppedFragment = stack.pop();

		// Popping this activity's last entry closes the activity instead of animating, and the
		// fragment goes away with it.
		if (stack.isEmpty() || stack.peekTop().getFragmentActivity() != this) {
			finish();
			return;
		}

		View view = poppedFragment.getfragment().getView();
		animateFragmentPop(poppedFragment, view);
	}

	@Override
	public void pop()
	{
		FragmentData data = stack.peekTop();
		if (data != null)
		{
			Fragment frag = data.getfragment();
			if (frag != null)
			{
				pop(frag);
			}
		}
	}

	@Override
	public void popToRoot(Fragment a_frag)
	{
		// With no popTree entries on top, this acts like pop(a_frag). Example: [A, B popTree, C
		// popTree] unwinds C and B, returns 2, and finishes the activities that owned them.
		if (_popToRoot(stack) == 0)
		{
			pop(a_frag);
		}
		else
		{
			while (false == back_stack.isEmpty())
			{
				OTAudioTabletActivity other = null;
				other = back_stack.peekTop();
				other.finish();
				back_stack.pop();
			}
		}
	}

	private int _popToRoot(Stack<FragmentData> stack)
	{
		FragmentData data = stack.peekTop();

		if (data == null)
		{
			return 0;
		}

		int count = 0;

		// Purged first so that activities from an earlier call are not finished again.
		back_stack.purge();
		// Stops at the first entry whose bundle lacks a true popTree flag, or when the stack runs
		// out.
		while (data != null && data.getbundle().getBoolean("popTree") == true)
		{
			back_stack.push((OTAudioTabletActivity)data.getFragmentActivity());
			stack.pop();
			data = stack.peekTop();
			count++;
		}

		return count;
	}

	@Override
	public void push(Class a_class, Bundle a_bundle, Fragment a_frag)
	{
		int enter = a_bundle.getInt("ENTER_ANIMATION", R.anim.none);
		int exit = a_bundle.getInt("EXIT_ANIMATION", R.anim.none);
		// Tag is the fragment's simple class name followed by the stack size before this push. For
		// example, "SearchFragment2" when two entries already exist.
		String tag = String.format(Locale.getDefault(), "%s%d", a_frag.getClass().getSimpleName(), stack.size());

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(enter, exit);
		ft.add(R.id.activity_fragment_container, a_frag);
		ft.addToBackStack(tag);

		ft.commit();

		// The entry keeps the owner and the animations that pop and animateFragmentPop later rely
		// on.
		FragmentData newdata = new FragmentData(a_class, a_bundle, a_frag, this);
		newdata.setEnterAnimResId(enter);
		newdata.setExitAnimResId(exit);
		stack.push(newdata);
	}

	@Override
	public void replace(Fragment a_frag, Class a_class, Bundle a_bundle)
	{
		Activity activity;
		// Starts the new screen from the parent activity when there is one, then finishes.
		// onDestroy then drops this activity's entries.
		if ((activity = getParent()) == null) activity = this;
		launch(activity, a_class, a_bundle);
		finish();
	}

	@Override
	public int numberElements()
	{
		// Counts the entries of all instances, not only this one.
		return stack.size();
	}

	@Override
	public View getAnchor()
	{
		return null;
	}

	@Override
	public Fragment getFocused()
	{
		return null;
	}

	@Override
	public Fragment peek(int offset)
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{
		// The top entry passes pop's check, so Back always removes it. Default handling happens
		// only when the shared stack is empty.
		if (!stack.isEmpty())
		{
			FragmentData data = stack.peekTop();
			pop(data.getfragment());

		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from mFragment each time and is shown only when the fragment added
		// items.
		menu.clear();
		mFragment.onPrepareOptionsMenu(menu);
		return menu.size() > 0;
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

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clean up all references to the fragment and any references it has
		try
		{
			// Entries this activity pushed go with it however it ended (replace, the system), so
			// no later pop reaches their fragments, whose views are gone.
			for (int i = stack.size() - 1; i >= 0; i--)
			{
				// Walking from the highest index down means that a removal only shifts entries
				// that have already been checked.
				FragmentData data = stack.peek(i);
				if (data != null && data.getFragmentActivity() == this) stack.remove(data);
			}
			mFragment = null;
			mOTFragment = null;
			mTitle = null;
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void setFocused(Fragment a_frag)
	{
		FragmentTracker.getInstance().postCurrent(a_frag);
	}

	@Override
	public ToolBarContainer getToolBarContainter()
	{
		return mToolbarContainer;
	}

	@Override
	public void popAllInWin1()
	{
		// Empties the shared stack, then brings the main activity forward with CLEAR_TOP, which
		// closes the activities above an existing instance of it in the task.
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
	public void setVolumeHandler(VolumeHandler handler)
	{
		mVolumeHandler = handler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mVolumeHandler != null)
		{
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				return mVolumeHandler.handleVolumeUp();
			}
			else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				return mVolumeHandler.handleVolumeDown();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void handleIntent(Intent intent)
	{
		onNewIntent(intent);
	}

	public int getTargetContainer()
	{
		// The fragment picks the container; without one, the default fragment container is used.
		if (mOTFragment != null)
		{
			return mOTFragment.getTargetContainer();
		}

		return R.id.activity_fragment_container;
	}
}
