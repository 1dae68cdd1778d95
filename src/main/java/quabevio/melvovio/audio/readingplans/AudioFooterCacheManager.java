/*
 * Keeps a folder of audio clips on storage and hands them out one at a time in rotation. A
 * background task fetches a JSON list of clip URLs for the device locale. It downloads each listed
 * clip that is not already on disk, naming it by AudioReadingPlansUtil.hashString of its URL, and
 * then deletes cached files whose names match none of the listed URLs. get picks the clip at a
 * rotating index kept in SharedPreferences and advances that index on every call, under a lock.
 * Nothing is there to hand out until downloadAllClips has run.
 */
package quabevio.melvovio.audio.readingplans;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.util.PlatformTaskExecutor;

import com.melvovio.bible.util.FileSystemUtil;

import core.otFoundation.device.otDevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Log2;

/**
 * Cache the wave file in the position it received
 */
public class AudioFooterCacheManager {
    /**
     * Footer clips live in a footer subfolder of the directory the other two classes use as their
     * root, so deleting that root in AudioReadingPlansUtil also clears these clips.
     */
    private static final String root = FileSystemUtil.getInstance().getCurrentRootPath()+"/readingplans/audio/footer";
    /**
     * Static fields initialise in source order, so this instance is built before the static block
     * below runs; the constructor may use root but not context or threadPoolExecutor, which are
     * still null at that point.
     */
    private static final AudioFooterCacheManager ourInstance = new AudioFooterCacheManager();
    private static final Executor threadPoolExecutor;
    private static Context context;
    /**
     * Guards the read, advance and write of the rotation index in get, so two callers of this
     * instance never read the same stored position.
     */
    private Object lock = new Object();
    /**
     * Preference key and file holding the index of the next clip to hand out.
     */
    private static final String key = "AUDIO_FOOTER_CACHE_POSITION";
    private static final String filekey = "AUDIO_FOOTER_CACHE_POSITION_FILE";

    public static AudioFooterCacheManager getInstance() {
        return ourInstance;
    }

    static {
        PlatformTaskExecutor.Instance();
        threadPoolExecutor = PlatformTaskExecutor.get();
        context = QuabeVioApplication.getInstance();

    }

    private AudioFooterCacheManager() {
        //just create the root location
        File testlocation = new File(root);
        if (testlocation.exists() == false){
                testlocation.mkdir();
        }
    }

    /**
     * Returns the clip at the stored index and stores index + 1, wrapping to 0 once the index
     * passes the last file. With three files, successive calls return entries 0, 1, 2, 0, 1 of
     * location.list(), and java.io.File gives no ordering guarantee for that array. With no files
     * the index resets to 0, 1 is stored and null is returned.
     */
    public  File get(){
        synchronized (lock) {
            File location = new File(root);
            String[] fileList = location.list();
            int filelocation = getCurrentPosition();
            if (filelocation > fileList.length - 1)
                filelocation = 0;
            // The index is saved before the lookup, so it advances even when null is returned.
            incrementSavePosition(filelocation);
            int counter = 0;
            for (String thisfile : fileList) {
                if (counter == filelocation) {
                    return new File(root + "/" + thisfile);
                }
                counter++;
            }
            return null;
        }
    }

    /**
     * Returns at once; the caller gets no result or completion signal, and the task shares the
     * platform executor with other work.
     */
    public void downloadAllClips(){

        DownloadAllClipsTask downloadTask = new DownloadAllClipsTask();
        downloadTask.executeOnExecutor(threadPoolExecutor, new Void[]{null});
    }

    /**
     * Reads 0 when nothing has been stored yet.
     */
    private int getCurrentPosition(){
        SharedPreferences prefs = context.getSharedPreferences(filekey, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * commit writes synchronously, so the next get reads the new index, even after a restart; get
     * ignores the returned value.
     */
    private int incrementSavePosition(int value){
        value += 1;
        SharedPreferences prefs = context.getSharedPreferences(filekey, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
        return value;
    }


    /**
     * The progress, pre and post hooks only call super; all of the work happens in doInBackground
     * on an executor thread.
     */
    class DownloadAllClipsTask  extends AsyncTask< Void, Long, Void> {

        public DownloadAllClipsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            downloadall();
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        /**
         * Any Throwable reaching this catch, whether from the network, JSON parsing or removeOld,
         * is printed and ends the pass. Failures inside download are caught there instead and do
         * not stop the loop.
         */
        private void downloadall() {

            try {
                URL url = new URL(buildUrl());
                Scanner scanner = new Scanner(url.openStream(), "UTF-8");
                String fulljsondata;
                try {
                    // The \A delimiter matches only at the start of input, so next returns the
                    // whole body as one token; an empty body makes next throw, which ends the
                    // pass.
                    fulljsondata = scanner.useDelimiter("\\A").next();
                } finally {
                    scanner.close();
                }
                JSONObject alljson = new JSONObject(fulljsondata);
                // The response must be an object with a urls array of strings; a missing key
                // throws JSONException.
                JSONArray urls = alljson.getJSONArray("urls");
                List<String> alluries = new ArrayList<String>();
                for (int i = 0; i < urls.length(); i++) {
                    String theuri = urls.getString(i);
                    alluries.add(theuri);
                }
                for (String uri : alluries) {
                    File downloaded = downloaded(uri);
                    // Only URLs whose hashed file is absent are fetched, so repeated runs skip
                    // clips already on disk.
                    if (downloaded == null) {
                        download(uri);
                    }
                }
                removeOld(alluries);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        private String buildUrl(){
            // Locale.toString gives forms like en_US, which are sent as en-US.
            String language = Locale.getDefault().toString().replace("_", "-");
            String ReturnVal = "https://audio-service.example/api/messages/"+language+"/"+"completed";
            return ReturnVal;
        }

        /**
         * Keeps a file only if its name without the extension equals, ignoring case, the hash of
         * some listed URL. Because hashString returns uppercase hex, a clip named after a listed
         * URL is always kept.
         */
        private void removeOld(List<String> alluries) {
            List<String> allhash = new ArrayList<String>();
            for (String uri : alluries) {
                String hash = AudioReadingPlansUtil.getInstance().hashString(uri);
                allhash.add(hash);
            }

            File dir = new File(root);
            String[] allcalls = dir.list();
            for (String currentfile : allcalls) {
                String cleanname = currentfile.substring(0, currentfile.lastIndexOf("."));
                boolean canDelete = true;
                for (String currenthash : allhash) {
                    if (currenthash.equalsIgnoreCase(cleanname)) {
                        canDelete = false;
                    }
                }
                if (canDelete) {
                    Log2.getInstance().printLocation();
                    File delete = new File(root + "/" + cleanname + ".wav");
                    delete.delete();
                }
            }
        }

        /**
         * Returns true whenever otDevice reports a screen density other than 1, and download skips
         * the fetch in that case.
         */
        private boolean offLine() {
            int screenDensity = otDevice.getInstance().getScreenDensity();
            if (screenDensity != 1)
                return true;
            return false;
        }


        /**
         * Streams the URL into root/<hash>.wav in 4096-byte chunks, closing the output and then
         * the input in nested finally blocks. On any Throwable the partial file is deleted and
         * null is returned. When offLine is true nothing is fetched and the result is whatever
         * downloaded finds, which is null for a new URL.
         */
        private File download(String uri) {
            File destinationFile = null;
            try {
                if (!offLine()) {
                    URL url = new URL(uri);
                    InputStream inputStream = url.openStream();
                    DataInputStream dataInputStream = new DataInputStream(inputStream);
                    try {

                    byte[] buffer = new byte[4096];
                    int length;

                    String hash = AudioReadingPlansUtil.getInstance().hashString(uri);
                    destinationFile = new File(root + "/" + hash + ".wav");
                    FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
                    try {

                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((length = dataInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    } finally {
                        fileOutputStream.close();
                    }
                    } finally {
                        dataInputStream.close();
                    }
                }
            } catch (Throwable ex) {
                if (destinationFile != null && destinationFile.exists()) {
                    destinationFile.delete();
                }
                ex.printStackTrace();
                return null;
            }
            return downloaded(uri);
        }

        /**
         * Maps a URL to root/<hash>.wav and returns that File only if it exists.
         */
        private File downloaded(String uri) {
            String hash = AudioReadingPlansUtil.getInstance().hashString(uri);
            File test = new File(root + "/" + hash + ".wav");
            if (test.exists())
                return test;
            return null;
        }

    }
}
