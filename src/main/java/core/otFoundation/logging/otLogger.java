/*
 * Process-wide asynchronous log dispatcher: callers queue entries and a background service loop
 * hands them to registered listeners. Every Log* overload funnels into LogMessage, which stamps
 * the entry, appends it under mLock and wakes the loop through mServiceLoopBeginCondition. The
 * loop sleeps until the queue is non-empty and the base task allows it. FlushLog then drains the
 * queue in one batch, and _logMessage fans each entry out to a snapshot of the listener list. The
 * queue lock and the listener-list lock are both released before any listener runs.
 */
package core.otFoundation.logging;

import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;

import unnamed.OTString;
import unnamed.PcList;
import unnamed.ServiceTask;
import unnamed.SortableList;
import unnamed.TypedList;

public class otLogger extends ServiceTask {

    /**
     * Volatile so the unsynchronized fast-path read in Instance sees a fully constructed, started
     * logger.
     */
    static volatile otLogger mInstance;

    static Object mInstanceLock = new Object();

    public static final String LOG_CATEGORY_NOTIFICATIONS = "Notifications";

    public static final String LOG_CATEGORY_HTTP = "HTTP";
    public static final String LOG_CATEGORY_FDL = "File Downloads";

    public static final String LOG_CATEGORY_BLOCK_CACHE = "Block Cache";

    public static final String LOG_CATEGORY_SQL = "SQL";

    public static final String LOG_CATEGORY_AUDIO = "Audio";
    public static final String LOG_CATEGORY_MESSAGES = "Messages";

    public static final String LOG_CATEGORY_STORE_INFO = "Store Info";

    /**
     * Double-checked locking: the second null test inside the lock stops two racing first callers
     * from each creating a logger and starting two service loops.
     */
    public static otLogger Instance() {
        if (mInstance != null) return mInstance;
        synchronized (mInstanceLock) {
            if (mInstance == null) {
                otLogger ret = new otLogger();
                // The loop is started before the instance is published, so no caller can queue
                // messages on a logger whose loop is not running.
                ret.StartServiceLoop();
                mInstance = ret;
            }
            return mInstance;
        }
    }


    public void AddListener(ILogListener obj) {
        synchronized (mListeners) {
            mListeners.Append(obj);
        }
    }


    /**
     * Scans backwards so RemoveAt does not shift items not yet visited. It removes every entry
     * identical (==) to obj, so a listener added twice is fully removed and an unknown one is
     * ignored.
     */
    public void RemoveListener(ILogListener obj) {
        synchronized (mListeners) {
            for (int i = mListeners.Length() - 1; i >= 0; i--) {
                if (mListeners.GetAt(i) == obj) {
                    mListeners.RemoveAt(i);
                }
            }
        }
    }

    // Verbosity levels: 1 debug, 2 info, 3 warning, 4 error, 5 fatal
    public void LogDebug(String message) {
        LogMessage(message, null, 1);
    }


    public void LogDebug(String message, String category) {
        LogMessage(message, category, 1);
    }


    public void LogInfo(String message) {
        LogMessage(message, null, 2);
    }


    public void LogInfo(String message, String category) {
        LogMessage(message, category, 2);
    }


    public void LogWarning(String message) {
        LogMessage(message, null, 3);
    }


    public void LogWarning(String message, String category) {
        LogMessage(message, category, 3);
    }


    public void LogError(String message) {
        LogMessage(message, null, 4);
    }


    public void LogError(String message, String category) {
        LogMessage(message, category, 4);
    }


    public void LogFatal(String message) {
        LogMessage(message, null, 5);
    }


    public void LogFatal(String message, String category) {
        LogMessage(message, category, 5);
    }


    /**
     * The OTString overloads silently drop the call when the message wrapper is null; a null
     * category wrapper becomes a null category.
     */
    public void LogDebug(OTString message) {
        if (message == null) return;
        LogDebug(message.value);
    }


    public void LogDebug(OTString message, OTString category) {
        if (message == null) return;
        LogDebug(message.value, category);
    }


    public void LogDebug(String message, OTString category) {
        LogDebug(message, category != null ? category.value : null);
    }


    public void LogDebug(OTString message, String category) {
        if (message == null) return;
        LogDebug(message.value, category);
    }


    public void LogInfo(OTString message) {
        if (message == null) return;
        LogInfo(message.value);
    }


    public void LogInfo(OTString message, OTString category) {
        if (message == null) return;
        LogInfo(message.value, category);
    }


    public void LogInfo(String message, OTString category) {
        LogInfo(message, category != null ? category.value : null);
    }


    public void LogInfo(OTString message, String category) {
        if (message == null) return;
        LogInfo(message.value, category);
    }


    public void LogWarning(OTString message) {
        if (message == null) return;
        LogWarning(message.value);
    }


    public void LogWarning(OTString message, OTString category) {
        if (message == null) return;
        LogWarning(message.value, category);
    }


    public void LogWarning(String message, OTString category) {
        LogWarning(message, category != null ? category.value : null);
    }


    public void LogWarning(OTString message, String category) {
        if (message == null) return;
        LogWarning(message.value, category);
    }


    public void LogError(OTString message) {
        if (message == null) return;
        LogError(message.value);
    }


    public void LogError(OTString message, OTString category) {
        if (message == null) return;
        LogError(message.value, category);
    }


    public void LogError(String message, OTString category) {
        LogError(message, category != null ? category.value : null);
    }


    public void LogError(OTString message, String category) {
        if (message == null) return;
        LogError(message.value, category);
    }


    public void LogFatal(OTString message) {
        if (message == null) return;
        LogFatal(message.value);
    }


    public void LogFatal(OTString message, OTString category) {
        if (message == null) return;
            LogFatal(message.value, category);
    }


    public void LogFatal(String message, OTString category) {
        LogFatal(message, category != null ? category.value : null);
    }


    public void LogFatal(OTString message, String category) {
        if (message == null) return;
        LogFatal(message.value, category);
    }

    public void LogException(OTString context, otException exception) {
        LogException(context != null ? context.value : null, exception);
    }


    public void LogException(String context, otException exception) {
        // Defaults to no category and error verbosity (4).
        LogException(context, exception, null, 4);
    }


    public void LogException(String context, otException exception, String category, int verbosity) {
        String s = exception == null ? null : exception.GetErrorMessage();
        // Builds context, a newline, then the error text, with null parts as empty strings; e.g.
        // context "Sync" with a null exception gives "Sync\n".
        LogMessage(String.format("%1$s\n%2$s", context == null ? "" : context, s == null ? "" : s), category, verbosity);
    }


    public void LogMessage(String message, String category, int verbosity) {
        long timestamp = otDevice.getInstance().getCurrentTime();
        otLogMessage entry = new otLogMessage(message, timestamp, category, verbosity);
        synchronized (mLock) {
            mMessageQueue.add(entry);
        }
        // The notify must hold the same monitor the loop waits on. Without it the loop would stay
        // asleep with entries pending until some later notify.
        synchronized (mServiceLoopBeginCondition) {
            mServiceLoopBeginCondition.notifyAll();
        }
    }


    @Override
    public boolean canContinue() {
        boolean msgs;
        synchronized (mLock) {
            msgs = (mMessageQueue.size() > 0);
        }
        // Both conditions must hold; the queue size is read under mLock because producers append
        // concurrently.
        return msgs && super.canContinue();
    }


    @Override
    public void _doServiceLoop() {
        while (!mCancelationToken.cancelled.get()) {
            try {
                synchronized (mServiceLoopBeginCondition) {
                    // Waiting inside a while loop re-checks canContinue after each wakeup, so an
                    // unrelated notify does not start a flush of an empty queue.
                    while (!canContinue()) {
                        mServiceLoopBeginCondition.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
            beginServicing();
            // Cancellation is checked again after waking, so a cancelled task skips the flush and
            // queued entries are not delivered.
            if (!mCancelationToken.cancelled.get()) {
                FlushLog();
            }
            endServicing();
            // Signalled after every pass, whether or not a flush ran.
            synchronized (mServiceLoopDoneCondition) {
                mServiceLoopDoneCondition.notifyAll();
            }
        }
    }


    /**
     * Public, so it can also be called directly, in which case listeners run on the caller's
     * thread instead of the loop thread.
     */
    public void FlushLog() {
        PcList<otLogMessage> msgs;
        synchronized (mLock) {
            // Copy-and-clear under mLock takes the whole batch at once; entries logged while this
            // batch is being delivered go into the next batch.
            msgs = mMessageQueue.copy();
            mMessageQueue.clear();
        }
        final int count = msgs.size();
        for (int i = 0; i < count; i++) {
            _logMessage(msgs.getAt(i));
        }
    }


    /**
     * Here the first argument is the category, unlike the otException overloads, where the first
     * string is the context; verbosity is fixed at 4.
     */
    public void LogException(String category, String message, Exception ex) {
        String s = ex == null ? null : ex.getMessage();
        LogMessage(String.format("%1$s\n%2$s", message == null ? "" : message, s == null ? "" : s), category, 4);
    }

    private TypedList<ILogListener> mListeners = new TypedList<>(ILogListener.class);

    private SortableList<otLogMessage> mMessageQueue = new SortableList<>();

    public void _logMessage(otLogMessage message) {
        final ILogListener[] snapshot;
        // Listeners are copied under the lock and called after it is released, so a listener may
        // add or remove listeners, or log, without deadlock or concurrent modification. Such
        // changes take effect from the next message.
        synchronized (mListeners) {
            final int count = mListeners.Length();
            snapshot = new ILogListener[count];
            for (int i = 0; i < count; i++) {
                snapshot[i] = mListeners.GetAt(i);
            }
        }
        for (int i = 0; i < snapshot.length; i++) {
            ILogListener listener = snapshot[i];
            // Null slots in the snapshot are skipped.
            if (listener != null) listener.LogMessage(message);
        }
    }

    @Override
    public String TaskName() {
        return "com.example.app.otLogger";
    }
}
