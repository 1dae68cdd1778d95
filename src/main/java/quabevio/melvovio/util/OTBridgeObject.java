/*
 * Lets an object that cannot itself register with the notification center receive notifications.
 * The bridge registers itself under a name and forwards each notification to its delegate.
 */
package quabevio.melvovio.util;

import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;

public class OTBridgeObject extends ComparableObject {
    /**
     * Receiver of forwarded notifications. When null, notifications are dropped.
     */
    private OTBridgeableObject mDelegate;

    public OTBridgeObject(OTBridgeableObject obj) {
        super();
        mDelegate = obj;
    }

    public void RegisterForNotification(String notificationName) {
        otNotificationCenter.Instance().RegisterObjectForNotification(this, notificationName);
    }

    public void UnregisterForNotification(String notificationName) {
        otNotificationCenter.Instance().UnregisterObjectForNotification(this, notificationName.toString());
    }

    @Override
    public void HandleNotification(ComparableObject sened, String name, ComparableObject obj) {
        if (mDelegate != null)
            mDelegate.HandleNotification(sened, name, obj);
    }
}
