package quabevio.melvovio.util.keyboard.events;

/**
 * Bus event with no payload; its type alone is the signal.
 */
public class FullscreenCloseSplitEvent {

    public FullscreenCloseSplitEvent() {}
}
