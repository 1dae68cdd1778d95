/*
 * Computes reading or listening progress labels for library items one at a time on a single
 * long-running background task. Callers hand a HandleProgressParams to que, which skips
 * duplicates, appends it to a lock-guarded queue and then either starts the task or wakes it
 * through a ConditionVariable. The task drains the queue, builds each label in doWork and posts it
 * with the product id as a ReadingProgressEvent. It then blocks until woken again, and stop ends
 * the loop.
 */
package quabevio.melvovio.fragments.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;

import quabevio.melvovio.R;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.LastAudioProgress;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.ReadingProgressEvent;
import quabevio.melvovio.util.PlatformTaskExecutor;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executor;

import unnamed.AudioBook;
import unnamed.Book;
import unnamed.BlockRepository;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.OTString;
import unnamed.ProductDownloadManager;
import unnamed.ProgressRange;
import unnamed.RecentAudioLocation;
import unnamed.RecentTextLocation;
import unnamed.TableOfContents;

/**
 * Queues progress label requests and computes them on a background task
 */
public class HandleProgressStateController {

    /**
     * Class for storing params to send to Task
     */
    public static class HandleProgressParams {
        /**
         * Owner is compared by reference, together with the product id, to detect requests already
         * waiting in the queue.
         */
        private Object owner;
        private Context context;
        private long productId;
        private boolean grid;
        private boolean audio;
        public HandleProgressParams(Object owner, Context context,
                                    long productId, boolean grid, boolean audio) {
            this.owner = owner;
            this.context = context;
            this.productId = productId;
            this.grid = grid;
            this.audio = audio;
        }

        public Object getOwner() {
            return owner;
        }

        public Context getContext() {
            return context;
        }

        public long getProductId() {
            return productId;
        }

        public boolean isGrid() {
            return grid;
        }
        public boolean isAudio() {
            return audio;
        }
    }

    /**
     * AsyncTask implementation, blocks while the que is empty. For each product in the que, sends an event with progress label
     */
    class HandleProgressStateControllerTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by stop from the caller's thread and read by the loop; once it is true the loop
         * exits after its current item.
         */
        boolean done = false;
        Object owner;
        public HandleProgressStateControllerTask(Object owner) {
            this.owner = owner;
        }
        public void stop() {
            done = true;
            // Opening the condition releases a pending block call, so the loop sees done and
            // returns.
            mCondition.open();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Names the pool thread after the class and its thread id, which makes it recognisable
            // in thread dumps.
            Thread.currentThread().setName(getClass().getName() + " id=" + Thread.currentThread().getId());
            while (!done) {
                while (!queue.isEmpty() && !done) {
                    HandleProgressParams handleProgressParams;
                    synchronized (queue_lock) {
                        // Each item is removed under queue_lock, the same lock that que and inque
                        // use.
                        handleProgressParams = queue.remove();
                    }
                    doWork(handleProgressParams);
                }
                // The loop waits only while it is not stopped. Closing the condition after waking
                // re-arms it, so the next block waits for another open from que or stop.
                if(!done)mCondition.block();
                mCondition.close();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

        }
        /**
         * do the work to calculate progress string then send that in an event with the productId.
         */
        private void doWork(HandleProgressParams params) {
            long productId = params.getProductId();
            boolean audio = params.isAudio();
            boolean grid = params.isGrid();
            Context context = params.getContext();
            LibraryDocument libDoc = otLibrary.getInstance().getDocumentCached(productId);

            // Stays empty when no progress can be computed, and the empty label is still posted.
            String progressLabel = "";
            if(audio) {
                AudioBook audioBook = AudioUtil.GetAudioBook(libDoc.GetObjectId());
                // With an audio book and a recent listening location, the label comes from
                // LastAudioProgress.getProgressBookName; otherwise a percentage is used.
                if(audioBook != null && RecentAudioLocation.find(otLibrary.getInstance(), libDoc.GetObjectId()) != null) {
                    progressLabel = LastAudioProgress.getProgressBookName(context, productId);
                } else {
                    //calculate progress over document
                    float percentDone = LastAudioProgress.getProgressPercent(context, productId);
                    // A percent of exactly zero leaves the label empty. For 37.4, the grid shows
                    // "37%" and the list fills the listening-progress string resource.
                    if(percentDone != 0f) {
                        if(grid) {
                            progressLabel = OTString.formatted("%.0f%%", new Object[]{percentDone}).value;
                        } else {
                            String listeningProgress = context.getResources().getString(R.string.library_listening_progress_percent);
                            progressLabel = OTString.formatted(listeningProgress, new Object[]{percentDone}).value;
                        }
                    }
                }
                // Download state overrides the progress label
                int downloadStatus = ProductDownloadManager.advanceQueue().getProductStatus(libDoc.GetObjectId());
                // Status 7 swaps in the downloading string and status 10 the waiting-for-download
                // string, replacing any progress label.
                if (downloadStatus == 7) {
                    progressLabel = context.getResources().getString(R.string.downloading);
                } else if (downloadStatus == 10) {
                    progressLabel = context.getResources().getString(R.string.waiting_for_download);
                }
            } else {
                //calculate progress over document
                RecentTextLocation recent = RecentTextLocation.findLocation(libDoc);
                Location loc = null;
                if(recent != null) {
                    loc = recent.toLocation();
                }
                // If it is accessible use the recent Location
                if (ProgressRange.isAccessible(libDoc.GetObjectId())) {
                    otEPubWordLocation ploc = null;
                    if (loc != null) {
                        ploc = loc.findWordLocation();
                    }
                    Book bookInfo = libDoc.getBookInfo();
                    BlockRepository blockRepository = null;
                    TableOfContents sectionReader = null;
                    if (bookInfo != null) {
                        blockRepository = bookInfo.getSidePart();
                        sectionReader = bookInfo.getSectionReader();
                    }

                    if (ploc != null && blockRepository != null && sectionReader != null) {
                        long wordsRead = 0;
                        long totalWords = blockRepository.getTotalWordCount();
                        long wordsUnread = blockRepository.countWordsFrom(ploc);
                        // Words read are the total minus the words counted from the saved location
                        // onward; for example, 1000 total and 250 remaining gives 750.
                        wordsRead = totalWords - wordsUnread;

                        // 750 of 1000 gives 75.0, shown as "75%" in the grid or as the
                        // reading-progress string followed by ": 75%" in the list.
                        double percentRead = ((double) wordsRead / (double) totalWords) * 100.0;
                        String stringPercentRead;
                        if(grid) {
                            stringPercentRead = OTString.formatted("%.0f%%", new Object[]{percentRead}).value;
                            progressLabel = stringPercentRead;
                        } else {
                            String readingProgress = context.getResources().getString(R.string.reading_progress);
                            progressLabel = String.format(Locale.getDefault(),"%s: %.0f%%", readingProgress, percentRead);
                        }
                    }
                }
            }
            EventBusLibrary.getDefault().post(new ReadingProgressEvent(productId, progressLabel));
        }
    }

    /**
     * Guards queue, which que, inque and the background task touch from different threads.
     */
    private final Object queue_lock = new Object();
    private Executor threadPoolExecutor;
    private LinkedList<HandleProgressParams> queue;
    /**
     * Starts closed, so the task blocks once the queue is drained until que or stop opens it.
     */
    private ConditionVariable mCondition;
    public HandleProgressStateController() {
        // Calls Instance before get to obtain the shared executor that the task runs on.
        PlatformTaskExecutor.Instance();
        threadPoolExecutor = PlatformTaskExecutor.get();
        queue = new LinkedList<>();
        mCondition = new ConditionVariable(false);
    }
    HandleProgressStateControllerTask task;
    private void start() {
        task = new HandleProgressStateControllerTask(this);
        task.executeOnExecutor(threadPoolExecutor);
    }
    public void stop() {
        task.stop();
    }
    /**
     * If params are not already in que, adds to que. Starts que if it is not running
     */
    public void que(HandleProgressParams params) {
        if(inque(params)) return;

        synchronized (queue_lock) {
            queue.add(params);
        }
        // The first queued request starts the background task; later requests just wake it.
        if(task == null) {
            start();
        } else {
            mCondition.open();
        }
    }
    private boolean inque(HandleProgressParams params) {
        synchronized (queue_lock) {
            boolean ret = false;
            for (int i = 0; i < queue.size(); i++) {
                HandleProgressParams iter_param = queue.get(i);
                // A duplicate means the same product id and the same owner object compared by
                // reference, and the loop scans the whole queue.
                if (params.getProductId() == iter_param.getProductId() && params.getOwner() == iter_param.getOwner()) {
                    ret = true;
                }
            }
            return ret;
        }

    }

}
