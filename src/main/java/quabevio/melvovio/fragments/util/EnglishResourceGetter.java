/*
 * Looks up a string resource in English whatever the device locale is, using the main activity as
 * the base context.
 */
package quabevio.melvovio.fragments.util;

import android.content.Context;
import android.content.res.Configuration;

import quabevio.melvovio.util.ActivityManager;

import java.util.Locale;

public class EnglishResourceGetter
{
    private static final EnglishResourceGetter ourInstance = new EnglishResourceGetter();

    public static EnglishResourceGetter getInstance()
    {
        return ourInstance;
    }

    private EnglishResourceGetter() {}

    // helper method to grab resources in English
    public String getEnglishTextForID(int id)
    {
        Context a = ActivityManager.Instance().GetAsQuabeVioMainActivity();

        // The configuration is copied, so the locale change applies only to the derived context
        // that createConfigurationContext returns, and the activity's own resources are untouched.
        Configuration config = new Configuration(a.getResources().getConfiguration());
        config.setLocale(new Locale("en"));
        Context cont = a.createConfigurationContext(config);
        CharSequence z = cont.getText(id);
        return (z != null ? z.toString() : null);
    }
}
