/*
 * Keeps the last audio product id in a lazily created singleton. The id is read once from the
 * "LastAudioProduct" preferences file when the instance is built, and each setProduct writes it
 * through. The preferences come from the main activity reached through ActivityManager. When that
 * activity is absent, getSharedPreferences returns null, the resulting exception is swallowed, and
 * the value lives only in memory, starting at 0.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.util.ActivityManager;

public class LastAudioProduct {
    protected static String file = "LastAudioProduct";
    protected static String key = "product";
    private long product;

    private static LastAudioProduct ourInstance;

    public static LastAudioProduct getInstance() {
        if (ourInstance == null) {
            ourInstance = new LastAudioProduct();
        }
        return ourInstance;
    }

    private LastAudioProduct() {
        try {
            SharedPreferences prefs = getSharedPreferences();
            // 0 is the default when no id was ever stored.
            this.product = prefs.getLong(key, 0);
        }
        catch (Throwable ignore){}
    }

    public long getProduct() {
        return this.product;
    }

    public void setProduct(long product) {
        this.product = product;
        persist();
    }

    private void persist(){
        try {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putLong(key, this.product);
            // apply queues the write in the background, so a failure there is not caught by this
            // try block.
            editor.apply();
        }
        catch (Throwable ignore){}
    }

    private SharedPreferences getSharedPreferences(){
        Context context = (Context)(ActivityManager.Instance() != null ? ActivityManager.Instance().GetAsQuabeVioMainActivity() : null);
        if (context == null){
            return null;
        }

        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
