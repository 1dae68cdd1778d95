/*
 * Lays a transparent button over a hyperlink carrying Strong's numbers and, once attached, opens
 * them as a parse list in a WebTextEngineFragment popup. The constructor stores the numbers, the
 * optional lemmas and the ParsingItem, then places the overlay from the link's mapped rectangle
 * plus the toolbar offset. A task posted 20 ms after attach fills a bundle with the numbers and
 * the window IDs, adding lemmas only when present. It then writes the link and the ParsingItem
 * into WebTextEngineFragment's static fields and launches the popup anchored to this button. Both
 * branches of the device and engine test launch through OTFragmentPopup with identical bundles.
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

import java.util.ArrayList;

import unnamed.ParsingItem;
import unnamed.Hyperlink;

public class PopupForStrongsHyperLink extends Button implements View.OnTouchListener
{
    QuabeVioMainActivity act = ActivityManager.Instance().GetAsQuabeVioMainActivity();
    RelativeLayout mView = null;
    Hyperlink mHyperlinkContext = null;
    /**
     * Stays -1 until set; it goes into the bundle as SourceWindowID and feeds the branch test and
     * the toolbar offset.
     */
    int mSourceEngine = -1;
    Rect mRect = null;
    View mAssociatedView = null;
    String mTitle = null;
    /**
     * Handed to the launched fragment through the static mHistoryParsingData field, not through
     * the bundle.
     */
    ParsingItem data = null;
    /**
     * Put in the bundle as strongsArray.
     */
    String[] strongs;
    /**
     * May be null or empty; in either case the lemmas key is left out.
     */
    ArrayList<String> lemmas;
    WebTextEngineFragment mFragment = null;

    public PopupForStrongsHyperLink( RelativeLayout HostView, WebTextEngineFragment fragment, Hyperlink Link, int SourceEngineID, String[] strongs, ArrayList<String> lemmas, ParsingItem data)
    {
        super(HostView.getContext());

        mView = HostView;
        mFragment = fragment;
        mHyperlinkContext = Link;
        // Maps the link's client rectangle for the fragment; the button copies its size and
        // position.
        mRect = DisplayMapping.Instance().fixupHyperLink(Link.getClientRect().toRect(), mFragment);
        this.strongs = strongs;
        this.lemmas = lemmas;
        this.data = data;
        mSourceEngine = SourceEngineID;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        params.leftMargin = mRect.left;
        params.topMargin = mRect.top;
        // Adds the engine's toolbar height, e.g. a top of 90 with an offset of 48 gives a margin
        // of 138.
        params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, fragment);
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
            // both branches open the parse list in a popup web text engine
            boolean isPopup = true; //parseList items will be shown listed in a popup based fragment instead of being shown on the Parsing Tab fragment.

            // The first branch runs only on phones with an engine other than 1 or 2, e.g. phone
            // and engine 4; tablets, or engine 1 or 2 on a phone, take the else branch.
            if(!UIUtils.isTablet() && (mSourceEngine != 1 && mSourceEngine != 2))
            {
                Bundle bb = new Bundle();
                bb.putBoolean("hyperlink", true);
                // isPopup is always true, so every launch asks for the parse list view.
                bb.putBoolean("isParseList", isPopup);
                bb.putInt("SourceWindowID", mSourceEngine);
                bb.putInt("WindowID", 3);
                bb.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                bb.putStringArray("strongsArray", strongs);

                // A list of size 0 counts like null, so an empty list adds no lemmas key.
                if(lemmas != null && lemmas.size() > 0)
                {
                    bb.putStringArrayList("lemmas", lemmas);
                }

                // Both statics are written just before the launch, so they hold whichever Strong's
                // link opened last.
                WebTextEngineFragment.mHyperLinkContext = mHyperlinkContext;
                WebTextEngineFragment.mHistoryParsingData = data;

                // This button is the anchor the popup is positioned against.
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), WebTextEngineFragment.class, bb, PopupForStrongsHyperLink.this);
            }
            else
            {
                Bundle b = new Bundle();
                b.putBoolean("hyperlink", true);
                b.putBoolean("isParseList", isPopup);
                b.putInt("SourceWindowID", mSourceEngine);
                b.putInt("WindowID", 3);
                b.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                // Same keys as the other branch, so a change to the bundle has to be made in both
                // to keep them matching.
                b.putStringArray("strongsArray", strongs);
                
                if(lemmas != null && lemmas.size() > 0)
                {
                    b.putStringArrayList("lemmas", lemmas);
                }

                WebTextEngineFragment.mHyperLinkContext = mHyperlinkContext;
                WebTextEngineFragment.mHistoryParsingData = data;
                
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), WebTextEngineFragment.class, b, PopupForStrongsHyperLink.this);
            }
            
            }
            
        };
        
        // The launch waits 20 ms after attach and runs on the UI thread, outside the attach
        // callback.
        postDelayed(r, 20);
        
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        if(visibility == View.GONE || visibility == View.INVISIBLE)
        {
            // Flags the host layout for a new layout pass once this overlay is hidden.
            mView.forceLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() 
    {
        // Only delegates to Button; the posted launch is not cancelled.
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) 
    {
        // The touch is not consumed, so the text underneath still receives it.
        return false;
    }
    
}
