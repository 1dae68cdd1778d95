/*
 * Resolves the app's standard folders from the platform application data obtained through IoC.
 * Each folder is held in a Lazy2 and built by its create method the first time its getter runs.
 * libraries, managed_data, readingplans and config sit in the local folder, common sits inside
 * libraries, and Logs sits in the temporary folder. Getting one folder may resolve others first:
 * getCommonFolder resolves libraries, and every folder resolves the application data. Each folder
 * is opened with mode 3, which in SystemFolder creates it when missing and otherwise leaves it in
 * place.
 */
package unnamed;

import core.otFoundation.application.android.IoC;
import core.otFoundation.storage.IApplicationData;

import java.io.File;
import java.util.Locale;

public final class AppFolders extends ComparableObject {
    /**
     * Shared by every folder getter; IoC is queried only through this Lazy2.
     */
    static Lazy2<IApplicationData> appData = new Lazy2<IApplicationData>(()
            -> {
        return AppFolders.createAppData();
    });
    static Lazy2<FolderEntry> librariesFolder
            = new Lazy2<FolderEntry>(()
            -> {
        return AppFolders.createLibrariesFolder();
    });
    static Lazy2<FolderEntry> commonFolder
            = new Lazy2<FolderEntry>(()
            -> {
        return AppFolders.createCommonFolder();
    });
    static Lazy2<FolderEntry> managedDataFolder
            = new Lazy2<FolderEntry>(()
            -> {
        return AppFolders.createManagedDataFolder();
    });
    static Lazy2<FolderEntry> readingPlansFolder
            = new Lazy2<FolderEntry>(()
            -> {
        return AppFolders.createReadingPlansFolder();
    });
    static Lazy2<FolderEntry> configFolder
            = new Lazy2<FolderEntry>(()
            -> {
        return AppFolders.createConfigFolder();
    });
    static Lazy2<FolderEntry> logsFolder
            = new Lazy2<FolderEntry>(()
            -> {
        return AppFolders.createLogsFolder();
    });

    private static IApplicationData createAppData() {
        return IoC.Graph().getApplicationData();
    }

    public static IApplicationData getAppData() {
        return appData.get();
    }

    private static FolderEntry createLibrariesFolder() {
        return getAppData().GetLocalFolder().getFolder("libraries", 3);
    }

    public static FolderEntry getLibrariesFolder() {
        return librariesFolder.get();
    }

    /**
     * common is nested under libraries, so this call resolves the libraries folder first.
     */
    private static FolderEntry createCommonFolder() {
        return getLibrariesFolder().getFolder("common", 3);
    }

    public static FolderEntry getCommonFolder() {
        return commonFolder.get();
    }

    private static FolderEntry createManagedDataFolder() {
        return getAppData().GetLocalFolder().getFolder("managed_data", 3);
    }

    public static FolderEntry getManagedDataFolder() {
        return managedDataFolder.get();
    }

    private static FolderEntry createReadingPlansFolder() {
        return getAppData().GetLocalFolder().getFolder("readingplans", 3);
    }

    public static FolderEntry getReadingPlansFolder() {
        return readingPlansFolder.get();
    }

    private static FolderEntry createConfigFolder() {
        return getAppData().GetLocalFolder().getFolder("config", 3);
    }

    public static FolderEntry getConfigFolder() {
        return configFolder.get();
    }

    /**
     * Logs lives under the temporary folder rather than the local folder.
     */
    private static FolderEntry createLogsFolder() {
        return getAppData().GetTemporaryFolder().getFolder("Logs", 3);
    }

    public static FolderEntry getLogsFolder() {
        return logsFolder.get();
    }

    /**
     * Deletes the settings database (config/setting_db.sqlite); the settings start again from
     * their defaults when it is next opened.
     */
    public static boolean resetSettings() {
        // Returns false when the file is absent or cannot be deleted.
        return new File(getConfigFolder().getFile(), "setting_db.sqlite").delete();
    }



    /**
     * Produces an upper-case hexadecimal id from LongValue.newId(), padded to at least two
     * characters: an id of 10 gives "A", which becomes "0A", while a negative id gives 16 digits
     * of two's-complement hex.
     */
    public final static String createHexId() {

        final MutableString builder = new MutableString();
        final String hexString = Long.toHexString(LongValue.newId()).toUpperCase(Locale.ROOT);
        if (hexString.length() < 2)
            builder.buffer.append("0");
        builder.buffer.append(hexString);
        builder.cachedString = null;
        return builder.buffer.toString();
    }
}
