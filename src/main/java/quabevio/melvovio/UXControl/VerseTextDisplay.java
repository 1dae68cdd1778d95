/*
 * Shows verse text for one event type and sizes itself to fit that text. It registers on the UX
 * event bus when built, unregisters on detach and registers again on reattach, and the registered
 * flag keeps each step from repeating. A VerseChangeEvent is handled only when its type equals the
 * view's inherited type. Types 7 and 11 show the event's text range and the other types its plain
 * text. Every type except 2 sets its layout width to the measured text plus 48 pixels.
 */
package quabevio.melvovio.UXControl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.events.VerseChangeEvent;

public class VerseTextDisplay extends BaseTextView
{

    public VerseTextDisplay(final Context context)
    {
        super(context);
        init(context, null, 0, 0);
    }

    public VerseTextDisplay(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public VerseTextDisplay(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerseTextDisplay(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    private boolean registered;

    /**
     * Registration happens at construction, before the view is attached, so events can arrive
     * before it is on screen.
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        UXEventBus.getDefault().register(this);
        registered = true;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if ( !registered )
        {
            UXEventBus.getDefault().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if ( registered )
        {
            UXEventBus.getDefault().unregister(this);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    public void onEvent(VerseChangeEvent eventdata)
    {
        if ( getType() == eventdata.getType() )
        {
            CharSequence text;
            if ( getType() == 7 || getType() == 11 )
            {
                text = eventdata.getAsTextRange();
            }
            else
                text = eventdata.getAsText();

            int pad_valx2_and_arrow_horiz_pad = 32;
            int arrow_horiz_pad = 16;

            // Type 2 keeps the width its layout gives it and only has its text replaced.
            if ( getType() != 2)
            {
                float width = getPaint().measureText(text.toString());

                ViewGroup.LayoutParams params = getLayoutParams();
                // For example, text measuring 100.4 pixels gives 100.4 + 32 + 16 = 148.4, which is
                // truncated to a width of 148.
                params.width = ( int )(width + pad_valx2_and_arrow_horiz_pad + arrow_horiz_pad);
                this.setLayoutParams(params);
            }

            this.setText(text);
        }
    }
}
