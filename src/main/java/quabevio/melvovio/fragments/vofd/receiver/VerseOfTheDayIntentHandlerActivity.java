/*
 * Trampoline activity that the verse-of-the-day notification opens. When the extras carry the
 * verse-of-the-day marker, it forwards them to the main activity if the app is running. Otherwise
 * it forwards them to QuabeVioActivity with IS_NEW_TASK set, and in both cases it records the time
 * in preferences. onResume then finishes the activity, so it never stays on screen.
 */
package quabevio.melvovio.fragments.vofd.receiver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.osUtil;

public class VerseOfTheDayIntentHandlerActivity extends Activity
{

    public static final String TIME_LAST_SENT = "VOTD_TIME_LAST_SENT";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme comes from the reading mode and is set before any content could be shown.
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey(VerseOfTheDayUtil.INTENT_TYPE_VERSE_OF_THE_DAY))
        {
            Boolean isAppRunning = osUtil.appRunning();
            Intent i = isAppRunning ? new Intent(this, QuabeVioMainActivity.class) : new Intent(this, QuabeVioActivity.class);
            Bundle bundle = intent.getExtras();
            // IS_NEW_TASK tells the target whether it starts a fresh task; it is the opposite of
            // isAppRunning.
            bundle.putBoolean("IS_NEW_TASK", !isAppRunning);

            // Call the Activity
            i.putExtras(bundle);
            // NEW_TASK together with REORDER_TO_FRONT brings an existing instance of the target
            // forward instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // remember when the verse was sent
            editor.putLong(TIME_LAST_SENT, System.currentTimeMillis());
            // apply writes asynchronously. The stored value is the time of the tap, not the alarm
            // time stamp carried in the extras.
            editor.apply();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
