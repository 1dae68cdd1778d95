/*
 * Unpacks books shipped in a raw zip resource into a local bundled folder, then copies the ones
 * that are new or changed into the common folder and registers each with the library. onCreate
 * puts the service in the foreground; onHandleIntent then works out first-run and version-update
 * state and, only on first run, calls unzipBooks followed by copyBooks. copyBooks walks the sorted
 * set from getBundleFilesThatNeedToBeCopyied, whose filter compares revision numbers in .mod
 * companion files or CRC32 checksums of manifests, and skips content IDs listed as excluded. The
 * outcome reaches subscribers as a sticky UnBundleFinishedEvent posted on the main thread.
 */
package com.melvovio.bible.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.util.FileUtils;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.google.common.io.CharStreams;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.AppFolders;
import unnamed.FileItem;
import unnamed.SettingsManager;

public class UnBundleService extends IntentService
{
    /**
     * Result carried to event-bus subscribers; csv is null unless a first run extracted and copied
     * files.
     */
    public static class UnBundleFinishedEvent
    {
        boolean first_run = false;
        boolean version_update = false;
        String csv = null;
        public UnBundleFinishedEvent()
        {

        }

        public UnBundleFinishedEvent(boolean first_run, boolean version_update, String filesCsv)
        {
            this.first_run = first_run;
            this.version_update = version_update;
            csv = filesCsv;
        }

        public boolean isFirstRun()
        {
            return first_run;
        }

        public boolean isVersionUpdate()
        {
            return version_update;
        }

        /**
         * True when either flag is set; a version update alone counts even though onHandleIntent
         * only copies files on first run.
         */
        public boolean didUnbundle()
        {
            return (first_run || version_update);
        }

        public String getCsv()
        {
            return csv;
        }
    }

    /**
     * Identifier handed to startForeground in onCreate for the installing notification.
     */
    public static int FOREGROUND_SERVICE_ID = 0xcccccccc;
    private static final String TAG = UnBundleService.class.getSimpleName();
    /**
     * Monitor held by getCorePathForBook while it resolves a path.
     */
    private final Object LOCK = new Object();
    /**
     * Bound to the main looper so publishResults delivers the event on the main thread rather than
     * on the IntentService worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mServiceStarted = false;
    public static final String BUNDLE_COMPLETE = "bundle-complete";
    /**
     * Matches the first run of digits in a file name, which shouldIncludeInScan treats as a
     * content ID.
     */
    private static Pattern pattern = Pattern.compile("\\d+");

    public UnBundleService()
    {
        super(UnBundleService.class.getSimpleName());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Records which service last ran onCreate so crash reports carry it.
        CrashlyticsDelegate.Companion.setString("SERVICE_LAST_ON_CREATE", getClass().getSimpleName());

        // Info for Notification management
        final NotificationInfo info = new NotificationInfo(this, 128);

        // Android O Notification Channel code
        if (Build.VERSION.SDK_INT >= 26)
        {
            // Channels exist only from API 26, so older devices build the notification with the
            // channel ID but no channel.
            NotificationChannel notificationChannel = new NotificationChannel(info.getChannelID(), info.getChannelName(), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(info.getChannelDescription());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                try
                {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                catch (IllegalArgumentException illegalArgumentException)
                {
                    CrashlyticsDelegate.Companion crashlyticsLogger = CrashlyticsDelegate.Companion;
                    crashlyticsLogger.log("NotificationInfo name=" + info.getChannelName() + ", channelID=" + info.getChannelID());
                    crashlyticsLogger.logException(illegalArgumentException);
                    illegalArgumentException.printStackTrace();
                }
            }
        }

        // Create the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, info.getChannelID())
                .setSubText(getResources().getString(com.melvovio.core.R.string.installing_bundled_resources))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_stat_default)
                .setColorized(true)
                .setAutoCancel(false);

        Notification notification = builder.build();

        // Starting the foreground here, before any intent is handled, keeps the notification up
        // for the whole extraction.
        startForeground(FOREGROUND_SERVICE_ID,notification);
    }

    /**
     * Runs on the IntentService worker thread, so the file work below does not block the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Was this the first time this copy has been run?
        boolean first_run = !FirstRunUtil.Companion.getNewFirstRunCompleted();

        // Check for a version update
        boolean version_update = isVersionUpdate();

        String files = null;

        // On first run, extract the files
        if (first_run)
        {
            // Extraction must finish before copyBooks, which lists and reads the extracted folder.
            unzipBooks();
            files = copyBooks();
        }

        // Post to event bus
        publishResults(first_run, version_update, files);
    }

    /**
     * Streams each zip entry into the bundled folder under its entry name, in 2048-byte chunks.
     */
    private void unzipBooks() {
        //first open a zip file which is in the res/raw directory
        InputStream in = getResources().openRawResource(R.raw.bundledbooks);
        ZipInputStream zin = new ZipInputStream(in);

        final int BUFFER = 2048;

        byte[] buffer = new byte[BUFFER];
        ZipEntry ze;
        int count;

        String bundledFolder = AppFolders.getAppData().GetLocalFolder().getFolder("bundledbooks", 3).getPath();
        // loop through each and every zip entries
        try {
            while ((ze = zin.getNextEntry()) != null) {
                String zipString = bundledFolder + "/" + ze.getName();

                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(zipString);
                    while ((count = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    if (fout != null) {
                        fout.close();
                    }
                }
            }
        } catch (Throwable t) {
            //NOP
        } finally {
            try {
                zin.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns a comma-separated list of copied file names, for example "a.bk,a.bk.mod" after the
     * trailing comma is trimmed.
     */
    private String copyBooks() {
        StringBuilder consoleOut = null;
        try {
            // The set is sorted by source name, so files are processed in lexicographic order.
            TreeSet<CustomData> tree = getBundleFilesThatNeedToBeCopyied();
            consoleOut = new StringBuilder();
            String bundledFolder = AppFolders.getAppData().GetLocalFolder().getFolder("bundledbooks", 3).getPath();
            for(CustomData data : tree)
            {
                File f = new File(bundledFolder,data.getSource());
                // Files whose content ID is excluded are not copied or listed, but are still
                // deleted at the end of the loop.
                if (shouldIncludeInScan(data.getSource())) {
                    consoleOut.append(getCorePathForBook(data.getSource()).getName()).append(",");
                    FileInputStream fin = new FileInputStream(f);
                    File coreFile = getCorePathForBook(data.getDestination());
                    FileOutputStream fout = new FileOutputStream(coreFile);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    FileUtils.copy(fin,bufout);
                    FileItem cloudFileItem = new FileItem(coreFile);
                    // Registers the new file with the library as soon as it is copied.
                    otLibrary.getInstance().FileFound(cloudFileItem, 2);
                }
                // Deletes each examined bundled file whether or not it was copied; the folder
                // delete below succeeds only once the folder is empty.
                f.delete();
            }
            (new File(bundledFolder)).delete();
            if (consoleOut.toString().endsWith(",")) {
                consoleOut.setLength(consoleOut.length()-1);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error during copying of bundled files", e);
        }

        return consoleOut==null ? null : consoleOut.toString();
    }


    /**
     * Decides by the first digit run in the name: "book1234.mod" gives 1234. Names without digits
     * give 0 and are always included; a digit run too long for a long throws
     * NumberFormatException, which copyBooks does not catch.
     */
    private boolean shouldIncludeInScan(String filename) {
        long contentId = 0L;
        Matcher matcher = pattern.matcher(filename);
        //Extract contentId from filename
        if (matcher.find()) {
            contentId = Long.parseLong(matcher.group( 0 ));
        }

        boolean includeInScan = true;

        // if contentId is greater than 0 check it against the list of notProducts
        if (contentId > 0) {

            // Membership in the startup list wins over the exclusion list, so an ID present in
            // both is still included.
            ArrayList<Long> contentids = FirstRunUtil.Companion.getStartupLibraryDocumentIds();
            if (contentids != null && contentids.contains(contentId)) {
                return true;
            }

            // exclude the NOT products
            List<Long> notProducts = FirstRunUtil.Companion.getNotProducts();
            if (notProducts != null) {
                if (notProducts.contains(contentId)) {
                    includeInScan = false;
                }
            }
        }
        return includeInScan;
    }


    private String[] getAssetsInDirectory(String directory) throws IOException {
        return getAssets().list(directory);
    }

    private String[] getBooksInDirectory()
    {
        String bundledFolder = AppFolders.getAppData().GetLocalFolder().getFolder("bundledbooks", 3).getPath();
        File folder = new File(bundledFolder);
        return folder.list();
    }

    /**
     * Posted sticky so a subscriber that registers after the service has finished still receives
     * the result.
     */
    private void publishResults(final boolean first_run, final boolean version_update, final String filesCsv) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Post the results to the event bus.
                EventBus.getDefault().postSticky(new UnBundleFinishedEvent(first_run, version_update, filesCsv));
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Compares the source build hash with the stored value and stores the new one when they
     * differ, so only the first call after an update returns true.
     */
    private boolean isVersionUpdate()
    {
        boolean result = false;

        // Get the build number that comes from source
        long sourceBuildId = otApplication.Instance().GetBuildId().buildHashSource.GetHash();

        // Get the preference with stored build number
        SettingsManager preferences = SettingsManager.getInstance();

        // Get the build number from the preferences
        long storedBuildNum = preferences.getInt(155, 0);

        // The cast keeps only the low 32 bits before widening: a hash of 0x100000005 becomes 5,
        // matching how the value is stored as an int.
        long sourceNum = (int) sourceBuildId;

        if (storedBuildNum != sourceNum)
        {
            // Keep track of build version in local registry
            SettingsManager.getInstance().setInt(155, sourceNum, false);

            // It's a version change
            result = true;
        }

        return result;
    }

    /**
     * Resolves a bare file name inside the common folder; used both as copy destination and as the
     * file to compare against.
     */
    private File getCorePathForBook(String bookFileName) {
        synchronized (LOCK) {
            String corePath = AppFolders.getCommonFolder().getPath();
            return new File(corePath, bookFileName);
        }
    }


    /**
     * Builds the set of bundled files that need to be copied, sorted by source name.
     */
    private TreeSet<CustomData> getBundleFilesThatNeedToBeCopyied()
    {
            Comparator<CustomData> comparator = new CustomComparator();
            TreeSet<CustomData> result = new TreeSet<CustomData>(comparator);

            String[] filenames = getBooksInDirectory();
            for (String name : filenames)
            {
                // Source and destination names are identical, so each bundled file overwrites the
                // core file of the same name.
                if (shouldInclude(name, name))
                {
                    CustomData data = new CustomData(name,name);
                    // The TreeSet collapses entries whose source names compare equal.
                    result.add(data);
                }
            }

        return result;
    }

    /**
     * Check if file should be included: mod files by revision, manifests by checksum.
     */
    private boolean shouldInclude(String bundledFileName, String coreFileName) {
        // Defaults to copying. A .mod file is copied when no core copy exists or its revision is
        // higher; any other file follows its companion .mod, e.g. "kjv.bk" checks "kjv.bk.mod"
        // with bundled revision 12 against core revision 12 and is skipped.
        boolean result = true;
        boolean coreExists = getCorePathForBook(coreFileName).exists();

        if (bundledFileName.endsWith(".mod") && coreExists)
            result = checkModFile(bundledFileName,coreFileName);
        else if (!bundledFileName.endsWith(".mod"))
        {
            String modBundle = bundledFileName+".mod";
            String modCore = coreFileName+".mod";
            result = checkModFile(modBundle,modCore);
        }
        // Manifest names override the revision result with the checksum comparison.
        if (bundledFileName.contains("manifest.xml"))
            result = checkManifest(bundledFileName,coreFileName);

        return result;
    }

    /**
     * Copies when the CRC32 values differ; any failure, such as a missing core file, leaves the
     * result true and forces a copy.
     */
    private boolean checkManifest(String bundleFileName, String coreFileName) {
        boolean result = true;

        try
        {
            String bundledFolder = AppFolders.getAppData().GetLocalFolder().getFolder("bundledbooks", 3).getPath();
            File bundleFile = new File(bundledFolder, bundleFileName);
            try (InputStream isBundleFile = new FileInputStream(bundleFile);
                 InputStream isCoreFile = new FileInputStream(getCorePathForBook(coreFileName)))
            {
                long bundledChecksum32 = checkSum32(isBundleFile);
                long coreChecksum32 = checkSum32(isCoreFile);

                result = (bundledChecksum32!=coreChecksum32);
            }
        }
        catch (Throwable t)
        {

        }


        return result;
    }

    private long checkSum32(InputStream input)
    {
        long checksum = 0;
        try
        {
            // The text is decoded as UTF-8 and then re-encoded with the platform default charset
            // before checksumming; a read failure returns 0.
            String fileData = CharStreams.toString(new InputStreamReader(input, "UTF-8"));
            byte[]bytes = fileData.getBytes();
            Checksum ck32 = new CRC32();
            ck32.update(bytes,0,bytes.length);
            checksum = ck32.getValue();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return checksum;
    }

    /**
     * True only when the bundled revision is strictly greater than the core one; a missing file or
     * unparsable revision is caught and leads to a copy.
     */
    private boolean checkModFile(String bundledFileName, String coreFileName) {
        boolean result = true;

        try
        {
            String bundledFolder = AppFolders.getAppData().GetLocalFolder().getFolder("bundledbooks", 3).getPath();
            File bundledFile = new File(bundledFolder,bundledFileName);
            try (InputStream isBundledFile = new FileInputStream(bundledFile);
                 InputStream isCoreFile = new FileInputStream(getCorePathForBook(coreFileName)))
            {
                long revisionBundled = readModFile(isBundledFile);
                long revsionCore = readModFile(isCoreFile);

                result = (revisionBundled<=revsionCore ? false : true);
            }
        }
        catch (Throwable t)
        {

        }

        return result;
    }

    /**
     * Strips zero bytes before parsing: bytes '4','2',0 give "42" and thus 42. Any text that is
     * not a plain number, including a trailing newline, makes Long.valueOf throw, and checkModFile
     * turns that into a copy.
     */
    private long readModFile(InputStream input)
    {
        String fileData = "";
        try
        {
            StringBuilder stringBuilder = new StringBuilder();
            fileData = CharStreams.toString(new InputStreamReader(input, "UTF-8"));
            byte[]bytes = fileData.getBytes();
            for (int ii=0; ii<bytes.length; ii++)
            {
                if (bytes[ii]!=0)
                    stringBuilder.append((char)bytes[ii]);
            }
            fileData = stringBuilder.toString();
        }
        catch (Throwable t)
        {

        }
        return Long.valueOf(fileData);
    }

    /**
     * Pairs a bundled file name with its destination name in the common folder.
     */
    class CustomData {

        private String source;
        private String destination;
        public CustomData(String lSource, String lDestination) {

            source = lSource;
            destination = lDestination;
        }
        public String getSource() {
            return source;
        }
        public String getDestination(){
            return destination;
        }

        public String toString()
        {
            return "Source: "+source+"\nDestination:"+destination;
        }

        /**
         * Same ordering as the top-level comparator; the set in getBundleFilesThatNeedToBeCopyied
         * is built with the top-level one.
         */
        public class CustomComparator implements Comparator<CustomData> {

            public int compare(CustomData o1, CustomData o2) {
                return o1.getSource().compareTo(o2.getSource());
            }

        }

    }
    /**
     * Orders entries by source name with String.compareTo, which also defines when the TreeSet
     * treats two entries as duplicates.
     */
    public class CustomComparator implements Comparator<CustomData> {

        public int compare(CustomData o1, CustomData o2) {
            return o1.getSource().compareTo(o2.getSource());
        }

    }
}
