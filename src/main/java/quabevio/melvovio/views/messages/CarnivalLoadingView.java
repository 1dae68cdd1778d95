package quabevio.melvovio.views.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What the message list shows while it loads: a spinner, and under it a line of feedback text.
 * stop() hides the spinner, e.g. once it is known there are no messages.
 */
public class CarnivalLoadingView extends LinearLayout {

    private ProgressBar mProgress;
    private TextView mFeedback;

    public CarnivalLoadingView(Context context) {
        super(context);
        init(context);
    }

    public CarnivalLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarnivalLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mProgress = new ProgressBar(context);
        addView(mProgress);
        mFeedback = new TextView(context);
        mFeedback.setGravity(Gravity.CENTER);
        addView(mFeedback);
    }

    public void setFeedbackText(String text) {
        mFeedback.setText(text);
    }

    public void stop() {
        mProgress.setVisibility(View.GONE);
    }
}
