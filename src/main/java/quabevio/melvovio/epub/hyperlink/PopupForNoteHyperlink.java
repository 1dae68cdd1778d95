/*
 * Covers a note hyperlink with a transparent button and, once attached, opens the linked
 * annotation in NoteEditFragment. The constructor positions the button from the link's mapped
 * rectangle and the toolbar offset for the source engine. A task posted 20 ms after attach reads
 * the link's data, and a primitive value becomes the annotation ID. The note then opens in a popup
 * anchored to the button on tablets, or in a new activity on phones, with no check on the source
 * engine.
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
import quabevio.melvovio.fragments.NoteEditFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.Hyperlink;
import unnamed.JsonConverter;
import unnamed.JsonPrimitive;
import unnamed.JsonValue;

public class PopupForNoteHyperlink extends Button implements View.OnTouchListener
{
    QuabeVioMainActivity act = ActivityManager.Instance().GetAsQuabeVioMainActivity();
    RelativeLayout mView = null;
    Hyperlink mHyperlinkContext = null;
    /**
     * Stays -1 until set; here it is used only to pick the toolbar offset.
     */
    int mSourceEngine = -1;
    Rect mRect = null;
    String mTitle = null;
    Button mAnchor = this;
    WebTextEngineFragment mFragment = null;

    public PopupForNoteHyperlink( RelativeLayout HostView, WebTextEngineFragment fragment, Hyperlink Link, int SourceEngineID, String Title)
    {
        super(HostView.getContext());

        mView = HostView;
        mHyperlinkContext = Link;
        mFragment = fragment;
        // Gives the mapped link rectangle that the button's size and margins are copied from.
        mRect = DisplayMapping.Instance().fixupHyperLink(Link.getClientRect().toRect(), mFragment);
        mSourceEngine = SourceEngineID;
        mTitle = Title;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        params.leftMargin = mRect.left;
        params.topMargin = mRect.top;
        // Moves the overlay down by the toolbar height, e.g. a rectangle top of 200 with an offset
        // of 56 becomes a margin of 256.
        params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, fragment);
        mView.addView(this, params);
        // mAnchor refers to this button, so this just makes its own background transparent.
        mAnchor.setBackgroundColor(0x00000000);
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
            
        // open the linked note in the note editor

        Bundle b = new Bundle();
        // The link's data is expected to carry the note's annotation ID.
        JsonValue data = mHyperlinkContext.getData();
        
        // Any non-primitive data, and null, skips the whole block, so no editor opens.
        if(data instanceof JsonPrimitive)
        {
                // Converts the primitive's value to a long, the type the bundle's AnnotationId key
                // holds.
                long c = JsonConverter.asLong(((JsonPrimitive)data).value);
                b.putLong("AnnotationId", c);
                b.putString("AnnotationType", "Note");
                // The window ID is always 3 here, whatever engine the link came from.
                b.putInt("WindowID", 3);
                
                // Tablets show the editor in a popup placed against this button, while phones
                // start a separate activity.
                if(UIUtils.isTablet())
                {
                    Button target = mAnchor;
                    OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), NoteEditFragment.class, b, target);
                }
                else
                {
                    OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), NoteEditFragment.class, b);                  
                }
        
        }
        
            }
        };
        // The note opens 20 ms after attach, from the UI thread's queue rather than inside the
        // attach callback.
        postDelayed(r, 20);
    }

    @Override
    protected void onDetachedFromWindow()
    {
    	// Only delegates to Button; the posted task is not removed.
    	super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        if(visibility == View.GONE || visibility == View.INVISIBLE)
        {
            // Asks the host layout to be laid out again on its next pass once the overlay is
            // hidden.
            mView.forceLayout();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // The touch is left unconsumed so it can reach the page underneath.
        return false;
    }
}
