/*
 * Base class for the app's fragments that live in a fragment container, a popup, a dialog or their
 * own activity. onCreate registers with three event buses and reads the window id, flags, title,
 * toolbar layout and target container id from the arguments; onCreate and onDestroy each post
 * OTFragmentOnCreateEvent so listeners re-check the screen. onResume themes the root view and
 * posts a ToolBarEvent carrying this fragment's type and toolbar view. The in* methods classify
 * where the fragment is hosted from the target id and the activity's class.
 */
package quabevio.melvovio.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.ToolBarEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentBurgerMenu;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.library.LibrarySplitFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.events.EventBusIap;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import unnamed.Log2;

public abstract class OTFragment extends Fragment implements OTFragmentInterface
{
	/**
	 * Set by the container through setContainer and cleared in onDestroy, so getContainer returns
	 * null before the first call and after destruction.
	 */
	protected OTFragmentContainerInterface mContainer = null;
	public String mTitle;
	public int mTextEngineId = -1;
	/**
	 * Tracks onShow and onHide from the container stack, separately from Fragment.isVisible().
	 */
	protected boolean mVisible = true;
	public View mRootView;
	protected otFragmentViewWrapper wrapper = null;
	protected View mToolbarBack;
	protected View mToolbarOptions;
	protected int mToolbarID;
	protected boolean isHyperLink = false;
	protected boolean isPill = false;
	protected boolean isRelatedContent = false;
	public OTFragment parent;
	/**
	 * Container view id from the arguments; it is 0 when there are no arguments or no target key,
	 * and inCell treats 0 as a cell.
	 */
	protected int mTarget;

	protected View mToolbarView;
	protected final static boolean logLife = false;

	public View getToolBarOptionsView()
	{
		return mToolbarOptions;
	}


	public void setParent(OTFragment parent)
	{
		this.parent = parent;
	}

	public OTFragment getParent()
	{
		return parent;
	}

	public int getTextEngineID()
	{
		return mTextEngineId;
	}

	@Override
	public void setContainer(OTFragmentContainerInterface container)
	{
		mContainer = container;
	}

	@Override
	public OTFragmentContainerInterface getContainer()
	{
		return mContainer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EventBus2.getDefault().register(this);
		ReadingModeBus.getDefault().register(this);
		EventBusIap.getDefault().register(this);

		if(getArguments() != null)
		{
			Bundle info = getArguments();
			// A missing key reads as 0 here, so a fragment with arguments but no WindowID gets id
			// 0 rather than the field's -1.
			mTextEngineId = info.getInt("WindowID");
			isRelatedContent = info.getBoolean("rc",false);
			isHyperLink = info.getBoolean("hyperlink", false);
			isPill = info.getBoolean("pill", false);
			mTitle = info.getString("Title",null);
			mToolbarID = info.getInt("ToolbarID",0);
			mTarget = info.getInt(FragmentTargetContainers.TargetKey);
		}

		// NotesFabFragment refreshes on this event, and onDestroy posts it again.
		UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Detaches the child views from the wrapper before dropping the reference.
		if(wrapper != null) wrapper.removeAllViews();
		wrapper = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so the background is re-resolved from the current theme.
		applyTheme();
		DisplayMapping.Instance().handleKeepScreenOn(getActivity());

		if (mToolbarView != null)
		{
			mToolbarView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only fragments in the split report toolbar taps, as a TextEngineClickEvent
					// carrying their window id.
					if (inSplit())
					{
						UXEventBus.getDefault().post(new TextEngineClickEvent(mTextEngineId));
					}
				}
			});

			refreshBackButton();
		}

		// isVisible() is Fragment's own check; other hidden fragments still post their toolbar.
		if(! isVisible())
		{
			// a hidden library split fragment posts no toolbar event
			if (this instanceof LibrarySplitFragment) return;
		}

		ToolBarEvent event = new ToolBarEvent(this, getType(), mToolbarView);
		UXEventBus.getDefault().post(event);
	}

	@Override
	public void onDestroy()
	{
		mContainer = null;
		wrapper = null;
		mTitle = null;
		super.onDestroy();
		EventBus2.getDefault().unregister(this);
		ReadingModeBus.getDefault().unregister(this);
		UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
		EventBusIap.getDefault().unregister(this);
	}

	@Override
	public int getType()
	{
		// Returns 3 for popups and dialogs, 4 for a fragment in its own activity, and 2 for
		// everything else, including the main and split windows; the value travels in
		// ToolBarEvent.
		if (inPopup() || inDialog())
		{
			return 3;
		}
		else if (inActivity())
		{
			return 4;
		}

		return 2;
	}

	@Override
	public void onShow()
	{
		mVisible = true;
		ToolBarEvent event = new ToolBarEvent(this, getType(), mToolbarView);
		UXEventBus.getDefault().post(event);
	}

	@Override
	public void onHide()
	{
		mVisible = false;
	}

	@Override
	public boolean getStackVisibility()
	{
		return mVisible;
	}

	public void onEvent(ReadingModeEvent evt)
	{
		Log2.getInstance().printMessage(evt.toString());
	}

	@Override
	public String getTitle()
	{
		return (mTitle == null?"":mTitle) ;
	}

	@Override
	public otFragmentViewWrapper getViewWrapper()
	{
		return wrapper;
	}

	public void refreshBackButton()
	{
		// Hides the back button of window 2 when it is the only fragment on its container's stack;
		// nothing here makes it visible again.
		if(mTextEngineId == 2 && mToolbarBack != null &&  getContainer() != null && getContainer().numberElements() ==1 )
			mToolbarBack.setVisibility(View.GONE);
	}

	protected void applyTheme()
	{
		TypedValue tv = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.otPopupContentBackground, tv, true);

		// Fragments in popups, dialogs and the main window keep the background they already have.
		if(mRootView != null && (inSplit() || inActivity()))
		{
			mRootView.setBackgroundResource(tv.resourceId);
		}
	}

	@Override
	public int getTargetContainer()
	{
		return mTarget;
	}

	@Override
	public boolean inMain()
	{
		FragmentActivity activity = getActivity();

		// Both the target id and the host activity must match, so the same target in another
		// activity counts as neither main nor split.
		return
				(mTarget ==  R.id.main_window_fragment_container) && (activity instanceof QuabeVioMainActivity);
	}

	@Override
	public boolean inSplit()
	{
		FragmentActivity activity = getActivity();

		return
			(
					mTarget == R.id.split_window_fragment_container ||
					mTarget == R.id.resourceguide_holder_fragment_container ||
					mTarget == R.id.parrellel_holder_fragment_container ||
					mTarget == R.id.notes_holder_fragment_container ||
					mTarget == R.id.lookup_holder_fragment_container
					)
				&&
				(activity instanceof QuabeVioMainActivity);
	}

	@Override
	public boolean inActivity()
	{
		FragmentActivity activity = getActivity();

		return	activity instanceof OTFragmentActivity;
	}

	@Override
	public boolean inDialog()
	{
		FragmentActivity activity = getActivity();

		return	
			(activity instanceof OTFragmentDialog) || (activity instanceof DialogActivity);
	}

	@Override
	public boolean inPopup()
	{
		FragmentActivity activity = getActivity();

		return	activity instanceof OTFragmentPopup;
	}

	public boolean inBurgerMenu()
	{
		FragmentActivity activity = getActivity();

		return	activity instanceof OTFragmentBurgerMenu;
	}

	@Override
	public boolean inCell()
	{
		// A target of 0 also results from missing arguments, so such fragments count as cells.
		return mTarget == 0;
	}

	@Override
	public void configurationChanged(Configuration newConfig)
	{}

	@Override
	public Rect getMeasuredSize()
	{
		return null;
	}
}
