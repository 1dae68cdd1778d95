/*
 * Builds a list row in code from a single centred, styled text view. The text view sits in a
 * LinearLayout inside this RelativeLayout. The public setters forward text, colour and gravity to
 * the text view. A disclosure flag switches the text to left alignment and blocks outside gravity
 * changes while it is set.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;

public class SimpleTextListItem extends RelativeLayout {

    private BaseTextView mView;
    private boolean mShowDisclosure;

    public SimpleTextListItem(Context ctx) {
        super(ctx);

        // -1 is MATCH_PARENT in both directions for the list row and its inner views.
        setLayoutParams(new AbsListView.LayoutParams(-1, -1));

        LinearLayout outerContainer;
        outerContainer = new LinearLayout(ctx);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-1, -1);
        lp.setMargins(0, 0, 0, 0);
        outerContainer.setLayoutParams(lp);

        mView = new BaseTextView(ctx);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        mView.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
        // The minimum height comes from a dimension resource, so a short label still gives a row
        // of touchable height.
        mView.setMinimumHeight((int) ctx.getResources().getDimension(R.dimen.min_touchable_size));
        mView.setGravity(Gravity.CENTER);
        mView.setFamilyAndStyle("SourceSansPro", "regular");

        mShowDisclosure = false;

        outerContainer.addView(mView);
        addView(outerContainer);
    }

    public void setText(CharSequence text) {
        mView.setText(text);
    }

    public void setText(int id) {
        mView.setText(id);
    }

    @Override
    public void setBackgroundColor(int bg) {
        // The colour goes to the inner text view, not to this container.
        mView.setBackgroundColor(bg);
    }

    public void setTextColor(int color) {
        mView.setTextColor(color);
    }

    @Override
    public void setGravity(int gravity) {
        // While the disclosure is shown, the left alignment set by setShowDisclosure is kept and
        // outside gravity changes are ignored.
        if (!mShowDisclosure) {
            mView.setGravity(gravity);
        }
    }

    public void setShowDisclosure(boolean showDisclosure) {
        // Setting the same value again returns early and leaves gravity untouched.
        if (mShowDisclosure == showDisclosure) {
            return;
        }
        mShowDisclosure = showDisclosure;

        Drawable[] compoundDrawables = mView.getCompoundDrawables();
        // Index 2 is the right slot. In both cases it is set to null, and the left, top and bottom
        // drawables are kept.
        mView.setCompoundDrawablesWithIntrinsicBounds(
                compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3]);

        if (mShowDisclosure) {
            mView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            mView.setGravity(Gravity.CENTER);
        }

    }
}
