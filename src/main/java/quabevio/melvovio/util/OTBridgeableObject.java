/*
 * Implemented by objects that receive notifications forwarded through their own OTBridgeObject.
 */
package quabevio.melvovio.util;

import unnamed.ComparableObject;

public interface OTBridgeableObject {
    public void HandleNotification(ComparableObject sender, String name, ComparableObject obj);
    public OTBridgeObject getCoreBridge();
}
