/*
 * Turns taps on links in a TextView into a jump to the consent screen of the settings activity.
 * When the finger lifts, onTouchEvent maps the touch point to a character offset and looks for a
 * URLSpan there. It hands that span's URL to parse, which starts Settings showing
 * ConsentSettingsFragment and finishes the activity given to the constructor.
 */
package quabevio.melvovio.consent.util;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import quabevio.melvovio.util.ActivityManager;

import com.melvovio.bible.ui.settings.ConsentSettingsFragment;
import com.melvovio.bible.ui.settings.Settings;

public class ConsentLinkMovementMethod extends LinkMovementMethod {
    Activity activity;

    public ConsentLinkMovementMethod(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

    // Only the lift of a tap is handled here; down and move events go straight to
    // LinkMovementMethod.
    if (action == MotionEvent.ACTION_UP) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates: a touch at x=120 with 20 px of left
        // padding and no scroll gives layout x=100.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

        if (link.length != 0) {
            // parse returns true in every case, so a link under the finger always opens settings
            // and consumes the event.
            if (parse(link[0].getURL())) {
                return true;
            }else{
                return super.onTouchEvent(widget, buffer, event);
            }
        }
    }

        return super.onTouchEvent(widget, buffer, event);
 }
    /**
     * The URL argument is not read, so every link leads to the same screen.
     */
    private boolean parse(String str){

        Intent settingsIntent = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), Settings.class);
        //set the fragment to the consent fragment
        settingsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ConsentSettingsFragment.class.getName());
        activity.startActivity(settingsIntent);
        //close the consent popup activity
        activity.finish();

        return true;
    }

}
