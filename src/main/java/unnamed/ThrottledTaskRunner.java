package unnamed;

import core.otFoundation.tasks.otTask;

/**
 * Runs tasks in the background and queues them once the maximum number of concurrent workers
 * is reached, so that they execute at a later point in time.
 */
public final class ThrottledTaskRunner extends ComparableObject {
    /**
     * Mutex for preventing multi-threaded access to the object
     */
    public Object lock = new Object();

    /**
     * Private completion signal
     */
    private ManualResetEvent completionSignal = new ManualResetEvent(false);

    /**
     * The queue of pending tasks
     */
    public LinkedQueue<Task> pendingTasks = new LinkedQueue<Task>(Task.class);

    /**
     * Token for determining when it is okay to execute a new task
     */
    public CancelToken cancelToken = new CancelToken();

    /**
     * Current number of active private worker threads
     */
    private int activeCount = 0;

    /**
     * Maximum number of worker threads that may be active at any time
     */
    private int maxConcurrency;

    /**
     * Private constructor that accepts a dummy parameter to diferentiate the following constructor's behavior
     */
    private ThrottledTaskRunner(int maxConcurrency, byte dummy) {
        // A negative value means no limit. Zero sends every enqueued task to the pending queue and
        // starts no worker from enqueue.
        this.maxConcurrency = maxConcurrency < 0 ? Integer.MAX_VALUE : maxConcurrency;
    }

    /**
     * Initializes a new unbounded task throttler
     */
    public ThrottledTaskRunner() {
        // -1 selects the unbounded case in the private constructor.
        this(-1);
    }

    /**
     * Initializes a new task throttler to run the given number of concurrent tasks
     * @param maxConcurrency The maximum concurrent running tasks; negative means unbounded
     */
    public ThrottledTaskRunner(int maxConcurrency) {
        this(maxConcurrency, (byte) 0);
    }

    /**
     * Enqueues a new task, which may get executed at a later point in time depending on
     * the number of currently executing tasks.
     * @param task The task to enqueue
     */
    public final void enqueue(Task task) {
        synchronized (lock) {
            //  If this is already in the process of shutting down, don't let more
            //  tasks go in
            if (!cancelToken.cancelled.get()) {
                //  Enqueue and run as long as we're not throttling
                if (activeCount >= maxConcurrency) {
                    // At the limit the task waits here. A running worker takes it once its current
                    // task returns.
                    pendingTasks.enqueue(task);
                }
                else {
                    startWorker(task);
                }
            }
        }
    }

    /**
     * Private routine to start a worker for a task
     */
    private void startWorker(Task task) {
        // A null task starts no worker and is not counted.
        if (task != null) {
            ++activeCount;

            //  Capture the current token and signal for the worker
            CancelToken localToken = cancelToken;
            // The worker gets the token and signal that are current at the moment it starts.
            ManualResetEvent localSignal = completionSignal;
            final ThrottledTaskRunner localRunner = this;

            otTask.Run(
                ()->localRunner.drainQueue(task, localToken, localSignal)
            );
        }
    }


    /**
     * Private routine to process the queue and exhaust it until the cancel token says to stop processing
     * @param task          The task to run
     * @param token         The cancelation token to check for halting
     * @param signal        The signal to notify when this worker has finished
     */
    private void drainQueue(Task task, CancelToken token, ManualResetEvent signal) {
        try {
            //  Ensure that we don't queue up more work is requested to cancel. Leave quietly!
            while (task != null && !token.cancelled.get()) {
                //  Execute the task
                task.doTask(token);

                //  Don't process the next task if the current one ended up canceling things
                if (token.cancelled.get()) {
                    // Tasks still in the pending queue are left there when the token is cancelled.
                    break;
                }

                //  Try to dequeue the next item
                synchronized (lock) {
                    // Each worker runs queued tasks one after another, so no more than maxConcurrency
                    // workers run at once. The loop ends when dequeue yields null.
                    task = pendingTasks.dequeue();
                }
            }
        } finally {
            //  Remove this worker so that it's simple to tell if something is still working
            synchronized (lock) {
                --activeCount;
                if (!token.cancelled.get()) {
                    startWorker(pendingTasks.dequeue());
                }
            }
            // Every worker sets the signal when it exits.
            signal.set();
        }
    }
}
