/*
 * Shows one fragment, chosen by the class name in the launching intent, inside a dialog layout,
 * and closes itself for every navigation request that fragment makes. The static launch methods
 * build the intent that onCreate reads: the fragment class name, the target container id and an
 * optional back animation. onCreate creates the fragment, hands it the intent extras as its
 * arguments, registers itself as the fragment's container and adds the fragment. finish plays the
 * stored back animation. A VolumeHandler set by the fragment can take over the volume keys.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.ReadingModeUtils;

public class OTAudioActivity extends FragmentActivity implements OTFragmentContainerInterface
{
	private OTFragment mFragment;

	private FrameLayout mFragmentContainer;

	protected VolumeHandler mVolumeHandler;
	/**
	 * Animation resource used for both sides of the transition when closing; 0 means the default
	 * transition.
	 */
	private int mBackTransitionId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
		this.setContentView(R.layout.nux_dialog);
		Bundle bundle = getIntent().getExtras();
		String fragClassName = bundle.getString("fragmentClassName");
		mBackTransitionId = bundle.getInt("back_transition_animation", 0);

		// Only classes under the app's package prefix are created. A null name passes this check,
		// then fails in Class.forName below and ends in finish().
		if (fragClassName != null && false == fragClassName.startsWith("quabevio.melvovio"))
		{
			finish();
			return;
		}

		try
		{
			// Needs a public no-argument constructor. Any failure, including a failed cast, leads
			// to finish(), but onCreate keeps going with mFragment null, so the block below is
			// skipped.
			mFragment = (OTFragment)Class.forName(fragClassName).newInstance();
		}
		catch (Throwable e)
		{
			finish();
		}

		if (mFragment != null)
		{
			// The whole extras bundle becomes the fragment's arguments, including the target
			// container id put there by launch.
			mFragment.setArguments(bundle);

			mFragmentContainer = (FrameLayout)findViewById(R.id.dialog_fragment_container);

			// A click that reaches the container itself, and is not consumed by the fragment's
			// views, closes the dialog.
			mFragmentContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					finish();
				}
			});

			if (mFragment instanceof OTFragmentInterface)
				mFragment.setContainer(this);

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.dialog_fragment_container, mFragment);

			ft.commit();
		}

		ActivityManager.normalizeNavigationButtonColor(this);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mFragment != null)
			mFragment.configurationChanged(newConfig);
	}

	public static void launch(Activity context, Class targetClass, Bundle bundle)
	{
		launch(context, targetClass, bundle, 0, 0);
	}

	/**
	 * The target container id is added only when a bundle is given. Nothing is started when the
	 * context is not an Activity.
	 */
	public static void launch(Context context, Class targetClass, Bundle bundle, int animationRes, int backTransitionAnimationRes)
	{
		Intent intent = new Intent(context, OTAudioActivity.class);
		if (bundle != null)
		{
			bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
			intent.putExtras(bundle);
		}

		if (context instanceof Activity)
		{
			Activity parent = (Activity)context;
			// The calling activity is switched to portrait before the dialog opens; a failure to
			// do so is only logged.
			if (parent.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				try
				{
					parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			intent.putExtra("fragmentClassName", targetClass.getName());
			intent.putExtra("back_transition_animation", backTransitionAnimationRes);
			parent.startActivity(intent);
			if (animationRes != 0)
			{
				// Only the enter animation is overridden; 0 leaves the exit of the parent at its
				// default.
				parent.overridePendingTransition(animationRes, 0);
			}
		}
	}


	@Override
	public void pop(Fragment a_frag)
	{
		this.finish();
	}

	@Override
	public void pop()
	{
		this.finish();
	}

	@Override
	public void popToRoot(Fragment a_frag)
	{
		this.finish();
	}

	@Override
	public void popAllInWin1()
	{
		this.finish();
	}

	@Override
	public void popAllInWin2()
	{
		this.finish();
	}

	@Override
	public void popAll()
	{
		this.finish();
	}

	/**
	 * super is never called, so Back does not close the activity by itself. Closing is left to the
	 * fragment's handler, for instance through one of the pop methods.
	 */
	@Override
	public void onBackPressed()
	{
		if (mFragment != null)
		{
			mFragment.onBackPressed();
		}
	}

	@Override
	public void push(Class a_class, Bundle a_bundle, Fragment a_frag)
	{
		launch(this, a_class, a_bundle);
	}

	@Override
	public void replace(Fragment a_frag, Class a_class, Bundle a_bundle)
	{
		// The old fragment is removed and the new one is added in one transaction in the same
		// container. mFragment follows the new fragment only when it is an OTFragment, and back
		// and configuration events then reach it.
		Fragment frag = null;

		try
		{
			frag = (Fragment)a_class.newInstance();
		}
		catch (Throwable e)
		{
			frag = null;
		}

		if (frag != null)
		{
			frag.setArguments(a_bundle);
			((OTFragmentInterface)frag).setContainer(this);

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(a_frag);
			ft.add(R.id.dialog_fragment_container, frag);

			ft.commit();
			if (frag instanceof OTFragment)
				mFragment = (OTFragment)frag;
		}
	}

	@Override
	public int numberElements()
	{
		// This container only ever holds a single fragment.
		return 1;
	}

	@Override
	public View getAnchor()
	{
		return null;
	}

	@Override
	public Fragment getFocused()
	{
		return mFragment;
	}

	@Override
	public Fragment peek(int offset)
	{
		return null;
	}

	@Override
	public void setFocused(Fragment a_frag)
	{
	}

	@Override
	public ToolBarContainer getToolBarContainter()
	{
		return null;
	}

	@Override
	public void setVolumeHandler(VolumeHandler handler)
	{
		mVolumeHandler = handler;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DisplayMapping.Instance().handleFullscreenSetting(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The handler's return value decides whether the key is consumed. Other keys, and all keys
		// while no handler is set, go to the default handling.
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

	@Override
	public void finish(){
		super.finish();
		// overridePendingTransition must follow super.finish() for the closing transition to use
		// it.
		if(mBackTransitionId != 0){
			overridePendingTransition(mBackTransitionId, mBackTransitionId);
		}
	}
}
