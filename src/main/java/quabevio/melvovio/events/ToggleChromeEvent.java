/*
 * Signals a chrome toggle; the no-argument constructor leaves mHide false, so ShouldHide returns
 * false.
 */
package quabevio.melvovio.events;

public class ToggleChromeEvent {
    private boolean mHide = false;

    public ToggleChromeEvent(){}

    public ToggleChromeEvent(boolean hide)
    {
        mHide = hide;
    }

    public boolean ShouldHide()
    {
        return mHide;
    }
}
