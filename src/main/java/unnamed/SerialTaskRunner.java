package unnamed;

/**
 * Runs queued tasks one at a time.
 */
public final class SerialTaskRunner extends ComparableObject implements TaskListener {
	public Object lock = new Object();
	public SortableList<ComparableObject> queue = new SortableList<ComparableObject>();
	private TaskRunner current = null;

	/** Starts the first queued item if nothing is running; items that are not tasks are dropped. */
	public final void startNext() {
		synchronized (lock) {
			while (queue.size() > 0 && current == null) {
				Task task = asType(queue.getAt(0), Task.class);
				if (task != null)
					current = TaskRunner.StartNew(task, true, false, this);
				queue.removeAt(0);
			}
		}
	}

	@Override
	public final void onTaskFinished(Task task, int status) {
		// current is cleared under the lock before startNext takes the lock again, so the next
		// queued item can start.
		synchronized (lock) {
			current = null;
		}
		startNext();
	}
}
