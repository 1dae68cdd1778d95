package core.otFoundation.thread;

/**
 * Posts work to the application's main thread.
 */
public interface ThreadDelegate {

	void runInMainThread(Runnable runnable);
}
