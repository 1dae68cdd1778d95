/*
 * Places a transparent, non-clickable button over the screen area of a tapped verse hyperlink,
 * then opens a verse quick-action menu anchored on that button. The constructor maps the
 * hyperlink's client rect into layout coordinates through DisplayMapping, empties the given
 * RelativeLayout, and adds itself there at that rect, pushed down by the toolbar offset. Once the
 * button is attached to a window, a short delayed task builds and shows a VerseQuickAction. The
 * hyperlink, container, fragment and audio product id are passed on to that menu. The button
 * itself never consumes touches.
 */
package quabevio.melvovio.epub.hyperlink;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.epub.quickaction.VerseQuickAction;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;

import unnamed.Hyperlink;

public class PopupForVerseHyperLink extends Button implements View.OnTouchListener
{
	QuabeVioMainActivity    	act					= ActivityManager.Instance().GetAsQuabeVioMainActivity();
	RelativeLayout             	mView            	= null;
	Hyperlink 				   	mHyperlinkContext	= null;
	int 						mSourceEngine 		= -1;
	Rect						mRect				= null;
	String						mTitle				= null;
	WebTextEngineFragment 		fragment 			= null;
	static View                	mLastInstance        = null;
	private long                mAudioProductId     = -1;

	public PopupForVerseHyperLink( RelativeLayout view, WebTextEngineFragment frag, Hyperlink HL, int sourceEngine, String label, long productId )
	{
		super( ( view.getContext() ) );
		mView = view;
		fragment = frag;
		mHyperlinkContext = HL;
		mAudioProductId = productId;
		// The rect must be mapped before the layout params below read its size and position.
		this.mRect = DisplayMapping.Instance().fixupHyperLink( mHyperlinkContext.getClientRect().toRect(), fragment );
		// Clearing the container first leaves this button as its only child, so a new tap replaces
		// any earlier overlay.
		mView.removeAllViews();
		mSourceEngine = sourceEngine;
		this.mTitle = label;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( mRect.width(), mRect.height() );
		params.leftMargin = mRect.left;
		params.topMargin = mRect.top;
		// For example, a mapped rect with top 100 and a toolbar offset of 56 gives a top margin of
		// 156.
		params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight( sourceEngine, frag );
		mView.addView( this, params );
		mView.setBackgroundColor( Color.TRANSPARENT );
		setBackgroundColor( Color.TRANSPARENT );
		// Not clickable, and onTouch below returns false, so touches on the overlay are not
		// consumed here.
		this.setClickable( false );
		this.setOnTouchListener( this );
	}

	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		return false;
	}

	@Override
	protected void onVisibilityChanged( View changedView, int visibility )
	{
		// When the overlay is hidden, the container is marked so it lays out again on its next
		// pass.
		if( visibility == View.INVISIBLE || visibility == View.GONE )
		{
			mView.forceLayout();
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		// Runs on this view's handler 20 ms after attachment, so the menu is built only once the
		// anchor is in a window.
		this.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				VerseQuickAction verseqa = new VerseQuickAction( PopupForVerseHyperLink.this, mHyperlinkContext, mView, fragment, mAudioProductId );
				verseqa.show();
			}
		}, 20 );
	}
}
