/*
 * Shared helpers for the reading-plan audio caches: hashString turns a URL into the uppercase hex
 * file name that both cache managers store under, and checkAndDeleteAudioCaches wipes the whole
 * audio root once, guarded by a preference flag.
 */
package quabevio.melvovio.audio.readingplans;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import com.google.android.gms.common.util.Hex;
import com.melvovio.bible.util.FileSystemUtil;

import java.io.File;
import java.security.MessageDigest;

public class AudioReadingPlansUtil {
    private static final AudioReadingPlansUtil ourInstance = new AudioReadingPlansUtil();
    private static final String root;
    private static Context context;
    private static final String key = "AUDIO_FORCE_RESET";
    private static final String filekey = "AUDIO_FORCE_RESET_FILE";

    public static AudioReadingPlansUtil getInstance() {
        return ourInstance;
    }

    static {
        root = FileSystemUtil.getInstance().getCurrentRootPath()+"/readingplans/audio";
        context = QuabeVioApplication.getInstance();
    }

    private AudioReadingPlansUtil() {
    }

    //will return an md5 hash
    public String hashString(String value){
        MessageDigest md5 = null;
        byte[] returnValue = "NULL".getBytes();
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(value.getBytes());
            returnValue = md5.digest();
        } catch (Throwable e) {
            e.printStackTrace();
            CrashlyticsDelegate.Companion.logException(e);
        }
        String str = Hex.bytesToStringUppercase(returnValue);
        return str;

    }

    /**
     * The flag defaults to true, so the first call deletes the readingplans/audio tree, footer
     * clips and every plan folder included, and later calls do nothing. The flag is committed
     * before the delete.
     */
    public void checkAndDeleteAudioCaches() {
        SharedPreferences prefs = context.getSharedPreferences(filekey, Context.MODE_PRIVATE);
        boolean value = prefs.getBoolean(key,true);
        if (value){
            prefs.edit().putBoolean(key,false).commit();
            File checkfile = new File(root);
            if (checkfile.exists()){
                FileSystemUtil.getInstance().deleteDirectory(checkfile);
            }
        }
    }
}
