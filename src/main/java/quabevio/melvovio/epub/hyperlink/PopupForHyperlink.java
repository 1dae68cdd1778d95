/*
 * Lays a transparent button exactly over a tapped hyperlink inside a host RelativeLayout, and when
 * that button is attached it opens the linked content as a WebTextEngineFragment popup anchored to
 * itself. The constructor maps the link's client rectangle through DisplayMapping, adds the
 * toolbar offset and attaches the button to the host. It then shows a target drawable for 500 ms.
 * Attaching schedules a 20 ms delayed task that puts the Hyperlink in WebTextEngineFragment's
 * static mHyperLinkContext and launches the popup with a bundle marked as a hyperlink in window 3.
 * Touches are never consumed, so input passes through to what lies beneath.
 */
package quabevio.melvovio.epub.hyperlink;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.Hyperlink;

/**
 *This class implements the hyperlink selection object for popups. It appears as a
 *view on top of the hyperlink, "masking" it. On attach, it creates the popup page that
 *was clicked and associates it with the popup page. This allows hyperlinks in popups to work.
 */
public class PopupForHyperlink extends Button implements View.OnTouchListener
{
    QuabeVioMainActivity act = ActivityManager.Instance().GetAsQuabeVioMainActivity();
    RelativeLayout mView = null;
    Hyperlink mHyperlinkContext = null;
    /**
     * Stays -1 until the constructor sets it; onAttachedToWindow compares it against engine IDs 1,
     * 2 and 7, and it selects the toolbar offset.
     */
    int mSourceEngine = -1;
    Rect mRect = null;
    View mAssociatedView = null;
    String mTitle = null;
    WebTextEngineFragment mFragment = null;


    public PopupForHyperlink( RelativeLayout HostView, WebTextEngineFragment fragment, Hyperlink Link, int SourceEngineID, String Title)
    {
        super(HostView.getContext());

        mView = HostView;
        mFragment = fragment;
        mHyperlinkContext = Link;
        // Converts the link's client rectangle to an android Rect and adjusts it for the fragment;
        // the result fixes this button's size and position.
        mRect = DisplayMapping.Instance().fixupHyperLink(Link.getClientRect().toRect(), mFragment);
        mSourceEngine = SourceEngineID;
        mTitle = Title;

        // The button is exactly as large as the mapped link rectangle, and the margins place its
        // top-left corner at the rectangle's left and top within the host.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        params.leftMargin = mRect.left;
        params.topMargin = mRect.top;
        // Shifts the button down by the toolbar height for this engine, e.g. a rectangle top of
        // 120 with an offset of 48 gives a top margin of 168.
        params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, fragment);
        // Once the host is in a window, adding the button attaches it, which triggers
        // onAttachedToWindow and so the delayed launch.
        mView.addView(this, params);
        setBackgroundColor(0x00000000);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.target_shape));
        // Together with onTouch returning false, this keeps the overlay from consuming taps meant
        // for the page below.
        setClickable(false);
        setOnTouchListener(this);

        // show target bubble for 500ms
        Runnable r = new Runnable() {
            @Override
            public void run() {
                setBackgroundDrawable(null);
            }
        };
        // Posted on the host view; after 500 ms the drawable is cleared and the button is fully
        // transparent again.
        mView.postDelayed(r, 500L);
    }

    @Override
    protected void onAttachedToWindow()
    {
        
        Runnable r = new Runnable() 
        {
            @Override
            public void run() 
            {
            
            // both branches open the linked content in a popup web text engine

            if((UIUtils.isTablet() && (mSourceEngine == 1 || mSourceEngine == 2 || mSourceEngine == 7)))
            {
                Bundle bb = new Bundle();

                bb.putBoolean("hyperlink", true);
                bb.putInt("sourceID", mSourceEngine);
                bb.putInt("WindowID", 3);
                bb.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                // The link reaches the new fragment through a static field rather than the bundle,
                // so it is set right before the launch, and a later launch overwrites it.
                WebTextEngineFragment.mHyperLinkContext = mHyperlinkContext;

                // This button is passed as the anchor the popup is placed against.
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), WebTextEngineFragment.class, bb, PopupForHyperlink.this);

            }

            else
            {
                Bundle b = new Bundle();

                b.putBoolean("hyperlink", true);
                b.putInt("sourceID", mSourceEngine);
                b.putInt("WindowID", 3);
                b.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                WebTextEngineFragment.mHyperLinkContext = mHyperlinkContext;

                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), WebTextEngineFragment.class, b, PopupForHyperlink.this);
            }
            
            }
        };
        // Runs the launch 20 ms later on the UI thread, after the attach callback has returned,
        // rather than inside it.
        postDelayed(r, 20);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        if(visibility == View.GONE || visibility == View.INVISIBLE)
        {
            // Marks the host layout to be measured and laid out again on its next layout pass once
            // this overlay is hidden.
            mView.forceLayout();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Returning false lets the event reach the view's own handling; since the button is not
        // clickable, the event is not consumed.
        return false;
    }
}
