/*
 * Downloads every track of one book on the shared audio download executor, one track after
 * another, with a bounded number of attempts per track. After each track it records that track's
 * outcome, adds the bytes finished so far to the product's download status, and posts a
 * BookDownloadStatusEvent. It posts one final event with the book's overall result. success starts
 * true and is ANDed with each track's result, so any failed track, a cancel, or an exception
 * leaves it false. onPostExecute stops the DownloadUtil and posts a product-level event and a
 * DownloadTaskCompleteEvent, and the controller uses the second to take this job out of its run
 * queue.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.content.Context;
import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BibleDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadTaskCompleteEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DownloadUtil;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.PassThroughData;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import java.util.Iterator;
import java.util.concurrent.Executor;

import unnamed.AudioTimingCalculator;
import unnamed.AudioTrack;
import unnamed.EntityDatabase;
import unnamed.Track;
import unnamed.TypedArray2;

public class BibleBookDownloader extends BaseDownloader {

    private Context context = QuabeVioApplication.getInstance();

    private static final Object lock = new Object();

    private Executor threadPoolExecutor;
    /**
     * Shared by the outer object and its inner task: the task writes it in the background and
     * reads it in onPostExecute.
     */
    boolean success;

    public BibleBookDownloader(long product, int book, int index, long size, Object owner) {
        super(product, book, index, size, owner);
        AudioDownloadExecutor.Instance();
        threadPoolExecutor = AudioDownloadExecutor.get();
        success = true;
    }

    @Override
    public void download()
    {
        // doInBackground sets startTime again, so getExecutionTime measures from when the
        // background work actually began.
        startTime = System.currentTimeMillis();

        task = new BibleBookDownloaderTask(product, book, index, owner);
        // executeOnExecutor runs the task on the shared pool instead of AsyncTask's default serial
        // executor, so several downloaders can run at once. The Void array argument is not used.
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }

    class BibleBookDownloaderTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * These fields shadow the outer class's fields of the same names, which is why the body
         * uses this.book to reach the book number.
         */
        private int book;
        private int index;
        private long product;
        private Object owner;
        Context context = QuabeVioApplication.getInstance();

        public BibleBookDownloaderTask(long product, int book, int index, Object owner)
        {
            this.product = product;
            this.book = book;
            this.index = index;
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... params) {

            startTime = System.currentTimeMillis();
            // Tags the pool thread with a running/done marker that shows up in thread dumps.
            Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId() + " *** Running ***");

            try {
                ProductDownloadStatusInstance pinstance =  ProductDownloadStatusInstance.getInstance();
                ProductDownloadStatus product_status = pinstance.get(product);
                // This local named book is the product's database and hides the book field, so the
                // int book number is reached only through this.book.
                EntityDatabase book = (EntityDatabase) AudioUtil.GetAudioBook(product);
                AudioTimingCalculator calculator = new AudioTimingCalculator(book);

                downloadUtil = new DownloadUtil(context);

                // Holds the book's total byte size, not a time span. It is the denominator
                // reported with completed in every status event.
                long bookduration = calculator.getFileSizeForBook(this.book);
                long completed = 0;

                TypedArray2<AudioTrack> booktracks = (TypedArray2) calculator.getTracksForBook(this.book);
                int pos = 0;
                Iterator<AudioTrack> iter = booktracks.iterator();
                while(iter.hasNext())
                {
                    AudioTrack track = iter.next();
                    // Checked before each track, so a cancel stops the book at a track boundary.
                    // pos then counts only the tracks already processed.
                    if(cancel) {
                        success = false;
                        break;
                    }
                    boolean status = false;
                    int count = 0;

                    // up to three attempts per track
                    while(count < 3 && !status && !cancel) {
                        // pos+1 is the 1-based track number and completed is the byte count before
                        // this track. For example, the third track of ten with two tracks done
                        // passes 3 and 10.
                        status = downloadUtil.downloadTrack(track, new PassThroughData(BibleBookDownloader.this, track, pos+1, booktracks.Length(), bookduration, completed, this.book, index));
                        count++;
                    }

                    // Records the outcome per product id and track path, for failed tracks as well
                    // as successful ones.
                    TrackDownloadStatusUtil util = new TrackDownloadStatusUtil(Long.toString(track.getProductId()), track.getLocationPath());
                    util.setStatus(status);

                    // One failure makes success false for good, but the loop still goes on to try
                    // the remaining tracks.
                    success &= status;
                    pos++;

                    if(status)
                    {
                        // Only successful tracks add their FileSize. After a failure, completed
                        // therefore stays below bookduration even when the loop ends normally.
                        completed += ((Track)track).GetInt64("FileSize");
                        product_status.add(this.book, false, completed);
                    }

                    // The second-to-last flag is false, marking this as a per-track update rather
                    // than the final report for the book.
                    EventBusAudio.getDefault().post(new BookDownloadStatusEvent(product, this.book, index, completed, bookduration, pos, booktracks.Length(), status, false, cancel));
                }

                // The final record carries the overall success flag, in place of the false
                // per-track marker.
                product_status.add(this.book, success, completed);
                EventBusAudio.getDefault().post(new BookDownloadStatusEvent(product, this.book, index, completed, bookduration, pos, booktracks.Length(), success, true, cancel));
            } catch (Throwable e) {
                success = false;
                e.printStackTrace();
            }

            // Reached on both the normal path and the exception path, so endTime is always set
            // before onPostExecute runs.
            endTime = System.currentTimeMillis();

            Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId() + " *** Done ***");

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // downloadUtil is still null if an exception was thrown before it was created.
            if (downloadUtil != null) {
                downloadUtil.stop();
            }
            EventBusAudio.getDefault().post(new BibleDownloadStatusEvent(product, success, cancel));
            // DownloadController.onEvent receives this event and moves the job out of its run
            // queue.
            EventBusAudio.getDefault().post(new DownloadTaskCompleteEvent(BibleBookDownloader.this, success, cancel));
        }
    }
}
