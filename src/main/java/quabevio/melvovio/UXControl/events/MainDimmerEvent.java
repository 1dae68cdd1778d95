/*
 * Event carrying one enable flag, read through isEnable.
 */
package quabevio.melvovio.UXControl.events;

public class MainDimmerEvent {

    private boolean enable = false;

    public MainDimmerEvent(boolean pEnable) { enable = pEnable; }
    public boolean isEnable() { return enable; }

}
