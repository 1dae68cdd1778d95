/*
 * Wraps the buy_button layout in a FrameLayout and swaps its look while it is pressed. On touch
 * down it hides the untapped overlay and colors the text with the custom color. On release or
 * cancel it restores the overlay and white text, and fires a click only when the finger lifts
 * inside the view. setCustomColor tints one mutated copy of a drawable and sets that same instance
 * as the background of both the overlay and the background view.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import quabevio.melvovio.R;

public class BuyButton extends FrameLayout
{

    /**
     * Used both as the pressed text color and as the background tint; it holds 0 until
     * setCustomColor is called.
     */
    private int mCustomColor;
    private int mTextColor;

    private View mBuyButtonUntapped;
    private TextView mBuyTextView;
    private View mBuyBackground;

    public BuyButton(Context context)
    {
        super(context);
        init(null);
    }

    public BuyButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public BuyButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        // Inflating with attachToRoot false and then calling addView makes the inflated root this
        // view's only child, so the findViewById calls below search inside it.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.buy_button, this, false));

        mBuyButtonUntapped = findViewById(R.id.buy_button_untapped);
        mBuyTextView = (TextView) findViewById(R.id.buy_text);
        mBuyBackground = findViewById(R.id.buy_button_background);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BuyButton);

        // When attribute index 0 of the BuyButton styleable is present, its resource id replaces
        // the text view's id, so afterwards R.id.buy_text no longer finds that view.
        if (attrs != null && a != null && a.hasValue(0))
        {
            int resId = a.getResourceId(0, -1);
            mBuyTextView.setId(resId);
        }
        a.recycle();

        mTextColor = getResources().getColor(R.color.white);

        // Returning true for every event keeps the whole gesture on this view, so the UP or CANCEL
        // that restores the untapped look is always delivered.
        setOnTouchListener((View v, MotionEvent event) ->
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mBuyButtonUntapped.setVisibility(GONE);
                mBuyTextView.setTextColor(mCustomColor);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                mBuyButtonUntapped.setVisibility(VISIBLE);
                mBuyTextView.setTextColor(mTextColor);

                // Bounds are taken in screen coordinates because getRawX and getRawY are
                // screen-relative. The tests are strict: a view at screen x 100 with width 200
                // clicks on a release at rawX 250, but not at 100 or 300.
                int[] viewCoords = new int[2];
                v.getLocationOnScreen(viewCoords);
                int x1 = viewCoords[0];
                int x2 = viewCoords[0] + v.getWidth();
                int y1 = viewCoords[1];
                int y2 = viewCoords[1] + v.getHeight();
                // Events will still be delivered to the view even if the users finger is above said view.  However, we
                // only want to do something if the user lifts their finger and their finger is over the button.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x1 < event.getRawX() && y1 < event.getRawY()
                        && x2 > event.getRawX() && y2 > event.getRawY()))
                {
                    // Fires whatever OnClickListener has been set on this view; CANCEL never
                    // reaches here.
                    v.performClick();
                }
            }
            return true;
        });
    }

    private void updateBuyButtonColor()
    {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(mCustomColor, PorterDuff.Mode.SRC_IN);
        // mutate keeps the SRC_IN tint off other users of the same drawable resource; the one
        // tinted instance is then shared by both views.
        Drawable background = getResources().getDrawable(R.drawable.audio_clip_comment_green).mutate();
        background.setColorFilter(filter);

        mBuyButtonUntapped.setBackground(background);
        mBuyBackground.setBackground(background);
    }

    public void setCustomColor(int color)
    {
        mCustomColor = color;
        updateBuyButtonColor();
    }

    public void setText(String s)
    {
        mBuyTextView.setText(s);
    }

    public CharSequence getText()
    {
        return mBuyTextView.getText();
    }
}
