/*
 * Immutable event with a type code, the playWhenReady flag and a playback state, read through
 * public final fields.
 */
package quabevio.melvovio.audio.events;

public class PlayerStateChanged {

    public final int type;
    public final boolean playWhenReady;
    public final int playbackState;

    public PlayerStateChanged(int type, boolean playWhenReady, int playbackState) {
        this.type = type;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }

}
