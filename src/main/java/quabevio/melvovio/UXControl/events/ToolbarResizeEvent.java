package quabevio.melvovio.UXControl.events;

/**
 * The toolbar icons were laid out again; width is the width of one icon, in px.
 */
public class ToolbarResizeEvent {

    public final int width;

    public ToolbarResizeEvent(int width) {
        this.width = width;
    }
}
