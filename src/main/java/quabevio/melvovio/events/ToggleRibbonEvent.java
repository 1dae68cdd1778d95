/*
 * Carries a single int id stored in textEngineId and returned by getWindowId.
 */
package quabevio.melvovio.events;

public class ToggleRibbonEvent {
    private int textEngineId;

    public ToggleRibbonEvent(int textEngineId) {
        this.textEngineId = textEngineId;
    }

    public int getWindowId() {
        return textEngineId;
    }
}
