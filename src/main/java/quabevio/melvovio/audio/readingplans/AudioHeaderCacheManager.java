/*
 * Caches reading-plan audio per plan and day under root/<planId>/<dayNumber>/<hash>.wav, fetching
 * each file on its first request. get looks for the hashed file and downloads it when it is
 * absent, all under one lock, so concurrent callers wait for each other's downloads.
 * downloadNextSevenDays starts a background task that builds a service URL for each assignment
 * from its location spans and the audio product's timing data. That task calls get for the
 * upcoming unfinished days and then, while the network check allows, for every unfinished day.
 * removeCacheFor deletes one plan's whole folder.
 */
package quabevio.melvovio.audio.readingplans;

import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.util.PlatformTaskExecutor;

import com.melvovio.bible.util.FileSystemUtil;

import core.otFoundation.device.otDevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Executor;

import unnamed.AndroidDevice;
import unnamed.AudioTimingCalculator;
import unnamed.EntityDatabase;
import unnamed.IndexedIterable;
import unnamed.LocationSpan;
import unnamed.ReadingPlan;
import unnamed.TemplateAssignment;
import unnamed.TemplateDay;

/**
 * cache all the wave files for each plan
 */
public class AudioHeaderCacheManager {
    private static final String root = FileSystemUtil.getInstance().getCurrentRootPath()+"/readingplans/audio";
    /**
     * Built before the static block runs, so the constructor may use root but not
     * threadPoolExecutor.
     */
    private static final AudioHeaderCacheManager ourInstance = new AudioHeaderCacheManager();
    private static final Executor threadPoolExecutor;
    private Object lock = new Object();


    public static AudioHeaderCacheManager getInstance() {
        return ourInstance;
    }

    static {
        PlatformTaskExecutor.Instance();
        threadPoolExecutor = PlatformTaskExecutor.get();
    }

    private AudioHeaderCacheManager() {
        //just create the root location
        File testlocation = new File(root);
        if (testlocation.exists() == false){
            testlocation.mkdir();
        }
    }

    //is the the file has been downloaded
    private File downloaded(String uri,ReadingPlan plan,TemplateDay day){
        String hash = AudioReadingPlansUtil.getInstance().hashString(uri);
        // This path must match the one download writes to; changing only one of them makes every
        // lookup miss and every get download again.
        File test = new File(root+"/"+plan.GetObjectId()+"/"+day.getDayNumber()+"/"+hash+".wav");
        if (test.exists())
            return test;
        return null;
    }


    /**
     * main method used to get the file, downloading it when it is not cached yet.
     */
    public  File get(String uri,ReadingPlan plan,TemplateDay day){
        synchronized (lock) {
            File downloadedfile = downloaded(uri,plan,day);
            if (downloadedfile== null) {
                downloadedfile = download(uri,plan,day);
            }
            return downloadedfile;
        }
    }

    /**
     * Treats any screen density other than 1 as offline, which stops download from fetching
     * anything.
     */
    private boolean offLine(){
        int screenDensity = otDevice.getInstance().getScreenDensity();
        if (screenDensity != 1)
            return true;
        return false;
    }


    //downloaded the file
    private File download(String uri,ReadingPlan plan,TemplateDay day){
        File destinationFile = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try{
            if (!offLine()) {

                // The plan and day folders must exist before FileOutputStream opens the file;
                // otherwise the open throws and null is returned.
                createPath(plan,day); //create the correct path

                URL url=new URL(uri);
                inputStream= url.openStream();
                DataInputStream dataInputStream = new DataInputStream(inputStream);

                byte[] buffer = new byte[4096];
                int length;

                String hash = AudioReadingPlansUtil.getInstance().hashString(uri);
                destinationFile = new File(root+"/"+plan.GetObjectId()+"/"+day.getDayNumber()+"/"+hash+".wav");
                fileOutputStream = new FileOutputStream(destinationFile);

                while ((length = dataInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }
        }catch ( Throwable ex){
            // Removes a partly written file so a later downloaded check does not take it for a
            // complete cache entry.
            if (destinationFile != null && destinationFile.exists()){
                destinationFile.delete();
            }
            ex.printStackTrace();
            return null;
        }finally {
            // Runs on success, on failure and on the offline path; errors from close are ignored.
            try { if (fileOutputStream != null) fileOutputStream.close(); } catch (IOException e) { }
            try { if (inputStream != null) inputStream.close(); } catch (IOException e) { }
        }
        // Returns the file only if it now exists, so the offline path yields null.
        return downloaded(uri,plan,day);

    }

    //create the directory if there is not one there
    private void createPath(ReadingPlan plan,TemplateDay day){
        // mkdir creates only one level, so the plan folder is made before the day folder; both
        // rely on the root folder made in the constructor.
        File planpath = new File(root+"/"+plan.GetObjectId());
        if (planpath.exists() == false){
            planpath.mkdir();
        }
        File daypath = new File(root+"/"+plan.GetObjectId()+"/"+day.getDayNumber());
        if (daypath.exists() == false){
            daypath.mkdir();
        }
    }

    /**
     * Deletes the cached files of every day of the plan, so a later get for that plan downloads
     * them again.
     */
    public void removeCacheFor(ReadingPlan plan){
        File test = new File(root+"/"+plan.GetObjectId());
        if (test.exists()){
            FileSystemUtil.getInstance().deleteDirectory(test);
        }
    }

    /**
     * Returns immediately; planId is resolved to a ReadingPlan on the background thread.
     */
    public void downloadNextSevenDays(long planId,long audioproduct){
        DownloadNextSeventDaysTask downloadTask =new DownloadNextSeventDaysTask(planId,audioproduct);
        downloadTask.executeOnExecutor(threadPoolExecutor, new Void[] { null });
    }

    class DownloadNextSeventDaysTask extends AsyncTask< Void, Long, Void> {
        long planId;
        long audioproduct;
        /**
         * Starts closed; Wait opens it from the main thread and closes it again afterwards, so
         * each Wait blocks anew.
         */
        private ConditionVariable mWaitCondition = new ConditionVariable(false);
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable mWaitRunnable = new Runnable() {
            @Override
            public void run() {
                mWaitCondition.open();
            }
        };
        public DownloadNextSeventDaysTask(long planId,long audioproduct) {
            this.planId = planId;
            this.audioproduct = audioproduct;

        }

        /**
         * Caches audio for the next seven unfinished days, starting at the plan's next day. Each
         * completed day moves the end of the window out by one, and the window is capped at the
         * template length. If there is no next day or it is not found, startlocation equals the
         * day count and the first loop does nothing. On phones, a second pass then covers every
         * unfinished day from day 0, with a 100 ms pause between days.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ReadingPlan plan = ReadingPlan.getPlanById(planId);

            TemplateDay startDay = plan.findNextTemplateDay(); //find the next day
            //start downlaoding 7 days from that point forward
            IndexedIterable<TemplateDay> tempdays = plan.getTemplate().getSessions();
            int startlocation = 0;
            int endlocation = 7;
            Iterator<TemplateDay> iteratordays = tempdays.iterator();
            while(iteratordays.hasNext()){
                TemplateDay test = iteratordays.next();
                if (startDay != null && test.getDayNumber() == startDay.getDayNumber())
                {
                    break;
                }
                startlocation++;
            }
            // With startDay at index 5 of 30 days the window is 5 to 11. If day 6 is complete,
            // endlocation grows to 13, so indexes 5 and 7 to 12 are fetched.
            endlocation += startlocation;
            //start from the day they are on, and work to find the last
            for(int x=startlocation;x < endlocation && x < tempdays.Length();x++){
                TemplateDay templateDay = tempdays.GetAt(x);
                if (templateDay.isDayComplete(planId)){
                    endlocation += 1;
                    continue;
                }
                for(TemplateAssignment assignment :  templateDay.getAssignments()){
                    // Each assignment gives one URL and so one file in the day folder; get blocks
                    // on the shared lock while downloading, so files are fetched one at a time.
                    String fileurl = BuildUrl(assignment);
                    //see if we have it in the cache
                    AudioHeaderCacheManager.getInstance().get(fileurl,plan,templateDay);
                }
            }
            //now work your way to the first of that
            for(int x=0;x < tempdays.Length() && !AndroidDevice.getInstance().isNetworkWithoutWifi();x++){
                // isNetworkWithoutWifi is checked again before each day, so this pass stops once
                // it returns true; days the first loop cached are found by get and not fetched
                // again.
                TemplateDay templateDay = tempdays.GetAt(x);
                if (templateDay.isDayComplete(planId)){
                    continue;
                }
                for(TemplateAssignment assignment :  templateDay.getAssignments()){
                    String fileurl = BuildUrl(assignment);
                    //see if we have it in the cache
                    AudioHeaderCacheManager.getInstance().get(fileurl,plan,templateDay);
                }
                // Pauses this background thread for about 100 ms between days.
                Wait(100);
            }

            return null;
        }

        /**
         * Locale.toString gives forms like en_US, which are sent as en-US.
         */
        private String BuildUrl(TemplateAssignment assignment) {
            String language = Locale.getDefault().toString().replace("_", "-");
            String ReturnVal = "https://audio-service.example/api/nowreading/"+language+"/"+buildPath(assignment);
            return ReturnVal;
        }

        /**
         * Casts each span value to int. The short form start.startOffset/end.startOffset is used
         * only when the start span's end offset is 1 and endOffset equals getChapterSpan(endEnd,
         * endStart); for example 43, 1, 1 and 43, 2, span gives 43.1/43.2. Otherwise the six-part
         * form is used, with an endOffset of 0 replaced by that chapter span and an endStart of 0
         * replaced by getNextChapter(endEnd); a start end offset of 5 gives
         * 43.1.5/43.2.<endOffset>.
         */
        private String buildPath(TemplateAssignment assignment) {
            EntityDatabase context = (EntityDatabase) AudioUtil.GetAudioBook(audioproduct);
            AudioTimingCalculator calculator = new AudioTimingCalculator(context);
            LocationSpan start = assignment.getStartLocation();
            LocationSpan end = assignment.getEndLocation();

            int startEnd = (int) start.getEnd();
            int startStart = (int) start.getStartOffset();
            int startEndOffset = (int) start.getEndOffset();
            int endEnd = (int) end.getEnd();
            int endStart = (int) end.getStartOffset();
            int endOffset = (int) end.getEndOffset();

            if (startEndOffset != Math.max(1,0) || endOffset != calculator.getChapterSpan(endEnd,endStart)) {
                if (endOffset == 0) endOffset = calculator.getChapterSpan(endEnd,endStart);
                if (startEndOffset == 0) startEndOffset = 0; //there is always a start at least 0
                if (endStart == 0) endStart = calculator.getNextChapter(endEnd);
                if (startStart == 0) startStart = 0; //there is always a 0 start;
                return "" + startEnd + "." + startStart + "." + startEndOffset + "/" + endEnd + "." + endStart + "." + endOffset;
            }
            return ""+startEnd+"."+startStart+"/"+endEnd+"."+endStart;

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
         * Posts the opener to the main looper and blocks until it runs, so the delay stretches
         * while the main thread is busy; on the main thread itself this would never return.
         */
        private void Wait(long amount){
            mHandler.postDelayed(mWaitRunnable, amount);
            mWaitCondition.block();
            mWaitCondition.close();
        }
    }
}
