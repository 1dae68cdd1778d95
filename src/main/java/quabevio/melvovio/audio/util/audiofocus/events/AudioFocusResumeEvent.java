/*
 * Event holding the focus code AudioFocusManager posts when focus is regained.
 */
package quabevio.melvovio.audio.util.audiofocus.events;

public class AudioFocusResumeEvent {
    int event;

    public AudioFocusResumeEvent(int i) {
        this.event = i;
    }

    public int getEvent() {
        return event;
    }

}
