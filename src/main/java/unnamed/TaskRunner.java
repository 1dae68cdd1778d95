package unnamed;

import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

/**
 * Task runner that holds a task and is able to keep track of its running task.
 *
 */
public class TaskRunner extends ComparableObject {
    /**
     * The task has not been run yet
     */
    public static final int TASK_STATE_NOT_RUN = 0;

    /**
     * Task is currently running
     */
    public static final int TASK_STATE_RUNNING = 1;

    /**
     * Runner is currently running but has been interrupted for cancellation
     */
    public static final int TASK_STATE_RUNNING_CANCELLED = 2;

    /**
     * Task is not currently running but was interrupted for cancellation
     */
    public static final int TASK_STATE_NOT_RUNNING_CANCELLED = 3;

    /**
     * Task is not currently running but an error occurred during execution
     */
    public static final int TASK_STATE_NOT_RUNNING_ERROR = 4;

    /**
     * Task is not currently running and completed its work successfully
     */
    public static final int TASK_STATE_NOT_RUNNING_SUCCESS = 5;

    /**
     * Save the thread name of the thread that is running this task. It's just convenient...
     */
    protected String mOrigThreadName;

    /**
     * Lock for preventing multi-threaded access to the object
     */
    protected Object mLock = new Object();

    /**
     * The task that the runner is responsible for
     */
    protected Task mTask;

    /**
     * Whether the runner was given ownership of the task
     */
    protected boolean mOwnTask = false;

    /**
     * Optional handler for when the task is finished and an extra layer of listeners is required
     */
    protected TaskListener mHandler = null;

    /**
     * Token for determining when it is okay for the task to continue or if it is requested to cancel
     */
    protected CancelToken mCancelationToken = new CancelToken();

    /**
     * The state of the task runner and its task
     */
    protected int mState = TASK_STATE_NOT_RUN;

    /**
     * Default constructor
     */
    public TaskRunner() { }

    /**
     * Constructs and starts a new task runner on the given task
     * @param task             The task to run
     * @param ownTask          Whether this task runner owns the given task
     * @param threaded         True if we should execute the task in its own thread, false if it should run on the
               application's thread executor.
     * @param taskFinished     The listener to notify when the task has finished
     */
    public static TaskRunner StartNew(Task task, boolean ownTask, boolean threaded, TaskListener taskFinished) {
        // The handler is attached before starting, because SetTaskFinishedHandler throws once the
        // state has left TASK_STATE_NOT_RUN.
        TaskRunner taskRunner = new TaskRunner(task, ownTask);
        if (taskFinished != null) {
            taskRunner.SetTaskFinishedHandler(taskFinished);
        }
        taskRunner.startTask(threaded);
        return taskRunner;
    }

    /**
     * Constructs a new task runner on the given task
     * @param task             The task to run
     * @param ownTask          Whether this task runner owns the given task
     */
    public TaskRunner(Task task, boolean ownTask) {
        this();
        if (task == null) {
            // A runner always holds a task, so TaskName and _runInBackgroundThread can use mTask
            // without a check.
            throw new otException("Task must not be null");
        }
        mTask = task;
        mOwnTask = ownTask;
    }

    /**
     * Constructs a new task runner on the given task
     * @param task             The task to run
     */
    public TaskRunner(Task task) {
        this(task, true);
    }

    /**
     * Starts the task, if it hasn't been started yet, in its own thread or on the application's
     * thread executor.
     */
    public void startTask(boolean inThread) {
        // shouldStart switches the state under the lock, so repeated startTask calls run the task
        // only once.
        if (shouldStart()) {
            if (inThread) {
                Thread thd = new Thread (
                    new Runnable() {
                        @Override
                        public final void run() {
                            _runInBackgroundThread();
                        }
                    }
                );
                thd.start();
            }
            else {
                // When not threaded, the task goes to the shared executor taken from the IoC
                // graph.
                IoC.Graph().ThreadExecutor().execute(
                    new Runnable() {
                        @Override
                        public final void run() {
                            _runInBackgroundThread();
                        }
                    }
                );
            }
        }
    }

    /**
     * Sets the finished handler for the task
     * @param finishedHandler The handler
     */
    public void SetTaskFinishedHandler(TaskListener finishedHandler) {
        synchronized (mLock) {
            // The handler is fixed before the run, so it cannot change while
            // _runInBackgroundThread is reporting.
            if (mState != TASK_STATE_NOT_RUN) {
                throw new otException("Task finishedHandler may only be set before the task is run");
            }
            if (mHandler != finishedHandler) {
                mHandler = null;
                mHandler = finishedHandler;
            }
        }
    }

    /**
     * Requests that the task is asked to cancel and does so by marking the state inside here
     */
    public void RequestCancel() {
        boolean cancellationRequested = false;
        synchronized(mLock) {
            //  Mark the state as running cancellation request
            if (mState == TASK_STATE_RUNNING) {
                mState = TASK_STATE_RUNNING_CANCELLED;
                cancellationRequested = true;
            }

            //  Mark the token as cancelled
            if (cancellationRequested) {
                mCancelationToken.cancel();
            }
        }
    }

    /**
     * Requests that the task is asked to cancel and will not return until complete or the timeout transpires
     * @param timeout       The amount of time in milliseconds to wait until failure to cancel the task, or 0 to
     *                      wait until the task has finished
     *
     * Note: If the timeout expires we don't care and we go home, thus the reason for not
       throwing an exception in that circumstance.
     */
    public void RequestCancelAndWait(int timeout) {
        //  Poll every 100 ms
        int POLL_INTERVAL = 100;

        // For example, a timeout of 250 gives 250 / 100 + 1 = 3 tries, so waiting lasts up to
        // about 300 ms. A timeout of 0 gives 1 try, but the timeout == 0 check below keeps waiting
        // with no limit.
        int numTries = (timeout / POLL_INTERVAL) + 1;
        boolean stopWaiting = false;

        RequestCancel();

        while (!stopWaiting) {
            //  See the current state of the thread
            synchronized(mLock) {
                // Waiting stops as soon as the task is not running for any reason, including never
                // having started.
                if (mState != TASK_STATE_RUNNING && mState != TASK_STATE_RUNNING_CANCELLED) {
                    stopWaiting = true;
                }
            }

            //  If the thread is not finished yet, give it a moment
            if (!stopWaiting) {
                // The post-decrement lets the loop sleep numTries times before it gives up.
                if (numTries-- > 0 || timeout == 0) {
                    ThreadUtils.sleep(POLL_INTERVAL);
                }
                else {
                    break;
                }
            }
        }
    }

    /**
     * Determines if the task should start based on the task's current state
     * @return true if it should start. False if not.
     */
    public boolean shouldStart() {
        synchronized(mLock) {
            // The check and the change share the lock, so only one caller ever sees true.
            if (mState == TASK_STATE_NOT_RUN) {
                mState = TASK_STATE_RUNNING;
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the name of the task
     * @return              The task's name
     */
    public String TaskName() {
        return this.mTask.TaskName();
    }

    /**
     * Sets the name of the thread that this task is running on and keeps track of the parent thread
     * name
     * @param name          The new name to set of the thread
     * @return              The context's original name
     */
    public static String SetCurrentThreadName(String name) {
        // For example, the name "Sync" on thread id 12 becomes "Sync id=12". A null name leaves
        // the thread unchanged.
        if (name != null) {
            String currThdName = Thread.currentThread().getName();
            Thread.currentThread().setName(name + " id=" + Thread.currentThread().getId());
            return currThdName;
        }
        return "";
    }

    /**
     * Sets the thread name to the task's task name
     */
    public void applyTaskNameAsThreadName() {
        // The previous name is kept so resetThreadName can restore it after the task.
        mOrigThreadName = SetCurrentThreadName(this.mTask.TaskName());
    }

    /**
     * Resets the current thread's name to the original thread name
     */
    public void resetThreadName() {
        if (mOrigThreadName != null) {
            Thread.currentThread().setName(mOrigThreadName);
        }
        mOrigThreadName = null;
    }

    /**
     * Runs the task on the current thread, records its final state and notifies the finished handler.
     */
    public void _runInBackgroundThread() {
        applyTaskNameAsThreadName();
        // The handler is called on success and after a runtime exception, but not when the token ended
        // up cancelled.
        boolean handlerNotified = true;
        try {
            //  Execute the task's processing method
            mTask.doTask(this.mCancelationToken);

            //  Now that the task has completed, mark it's finished state
            synchronized (mLock) {
                // The final state comes from the token after doTask returns, not from the return
                // itself.
                if (mCancelationToken.cancelled.get()) {
                    mState = TASK_STATE_NOT_RUNNING_CANCELLED;
                    handlerNotified = false;
                }
                else {
                    mState = TASK_STATE_NOT_RUNNING_SUCCESS;
                }
            }
        }
        catch (otException exc) {
            // otException is logged here. Other runtime exceptions are caught below and only
            // mark the error state.
            synchronized (mLock) {
                mState = TASK_STATE_NOT_RUNNING_ERROR;
            }

            OTString msg = OTString.format("Exception caught by otTaskRunner %1$s", TaskName());
            otLogger.Instance().LogException(msg, exc);
        }
        catch (RuntimeException exc) {
            synchronized (mLock) {
                mState = TASK_STATE_NOT_RUNNING_ERROR;
            }
        }

        //  The task has finished its work, notify and finish
        if (handlerNotified) {
            synchronized (mLock) {
                if (mHandler != null) {
                    // The handler runs while mLock is held.
                    mHandler.onTaskFinished(mTask, mState);
                }
            }
        }

        //  Restore the thread name for whatever's outside of the scope of the task's processing
        resetThreadName();
    }

    /**
     * A task that has been asked to cancel but has not yet returned still counts as running.
     */
    public boolean IsRunning() {
        synchronized (mLock) {
            return mState == TASK_STATE_RUNNING || mState == TASK_STATE_RUNNING_CANCELLED;
        }
    }
}
