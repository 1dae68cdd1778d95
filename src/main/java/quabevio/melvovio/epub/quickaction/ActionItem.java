package quabevio.melvovio.epub.quickaction;

import android.view.View;

/**
 * One action of a QuickAction bar: a title and what a tap on it does.
 */
public class ActionItem
{
	private String mTitle;
	private View.OnClickListener mListener;

	public void setTitle( String title )
	{
		mTitle = title;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setOnClickListener( View.OnClickListener listener )
	{
		mListener = listener;
	}

	public View.OnClickListener getOnClickListener()
	{
		return mListener;
	}
}
