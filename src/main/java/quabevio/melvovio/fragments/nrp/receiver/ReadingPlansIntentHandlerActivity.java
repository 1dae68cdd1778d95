package quabevio.melvovio.fragments.nrp.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.osUtil;

/**
 * Opened by a reading-plan reminder notification: forwards the reminder's extras (plan id and the
 * NRP intent type) to the main UI and closes itself.
 */
public class ReadingPlansIntentHandlerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey(NrpUtil.INTENT_TYPE_NRP))
        {
            boolean isAppRunning = osUtil.appRunning();
            // A running app gets its main activity brought forward; otherwise the startup activity
            // is launched, and IS_NEW_TASK tells the main activity to open the plan once started.
            Intent i = isAppRunning ? new Intent(this, QuabeVioMainActivity.class) : new Intent(this, QuabeVioActivity.class);
            Bundle bundle = intent.getExtras();
            bundle.putBoolean("IS_NEW_TASK", !isAppRunning);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Finishes on its first resume, so it never stays on the back stack.
        finish();
    }
}
