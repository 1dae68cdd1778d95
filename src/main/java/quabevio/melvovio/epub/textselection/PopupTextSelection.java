/*
 * A translucent, initially invisible button is placed over a selection rectangle inside a
 * RelativeLayout and acts as the anchor for a text-selection quick-action menu. Each constructor
 * removes the instance created before it from the given layout, sizes the button to the rectangle,
 * and shifts it down by the toolbar offset. When the button is attached to a window, a delayed
 * task builds and shows a TextSelectionQuickAction with this button as its anchor.
 */
package quabevio.melvovio.epub.textselection;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.layout.PopupLayoutUtil;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.SelectionInfo;

public class PopupTextSelection extends Button 
{
	QuabeVioMainActivity act = ActivityManager.Instance().GetAsQuabeVioMainActivity();
	RelativeLayout mView		= null;
	int mSourceEngine			= -1;
	Rect mRect					= null;
	View mAssociatedView		= null;
	String mTitle				= null;
	WebTextEngineFragment fragment = null;
	
	boolean mCopyonly			= false;
	SelectionInfo mSelectionInfo	= null;
	
	
	
	/**
	 * Returns v's bounds in screen coordinates, from its on-screen origin plus its current width
	 * and height; a null view gives an empty rectangle at 0,0.
	 */
	private Rect locateView(View v)
    {
        Rect loc = new Rect();
        int[] location = new int[2];

        if (v == null)
            return loc;

        v.getLocationOnScreen(location);

        loc.left = location[0];
        loc.top = location[1];
        loc.right = loc.left + v.getWidth();
        loc.bottom = loc.top + v.getHeight();
        return loc;
    }
	
	/**
	 * Shared by every instance, so a new popup replaces the previous one in the layout rather than
	 * stacking on top of it.
	 */
	static View mLastInstance = null;
	
	public PopupTextSelection(RelativeLayout _view, Rect _rect, WebTextEngineFragment _sender, int sourceEngine, String title)
	{
		super(_view.getContext());
		
		setBackgroundColor(0xaaffffff);
		
		this.mView = _view;
		this.fragment = _sender;
		// Captured before this instance overwrites the static field after addView.
		this.mAssociatedView = mLastInstance;
		this.mRect = _rect;
		
		if(this.mAssociatedView != null)
		{
			this.mView.removeView(this.mAssociatedView);
		}
		
		setVisibility(View.INVISIBLE);
		
		this.mSourceEngine = sourceEngine;
		this.mTitle = title;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
		
		lp.leftMargin = mRect.left;
		lp.topMargin =  mRect.top;
		
		// Rectangle coordinates exclude the toolbar, so the margin is pushed down by the offset
		// the stack manager reports for this engine and fragment.
		lp.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, _sender);
		
		this.mView.addView(this, lp);
		mLastInstance = this;
		
		setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The fields are read inside the task, after construction has finished; with the shorter
		// constructor, copy-only stays false and the selection info stays null.
		postDelayed(new Runnable()
			{
				

				@Override
				public void run() 
				{	
					// Create the quick action selection menu now!
					//
					WebTextEngineFragment f = PopupTextSelection.this.fragment;
					boolean copyonly = PopupTextSelection.this.mCopyonly;
					SelectionInfo sel = PopupTextSelection.this.mSelectionInfo;
					
					TextSelectionQuickAction ts = new TextSelectionQuickAction(PopupTextSelection.this, f, PopupTextSelection.this,copyonly,sel);
					ts.show();					
				}
			}, 20L);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		// When this button becomes hidden, the container is flagged to lay out again on its next
		// pass.
		if(visibility == View.GONE || visibility == View.INVISIBLE)
		{
			mView.forceLayout();
		}
	}
	
	/**
	 * Same placement as the shorter constructor, but it also stores the copy-only flag and
	 * selection info for the menu, and it can adjust the position for a popup fragment.
	 */
	public PopupTextSelection(RelativeLayout _view, Rect _rect, WebTextEngineFragment _sender, int sourceEngine, String title, boolean copyonly, SelectionInfo info, OTFragmentPopup popupFragment)
	{
		super(_view.getContext());
		
		setBackgroundColor(0xaaffffff);
		
		this.mView = _view;
		this.fragment = _sender;
		this.mAssociatedView = mLastInstance;
		this.mRect = _rect;
		
		if(this.mAssociatedView != null)
		{
			this.mView.removeView(this.mAssociatedView);
		}
		
		setVisibility(View.INVISIBLE);
		
		this.mSourceEngine = sourceEngine;
		this.mTitle = title;
		this.mCopyonly = copyonly;
		this.mSelectionInfo = info;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
		
		lp.leftMargin = mRect.left;
		lp.topMargin =  mRect.top;
		
		lp.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, _sender);
		
		if(popupFragment != null)
		{
			PopupLayoutUtil popupLayoutUtil = popupFragment.getLayoutUtil();
			Resources r = getResources();
			float leftOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, r.getDisplayMetrics());
			float topOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, r.getDisplayMetrics());
			
			if(popupLayoutUtil != null)
			{
				popupLayoutUtil.measurePopupLayout();
				// Make the position relative to the container's location on screen
				Rect rect = locateView(mView);
				
				// Converts the margins to the container's own coordinates and adds fixed offsets.
				// For example, with rect.left 100, the container at screen x 40 and a density of
				// 2, the left margin is 100 - 40 + 36 + 20 = 116. The float additions are
				// truncated to int.
				lp.leftMargin -= rect.left;
				lp.leftMargin += leftOffset;
				
				lp.topMargin -= rect.top;
				lp.topMargin += topOffset;
				
				lp.leftMargin += 20;
				lp.topMargin += UIUtils.convertDpToPixels(32.0f);
			}
		}
		
		this.mView.addView(this, lp);
		mLastInstance = this;
		
		setVisibility(View.INVISIBLE);
	}
	

}
