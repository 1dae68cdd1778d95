package quabevio.melvovio.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import com.melvovio.bible.util.FileSystemUtil;

/**
 * Writes the app's preferences as text into the config folder, where the support archive picks
 * them up, and removes that file again.
 */
public class DiagnosticsUtil
{
    static final String PREFERENCES_FILE = "preferences.txt";

    private static File getFile()
    {
        File config = new File(FileSystemUtil.getInstance().getCurrentRootPath(), "config");
        return new File(config, PREFERENCES_FILE);
    }

    public static void save()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
        File file = getFile();
        file.getParentFile().mkdirs();
        // Sorted by key so two archives compare line by line.
        Map<String, ?> all = new TreeMap<>(preferences.getAll());
        try (FileWriter writer = new FileWriter(file))
        {
            for (Map.Entry<String, ?> entry : all.entrySet())
            {
                writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Run at start-up: a file left by an archive that was never finished is removed.
     */
    public static void load()
    {
        delete();
    }

    public static void delete()
    {
        File file = getFile();
        if (file.exists())
        {
            file.delete();
        }
    }
}
