/*
 * Collects action items and, on each show, builds a new horizontal row of text buttons inside a
 * HorizontalScrollView, then drops it below the anchor through a PopupWindow set up once in the
 * constructor. Items added after show appear only on the next show; isShowing and dismiss pass
 * straight to the window.
 */
package quabevio.melvovio.epub.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of actions shown in a popup window just below its anchor view, one button per
 * ActionItem in the order they were added. Items dismiss the bar themselves when they need to.
 */
public class QuickAction
{
	protected Context context;
	protected final View anchor;
	private final PopupWindow mWindow;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();

	public QuickAction( View anchor )
	{
		this.anchor = anchor;
		this.context = anchor.getContext();
		mWindow = new PopupWindow( context );
		mWindow.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT );
		mWindow.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
		// Outside-touchable together with focusable lets a touch outside the bar close the window;
		// the semi-opaque background drawable is set alongside them.
		mWindow.setOutsideTouchable( true );
		mWindow.setFocusable( true );
		mWindow.setBackgroundDrawable( new ColorDrawable( 0xEE303030 ) );
	}

	public void addActionItem( ActionItem item )
	{
		mItems.add( item );
	}

	public void show()
	{
		LinearLayout track = new LinearLayout( context );
		track.setOrientation( LinearLayout.HORIZONTAL );
		// Twelve density-independent pixels in device pixels, truncated by the cast: density 1.5
		// gives 18, density 3.0 gives 36.
		int padding = (int) ( 12 * context.getResources().getDisplayMetrics().density );
		for( ActionItem item : mItems )
		{
			TextView button = new TextView( context );
			button.setText( item.getTitle() );
			button.setTextColor( 0xFFFFFFFF );
			button.setGravity( Gravity.CENTER );
			button.setPadding( padding, padding, padding, padding );
			button.setOnClickListener( item.getOnClickListener() );
			track.addView( button );
		}
		// The scroller lets a row wider than the screen slide sideways instead of being clipped.
		HorizontalScrollView scroller = new HorizontalScrollView( context );
		scroller.addView( track );
		mWindow.setContentView( scroller );
		mWindow.showAsDropDown( anchor );
	}

	public boolean isShowing()
	{
		return mWindow.isShowing();
	}

	public void dismiss()
	{
		mWindow.dismiss();
	}
}
