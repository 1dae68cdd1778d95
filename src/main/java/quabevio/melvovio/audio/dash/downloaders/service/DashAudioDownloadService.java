/*
 * Runs a foreground Android service that takes commands by intent action to download, cancel or
 * delete either a whole audio product or one Bible book, and queues the work on a static
 * DownloadController. Progress comes back as event-bus callbacks, the onEvent overloads registered
 * in onCreate. Each callback updates the shared per-product ProductDownloadStatus, redraws the
 * single foreground notification through startNotification and rebroadcasts a Gson JSON copy of an
 * event. Every broadcast uses one action and a Bundle whose "type" extra names the extra that
 * holds the JSON. The service stops itself when the controller reports no tasks or sends its
 * finished event.
 */
package quabevio.melvovio.audio.dash.downloaders.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.BibleBookDownloader;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.DownloadController;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatusInstance;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TrackDownloader;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BibleDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DashDownloadMonitorEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.PassThroughData;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.dash.util.AudioProductUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.google.gson.Gson;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AudioBook;
import unnamed.AudioTimingCalculator;
import unnamed.AudioTrack;
import unnamed.Product2;
import unnamed.BookNames;
import unnamed.Track;
import unnamed.TypedArray2;

/**
 * Commands and progress callbacks both run through this one instance, and both rewrite the same
 * foreground notification, so whichever update runs last is the text the user sees.
 */
public class DashAudioDownloadService extends Service {

    /**
     * Passed as the subtext of every notification this service posts.
     */
    public static String service_lable = "audio download service";
    /**
     * onStartCommand compares these with contentEquals, so callers must send the exact strings.
     * Product actions read a long "product" extra, and the book actions also read "bible", "book"
     * and "index".
     */
    public static String ACTION_DOWNLOAD_PRODUCT = "ACTION_DOWNLOAD_PRODUCT";
    public static String ACTION_CANCEL_DOWNLOAD_PRODUCT = "ACTION_CANCEL_DOWNLOAD_PRODUCT";
    public static String ACTION_DELETE_PRODUCT = "ACTION_DELETE_PRODUCT";
    public static String ACTION_DOWNLOAD_BOOK_OF_BIBLE = "ACTION_DOWNLOAD_BOOK_OF_BIBLE";
    public static String ACTION_DELETE_BOOK_OF_BIBLE = "ACTION_DELETE_BOOK_OF_BIBLE";
    public static String ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE = "ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE";
    public static String ACTION_GET_SERVICE_DOWNLOAD_STATUS = "ACTION_GET_SERVICE_DOWNLOAD_STATUS";
    /**
     * Stops the service only when the controller has no tasks; otherwise it is a no-op that leaves
     * the queue running.
     */
    public static String ACTION_RESTART = "ACTION_RESTART";
    public static String ACTION_KILL_SERVICE = "ACTION_KILL_SERVICE";

    /**
     * The same id is used on every startForeground call, so each update replaces the one
     * notification instead of adding another.
     */
    public static int    FOREGROUND_SERVICE = 80808080;

    /**
     * Static so the queue outlives a single service instance. It is created lazily by the first
     * command that has an action, and onDestroy does not clear it, so a later instance reuses the
     * same controller and its tasks.
     */
    private static DownloadController controller;
    private Notification mNotification;
    long count =0;
    public Handler handler;
    /**
     * Static and created only when null, so one ProcessStatusUtil is shared across service
     * instances.
     */
    public static ProcessStatusUtil statusUtil;
    /**
     * Starts false on each new instance, so the branch in onCreate runs once per created service.
     */
    private boolean mServiceStarted = false;
    /**
     * Keyed by product id. Holds the percent of the last AudioPubDownloadStatusEvent broadcast for
     * that product, updated just before each such broadcast.
     */
    Map<Long, Integer>progress_map = new HashMap<>();

    @Override
    public void onCreate() {
        // Records in crash reports which service class was created most recently.
        CrashlyticsDelegate.Companion.setString("SERVICE_LAST_ON_CREATE", getClass().getSimpleName());
        if (!mServiceStarted) {
            // On Android O and later, a service started with startForegroundService must call
            // startForeground soon after. startNotification does that on the next line, before any
            // command arrives.
            ContextCompat.startForegroundService(this, new Intent(this, DashAudioDownloadService.class));
            mServiceStarted = true;
            startNotification("","", service_lable);
        }
        // Registration is what makes the onEvent overloads receive download events; onDestroy
        // undoes it.
        EventBusAudio.getDefault().register(this);
        if (statusUtil == null) {
            statusUtil = new ProcessStatusUtil(this);
        }
        handler =  new Handler(getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Passes the controller's finished signal on to receivers as JSON, then stops. stopSelf with
     * no start id stops the service even if other start commands were delivered.
     */
    public void onEvent(DownloadControllerFinishedEvent event){
        Gson gson = new Gson();
        String jsonString = gson.toJson(event);
        if(jsonString!= null) {
            Bundle coords = new Bundle();
            coords.putString("type", DownloadControllerFinishedEvent.type);
            // The extra is keyed by the event's type string, so a receiver reads "type" first and
            // then uses that value as the key for the JSON. Every broadcast in this class follows
            // this pattern.
            coords.putString(DownloadControllerFinishedEvent.type, jsonString);
            Intent i = new Intent();
            i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            i.putExtras(coords);
            sendBroadcast(i);
        }
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {

        EventBusAudio.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart delivers a null intent; that case, and any intent without an action,
        // does nothing except return START_STICKY.
        if(intent != null &&  intent.getAction() != null) {
            if (controller == null) {
                controller = new DownloadController(this);
            }
            if (intent.getAction().contentEquals(ACTION_RESTART)) {
                List<TaskInfo> infos = controller.getTasksInfo();
                if(infos.size() == 0){
                    stopSelf();
                }
            } else if (intent.getAction().contentEquals(ACTION_DOWNLOAD_PRODUCT)) {
                // A missing "product" extra yields 0.
                long product = intent.getExtras().getLong("product", 0L);
                AudioBook audioBook = AudioUtil.GetAudioBook(product);
                TypedArray2<AudioTrack> typedArray2 = audioBook.getTracks();
                // Sums each track's FileSize so one total serves as the shared denominator for all
                // tracks. For example, tracks of 10, 20 and 30 MB give 60 MB, and the first
                // notification shows 0 of 3 tracks and zero of that total.
                long total = 0;
                for (AudioTrack audioTrack : typedArray2) {
                    total += ((Track) audioTrack).GetInt64("FileSize");
                }
                startNotification(otLibrary.getInstance().getDocumentCached(product).GetTitle(), " " + 0 + "/" + typedArray2.Length() + " " + AudioProductUtil.getInstance().getDownloadedSize(0)+ "/" + AudioProductUtil.getInstance().getDownloadedSize(total), service_lable);
                // Tracks are queued one TrackDownloader each, in array order. Each downloader
                // carries its zero-based position, the track count and the product total, so
                // progress can be reported against the whole product.
                int track = 0;
                for(AudioTrack audioTrack : typedArray2) {
                    TrackDownloader downloader = new TrackDownloader(product, typedArray2.Length(), audioTrack.getId(), track, total,this);
                    controller.que(downloader);
                    track++;
                }

            } else if (intent.getAction().contentEquals(ACTION_CANCEL_DOWNLOAD_PRODUCT)) {


                long product = intent.getExtras().getLong("product", 0L);
                // 0 means the extra was absent, so nothing is cancelled, but the empty-queue check
                // below still runs.
                if(product != 0) {
                    controller.stopDownloadProduct(product);
                    startNotification(otLibrary.getInstance().getDocumentCached(product).GetTitle(), "canceling!", service_lable);
                }

                // Cancelling may have emptied the queue; if so, there is no reason to stay in the
                // foreground.
                List<TaskInfo> infos = controller.getTasksInfo();
                if(infos.size() == 0){
                    stopSelf();
                }
            } else if (intent.getAction().contentEquals(ACTION_DELETE_PRODUCT)) {
                long product = intent.getExtras().getLong("product", 0L);
                if(product != 0) {
                    controller.stopDownloadProduct(product);
                    // The product's cache folder is named after its id in decimal, so this removes
                    // every cached file of the product.
                    String path = Long.toString(product);
                    AudioCache.getInstance().delete(path);
                }
                // Tells the library screen to reload so the deleted product no longer shows as
                // downloaded.
                updateLibrary();
                List<TaskInfo> infos = controller.getTasksInfo();
                if(infos.size() == 0){
                    stopSelf();
                }

            } else if (intent.getAction().contentEquals(ACTION_DOWNLOAD_BOOK_OF_BIBLE)) {
                long product = intent.getExtras().getLong("product", 0L);
                boolean bible = intent.getExtras().getBoolean("bible", false);
                int book = intent.getExtras().getInt("book", -1);
                int index = intent.getExtras().getInt("index", -1);
                // All four extras must be present and "bible" must be true; otherwise the request
                // is ignored silently.
                if(product != 0 && bible && book != -1 && index != -1) {
                    Product2 audioBook = (Product2) AudioUtil.GetAudioBook(product);
                    // The book's byte size comes from the product's timing data and becomes the
                    // downloader's total for progress.
                    long size = new AudioTimingCalculator(audioBook).getFileSizeForBook(book);
                    BibleBookDownloader bookDownloader = new BibleBookDownloader(product, book, index, size, this);
                    controller.que(bookDownloader);
                    startNotification(otLibrary.getInstance().getDocumentCached(product).GetTitle(), BookNames.getBookName(book, false) + " " + " ", service_lable);
                }


            } else if (intent.getAction().contentEquals(ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE)) {
                long product = intent.getExtras().getLong("product", 0L);
                boolean bible = intent.getExtras().getBoolean("bible", false);
                int book = intent.getExtras().getInt("book", -1);
                int index = intent.getExtras().getInt("index", -1);

                if(product != 0 && bible && book != -1 && index != -1) {
                    // Only this book's task is stopped; other books of the same product keep
                    // downloading.
                    controller.stopDownloadBook(product, book);
                    startNotification(otLibrary.getInstance().getDocumentCached(product).GetTitle(), BookNames.getBookName(book, false) + " " + " canceling!", service_lable);
                }

                List<TaskInfo> infos = controller.getTasksInfo();
                if(infos.size() == 0){
                    stopSelf();
                }

            } else if (intent.getAction().contentEquals(ACTION_DELETE_BOOK_OF_BIBLE)) {
                long product = intent.getExtras().getLong("product", 0L);
                boolean bible = intent.getExtras().getBoolean("bible", false);
                int book = intent.getExtras().getInt("book", -1);
                int index = intent.getExtras().getInt("index", -1);

                if(product != 0 && bible && book != -1 && index != -1) {
                    controller.stopDownloadBook(product, book);
                    // Drops the book from the shared status so it no longer counts toward
                    // downloaded books or bytes.
                    ProductDownloadStatus productDownloadStatus = ProductDownloadStatusInstance.getInstance().get(product);
                    productDownloadStatus.remove(book);
                    Product2 audioBook = (Product2) AudioUtil.GetAudioBook(product);
                    AudioTimingCalculator audioTimingCalculator = new AudioTimingCalculator(audioBook);
                    // Deletes each of the book's tracks by its location path inside the product's
                    // cache folder, leaving other books' files in place.
                    TypedArray2<AudioTrack> typedArray2 = (TypedArray2) audioTimingCalculator.getTracksForBook(book);
                    for(int i = 0 ; i < typedArray2.Length() ; i++ ){
                        String path = Long.toString(product);
                        AudioCache.getInstance().delete(path, typedArray2.GetAt(i).getLocationPath());
                    }
                    updateLibrary();
                }
                List<TaskInfo> infos = controller.getTasksInfo();
                if(infos.size() == 0){
                    stopSelf();
                }

            }else if (intent.getAction().contentEquals(ACTION_GET_SERVICE_DOWNLOAD_STATUS)) {
                // Replies to a status query with every current task as a TaskInfoEvent, and stops
                // when none remain.
                DownloadController download_controller = controller;
                 if(download_controller != null) {
                     List<TaskInfo> infos = download_controller.getTasksInfo();
                     TaskInfoEvent event = new TaskInfoEvent(infos);
                     String jsonString = new Gson().toJson(event);
                     Bundle coords = new Bundle();
                     coords.putString("type", TaskInfoEvent.type);
                     coords.putString(TaskInfoEvent.type, jsonString);
                     Intent i = new Intent();
                     i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                     i.putExtras(coords);
                     sendBroadcast(i);
                     if(infos.size() == 0){
                         stopSelf();
                     }
                 }
            }else if(intent.getAction().contentEquals(ACTION_KILL_SERVICE)){
                stopSelf();
            }
        }
        // Sticky, so the system recreates the service after killing it and delivers a null intent,
        // which the check at the top handles.
        return START_STICKY;
    }

    /**
     * Broadcasts a LibraryReloadEvent with the shared type/JSON layout so the library UI refreshes
     * its downloaded state.
     */
    private void updateLibrary() {
        LibraryReloadEvent event = new LibraryReloadEvent();
        String jsonString = new Gson().toJson(event);
        if(jsonString!= null) {
            Bundle coords = new Bundle();
            coords.putString("type", LibraryReloadEvent.type);
            coords.putString(LibraryReloadEvent.type, jsonString);
            Intent i = new Intent();
            i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            i.putExtras(coords);
            sendBroadcast(i);
        }
    }

    /**
     * Overwrites the event's total with the aggregate bytes from the shared status before
     * serializing, so receivers get product-wide progress rather than one track's. Cancelled
     * events are not broadcast, but the notification still switches to the canceling text.
     */
    public void onEvent(ProductDownloadStatusEvent event) {
        ProductDownloadStatus currentDownloadStatus = ProductDownloadStatusInstance.getInstance().get(event.getProduct());
        long trackdownloaded = currentDownloadStatus.tracksDownloaded();
        long downloadedValue = currentDownloadStatus.bytesDownloaded();
        event.setTotalDownloaded(downloadedValue);
        Gson gson = new Gson();
        String jsonString = gson.toJson(event);
        if(jsonString!= null && !event.isCanceled()) {
            Bundle coords = new Bundle();
            coords.putString("type", ProductDownloadStatusEvent.type);
            coords.putString(ProductDownloadStatusEvent.type, jsonString);
            Intent i = new Intent();
            i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            i.putExtras(coords);
            sendBroadcast(i);
        }

        String nString = otLibrary.getInstance().getDocumentCached(event.getProduct()).GetTitle();

        // Notification body: tracks done over the event's track count, then downloaded bytes over
        // the product size, both formatted by getDownloadedSize.
        String mString =  " " +  trackdownloaded + "/" + event.getTracks() + " " + AudioProductUtil.getInstance().getDownloadedSize(downloadedValue) + "/" + AudioProductUtil.getInstance().getDownloadedSize(event.size());
        if (!event.isCanceled()) {
            startNotification(nString, mString, service_lable);
        }else{
            startNotification(nString, "In process of canceling", service_lable);
        }


        // Uses a newly built ProductDownloadStatus for the product, not the shared instance. The
        // library reloads when its downloaded-track count equals the audio book's track count.
        ProductDownloadStatus productDownloadStatus = new ProductDownloadStatus(event.getProduct());
        AudioBook audioBook = AudioUtil.GetAudioBook(event.getProduct());

        if(audioBook != null) {
            if (productDownloadStatus.tracksDownloaded() == audioBook.getTracks().Length()) {
                updateLibrary();
            }
        }
    }

    /**
     * A book value of -1 marks a track of a whole-product download; any other value is a track
     * within a Bible-book download.
     */
    public void onEvent(DashDownloadMonitorEvent event) {
        PassThroughData passThroughData = event.getData();
        Gson gson = new Gson();
        if(passThroughData.getBook() == -1) {
            // Bytes done on this track are its FileSize times the percent over 100. For example,
            // 2,000,000 bytes at 45 percent gives 900,000.
            long downloadedValue = (long) (((Track) passThroughData.getiAudioTrack()).GetInt64("FileSize")* passThroughData.getPercent() / 100f);
            ProductDownloadStatus downloadStatus = ProductDownloadStatusInstance.getInstance().get(passThroughData.getiAudioTrack().getProductId());
            if(!event.getData().isCanceled()) {
                // Stored by track id and marked complete only at exactly 100 percent. Updates from
                // a cancelled download are skipped so they don't count as progress.
                downloadStatus.add(passThroughData.getiAudioTrack().getId(), passThroughData.getPercent() == 100, downloadedValue);
            }
            long trackdownloaded = downloadStatus.tracksDownloaded();
            long downloadedValueTrack = downloadStatus.bytesDownloaded();
            String nString = otLibrary.getInstance().getDocumentCached(passThroughData.getiAudioTrack().getProductId()).GetTitle();
            String mString =  " " +  trackdownloaded + "/" + passThroughData.getTracks() + " " + AudioProductUtil.getInstance().getDownloadedSize(downloadedValueTrack)+ "/" + AudioProductUtil.getInstance().getDownloadedSize(passThroughData.getSize());
            if (!event.getData().isCanceled()) {
                startNotification(nString, mString, service_lable);
            }else{
                startNotification(nString, "In process of canceling", service_lable);
            }

            long product = event.getData().getiAudioTrack().getProductId();
            // Product-level progress: the shared status's total bytes against the product size
            // from the downloader.
            AudioPubDownloadStatusEvent event1 = new AudioPubDownloadStatusEvent(event.getData().isCanceled(), product, downloadedValueTrack, passThroughData.getSize());

            String jsonString = gson.toJson(event1);
            if(jsonString!= null) {
                Bundle coords = new Bundle();
                coords.putString("type", AudioPubDownloadStatusEvent.type);
                coords.putString(AudioPubDownloadStatusEvent.type, jsonString);
                Intent i = new Intent();
                i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                i.putExtras(coords);
                Integer value = progress_map.get(product);
                if(value == null){
                    value = new Integer(-1);
                }
                // Stores this event's percent as the latest for the product before sending the
                // broadcast.
                Integer integer = event1.getPercent();
                progress_map.remove(product);
                progress_map.put(product, integer);
                sendBroadcast(i);
            }
        }else{
            // Adds getSum() to the current track's partial bytes. For example, FileSize 1,000,000
            // at 50 percent with a sum of 5,000,000 gives 5,500,000.
            long downloadedValue = (long) (((Track) passThroughData.getiAudioTrack()).GetInt64("FileSize")* passThroughData.getPercent() / 100f) + passThroughData.getSum();
            ProductDownloadStatus downloadStatus = ProductDownloadStatusInstance.getInstance().get(passThroughData.getiAudioTrack().getProductId());
            if(!event.getData().isCanceled()) {
                // In this branch progress is stored by book number rather than track id, so each
                // book has one entry holding its running byte count.
                downloadStatus.add(passThroughData.getBook(), passThroughData.getPercent() == 100, downloadedValue);
            }
            String nString = otLibrary.getInstance().getDocumentCached(passThroughData.getiAudioTrack().getProductId()).GetTitle();
            startNotification(nString, BookNames.getBookName(passThroughData.getBook(), false) + " " + " " + passThroughData.getTrack() + "/" + passThroughData.getTracks() + " "+ AudioProductUtil.getInstance().getDownloadedSize(downloadedValue) + "/"+AudioProductUtil.getInstance().getDownloadedSize(passThroughData.getSize()), service_lable);

            long product = event.getData().getiAudioTrack().getProductId();
            // Builds product-wide progress across all non-cancelled tasks for this product,
            // including those returned by getTasksInfoWithPostQ. For example, books sized 10 MB
            // and 20 MB with 10 MB and 5 MB done give 15 of 30 MB.
            List<TaskInfo> infos = controller.getTasksInfoWithPostQ();
            List<TaskInfo> info_p = new ArrayList<>();
            for(int i = 0 ; i < infos.size() ; i++){
                TaskInfo task = infos.get(i);
                if(task.getProduct() == product){
                    if(!task.isCancel()) {
                        info_p.add(task);
                    }
                }
            }
            long total = 0;
            long downloaded = 0;
            for(int i = 0 ; i < info_p.size() ; i++){
                TaskInfo task = info_p.get(i);
                total += task.getSize();
                // Reads the byte count from the second element of the book's stored entry.
                downloaded += (long)downloadStatus.get(task.getBook()).second;
            }

            AudioPubDownloadStatusEvent event1 = new AudioPubDownloadStatusEvent(event.getData().isCanceled(), product, downloaded, total);
            String jsonString = gson.toJson(event1);
            if(jsonString!= null) {
                Bundle coords = new Bundle();
                coords.putString("type", AudioPubDownloadStatusEvent.type);
                coords.putString(AudioPubDownloadStatusEvent.type, jsonString);
                Intent i = new Intent();
                i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                i.putExtras(coords);
                Integer value = progress_map.get(product);
                if(value == null){
                    value = new Integer(-1);
                }
                Integer integer = event1.getPercent();
                progress_map.remove(product);
                progress_map.put(product, integer);
                sendBroadcast(i);
            }

            // Also sends the per-book figures so views that show a single book can update
            // alongside the product total.
            BookDownloadStatusEvent bookDownloadStatusEvent = new BookDownloadStatusEvent(product, passThroughData.getBook(), passThroughData.getIndex(), downloadedValue, passThroughData.getSize(),(int) passThroughData.getTrack(), (int)passThroughData.getTracks(), true, false, passThroughData.isCanceled());
            jsonString = gson.toJson(bookDownloadStatusEvent);
            if(jsonString!= null ) {
                Bundle coords = new Bundle();
                coords.putString("type", BookDownloadStatusEvent.type);
                coords.putString(BookDownloadStatusEvent.type, jsonString);
                Intent i = new Intent();
                i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                i.putExtras(coords);
                sendBroadcast(i);
            }
        }

    }

    /**
     * Forwards the book event unchanged as JSON, updates the notification, and decides whether the
     * whole product can be reported complete.
     */
    public void onEvent(BookDownloadStatusEvent event){
        Gson gson = new Gson();
        String jsonString = gson.toJson(event);
        if(jsonString!= null) {
            Bundle coords = new Bundle();
            coords.putString("type", BookDownloadStatusEvent.type);
            coords.putString(BookDownloadStatusEvent.type, jsonString);
            Intent i = new Intent();
            i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            i.putExtras(coords);
            sendBroadcast(i);
        }

        long product = event.getProduct();
        String nString = otLibrary.getInstance().getDocumentCached(product).GetTitle();
        int book = event.getBook();
        String bookName = BookNames.getBookName(book, false);
        String mString_book = bookName + " ";
        // Notification body: book name, track position over the book's track count, then
        // downloaded bytes over the book size.
        String mString = mString_book + " " + event.getTrack() + "/" + event.getTracks() + " "+ AudioProductUtil.getInstance().getDownloadedSize(event.getDownloaded()) +"/" +  AudioProductUtil.getInstance().getDownloadedSize(event.size());

        if(!event.isCanceled()){
            startNotification(nString, mString, service_lable);
        }else{
            startNotification(nString, "In process of canceling", service_lable);
        }

        ProductDownloadStatus downloadStatus = ProductDownloadStatusInstance.getInstance().get(event.getProduct());
        AudioBook audioBook = AudioUtil.GetAudioBook(event.getProduct());
        // The cast to Product2 relies on book-level events coming only from Bible products.
        // The library is reloaded once every book of the Bible is counted as downloaded.
        if(audioBook != null && audioBook.isBible()) {
            AudioTimingCalculator audioTimingCalculator = new AudioTimingCalculator((Product2) audioBook);
            if (audioTimingCalculator.getBookNumbers().size() == downloadStatus.tracksDownloaded()) {
                updateLibrary();
            }
        }

        // Keeps only this product's tasks that are not being cancelled, to tell whether the
        // finishing book is the last one.
        List<TaskInfo> infos = controller.getTasksInfo();
        List<TaskInfo> infos_p = new ArrayList<>();
        for(int i = 0 ; i < infos.size() ; i++){
            TaskInfo task = infos.get(i);
            if(task.getProduct() == product){
                if(!task.isCancel()) {
                    infos_p.add(task);
                }
            }
        }

        // At most one task means only the finishing book is left, whether or not the controller
        // still lists it. For example, with two books queued the first book's finish broadcasts
        // nothing here, and the second book's finish sends the completion.
        if((infos_p.size() <= 1) && event.isFinished()) {

            // Fixed 100 of 100 reports the product as fully done whatever the real byte totals
            // were.
            long total = 100;
            long downloaded = 100;
            AudioPubDownloadStatusEvent event1 = new AudioPubDownloadStatusEvent(event.isCanceled(), product, downloaded, total);
            jsonString = gson.toJson(event1);
            if(jsonString!= null) {
                Bundle coords = new Bundle();
                coords.putString("type", AudioPubDownloadStatusEvent.type);
                coords.putString(AudioPubDownloadStatusEvent.type, jsonString);
                Intent i = new Intent();
                i.setAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                i.putExtras(coords);
                sendBroadcast(i);
            }
        }

    }

    public void onEvent(BibleDownloadStatusEvent event){


    }

    /**
     * Each call rebuilds the whole notification and posts it through startForeground with the
     * fixed id. That both keeps the service in the foreground and replaces the previous text.
     */
    private void startNotification(String title, String message, String service_lable) {
        NotificationManager mNotificationManager;
        Intent notificationIntent = new Intent(this, QuabeVioMainActivity.class);
        notificationIntent.setAction("DoSomething");

        // SINGLE_TOP reuses the main activity when it is already on top instead of stacking
        // another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // The immutable flag is set from Android M on, where it exists; Android 12 and later
        // require each PendingIntent to declare whether it is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Supplies the channel id, name and description used below.
        NotificationInfo info = new NotificationInfo(this, 32);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Low importance keeps the frequent progress updates silent. Creating a channel that
            // already exists does not replace its importance, so repeating this on every update is
            // harmless.
            NotificationChannel channel = new NotificationChannel(info.getChannelID(), info.getChannelName(), NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(info.getChannelDescription());

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        Notification notification = new NotificationCompat.Builder(this, info.getChannelID())
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(service_lable)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                 .setColorized(true)
                .setAutoCancel(false)
                .build();

        mNotification = notification;

        // Called again with the same id, startForeground only updates the notification already
        // shown.
        startForeground(FOREGROUND_SERVICE, mNotification);
    }

}
