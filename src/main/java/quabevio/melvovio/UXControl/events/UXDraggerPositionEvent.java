/*
 * Holds a snapshot of a dragger: its position, orientation, flag, percent and released state. The
 * constructor sets all five, and the class has getters but no setters.
 */
package quabevio.melvovio.UXControl.events;

public class UXDraggerPositionEvent {
    /**
     * The field defaults are always overwritten by the only constructor.
     */
    private int position = 0;
    private int orientation = 0;
    private int flag = 0;
    private float percent = 0;
    private boolean released = false;

    public UXDraggerPositionEvent(int position, int orientation, int flag, float percent, boolean released) {
        this.position = position;
        this.orientation = orientation;
        this.flag = flag;
        this.percent = percent;
        this.released = released;
    }

    public int getPosition() { return position; }
    public int getOrientation() { return orientation; }
    public int getFlag() { return flag; }
    public float getPercent() { return percent; }
    public boolean isReleased() { return released; }

}
