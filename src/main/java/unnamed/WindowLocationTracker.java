/*
 * Follows one reader window at a time and passes its location updates to registered listeners as
 * LocationRangeSnapshot objects. Windows join through handle, which makes a window current when
 * the holder field is null. A WEB_TEXT_VIEW_USER_FOCUS notification from a known window switches
 * to that window. Only the current window's WINDOW_LOCATION_UPDATE notifications are subscribed,
 * and lastStartVerse and lastEndVerse carry the previous snapshot's verses so the next snapshot
 * can flag what changed. Windows and listeners are held in weak collections.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otBook.util.otWindowLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

public class WindowLocationTracker extends ComparableObject implements Handler2
{
	public WeakList<ReaderWindow> windowListeners;

	private WeakHolder<ReaderWindow> currentWindow;

	public WeakList<LocationListener> locationListeners;

	private long windowId;

	private otVerseLocation lastStartVerse;

	private otVerseLocation lastEndVerse;

	public WindowLocationTracker(long id) {
		this.windowListeners = new WeakList<ReaderWindow>(ReaderWindow.class);
		this.currentWindow = null;
		this.locationListeners = new WeakList<LocationListener>(LocationListener.class);
		this.windowId = id;
		// The focus notification is registered for all senders at construction. Location updates
		// are registered per window in setCurrentWindow.
		otNotificationCenter.Instance().Register(this, "WEB_TEXT_VIEW_USER_FOCUS");
		this.lastStartVerse = null;
		this.lastEndVerse = null;
	}

	@Override
	public void HandleNotification(ComparableObject sender, String name, ComparableObject obj) {
		LocationRangeSnapshot newRange;

		otWindowLocationRange locationRange;

		// The == test catches the same literal instance cheaply, and StringUtils.equals covers
		// equal strings from other instances and a null name.
		if (name == "WINDOW_LOCATION_UPDATE" || StringUtils.equals(name, "WINDOW_LOCATION_UPDATE"))
		{
			locationRange = ComparableObject.asType(obj, otWindowLocationRange.class);

			if (locationRange == null)
			{
				otLogger.Instance().LogWarning(String.format("Null location range..."));
			}
			else
			{
				// The stored verses let the snapshot set its start and end change bits against the
				// previous update.
				newRange = new LocationRangeSnapshot(locationRange, otLibrary.getInstance(), this.lastStartVerse, this.lastEndVerse);

				for (LocationListener l : this.locationListeners.toStrongList())
				{
					// A listener that is itself the sender is skipped, so it is not told about an
					// update it posted.
					if (l != null && l != ComparableObject.asType(sender, LocationListener.class))
					{
						l.LocationChanged(newRange);
					}
				}

				// The display verse preferring the library verse is stored, the same verse the
				// snapshot uses for its start comparison.
				this.lastStartVerse = newRange.getDisplayVerse(true);
				this.lastEndVerse = newRange.getEndVerse();
			}
		}
		else if (name == "WEB_TEXT_VIEW_USER_FOCUS" || StringUtils.equals(name, "WEB_TEXT_VIEW_USER_FOCUS"))
		{
			// setCurrentWindow ignores a sender that never joined through handle.
			this.setCurrentWindow(ComparableObject.asType(sender, ReaderWindow.class));
		}

	}

	public final ReaderWindow getCurrentWindow() {
		ReaderWindow currentWindow;
		currentWindow = null;

		if (this.currentWindow != null)
		{
			// Returns null when no window is held or the weakly held window has been collected.
			currentWindow = this.currentWindow.ref.get();
		}

		return currentWindow;
	}

	public final otLocationRange getCurrentLocationRange() {
		otLocationRange locationRange;
		ReaderWindow w;

		locationRange = null;
		w = this.getCurrentWindow();

		if (w != null)
		{
			locationRange = w.GetCurrentLocationRange();
		}

		return locationRange;
	}

	@Override
	public final void handle(ReaderWindow window) {
		// addUnique keeps a window from being listed twice when handle is called again.
		this.windowListeners.addUnique(window);

		if (this.currentWindow == null) {
			this.setCurrentWindow(window);
		}
	}

	public final void setCurrentWindow(ReaderWindow window) {
		ReaderWindow currentWindow;
		ComparableObject sender;
		Location startLocation;
		Location endLocation;

		currentWindow = this.getCurrentWindow();

		// No change when the window is already current, or when a non-null window was never added
		// through handle. Passing null clears the current window.
		if (window == currentWindow || window != null && !this.windowListeners.contains(window))
		{
			return;
		}


		if (currentWindow != null)
		{
			// The previous window's update subscription is dropped before subscribing to the new
			// sender, so updates come from one window only.
			otNotificationCenter.Instance().Unregister(this, "WINDOW_LOCATION_UPDATE");
		}

		sender = ComparableObject.asType(window, ComparableObject.class);

		if (sender != null)
		{
			otNotificationCenter.Instance().RegisterObjectForNotification(this, "WINDOW_LOCATION_UPDATE").FromSender(sender);
		}

		this.currentWindow = null;

		if (window != null)
		{
			this.currentWindow = new WeakHolder<ReaderWindow>(window);
		}

		// The last verses are seeded from the new window's current position, so its first update
		// is compared against where it already is. A null window clears them.
		startLocation = window == null ? null : window.GetCurrentStartLocation();
		this.lastStartVerse = startLocation == null ? null : startLocation.getVerseLocation();
		endLocation = window == null ? null : window.GetCurrentEndLocation();
		this.lastEndVerse = endLocation == null ? null : endLocation.getVerseLocation();

	}

	public final void addLocationListener(LocationListener listener) {
		this.locationListeners.addUnique(listener);
	}
}
