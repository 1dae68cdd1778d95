package quabevio.melvovio;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister;
import quabevio.melvovio.consent.firebase.MessagingDelegate;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil;
import quabevio.melvovio.util.DefaultExceptionHandler;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.UIUtils;

import com.google.common.io.ByteStreams;
import com.melvovio.bible.bridge.BibleAppModule;
import com.melvovio.bible.debug.ActivityLogger;
import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;

import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import unnamed.ByteBuf;
import unnamed.ConsentDatabase;
import unnamed.ConsentManifest;

/**
 * The application object. It installs the core object graph before anything else runs, so every
 * core singleton resolves its services through it, and it is the context of the process-wide
 * helpers (getInstance()).
 */
public class QuabeVioApplication extends Application {

    private static QuabeVioApplication sInstance;

    /**
     * The locale the system gave the process when it started.
     */
    public static String sSystemLanguage;

    /**
     * Whether a file can be opened and written under the current storage root; the launcher shows
     * the storage error dialog when it cannot.
     */
    public static boolean canOpenDbFile = false;

    /**
     * When the process started, in ms.
     */
    private static long sStartTime;

    /**
     * Start of the time not yet added to the total time in the app, in ms.
     */
    private long mTotalTimeBase;

    public static QuabeVioApplication getInstance() {
        return sInstance;
    }

    /**
     * Seconds since the application was created.
     */
    public static long getStartupTimeSeconds() {
        return (System.currentTimeMillis() - sStartTime) / 1000;
    }

    /**
     * Screen metrics that the views read statically.
     */
    public static void initScreen(QuabeVioApplication app) {
        UIUtils.initScreenDimensions(app);
        DisplayMapping.Instance();
    }

    @Override
    public void onCreate() {
        // The core graph first: no core singleton may be touched before it is installed.
        IoC.Graph(new BibleAppModule(this));
        sInstance = this;
        sStartTime = System.currentTimeMillis();
        mTotalTimeBase = sStartTime;
        sSystemLanguage = Locale.getDefault().toString();
        super.onCreate();

        // Crashes are written to the crash log, then handed on to the system's handler (a plain
        // JVM, as under tests, may have none: then there is nothing to wrap).
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (systemHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(systemHandler));
        }

        registerActivityLifecycleCallbacks(ActivityLogger.Instance());
        registerActivityLifecycleCallbacks(TimesRanTracker.getInstance());
        registerActivityLifecycleCallbacks(ForgroundBackgroundTracker.getInstance());

        FirebaseTokenPersister.Companion.init(this);

        setup();
        // A data folder that can't be used keeps its databases closed: the launcher shows the
        // storage error instead of the reader.
        if (!canOpenDbFile) {
            return;
        }
        // The sync queue and the sync-server status loops (SyncEventNotifier: before its first use)
        SyncEventNotifier.init();

        // The consent manifest ships with the app: it names the services that the consent answers
        // are given for, to the first run's consent screens and to the consent database.
        ConsentManifest manifest = ConsentManifest.parseSigned(readRaw(R.raw.consent_manifest));
        FirstRunConsentUtil.Companion.setConsentManifest(manifest);
        ConsentDatabase.setCurrentSet(manifest);

        // The consent answers decide which services may collect; a later change reaches them
        // through the consent database's listeners.
        CrashlyticsDelegate.Companion.update();
        CrashlyticsDelegate.Companion.init();
        MessagingDelegate.Companion.update();
        MessagingDelegate.Companion.init(this);
        ConsentDatabase consent = ConsentDatabase.getInstance();
        consent.addListener(CrashlyticsDelegate.Companion);
        consent.addListener(MessagingDelegate.Companion);
        consent.addListener(FlurryDelegate.Companion);
    }

    private ByteBuf readRaw(int id) {
        try (InputStream in = getResources().openRawResource(id)) {
            byte[] data = ByteStreams.toByteArray(in);
            return new ByteBuf(data, data.length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Works out the storage root (again, after a storage move) and whether a file can be opened
     * under it.
     */
    public void setup() {
        String root = FileSystemUtil.getInstance().updateCurrent();
        canOpenDbFile = canOpenFileUnder(root);
    }

    private static boolean canOpenFileUnder(String root) {
        if (root == null) {
            return false;
        }
        File folder = new File(root);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File probe = new File(folder, ".open-check");
        try {
            RandomAccessFile file = new RandomAccessFile(probe, "rw");
            file.close();
            return probe.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds the time since the last call (or since start) to the total time in the app.
     */
    public void handleTotalTime() {
        long now = System.currentTimeMillis();
        long seconds = (now - mTotalTimeBase) / 1000;
        mTotalTimeBase = now;
        otApplication.Instance().UpdateTotalTime(seconds);
    }

    /**
     * True when this run is the first after an update to a newer version.
     */
    public boolean isNewVersion() {
        return storageStates.Instance().isUpdated();
    }

    public boolean networkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean wifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
