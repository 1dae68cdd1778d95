package unnamed;

/**
 * Runs queued tasks, at most maxConcurrent at a time (no limit while it is negative).
 *
 * ## Ordering Cases
 * 1) Previous task finished, startPendingTasks called, maxConcurrent and running are checked,
 * items in pending are moved to running, and started.
 *
 * 2) Callers external to the task runners push a new task into pending, then trigger startPendingTasks,
 * Which may or may not fill the running queue.
 *
 */
public final class TaskScheduler extends ComparableObject implements TaskListener {
    private Object lock = new Object();
    private DefaultValueMap<Task,TaskRunner> runners = new DefaultValueMap<Task,TaskRunner>(TaskRunner.class);
    /**
     * Negative means no limit. Zero keeps every task pending until it is raised.
     */
    private int maxConcurrent = -1;
    private TypedList<Task> running = new TypedList<Task>(Task.class);
    private TypedList<Task> pending = new TypedList<Task>(Task.class);
    public TaskListener listener = null;

    /** When enqueuing a task, first Append it to the pending list, then start newly pending tasks. */
    public final void enqueue(Task task) {
        synchronized (lock) {
            pending.Append(task);
            startPendingTasks();
        }
    }

    public final IndexedIterable<Task> getRunning() {
        synchronized (lock) {
            return this.running.ToArray();
        }
    }

    public final IndexedIterable<Task> getPending() {
        synchronized (lock) {
            return this.pending.ToArray();
        }
    }

    /** This is the `this` here that is passed into the runners as the listener. */
    @Override
    public final void onTaskFinished(Task task, int i) {

        final TaskListener listener = this.listener;
        if (listener != null)
            listener.onTaskFinished(task, i);

        synchronized (lock) {
            runners.remove(task);
            running.Remove(task);
            startPendingTasks();
        }
    }

    /**
     * Lowering the limit never stops running tasks. Raising it starts waiting tasks at once.
     */
    public final void setMaxConcurrent(int max) {
        synchronized (lock) {
            this.maxConcurrent = max;
            startPendingTasks();
        }
    }

    private void startPendingTasks() {
        synchronized (lock) {
            // Starts tasks in first-in order. Each one moves from pending to running with its
            // runner recorded, all under the one lock.
            while ((maxConcurrent < 0 || running.Length() < maxConcurrent)
                    && pending.Length() > 0) {
                Task task = pending.GetAt(0);
                final TaskRunner runner = TaskRunner.StartNew(task, true, false, this /*listener*/);
                runners.put2(task, runner);
                running.Append(task);
                pending.RemoveAt(0);
            }
        }
    }


}
