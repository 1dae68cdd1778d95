package unnamed;

import core.otFoundation.tasks.otTask;

/**
 * TaskSynchronizer synchronizes the servicing of background ServiceTasks across priority levels. A task
 * that tries to acquire while another task on a level below its own is servicing is kept waiting until
 * that task has finished servicing.
 */
public final class TaskSynchronizer extends ComparableObject {
    /**
     * Global instance, everything shares
     */
    static TaskSynchronizer INSTANCE = new TaskSynchronizer(3);

    /**
     * Lock for preventing multi-threaded access to the priority queues
     */
    protected Object queueLock = new Object();

    /**
     * Lock for preventing multi-threaded access to the waiting tasks map
     */
    protected Object orderLock = new Object();

    /**
     * Map of the task collections, keyed by priority level
     */
    protected AttributeMap queues = new AttributeMap();

    /**
     * Holds the tasks that are waiting for a busy task to finish servicing before they may run
     */
    protected AttributeMap runningTasks = new AttributeMap();

    /**
     * Creates a new synchronizer
     * @param numPriorities          The number of priority groups; three groups are always created
     */
    private TaskSynchronizer(int numPriorities) {
        //  Create one collection for each priority group
        for (int ndx = 0; ndx < 3; ++ndx) {
            // One list is created for each of the levels 0, 1 and 2. tryAcquire walks these
            // levels, so it finds no list for any level outside that range.
            SortableList coll = new SortableList<ServiceTask>();
            queues.put(new LongValue(ndx, (byte) 0), coll);
        }
    }

    /**
     * Gets the singleton instance of the task synchronizer
     * @return          The global task synchronizer
     */
    public static TaskSynchronizer getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the priority of the giving ServiceTask which should already be queued
       @param task              The ServiceTask to set the priority of
       @param priority          The new level for the task, which determines it's priority relative to others
     */
    public final void setServiceTaskPriority(ServiceTask task, int priority) {
        //  Remove the task from every priority collection
        PcList<ComparableObject> coll = queues.values();
        // Every level is scanned because the task's current level is not recorded anywhere else.
        for (int i = 0, len = coll.size(); i < len; ++i) {
            SortableList currCollection = asType(coll.getAt(i), SortableList.class);
            if (currCollection != null) {
                synchronized (queueLock) {
                    currCollection.remove(task);
                }
            }
        }

        //  Then add it to the collection of the new priority
        synchronized (queueLock) {
            SortableList newCollection = asType(queues.get(priority), SortableList.class);
            // For a priority with no list, the task ends up in no level at all, because it was
            // already removed above.
            if (newCollection != null) {
                newCollection.add(task);
            }
        }
    }

    /**
     * Tries to gain access to run the given background task, which may result in it not actually running if
     * another task is servicing
     * @param task          The task attempting to gain entry
     * @return              True if the task may begin running immediately. False if it has to wait for something else.
     */
    public final boolean tryAcquire(ServiceTask task) {
        SortableList coll = null;
        long currLevel = 1;
        boolean canRun = true;

        // A task starts at the level it was placed at (setServiceTaskPriority), any other at
        // level 1, and climbs upward until a level holds or takes it. Then every level below that
        // one is checked for a task that is still servicing. If any is found, this task is marked
        // waiting and a watcher is started, and the call returns false.
        synchronized (queueLock) {
            for (long level = 0; level < 3; ++level) {
                if (asType(queues.get(level), SortableList.class).containsEqual(task)) {
                    currLevel = level;
                }
            }
            coll = asType(queues.get(currLevel), SortableList.class);
        }

        while (coll != null) {
            boolean added;
            synchronized (queueLock) {
                added = coll.containsEqual(task) || coll.tryAdd(task);
            }

            if (added) {
                //  The task was added to this level's collection. Walk down through the levels below it
                //  until a task that is still servicing is found
                --currLevel;
                coll = null;
                while (true) {
                    synchronized (queueLock) {
                        coll = asType(queues.get(currLevel), SortableList.class);
                    }

                    if (coll != null) {
                        //  Find a running task in the collection. We have a lock around this because tasks are
                        //  placed into the queue collection before actually beginning to execute and we don't want
                        //  to conflict.
                        ServiceTask busyTask = null;
                        synchronized (queueLock) {
                            for (int i = 0, len = coll.size(); busyTask == null && i < len; ++i) {
                                ServiceTask currTask = (ServiceTask) coll.getAt(i);
                                if (currTask != null && currTask.IsServicing()) {
                                    busyTask = currTask;
                                }
                            }
                        }

                        //  A servicing task blocks this one. Mark this task as waiting unless it already is
                        if (busyTask != null) {
                            boolean taskWaiting = false;
                            synchronized (orderLock) {
                                // runningTasks is used as a set of waiting tasks. The check and
                                // the insert share orderLock, so only one watcher is started per
                                // waiting task even when several threads call in.
                                taskWaiting = (runningTasks.get(task) != null);
                                if (!taskWaiting)  {
                                    runningTasks.put(task, task);
                                }
                            }

                            if (!taskWaiting) {
                                //  Monitor the end of the running task so that we can clean stuff up once it
                                //  finishes and the service task can continue
                                final TaskSynchronizer syncRef = this;
                                final ServiceTask finishedTask = busyTask;
                                // The watcher runs on another task, so this call returns false at
                                // once instead of blocking the caller until the busy task ends.
                                otTask.Run(
                                    ()->syncRef.runWhenIdle(finishedTask, task)
                                );
                            }

                            //  Disallow running
                            canRun = false;
                            // Clearing coll also ends the outer loop, so the task stays in the
                            // list that accepted it.
                            coll = null;
                            break;
                        }
                    }

                    // The downward walk stops at the first level with no list, which is the lookup
                    // below level 0. The outer loop then ends too.
                    --currLevel;
                    if (coll == null) {
                        break;
                    }
                }
            }
            else {
                // This level declined the task, so the next higher level is tried. Beyond the last
                // level no list is found, and the task may run without having been added anywhere.
                ++currLevel;
                synchronized (queueLock) {
                    coll = asType(queues.get(currLevel), SortableList.class);
                }
            }
        }

        return canRun;
    }

    /**
     * Runs on its own task for one waiting task. The IsServicing loop re-checks the flag after
     * each wakeup, so a notify that fires before the wait starts is not missed.
     */
    private void runWhenIdle(ServiceTask blockingTask, ServiceTask waitingTask) {
        //  Wait until the blocking task has stopped servicing
        try {
            synchronized(blockingTask.GetServiceLoopDoneCondition()) {
                while (blockingTask.IsServicing()) {
                    blockingTask.GetServiceLoopDoneCondition().wait();
                }
            }
        }
        catch (InterruptedException ie) {
            //  Interrupted; go on as if the blocking task had finished
        }

        // The waiting mark is cleared before the retry, so the retry can start a fresh watcher if
        // another lower-level task is servicing by then.
        synchronized (orderLock) {
            //  Remove the task from the waiting tasks
            runningTasks.remove(waitingTask);
        }

        //  Try again to acquire and, on success, wake up the waiting task's service loop
        if (tryAcquire(waitingTask)) {
            // notifyAll requires holding the monitor of the begin condition. This wakes a service
            // loop that is blocked on that condition.
            synchronized(waitingTask.GetServiceLoopBeginCondition()) {
                waitingTask.GetServiceLoopBeginCondition().notifyAll();
            }
        }
    }
}
