package quabevio.melvovio.fragments.nrp.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.BaseCheckBox;

/**
 * This square checkbox adjusts the height of the checkbox to
 * be the given width when laying out.  This way, this button is
 * a nicer square.
 */
public class SquareCheckBox extends BaseCheckBox {
    public SquareCheckBox(Context context) {
        super(context, null);

        init();
    }

    public SquareCheckBox(Context context, AttributeSet attrs) {
        // Uses the platform checkbox style as the default, the same as a plain CheckBox.
        super(context, attrs, android.R.attr.checkboxStyle);

        init();
    }

    public SquareCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    /**
     * Squares the box only on its first layout, because the listener removes itself.
     */
    private void init(){
        // square this checkbox once its width is known
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                final int ogWidth = right - left;

                // set the height equal to the width so that it's a square
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    ViewGroup.LayoutParams layoutParams = SquareCheckBox.this.getLayoutParams();
                    layoutParams.height = ogWidth;
                    SquareCheckBox.this.setLayoutParams(layoutParams);
                }, 10);

            }
        });
    }

}
