/*
 * Carries one integer reading mode, fixed at construction, for getReadingMode.
 */
package quabevio.melvovio.events;

public class ReadingModeEvent {
    private int mode;

    public ReadingModeEvent(int mode) {
        this.mode = mode;
    }

    public int getReadingMode() {
        return mode;
    }
}
