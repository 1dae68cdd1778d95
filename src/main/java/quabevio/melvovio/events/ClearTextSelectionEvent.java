/*
 * Carries a window id, fixed at construction and read back through getWindowId.
 */
package quabevio.melvovio.events;

public class ClearTextSelectionEvent {
    private long mwindowID;

    public ClearTextSelectionEvent(long windowId)
    {
        mwindowID = windowId;
    }

    public long getWindowId()
    {
        return mwindowID;
    }
}
