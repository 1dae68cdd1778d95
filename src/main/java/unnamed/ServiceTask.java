package unnamed;

import core.otFoundation.exception.otException;

/**
 * ServiceTask is the basis for running a task in the background that can be paused and
   resumed on the fly.
 */
public abstract class ServiceTask extends TaskRunner implements Task {
    /**
     * Source of the per-task numbers. GetHash returns these numbers, which lets tasks act as map
     * keys in the synchronizer.
     */
    static long TOTAL_TASKS = 0;
    static Object TOTAL_TASKS_MUTEX = new Object();

    /**
     * The hashable representation of this task so that it may exist in hashing collections
     */
    protected long mTaskNumber;

    /**
     * The task synchronizer to keep track of whether or not the task should run or is paused due to
       some other task running
     */
    protected TaskSynchronizer mSyncronizer;

    /**
     * Set to true while the background task is aware of servicing, which is during the time that it
       is running. Before being assigned as a task and after being finished it is not servicing
     */
    protected boolean mServicing;

    /**
     * Denotes whether or not the service task is paused from running the task's action
     */
    protected boolean mPaused;

    /**
     * Condition to block on and then run the actual service logic of the task
     */
    protected WaitCondition mServiceLoopBeginCondition;

    /**
     * Condition to fire once the service loop has been finished with its servicing and may exit the service
       loop thread
     */
    protected WaitCondition mServiceLoopDoneCondition;

    /**
     * Default constructor; the task uses the global synchronizer
     */
    public ServiceTask() {
        this(null);
    }
    /**
     * Constructor
     * @param syncronizer   The synchronizer that this task is attached to
     */
    public ServiceTask(TaskSynchronizer syncronizer) {
        synchronized(TOTAL_TASKS_MUTEX) {
            // Under the mutex each task gets a distinct number even when tasks are built on
            // several threads. The first task gets 0.
            mTaskNumber = TOTAL_TASKS++;
        }
        // null is allowed. canContinue and setServiceSyncronizerPriority then fall back to the
        // global synchronizer each time they are called.
        mSyncronizer = syncronizer;
        mServicing = false;
        mPaused = false;
        mServiceLoopBeginCondition = new WaitCondition();
        mServiceLoopDoneCondition = new WaitCondition();
        // This points the base runner at this object, so _runInBackgroundThread ends up calling
        // this class's doTask.
        mTask = asType(this, Task.class);

    }

    /**
     * Performs the default behavior of running the service loop
     * @param token     The token for requesting cancelation
     */
    @Override
    public void doTask(CancelToken token) {
        // Only the runner's own token is accepted, since cancellation state is read from that
        // token.
        if (token != mCancelationToken) {
            throw new otException("Expected the incoming token to the the same as the service task's cancelation token");
        }
        _doServiceLoop();
    }

    /**
     * Begins the servicing of the loop in its own thread
     */
    public void StartServiceLoop() {
        //  Use the base-most implementation of this method rather than an overriding class's
        super.startTask(true);
    }

    @Override
    public void RequestCancel() {
        // The base cancel sets the token first, so a loop woken below already sees the
        // cancellation.
        super.RequestCancel();

        //  Set the in-wait task to un-pause so that it will early-out from its loop and return
        synchronized (mServiceLoopBeginCondition) {
            mPaused = false;
            mServiceLoopBeginCondition.notifyAll();
        }
    }

    @Override
    public void RequestCancelAndWait(int timeoutMillis) {
        //  Set the in-wait task to un-pause so that it will early-out from its loop and return
        synchronized (mServiceLoopBeginCondition) {
            // The loop is woken before the base wait starts. The base only polls for the running
            // state to end, which a loop left paused would never reach.
            mPaused = false;
            mServiceLoopBeginCondition.notifyAll();
        }

        super.RequestCancelAndWait(timeoutMillis);
    }

    public void RequestPause() {
        synchronized (mLock) {
            // Only the flag is set here. The loop notices it on its next canContinue call.
            mPaused = true;
        }
    }

    public void RequestPauseAndWait() {
        boolean paused = false;
        synchronized (mLock) {
            paused = mPaused;
        }

        //  Nothing to wait for if the task is already paused
        if (paused) {
            return;
        }

        //  Otherwise, block this thread until the task stops servicing and then mark it paused
        try {
            // The pause is marked only after IsServicing reads false. An interrupt leaves the wait
            // early without marking the task paused.
            synchronized(mServiceLoopDoneCondition) {
                while (IsServicing()) {
                    mServiceLoopDoneCondition.wait();
                }

                synchronized (mLock) {
                    mPaused = true;
                }
            }
        }
        catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    public void Resume() {
        synchronized(mLock) {
            mPaused = false;
        }
        // The flag is cleared under mLock, but the notify has to hold the begin condition's own
        // monitor.
        synchronized(mServiceLoopBeginCondition) {
            mServiceLoopBeginCondition.notifyAll();
        }
    }

    public boolean IsServicing() {
        synchronized(mLock) {
            return mServicing;
        }
    }

    public void beginServicing() {
        synchronized (mLock) {
            mServicing = true;
        }
    }

    public void endServicing() {
        synchronized (mLock) {
            mServicing = false;
        }
    }

    /**
     * Returns false while paused. Otherwise it returns the synchronizer's answer, and a false
     * answer there may also register this task as waiting.
     */
    public boolean canContinue() {
        TaskSynchronizer syncronizer;
        synchronized (mLock) {
            //  Early out if the task has been paused for any reason
            if (mPaused) {
                return false;
            }
            syncronizer = mSyncronizer;
        }

        //  Check to see if there is a task of higher precedence running and if so, the current task doesn't continue
        //  and starts waiting for that one to finish before resuming since the synchronizer keeps track of such an
        //  operation.
        if (syncronizer != null) {
            return syncronizer.tryAcquire(this);
        }
        else {
            return TaskSynchronizer.getInstance().tryAcquire(this);
        }
    }

    public void setServiceSyncronizerPriority(int priority) {
        TaskSynchronizer syncronizer;
        synchronized (mLock) {
            syncronizer = mSyncronizer;
        }

        //  Set the priority for this task in the given synchronizer
        if (syncronizer != null) {
            syncronizer.setServiceTaskPriority(this, priority);
        }
        else {
            //  Use the original instance if no custom one is set
            TaskSynchronizer.getInstance().setServiceTaskPriority(this, priority);
        }
    }

    public WaitCondition GetServiceLoopBeginCondition() {
        return mServiceLoopBeginCondition;
    }

    public WaitCondition GetServiceLoopDoneCondition() {
        return mServiceLoopDoneCondition;
    }

    @Override
    public long GetHash()
    {
        // Task numbers are unique, so no two tasks share a hash.
        return mTaskNumber;
    }

    @Override
    public abstract String TaskName();
    public abstract void _doServiceLoop();
}
