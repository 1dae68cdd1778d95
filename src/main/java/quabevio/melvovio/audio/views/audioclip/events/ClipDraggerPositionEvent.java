/*
 * Holds one clip-dragger position report as the dragged view, a delta, a position and a released
 * flag. All four values are set by the constructor and have no setters.
 */
package quabevio.melvovio.audio.views.audioclip.events;

import android.view.View;

import unnamed.Log2;

public class ClipDraggerPositionEvent {

    private int position;
    private boolean released;
	private View view;
    private int delta;

    public ClipDraggerPositionEvent(View view, int delta, int position, boolean released) {
        this.view = view;
        this.delta = delta;
        this.position = position;
        this.released = released;
    }

    @Override
    public String toString() {
        // The delta is left out of the string form, so only position, released and view show up in
        // log output.
        return "ClipDraggerPositionEvent{" +
                "position=" + position +
                ", released=" + released +
                ", view=" + view +
                '}';
    }

    public int getPosition() {
        return position;
    }

    public int getDelta() {
        // Each call writes the delta through the Log2 singleton before returning it.
        Log2.getInstance().printMessage(" ------------------- >> "+ delta);
        return delta;
    }

    public boolean isReleased() {
        return released;
    }

	public View getView() { return view; }
}
