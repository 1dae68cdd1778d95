/*
 * Downloads one track of a product on a shared executor and reports the result through
 * EventBusAudio. download() starts an AsyncTask. In the background it looks up the book and track,
 * tries the download up to three times, and records the outcome in TrackDownloadStatusUtil and in
 * the product's shared ProductDownloadStatus. It then posts ProductDownloadStatusEvent.
 * onPostExecute stops the DownloadUtil and posts DownloadTaskCompleteEvent. startTime, endTime,
 * task, cancel and downloadUtil are inherited from BaseDownloader.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.content.Context;
import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadTaskCompleteEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DownloadUtil;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.PassThroughData;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import java.util.concurrent.Executor;

import unnamed.AudioBook;
import unnamed.AudioTrack;
import unnamed.Track;

public class TrackDownloader extends BaseDownloader {
    private static final Object lock = new Object();
    private Context context = QuabeVioApplication.getInstance();

    private Executor threadPoolExecutor;
    /**
     * Starts true and is only ever ANDed with attempt results, so once false it stays false for
     * this downloader.
     */
    boolean success;

    public TrackDownloader(long product, int tracks, long track, int index, long size, Object owner) {
        super(product, tracks, track, index, size, owner);
        AudioDownloadExecutor.Instance();
        threadPoolExecutor = AudioDownloadExecutor.get();
        success = true;
    }

    @Override
    public void download() {
        startTime = System.currentTimeMillis();
        task = new TrackDownloaderTask(product, tracks, track, index, size, owner);
        // Runs on the shared pool rather than AsyncTask's default executor; the Void array
        // argument is ignored by doInBackground.
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }


    /**
     * Copies the constructor arguments but reads cancel, success and downloadUtil from the
     * enclosing downloader.
     */
    class TrackDownloaderTask extends AsyncTask<Void, Void, Void> {
        private long product;
        private int tracks;
        private long track;
        private int index;
        private long size;
        private Object owner;

        Context context = QuabeVioApplication.getInstance();

        public TrackDownloaderTask(long product, int tracks, long track, int index, long size, Object owner) {
            this.product = product;
            this.tracks = tracks;
            this.track = track;
            this.index = index;
            this.size = size;
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... value) {
            startTime = System.currentTimeMillis();
            Thread.currentThread().setName(getClass().getName() + " id=" + Thread.currentThread().getId() + " *** Running ***");
            long s = 0;
            Track audioTrack;
            long trackSize;
            ProductDownloadStatus pds = null;
            try {
                pds = ProductDownloadStatusInstance.getInstance().get(product);
                // Cancel is checked once before starting; a download already under way is not
                // interrupted here.
                if (cancel == false) {
                    final AudioBook audioBook = AudioUtil.GetAudioBook(product);
                    downloadUtil = new DownloadUtil(context);
                    // Runs exactly once, for the single track this downloader owns.
                    for (int i = 0; i <1; i++) {
                        boolean b = false;
                        audioTrack = (Track) audioBook.getTrack(track);
                        trackSize = audioTrack.GetInt64("FileSize");
                        // up to three attempts
                        for (int j = 0; j < 3 && b != true; j++) {
                            // Stops at the first true result; after three failures b stays false.
                            b = downloadUtil.downloadTrack(audioTrack, new PassThroughData(TrackDownloader.this, audioTrack, track, tracks, size));
                        }
                        success &= b;
                        new TrackDownloadStatusUtil(Long.toString(audioTrack.getProductId()),
                                audioTrack.getLocationPath()).setStatus(success);
                        // Records the track's full file size even on failure, so bytesDownloaded
                        // includes failed tracks.
                        pds.add(track, success, trackSize);
                        EventBusAudio.getDefault().post(new ProductDownloadStatusEvent(product, tracks, track, index, trackSize, size, success, cancel));
                        s = trackSize;
                    }
                }
                // Posted whether or not the download ran: s is 0 when canceled beforehand,
                // otherwise the track size.
                EventBusAudio.getDefault().post(new ProductDownloadStatusEvent(product, tracks, track, index, s, size, success, cancel));
            } catch (Throwable t) {
                t.printStackTrace();
                // Any exception, such as a book or track that cannot be found, marks the
                // downloader failed.
                success = false;
            }
            endTime = System.currentTimeMillis();
            Thread.currentThread().setName(getClass().getName() + " id=" + Thread.currentThread().getId() + " *** Done ***");
            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            // downloadUtil is made only when the task was not canceled before it ran.
            if (downloadUtil != null) {
                downloadUtil.stop();
            }
            // Reports success only when every attempt succeeded and no cancel was requested;
            // cancel is also passed on its own.
            EventBusAudio.getDefault().post(new DownloadTaskCompleteEvent(TrackDownloader.this, success && cancel == false ? true : false, cancel));
        }
    }
}
