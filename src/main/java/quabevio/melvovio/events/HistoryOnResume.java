package quabevio.melvovio.events;

/**
 * A history tab resumed: type is the tab index, window the window the history is for.
 */
public class HistoryOnResume {

    public int type;
    public int window;

    public HistoryOnResume(int type, int window) {
        this.type = type;
        this.window = window;
    }
}
