/*
 * Implements a PopupWindow that shows a scrollable vertical list of icon-and-title rows. The
 * constructor inflates the dropdown_menu ScrollView and keeps its inner LinearLayout as the list.
 * It also sets the window to wrap content, be focusable and close on outside touches. addMenuItem
 * appends rows in call order, removeMenuItem deletes the first row whose title matches,
 * clearMenuItems empties the list, and getCount reports how many rows it holds.
 */
package quabevio.melvovio.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import quabevio.melvovio.R;

public class DropDownMenu extends PopupWindow
{
    private Activity mContext;
    private LayoutInflater mInflater;

    private LinearLayout mDropdownList;
    /**
     * Refers only to the row most recently added; each addMenuItem call overwrites it.
     */
    private LinearLayout mDropdownItem;

    private int mWindowId;

    public DropDownMenu(Activity context)
    {
        super(context);

        mWindowId = 0;

        mContext = context;

        // when a touch even happens outside of the window
        // make the window go away
        setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_OUTSIDE arrives because setOutsideTouchable(true) is called below. That
                // event is consumed after dismissing, and every other event returns false so the
                // window handles it normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    DropDownMenu.this.dismiss();
                    return true;
                }

                return false;
            }
        });

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the ScrollView becomes the popup's content view, and the
        // popup sizes it.
        ScrollView scrollView = (ScrollView)mInflater.inflate(R.layout.dropdown_menu, null);
        mDropdownList = (LinearLayout)scrollView.findViewById(R.id.dropdown_list);
        setContentView(scrollView);


        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animations_PopDownMenu_Center);
    }

    public void addMenuItem(String itemTitle, Drawable itemIcon, View.OnClickListener clickListener)
    {
        // Passing the list as parent with attach false gives the row LinearLayout layout params;
        // addView below then appends it, so rows display in the order they were added.
        mDropdownItem = (LinearLayout)mInflater.inflate(R.layout.dropdown_item, mDropdownList, false);
        mDropdownItem.setBackgroundResource(R.drawable.dropdown_selection_states);

        ImageView iconView = (ImageView)mDropdownItem.findViewById(R.id.ItemImage);
        iconView.setImageDrawable(itemIcon);

        TextView textView = (TextView)mDropdownItem.findViewById(R.id.ItemText);
        textView.setText(itemTitle);

        // With a null listener the row gets no click listener at all.
        if (clickListener != null)
            mDropdownItem.setOnClickListener(clickListener);

        mDropdownList.addView(mDropdownItem);
    }

    public void removeMenuItem(String itemTitle)
    {
        int itemCount = mDropdownList.getChildCount();
        // Stops at the first matching title, so duplicate titles need one call each; when nothing
        // matches the list is left unchanged. Every child is cast to LinearLayout, so the list
        // must hold only rows added by addMenuItem.
        for (int i = 0; i < itemCount; i++)
        {
            LinearLayout layout = (LinearLayout)mDropdownList.getChildAt(i);
            TextView textView = (TextView)layout.findViewById(R.id.ItemText);
            CharSequence viewTitle = textView.getText();
            if (viewTitle.equals(itemTitle))
            {
                mDropdownList.removeView(layout);
                return;
            }
        }
    }

    public void clearMenuItems()
    {
        mDropdownList.removeAllViews();
    }

    public void setWindowId(int windowId)
    {
        mWindowId = windowId;
    }

    public int getCount()
    {
        return mDropdownList.getChildCount();
    }
}
