package quabevio.melvovio.audio.dash.executors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor that the audio download controller, the track and book downloaders and the
 * download list loader share. The controller's own task waits on the executor's threads for the
 * downloads it started, so the pool grows with the work instead of having a fixed size.
 */
public class AudioDownloadExecutor {

    private static AudioDownloadExecutor instance;

    private final ExecutorService executor;

    private AudioDownloadExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public static synchronized AudioDownloadExecutor Instance() {
        if (instance == null) {
            instance = new AudioDownloadExecutor();
        }
        return instance;
    }

    public static Executor get() {
        return Instance().executor;
    }
}
