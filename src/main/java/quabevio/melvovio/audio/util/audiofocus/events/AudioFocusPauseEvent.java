/*
 * Event holding the focus code AudioFocusManager posts on transient focus loss.
 */
package quabevio.melvovio.audio.util.audiofocus.events;

public class AudioFocusPauseEvent {
    int event;

    public AudioFocusPauseEvent(int i) {
        this.event = i;
    }

    public int getEvent() {
        return event;
    }

}
