/*
 * Builds a list row in code with a minimum-touch-size height: a CheckBox on one side and a text
 * view filling the rest, with the side chosen by the gravity argument. The checked state lives
 * only in the CheckBox, and isChecked, setChecked and toggle forward to it. The box ignores
 * clicks, so whoever owns the row must call toggle or setChecked to change it.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;

public class CheckableTextListItem extends RelativeLayout
{

    private CheckBox mCheckBox;
    private BaseTextView mTextView;

    public CheckableTextListItem(Context context, int gravity)
    {
        super(context);

        int minHeight = (int)context.getResources().getDimension(R.dimen.min_touchable_size);
        // AbsListView.LayoutParams fit a row that is placed inside a list view; the height is
        // fixed at min_touchable_size.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                             minHeight);
        setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                          RelativeLayout.LayoutParams.MATCH_PARENT);
        // Gravity.RIGHT puts the checkbox at the left edge with the text to its right; any other
        // value, LEFT included, puts the checkbox at the right edge.
        if (gravity == Gravity.RIGHT)
            checkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
            checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mCheckBox = new CheckBox(context);
        mCheckBox.setLayoutParams(checkParams);
        // The text view's RIGHT_OF, LEFT_OF and ALIGN rules below refer to this id, so it must be
        // set before those rules are built.
        mCheckBox.setId(android.R.id.checkbox);
        // A non-focusable, non-clickable box leaves touches and focus to the row, so list item
        // clicks still arrive and the state only changes through toggle or setChecked.
        mCheckBox.setFocusable(false);
        mCheckBox.setClickable(false);
        addView(mCheckBox);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                      RelativeLayout.LayoutParams.MATCH_PARENT);
        if(gravity == Gravity.RIGHT)
            textViewParams.addRule(RelativeLayout.RIGHT_OF, mCheckBox.getId());
        else
            textViewParams.addRule(RelativeLayout.LEFT_OF, mCheckBox.getId());
        // Aligning top and bottom to the checkbox, which fills the parent's height, gives the text
        // the row's full height for its vertical centering.
        textViewParams.addRule(RelativeLayout.ALIGN_TOP, mCheckBox.getId());
        textViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, mCheckBox.getId());

        mTextView = new BaseTextView(context);
        mTextView.setLayoutParams(textViewParams);
        mTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTextView.setFamilyAndStyle("SourceSansPro", "regular");

        // Puts 10 raw pixels of padding on the side that faces the checkbox.
        if (gravity == Gravity.RIGHT)
            mTextView.setPadding(10, 0, 0, 0);
        else
            mTextView.setPadding(0, 0, 10, 0);
        addView(mTextView);
    }

    public void setTextColor(int color)
    {
        mTextView.setTextColor(color);
    }

    public void setText(CharSequence text)
    {
        mTextView.setText(text);
    }

    public boolean isChecked()
    {
        return mCheckBox.isChecked();
    }
    public void setChecked(boolean checked)
    {
        mCheckBox.setChecked(checked);
    }
    public void toggle()
    {
        mCheckBox.toggle();
    }
}
