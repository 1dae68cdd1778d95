/*
 * Compound view that inflates R.layout.quick_jump_button into itself and has setters for a title,
 * a subtitle and the caret's visibility. The three child views are looked up once in the
 * constructor, so each setter needs the layout to contain those ids.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;

public class QuickJumpButton extends RelativeLayout {
    private TextView title;
    private TextView subtitle;
    private View caret;

    public QuickJumpButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no children are added, and the lookups below return null.
        if (inflater != null) {
            inflater.inflate(R.layout.quick_jump_button,
                    this);
        }

        // The title id comes from the androidx.media R class, not the app's own R.
        title = findViewById(androidx.media.R.id.title);
        subtitle = findViewById(R.id.sub_title);
        caret = findViewById(R.id.caret);
    }

    public void setTitle(String string) {
        title.setText(string);
    }

    public void setSubTitle(String string) {
        subtitle.setText(string);
    }

    public void hideCaret() {
        caret.setVisibility(View.GONE);
    }

    public void showCaret() {
        caret.setVisibility(View.VISIBLE);
    }
}
