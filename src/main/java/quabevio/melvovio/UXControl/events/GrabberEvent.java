/*
 * Event carrying one enable flag, fixed at construction.
 */
package quabevio.melvovio.UXControl.events;

public class GrabberEvent {

    private boolean enable = false;

    public GrabberEvent(boolean pEnable) { enable = pEnable; }
    public boolean getEnabled() { return enable; }
}
