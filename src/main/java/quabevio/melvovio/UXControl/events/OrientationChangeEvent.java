/*
 * A data-free event whose class is the whole message to subscribers.
 */
package quabevio.melvovio.UXControl.events;

public class OrientationChangeEvent {

    public OrientationChangeEvent() {}
}
