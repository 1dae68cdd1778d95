/*
 * Process-wide registry that hands out one WindowLocationTracker per window id and creates it on
 * first request. A single static lock guards both the singleton creation and the map access, so
 * concurrent getTracker calls for the same id share one tracker.
 */
package unnamed;

public final class WindowLocationTrackerRegistry extends ComparableObject
{
	static WindowLocationTrackerRegistry instance = null;

	static Object lock = new Object();

	protected DefaultValueMap<Long, WindowLocationTracker> trackersById;

	public WindowLocationTrackerRegistry() {
		this.trackersById = new DefaultValueMap<Long, WindowLocationTracker>(WindowLocationTracker.class);
	}

	public static WindowLocationTrackerRegistry getInstance() {
		synchronized (WindowLocationTrackerRegistry.lock) {
			if (WindowLocationTrackerRegistry.instance == null) {
				WindowLocationTrackerRegistry.instance = new WindowLocationTrackerRegistry();
			}

			return WindowLocationTrackerRegistry.instance;
		}

	}

	public final WindowLocationTracker getTracker(long windowId) {
		WindowLocationTracker tracker;

		synchronized(WindowLocationTrackerRegistry.lock){

			tracker = this.trackersById.get(windowId);

			if (tracker == null)
			{
				// Creation happens inside the lock, so each id gets a single tracker, which
				// registers itself for focus notifications in its constructor.
				tracker = new WindowLocationTracker(windowId);
				this.trackersById.put2(windowId, tracker);
			}

			return tracker;
		}
	}
}
