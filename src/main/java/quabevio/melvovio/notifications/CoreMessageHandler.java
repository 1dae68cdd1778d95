/*
 * Passes notifications from the otNotificationCenter singleton to a listener that is held only
 * through a weak reference. The constructor registers this object once for each message name it is
 * given. HandleNotification then forwards each delivery to the listener while it is still
 * reachable, and drops the delivery silently once the listener has been collected.
 */
package quabevio.melvovio.notifications;

import core.otFoundation.application.otNotificationCenter;

import java.lang.ref.WeakReference;

import unnamed.ComparableObject;

public class CoreMessageHandler extends ComparableObject {
    private final WeakReference<IListener> _listener;

    public CoreMessageHandler(IListener lnr, String... aMessages)
    {
        _listener = new WeakReference<>(lnr);
        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        for (String message : aMessages)
            notificationCenter.RegisterObjectForNotification(this, message);
    }

    @Override
    public void HandleNotification(ComparableObject from, String asMessage, ComparableObject aoWhat) {
        IListener lnr = _listener.get();
        if (lnr != null) lnr.handleNotification(from, asMessage, aoWhat);
    }

    public interface IListener {
        void handleNotification(Object from, String asMessage, Object aoWhat);
    }
}
