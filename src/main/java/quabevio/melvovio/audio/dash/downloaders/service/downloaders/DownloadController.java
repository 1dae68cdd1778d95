/*
 * Schedules downloaders through three lists. pre_queue holds waiting jobs and run_queue holds at
 * most eight running jobs. post_queue holds finished jobs that were not canceled, and they are
 * kept there until their product has nothing left waiting or running. One background
 * DownloadControllerTask moves jobs from pre_queue to run_queue and then blocks on a
 * ConditionVariable. que() and completion events open that condition. The task ends and clears its
 * reference once both queues are empty after its first pass, and the next que() starts a new task.
 * The waiting and running jobs are saved through ProcessStatusUtil after changes, and the
 * constructor queues the saved jobs again. Nested locks are always taken in pre, run, post order.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadTaskCompleteEvent;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.AudioBook;
import unnamed.AudioTimingCalculator;
import unnamed.AudioTrack;
import unnamed.EntityDatabase;
import unnamed.Track;
import unnamed.TypedArray2;

public class DownloadController {
    private static final Object lock = new Object();
    private static final Object status_lock = new Object();
    private static final Object pre_queue_lock = new Object();
    private static final Object run_queue_lock = new Object();
    private static final Object post_queue_lock = new Object();
    /**
     * The maximum number of jobs in run_queue at once. Both que() and the task loop compare
     * against it.
     */
    private static final long PARALLEL_TASKS = 8;
    private static long count;

    private LinkedList<BaseDownloader> pre_queue = new LinkedList<>();
    private LinkedList<BaseDownloader> run_queue = new LinkedList<>();
    private LinkedList<BaseDownloader> post_queue = new LinkedList<>();
    private DownloadControllerTask task;
    private Executor threadPoolExecutor;
    private Context context = QuabeVioApplication.getInstance();
    private Object owner;
    private long startTime;
    ProcessStatusUtil statusutil;
    /**
     * Starts closed. open() releases the task loop once, and the loop closes it again after each
     * wake.
     */
    private ConditionVariable mCondition;

    public DownloadController(Object owner)
    {
        AudioDownloadExecutor.Instance();
        threadPoolExecutor = AudioDownloadExecutor.get();

        mCondition = new ConditionVariable(false);

        this.owner = owner;
        // Registration is what lets onEvent receive completions. cleanup() undoes it.
        EventBusAudio.getDefault().register(this);
        statusutil = new ProcessStatusUtil(context);

        // Re-queues the saved state, so que() here may already start the controller task.
        kickstart();
    }

    private synchronized void kickstart()
    {
        List<TaskInfo> list = statusutil.getCurrentDownloadState();
        for(TaskInfo info : list)
        {
            // A saved entry with book -1 comes from a track job. It expands to one TrackDownloader
            // for every track of the product, and que() drops tracks that are already waiting or
            // running, so several saved track entries for one product do not create duplicates.
            if(info.getBook() == -1)
            {
                TypedArray2<AudioTrack> alltracks = AudioUtil.GetAudioBook(info.getProduct()).getTracks();

                // Every TrackDownloader gets the product's total size. For example, tracks of 10,
                // 20 and 30 bytes give each of them a size of 60.
                long size = 0;
                for(AudioTrack track : alltracks)
                {
                    size += ((Track)track).GetInt64("FileSize");
                }

                int idx = 0;
                for(AudioTrack track : alltracks)
                {
                    TrackDownloader downloader = new TrackDownloader(info.getProduct(), alltracks.Length(), track.getTrackId(), idx, size, DownloadController.this);
                    que(downloader);
                    idx++;

                }
            }
            else
            {
                // A book job is rebuilt with its saved index and size.
                que(new BibleBookDownloader(info.getProduct(), info.getBook(), info.getIndex(), info.getSize(), DownloadController.this));
            }
        }
    }

    /**
     * Lists waiting and running jobs only. This list is what gets persisted, so finished jobs are
     * never restored.
     */
    public synchronized List<TaskInfo> getTasksInfo()
    {
        List<TaskInfo> list = new ArrayList<>();

        synchronized (pre_queue_lock)
        {
            for(int i=0; i<pre_queue.size(); i++)
            {
                BaseDownloader task = pre_queue.get(i);
                list.add(task.getTaskInfo());
            }
        }

        synchronized (run_queue_lock)
        {
            for(int i=0; i<run_queue.size(); i++)
            {
                BaseDownloader task = run_queue.get(i);
                list.add(task.getTaskInfo());
            }
        }

        return list;
    }

    /**
     * Same as getTasksInfo but also lists finished jobs whose product still has pending work.
     */
    public synchronized List<TaskInfo> getTasksInfoWithPostQ()
    {
        List<TaskInfo> list = new ArrayList<>();

        synchronized (pre_queue_lock)
        {
            for(int i=0; i<pre_queue.size(); i++)
            {
                BaseDownloader task = pre_queue.get(i);
                list.add(task.getTaskInfo());
            }
        }

        synchronized (run_queue_lock)
        {
            for(int i=0; i<run_queue.size(); i++)
            {
                BaseDownloader task = run_queue.get(i);
                list.add(task.getTaskInfo());
            }
        }

        synchronized (post_queue_lock)
        {
            for(int i=0; i<post_queue.size(); i++)
            {
                BaseDownloader task = post_queue.get(i);
                list.add(task.getTaskInfo());
            }
        }

        return list;
    }
    public void cleanup()
    {
        EventBusAudio.getDefault().unregister(this);
    }
    /**
     * Waiting jobs of the product are dropped, and running ones are only flagged. Each flagged job
     * leaves run_queue later, when its completion event arrives.
     */
    public void stopDownloadProduct(long product)
    {
        synchronized (pre_queue_lock) {
            synchronized (run_queue_lock) {
                LinkedList<BaseDownloader> temp = new LinkedList<>();
                for (int i = 0; i < pre_queue.size(); i++) {
                    BaseDownloader item = pre_queue.get(i);
                    if (item.getProduct() != product) {
                        temp.add(item);
                    }
                }

                pre_queue = temp;

                for (int i = 0; i < run_queue.size(); i++) {
                    BaseDownloader item = run_queue.get(i);
                    if (item.getProduct() == product) {
                        item.Cancel();
                    }
                }
            }
        }

        statusutil.setCurrentDownloadState(getTasksInfo());
    }

    /**
     * Passing -1 as book matches the product's track jobs, whose book is -1.
     */
    public void stopDownloadBook(long product, int book) {
        synchronized (pre_queue_lock) {
            synchronized (run_queue_lock) {
                LinkedList<BaseDownloader> temp = new LinkedList<>();

                for (int i = 0; i < pre_queue.size(); i++) {
                    BaseDownloader item = pre_queue.get(i);

                    if (item.getProduct() != product || item.getBook() != book) {
                        temp.add(item);
                    }
                }

                pre_queue = temp;

                for (int i = 0; i < run_queue.size(); i++) {
                    BaseDownloader item = run_queue.get(i);

                    if (item.getProduct() == product) {
                        if (item.getBook() == book) {
                            item.Cancel();
                        }
                    }
                }
            }
        }

        statusutil.setCurrentDownloadState(getTasksInfo());
    }

    public void que(BaseDownloader object)
    {
        // if this product or book is already running or queued then get out
        if(alreadyrunning(object))
            return;

        // A job that duplicates a waiting one is dropped, and no state is saved.
        if(inPreQue(object))
            return;

        synchronized (pre_queue_lock) {
            pre_queue.add(object);
        }

        // With no controller task running, a new one is started. Otherwise the task is woken only
        // when a run slot is free: with eight jobs running, the next completion event wakes it
        // instead.
        if(task == null)
            init();
        else {

            boolean empty = false;
            synchronized (run_queue_lock)
            {
                empty = (run_queue.size() < PARALLEL_TASKS);
            }

            if (empty)
                mCondition.open();
        }

        statusutil.setCurrentDownloadState(getTasksInfo());
    }

    /**
     * Two jobs match when the product is the same and they are both book jobs with the same book
     * or both track jobs with the same track. A book job never matches a track job.
     */
    private boolean inPreQue(BaseDownloader obj)
    {
        boolean result = false;

        synchronized (pre_queue_lock) {
            for (int i = 0; i < pre_queue.size(); i++) {
                BaseDownloader temp = pre_queue.get(i);
                if (obj.getProduct() == temp.getProduct()) {
                    if ((obj.isBook() && temp.isBook() && obj.getBook() == temp.getBook())
                            || (obj.isTrack() && temp.isTrack() && obj.getTrack() == temp.getTrack())
                        ) {
                        result = true;
                        break;
                    }
                }
            }
        }
        
        return result;
    }
    /**
     * Besides detecting a duplicate, this clears a pending cancel on the matching running job.
     * Queuing a job that is being stopped therefore keeps the running copy rather than adding a
     * second one.
     */
    private boolean alreadyrunning(BaseDownloader obj)
    {
        boolean result = false;

        synchronized (run_queue_lock)
        {
            for (int i = 0; i < run_queue.size(); i++) {
                BaseDownloader temp = run_queue.get(i);
                if (obj.getProduct() == temp.getProduct()) {
                    if (obj.isBook() && temp.isBook() && obj.getBook() == temp.getBook()) {
                        if (temp.beingCanceled())
                            temp.unCancel();

                        result = true;
                    }
                    if (obj.isTrack() && temp.isTrack() && obj.getTrack() == temp.getTrack())
                    {
                        if (temp.beingCanceled())
                            temp.unCancel();
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Takes no lock of its own. Every caller shown runs it inside onEvent while holding the pre
     * and run locks.
     */
    private boolean productInQue(long product)
    {
        for(int i=0; i<pre_queue.size(); i++)
        {
            BaseDownloader temp = pre_queue.get(i);

            if(temp.getProduct() == product)
                return true;
        }

        for(int i=0; i<run_queue.size(); i++)
        {
            BaseDownloader temp = run_queue.get(i);

            if(temp.getProduct() == product)
                return true;
        }

        return false;
    }
    public void onEvent(DownloadTaskCompleteEvent event)
    {
        BaseDownloader downloader = event.getDownloader();

        // Tells whether the same job was queued again while this copy was being canceled. In that
        // case cleanup is skipped, so the cached files and status stay for the queued copy.
        boolean isprequed = inPreQue(downloader);

        synchronized (pre_queue_lock)
        {
            synchronized (run_queue_lock)
            {
                run_queue.remove(downloader);

                if (downloader.beingCanceled()) {
                    if(!isprequed)
                    {
                        cleanupCanceledDownloader(downloader);
                    }
                }
                else {
                    // Every finished job that was not canceled goes to post_queue, whether or not
                    // its download succeeded.
                    synchronized (post_queue_lock)
                    {
                        post_queue.add(downloader);
                    }
                }

                // Once no waiting or running job remains for the product, all of that product's
                // finished entries are dropped together.
                boolean producted_finished = !productInQue(downloader.getProduct());
                if (producted_finished) {
                    removeProductPostQue(downloader.getProduct());
                }
            }
        }

        // Wakes the loop so it can fill the freed slot, or find both queues empty and exit.
        mCondition.open();
    }

    public void removeProductPostQue(long product)
    {
        synchronized (post_queue_lock) {
            LinkedList<BaseDownloader> temp = new LinkedList<>();
            for (int i = 0; i < post_queue.size(); i++) {
                BaseDownloader downloader = post_queue.get(i);
                if (downloader.getProduct() != product) {
                    temp.add(downloader);
                }
            }
            post_queue = temp;
        }
    }

    /**
     * The long book argument is compared with the int from getBook(), so -1 matches track jobs.
     */
    public void removeBookPostQue(long product, long book)
    {
        synchronized (post_queue_lock) {
            LinkedList<BaseDownloader> temp = new LinkedList<>();
            for (int i = 0; i < post_queue.size(); i++) {
                BaseDownloader downloader = post_queue.get(i);
                if (downloader.getProduct() != product || downloader.getBook() != book) {
                    temp.add(downloader);
                }
            }
            post_queue = temp;
        }
    }
    /**
     * For a track job, this removes that track's status and cached file. If the product has no
     * other waiting or running job, it also removes the status and cached files of every track of
     * the product. For a book job, it removes the book's status and the cached files of each track
     * in that book.
     */
    private void cleanupCanceledDownloader(BaseDownloader downloader)
    {
        if(downloader.isTrack()) {

            long product = downloader.getProduct();

            // just cleanup the track that we stopped downloading and see if there are more tracks coming for this product
            ProductDownloadStatusInstance pinstance =  ProductDownloadStatusInstance.getInstance();
            ProductDownloadStatus product_status = pinstance.get(product);
            product_status.remove(downloader.getTrack());
            AudioBook book = AudioUtil.GetAudioBook(product);
            AudioTrack track = book.getTrack(downloader.getTrack());
            AudioCache.getInstance().delete(Long.toString(downloader.getProduct()), track.getLocationPath());

            if(productInQue(product) == false) {
                // go ahead and delete all of the tracks for this product
                TypedArray2<AudioTrack> tracks = book.getTracks();
                for (AudioTrack help : tracks) {
                    product_status.remove(help.getTrackId());
                    AudioCache.getInstance().delete(Long.toString(product), help.getLocationPath());
                }
            }
        }

        if(downloader.isBook()) {
            ProductDownloadStatusInstance pinstance =  ProductDownloadStatusInstance.getInstance();
            ProductDownloadStatus product_status = pinstance.get(downloader.getProduct());

            product_status.remove(downloader.getBook());

            EntityDatabase book = (EntityDatabase) AudioUtil.GetAudioBook(downloader.getProduct());
            AudioTimingCalculator calculator = new AudioTimingCalculator(book);
            TypedArray2<AudioTrack> alltracks = (TypedArray2) calculator.getTracksForBook(downloader.getBook());

            String product_id = Long.toString(downloader.getProduct());

            int count = alltracks.Length();
            for(int i=0; i<count; i++) {
                AudioTrack track = alltracks.GetAt(i);
                AudioCache.getInstance().delete(product_id, track.getLocationPath());
            }
        }
    }

    /**
     * que() calls this whenever task is null. The new task then runs on the same pool as the
     * downloaders.
     */
    public void init() {
        startTime = System.currentTimeMillis();

        task = new DownloadControllerTask(owner);
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }

    class DownloadControllerTask extends AsyncTask<Void, Void, Void>
    {
        Context context = QuabeVioApplication.getInstance();
        Object owner;

        /**
         * Keeps the first pass from exiting when both queues happen to be empty. The task waits
         * for one signal first and only then checks again.
         */
        boolean firstrun = true;

        public DownloadControllerTask(Object owner)
        {
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());
            boolean controller_empty = false;

            // A static lock held for the whole loop, so only one controller loop runs at a time
            // across all instances.
            synchronized (lock)
            {
                while(!isCancelled() && !controller_empty)
                {
                    synchronized (pre_queue_lock)
                    {
                        synchronized (run_queue_lock)
                        {
                            // Fills the free run slots in FIFO order. For example, three waiting
                            // jobs and seven running ones move one job and leave two waiting.
                            while (!pre_queue.isEmpty() && run_queue.size() < PARALLEL_TASKS) {

                                BaseDownloader downloadtask = pre_queue.remove();

                                run_queue.add(downloadtask);
                                // Each downloader starts its own AsyncTask on the pool and this
                                // call returns at once, so the loop never waits on a download.
                                downloadtask.download();
                            }

                            //if we get called with no data then this is an empty run and we need to bail
                            if(pre_queue.isEmpty() && run_queue.isEmpty() && !firstrun) {
                                controller_empty = true;
                                // Clearing task is what makes the next que() call init() again.
                                task = null;
                            }
                        }
                    }

                    if(firstrun) {
                        firstrun = false;
                    }

                    // Waits until que() or a completion opens the condition. close() then resets
                    // it, so the next block waits for a new signal.
                    if(!controller_empty)
                        mCondition.block();

                    mCondition.close();

                    // Saves the queue state after every pass, including the final one.
                    statusutil.setCurrentDownloadState(getTasksInfo());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread after the loop has exited.
            EventBusAudio.getDefault().post(new DownloadControllerFinishedEvent());
        }
    }
}
