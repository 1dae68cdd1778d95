/*
 * Runs start-up work on a background thread: on first run it writes a fixed set of default values
 * both to SettingsManager and to the default SharedPreferences, then, depending on the three flags
 * given to the constructor, rescans reading templates, marks reading plans for update and repairs
 * their assignments, and rescans and refreshes the library. The flags are fixed at construction,
 * so the caller picks the work when creating the task. A failure in the default settings step is
 * logged and does not stop the rescans. A private helper copies each asset under "books" into the
 * common folder when no copy of it is there yet.
 */
package com.melvovio.bible.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.util.FileUtils;
import quabevio.melvovio.util.images.AsyncTask;

import core.otBook.library.otLibrary;
import core.otFoundation.application.android.ConsoleLogger;
import core.otFoundation.application.otApplication;

import java.io.File;
import java.io.IOException;

import unnamed.AppFolders;
import unnamed.DailyReadingManager;
import unnamed.MutableString;
import unnamed.SettingsManager;

public abstract class InitTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = InitTask.class.getSimpleName();

    private Context mContext;
    private boolean mRescanReadingPlans = false;
    private boolean mRescanReadingTemplates = false;
    private boolean mRescanLibary = false;

    public InitTask(Context context, boolean scanReadingPlans, boolean scanReadingTemplates, boolean scanLibrary) {
        mContext = context;
        mRescanReadingPlans = scanReadingPlans;
        mRescanReadingTemplates = scanReadingTemplates;
        mRescanLibary = scanLibrary;
    }


    /**
     * Returns false if the folder cannot be created, and otherwise the result of the last copy
     * made, so false also when every asset already exists; e.g. with assets a.otPub and b.otPub
     * where a is present, only b is copied and its result is returned.
     */
    private boolean InstallEmbeddedEPubAssets() throws IOException {
        new MutableString();
        String commonFolderPath = AppFolders.getCommonFolder().getPath();

        File folder = new File(commonFolderPath + "/");
        // have the object build the directory structure, if needed.
        if (!folder.exists()) {
            // create directory
            if (!folder.mkdirs()) {
                ConsoleLogger.loge(TAG, "Could not create directory on sdcard.");
                return false;
            }
        }

        String[] files = mContext.getAssets().list("books");

        // result of the last copy attempted
        boolean copied = false;
        for (String file : files) {
            File outFile = new File(folder, file);
            // An asset also counts as installed under its name with ".otPub" replaced by "_otPub",
            // so such a file is never overwritten.
            File outFile2 = new File(folder, file.replace(".otPub", "_otPub"));
            if (outFile.exists() == false && outFile2.exists() == false) {
                copied = FileUtils.copyFile(mContext.getAssets().open("books/" + file), outFile, false);
            }
        }
        return copied;
    }


    /**
     * Initialize default settings if this is the first run.
     */
    private void doDefaultSettingsSetup() {
        SettingsManager settings = SettingsManager.getInstance();
        // The first-run flag reads as true when it was never stored, and is cleared at once, so
        // the defaults below are written a single time.
        boolean isFirstRun = settings.getBoolOrDefault(1267, true);

        if (isFirstRun) {
            settings.setBool(1267, false, true);

            settings.setLong(1252, 0L, true);
            settings.setLong(126, 1L, true);
            settings.setLong(127, 1L, true);
            settings.setLong(131, 1L, true);
            settings.setLong(158, 1L, true);

            // Mirror the same defaults into the shared preferences.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Keys join a "linkbible-" or "link-" prefix with the same numeric id used above, and
            // the values are stored as strings, e.g. "link-126" -> "1"; apply() writes them
            // asynchronously.
            editor.putString("linkbible-" + Integer.toString(1252), Integer.toString(0));
            editor.putString("link-" + Integer.toString(126), Integer.toString(1));
            editor.putString("link-" + Integer.toString(127), Integer.toString(1));
            editor.putString("link-" + Integer.toString(131), Integer.toString(1));
            editor.putString("link-" + Integer.toString(158), Integer.toString(1));
            editor.apply();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Thread.currentThread().getName();
        // Renames the worker thread to the concrete class name plus " id=" and the thread id, so
        // its work can be told apart in thread lists.
        Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());

        // Any exception here is only logged, so the template, plan and library steps below still
        // run.
        try {
            doDefaultSettingsSetup();
        } catch (Exception e) {
            ConsoleLogger.loge(TAG, "Error during initialization", e);
        }

        otApplication.Instance().GetBuildId().version.GetHash();

        if (mRescanReadingTemplates) {
           rescanReadingTemplates();
        }

        if (mRescanReadingPlans) {
            rescanReadingPlans();
        }

        // rescanAndRefresh runs before refreshLibrary; both are gated on the same flag.
        if (mRescanLibary) {
            otLibrary.getInstance().rescanAndRefresh();
        }

        if (mRescanLibary) {
            otLibrary.getInstance().refreshLibrary();
        }

        // The result is false on every path, and onPostExecute does nothing with it.
        return false;
    }

    private void rescanReadingPlans() {
        // The flag is checked again inside, so a call has no effect unless plan rescans were
        // requested.
        if (mRescanReadingPlans) {
            DailyReadingManager manager = DailyReadingManager.getInstance();
            manager.setReadingPlansNeedUpdating(true);
            manager.repairPlanAssignments();
        }
    }

    private void rescanReadingTemplates() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean addedDefaultTemplates = sharedPreferences.getBoolean("added-default-templates", false);

        // Rescans when the "added-default-templates" preference was never set to true, or when a
        // template rescan was requested.
        if (addedDefaultTemplates == false || mRescanReadingTemplates) {
            NrpUtil.INSTANCE.rescanReadingTemplates(mContext);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

    }
}
