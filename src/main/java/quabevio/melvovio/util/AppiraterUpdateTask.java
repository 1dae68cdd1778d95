/*
 * Downloads a JSON configuration on a background thread and copies rating-prompt thresholds from
 * it into the app's ".apprater" SharedPreferences. The URL is the first argument passed to
 * execute(). The whole response is read first; then the entry keyed "android_" plus the app
 * version is used, falling back to the plain "android" entry. doInBackground returns null on
 * success or a short error string, and onPostExecute logs that string on the main thread. Writing
 * the preferences depends on ActivityManager.Instance() wrapping a QuabeVioMainActivity.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import core.otFoundation.application.otApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BuildInfo;
import unnamed.ConsentDatabase;
import unnamed.Log2;
import unnamed.MutableString;

public class AppiraterUpdateTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is read, so execute() must be called with at least one
        // argument.
        final String url = params[0];

        URL targetURL = null;
        try {
            targetURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "ERROR: MALFORMED URL";
        }

        StringBuilder resultBuilder = new StringBuilder();

        HttpURLConnection urlConnection;
        try
        {
            urlConnection = (HttpURLConnection) targetURL.openConnection();

            try {
                // Consent state 2 sends DNT "0"; every other state sends DNT "1".
                String dntValue = ConsentDatabase.getInstance().getConsentState("google_analytics") == 2 ? "0" : "1";
                urlConnection.setRequestProperty("DNT", dntValue);

                int responseCode = urlConnection.getResponseCode();

                // A non-200 code is only logged and reading continues. For 4xx and 5xx codes
                // getInputStream throws IOException, which ends in the "ERROR: IO" result.
                if (!(responseCode == HttpURLConnection.HTTP_OK)) {
                    Log2.getInstance().printMessage("----------" + "Response code not OK: " + responseCode);
                }

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line = "";
                // readLine removes line breaks, so the lines are joined with no separator before
                // the JSON is parsed.
                while ((line = reader.readLine()) != null)
                {
                     resultBuilder.append(line);
                }
            } finally {
                // disconnect runs whether reading succeeds or throws.
                urlConnection.disconnect();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "ERROR: IO";
        }

        // For example, a build version of 5.2 gives the key "android_5.2".
        String versionKey = "android_" + parseAppVersion();
        try {
            JSONObject resultJSON = new JSONObject(resultBuilder.toString());
            JSONObject appiraterJSON = null;
            if (resultJSON.has(versionKey)) {
                appiraterJSON = resultJSON.getJSONObject(versionKey);
            } else if (resultJSON.has("android")) {
                appiraterJSON = resultJSON.getJSONObject("android");
            }
            // If neither key is present, nothing is written and the task still returns null,
            // meaning success.
            if (appiraterJSON != null)
            {
                setAppiraterPreferences(appiraterJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "ERROR: JSON PARSING";
        }

        return null;
    }

    @Override
    protected void onPostExecute(String errorMessage)
    {
        if(errorMessage != null)
        {
            Log2.getInstance().printMessage("----------" + errorMessage);
        }
    }

    /**
     * Appends the build's version to a MutableString and returns its buffer text.
     */
    public static String parseAppVersion()
    {
        BuildInfo buildId = otApplication.Instance().GetBuildId();

        MutableString toParse = new MutableString();
        toParse.appendOtString(buildId.version);
        return toParse.buffer.toString();
    }

    public static void setAppiraterPreferences(JSONObject config)
    {
        // Requires an ActivityManager built with a QuabeVioMainActivity. This runs on the
        // background thread.
        Context context = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        // Mode 0 is MODE_PRIVATE, and the file name is the package name followed by ".apprater".
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(context.getPackageName() + ".apprater", 0).edit();

        try {
            if(config.has("usesUntilPrompt"))
            {
                prefsEditor.putInt("pref_launches_until_prompt", config.getInt("usesUntilPrompt"));
            }

            if(config.has("daysUntilPrompt"))
            {
                prefsEditor.putInt("pref_days_until_prompt", config.getInt("daysUntilPrompt"));
            }

            if(config.has("daysBeforeReminding"))
            {
                prefsEditor.putInt("pref_days_before_reminding", config.getInt("daysBeforeReminding"));
            }

            // apply() saves in the background. If any getInt above throws, apply is skipped, so
            // none of the keys from this call are saved.
            prefsEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
