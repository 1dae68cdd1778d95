/*
 * Lays a transparent button over a search hyperlink, and once it is attached opens a
 * SearchFragment for the source window and document, with an optional query. A task posted 20 ms
 * after attach builds the arguments. For windows 1 and 2 it opens a popup anchored to this button
 * on tablets, or a new activity on phones. For window 3 it adds container, title and rc entries
 * and pushes the fragment onto FragmentStackManager's stack from the source fragment. Other window
 * IDs open nothing.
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
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.Hyperlink;

public class PopupForSearchHyperlink extends Button implements View.OnTouchListener
{
    QuabeVioMainActivity act = ActivityManager.Instance().GetAsQuabeVioMainActivity();
    RelativeLayout mView = null;
    Hyperlink mHyperlinkContext = null;
    Rect mRect = null;
    String mTitle = null;
    Button mAnchor = this;
    WebTextEngineFragment mFragment = null;
    /**
     * Null means no query key is added, so the search opens without a term.
     */
    String mSearchTerm = null;
    /**
     * Decides how the search opens (1 or 2 for popup or activity, 3 for a stack push) and sets the
     * toolbar offset.
     */
    long mSourceWindow;
    /**
     * Passed through as the bundle's DocumentID.
     */
    long mSourceDocument;

    public PopupForSearchHyperlink( RelativeLayout HostView, WebTextEngineFragment fragment, Hyperlink Link, long sourceWindowID, long sourceDocumentID, String Title, String searchTerm)
    {
        super(HostView.getContext());

        mView = HostView;
        mFragment = fragment;
        mHyperlinkContext = Link;
        // Maps the link rectangle for the fragment; the overlay copies its size and position.
        mRect = DisplayMapping.Instance().fixupHyperLink(Link.getClientRect().toRect(), mFragment);
        mSourceWindow = sourceWindowID;
        mSourceDocument = sourceDocumentID;
        mTitle = Title;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        params.leftMargin = mRect.left;
        params.topMargin = mRect.top;
        // Adds the toolbar height for the source window to the overlay's top margin.
        params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceWindow, fragment);

        mView.addView(this, params);
        // Set after addView, yet the posted task reads it later, so the term is already in place
        // when the search opens.
        mSearchTerm = searchTerm;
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
            
            //get data for the hyperlink
            //launch a new search fragment
            //pass in the term if specified

            Bundle b = new Bundle();
            mHyperlinkContext.getData();
           
            
            // WindowID is stored as an int, so the long window ID is narrowed; IDs 1 to 3 are
            // unchanged.
            b.putInt("WindowID", (int)mSourceWindow);
            b.putLong("DocumentID", mSourceDocument);
            
            if(mSearchTerm != null)
            {
                b.putString("query", mSearchTerm);
            }
            
            // On tablets only windows 1 and 2 open a popup anchored to this button.
            if(UIUtils.isTablet())
            {
                if((mSourceWindow == 1) || (mSourceWindow == 2))
                {
                    Button target = mAnchor;
                    OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), SearchFragment.class, b, target);
                }
            }
            else
            {
                // On phones the same two windows start a new activity instead.
                if((mSourceWindow == 1) || (mSourceWindow == 2))
                { 
                    OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), SearchFragment.class, b);                  
                }
            }
            // Checked separately from the device branches; since window 3 never matches them, only
            // this path adds the extra keys before pushing.
            if(mSourceWindow == 3)
            {
                b.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                b.putBoolean("rc", false);
                b.putString("Title", "");
                // Pushes the search onto the fragment stack with the source fragment passed in,
                // e.g. window 3 with term "x" pushes a search with query "x" and an empty title.
                FragmentStackManager.Instance().push(SearchFragment.class, b, mFragment);

            }
            
            }
        };
        // The search opens 20 ms after attach, from the UI thread's message queue.
        postDelayed(r, 20);
    }

    @Override
    protected void onDetachedFromWindow()
    {
    	// Only delegates to Button; the pending task is left in place.
    	super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        if(visibility == View.GONE || visibility == View.INVISIBLE)
        {
            // Marks the host layout to be laid out again once the overlay is hidden.
            mView.forceLayout();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Returning false keeps touches flowing to the content below.
        return false;
    }
}
