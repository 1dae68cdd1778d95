/*
 * Persists one AudioStatus per annotation id as Gson JSON in a private preferences file, under the
 * key prefix followed by the id. Both save and get resolve a Context through getSharedPreferences,
 * trying the main activity, then the application, then the media service. When none of these is
 * available, save does nothing and get returns null.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.events.AudioStatus;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.util.ActivityManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import unnamed.Log2;

public class AudioStatusPersistor {

    protected static String file = "AudioStatusPersistor";
    protected static String key = "key";

    private final static AudioStatusPersistor ourInstance = new AudioStatusPersistor();

    public static AudioStatusPersistor getInstance() {
        return ourInstance;
    }

    private AudioStatusPersistor() {
    }

    /**
     * The text is cleared on the caller's own object, so that object has no text after this call;
     * for example, annoId 42 is stored under key42.
     */
    public void save(long annoId, AudioStatus audioStatus) {
        // clear the text before saving
        audioStatus.voidText();
        String s_audioStatus = new Gson().toJson(audioStatus);

        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key + Long.toString(annoId), s_audioStatus);
        editor.apply();
    }

    public AudioStatus get(long annoId) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) return null;
        // A missing entry yields null, which skips parsing and makes get return null.
        String s_audioStatus = preferences.getString(key + Long.toString(annoId), null);
        Log2.getInstance().printLocation();
        AudioStatus status = null;
        if (s_audioStatus != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass supplies the Type that Gson deserializes into.
            Type rawSearchType = new TypeToken<AudioStatus>() {
            }.getType();
            status = gson.fromJson(s_audioStatus, rawSearchType);
        }
        return status;
    }

    /**
     * Returns null only when all three sources are null.
     */
    private SharedPreferences getSharedPreferences() {
        Context context = null;
        if (ActivityManager.Instance() != null) {
            context = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        }
        if (context == null) {
            context = QuabeVioApplication.getInstance();
        }
        if (context == null) {
            context = MediaService.getInstance();
        }
        if (context == null) return null;
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
