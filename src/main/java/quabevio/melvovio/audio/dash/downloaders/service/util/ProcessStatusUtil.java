/*
 * Keeps app status flags and a list of download tasks in one shared preferences file opened with
 * MODE_MULTI_PROCESS, so other processes of the app can read them. Each method reopens the
 * preferences, and writes use apply, so the disk write happens asynchronously. The methods are
 * synchronized on the instance, so two separate instances do not exclude each other.
 */
package quabevio.melvovio.audio.dash.downloaders.service.util;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProcessStatusUtil {

    Context context = null;

    /**
     * Preference file name and key names; changing any of them hides values already stored under
     * the old name.
     */
    static String filename = "biblereaderrunning";
    static String running = "running";
    static String forground = "forground";
    static String downloadstate = "downloadstate";

    public ProcessStatusUtil(Context context) {
        this.context = context;
    }

    /**
     * Stores the running flag read by shouldPost and getQuabeVioRunningStatus.
     */
    public synchronized void setQuabeVioRunningStatus(boolean stat) {
        SharedPreferences loggedinsp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor loggedinspe = loggedinsp.edit();
        loggedinspe.putBoolean(running, stat).apply();
    }

    public synchronized void setQuabeVioForgroundStatus(boolean stat) {
        SharedPreferences loggedinsp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor loggedinspe = loggedinsp.edit();
        loggedinspe.putBoolean(forground, stat).apply();
    }

    public synchronized boolean getQuabeVioRunningStatus() {
        SharedPreferences loggedinsp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        return loggedinsp.getBoolean(running, false);
    }

    public synchronized boolean getQuabeVioForgroundStatus() {
        SharedPreferences loggedinsp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        return loggedinsp.getBoolean(forground, false);
    }

    /**
     * Reads the forground key, so it returns the same value as getQuabeVioForgroundStatus.
     */
    public synchronized boolean getDownloadState() {
        SharedPreferences loggedinsp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        return loggedinsp.getBoolean(forground, false);
    }

    /**
     * True only when both flags are true; each defaults to false when it was never written.
     */
    public synchronized boolean shouldPost() {
        boolean isrunning = getQuabeVioRunningStatus();
        boolean isforground = getQuabeVioForgroundStatus();
        return isrunning && isforground;
    }

    /**
     * Serializes the whole list to JSON with Gson and overwrites any list stored earlier under
     * downloadstate.
     */
    public synchronized void setCurrentDownloadState(List<TaskInfo> tasks) {
        Gson gson = new Gson();
        String json = gson.toJson(tasks);
        SharedPreferences loggedinsp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor loggedinspe = loggedinsp.edit();
        loggedinspe.putString(downloadstate, json).apply();
    }

    /**
     * Returns an empty list when nothing was stored; the TypeToken carries the generic type, so
     * Gson builds TaskInfo elements rather than plain maps.
     */
    public synchronized List<TaskInfo> getCurrentDownloadState() {
        SharedPreferences loggedinsp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        String json = loggedinsp.getString(downloadstate,null);
        List<TaskInfo> tasks = new ArrayList<TaskInfo>();
        if (json != null) {
            Type type = new TypeToken<List<TaskInfo>>() {}.getType();
            Gson gson = new Gson();
            tasks = gson.fromJson(json, type);
        }
        return tasks;
    }
}
