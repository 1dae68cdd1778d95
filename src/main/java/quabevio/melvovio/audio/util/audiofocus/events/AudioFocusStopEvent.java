/*
 * Event holding the focus code AudioFocusManager posts on permanent focus loss.
 */
package quabevio.melvovio.audio.util.audiofocus.events;

public class AudioFocusStopEvent {
    int event;

    public AudioFocusStopEvent(int i) {
        this.event = i;
    }

    public int getEvent() {
        return event;
    }

}
