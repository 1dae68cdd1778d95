/*
 * Event carrying one integer click type, fixed at construction.
 */
package quabevio.melvovio.UXControl.events;

public class TextEngineClickEvent {
    private int mType;

    public TextEngineClickEvent(int type) { mType = type; }
    public int getType() { return mType; }
}
