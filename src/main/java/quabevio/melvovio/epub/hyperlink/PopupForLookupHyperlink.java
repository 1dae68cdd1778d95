/*
 * Places a transparent, non-clicking button over a hyperlink and, once attached, opens a fragment
 * class and argument bundle chosen by the caller. The constructor positions the button from the
 * link's mapped rectangle plus the toolbar offset. A task posted 20 ms after attach then launches
 * the fragment in one of two ways. On tablets it goes into an OTFragmentPopup anchored to this
 * button, and on phones into a new OTFragmentActivity. Both paths run only for source windows 1
 * and 2.
 */
package quabevio.melvovio.epub.hyperlink;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.Hyperlink;

public class PopupForLookupHyperlink extends Button implements View.OnTouchListener
{
    QuabeVioMainActivity act = ActivityManager.Instance().GetAsQuabeVioMainActivity();
    RelativeLayout mView = null;
    Hyperlink mHyperlinkContext = null;
    Rect mRect = null;
    /**
     * Refers to this button itself and is used as the popup anchor on tablets.
     */
    Button mAnchor = this;
    WebTextEngineFragment mFragment = null;
    /**
     * The argument bundle and fragment class are handed to the launcher unchanged.
     */
    Bundle mArgs;
    Class mFragmentClass; 
    /**
     * Decides whether anything launches: only windows 1 and 2 do, on either kind of device.
     */
    long mSourceWindow;

    public PopupForLookupHyperlink( RelativeLayout HostView, WebTextEngineFragment fragment, Hyperlink Link, long sourceWindowID, Class newFragmentClass, Bundle args)
    {
        super(HostView.getContext());

        mView = HostView;
        mFragment = fragment;
        mHyperlinkContext = Link;
        mArgs = args;
        mFragmentClass = newFragmentClass;
        // Maps the link's client rectangle for the fragment; this rectangle sets the button's size
        // and margins.
        mRect = DisplayMapping.Instance().fixupHyperLink(Link.getClientRect().toRect(), mFragment);
        mSourceWindow = sourceWindowID;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        params.leftMargin = mRect.left;
        params.topMargin = mRect.top;
        // Adds the toolbar height for the source window, so the overlay lines up below the
        // toolbar.
        params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceWindow, mFragment);
        mView.addView(this, params);
        setBackgroundColor(0x00000000);
        setClickable(false);
        setOnTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow()
    {
        
        Runnable r = new Runnable() 
        {
            @Override
            public void run() 
            {
            
            // tablets show the fragment in a popup, phones in a new activity

            mHyperlinkContext.getData();
            // On tablets, window 1 or 2 opens a popup anchored to the button; any other window
            // returns with nothing opened.
            if(UIUtils.isTablet())
            {
                if((mSourceWindow == 1) || (mSourceWindow == 2))
                {           
                    Button target = mAnchor;
                    OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mFragmentClass, mArgs, target);
                }
                else{ return; }
            }
            else
            {
                // On phones the same window check applies, e.g. window 3 opens nothing, while
                // window 2 starts a new activity showing the fragment.
                if((mSourceWindow == 1) || (mSourceWindow == 2))
                    OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mFragmentClass, mArgs); 
              
            }
            
            }
        };
        // The launch runs 20 ms after attach, on the UI thread, once the attach callback has
        // finished.
        postDelayed(r, 20);
    }

    @Override
    protected void onDetachedFromWindow() 
    {
    	// Only delegates to Button; posted tasks are not cancelled here.
    	super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        if(visibility == View.GONE || visibility == View.INVISIBLE)
        {
            // Flags the host layout for a fresh layout pass once this overlay is hidden.
            mView.forceLayout();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Returning false leaves the touch unconsumed, so it can reach the views below.
        return false;
    }
}
