package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Intent;

import quabevio.melvovio.activities.QuabeVioActivity;

/**
 * Closes the login screen. After an account change that needs the annotations set up again, the
 * app starts over from its launcher activity instead.
 */
public class LoginRestartUtil
{
    public static void onSuccess(Activity activity, boolean reInitAnnotations)
    {
        if (activity == null)
            return;

        if (reInitAnnotations)
        {
            Intent restart = new Intent(activity, QuabeVioActivity.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(restart);
        }
        activity.finish();
    }

    public static void onCancel(Activity activity)
    {
        if (activity != null)
            activity.finish();
    }
}
