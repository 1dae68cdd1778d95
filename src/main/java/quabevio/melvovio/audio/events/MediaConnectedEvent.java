package quabevio.melvovio.audio.events;

import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * A player screen connected to the media session: the player type and its control view.
 */
public class MediaConnectedEvent {

    public final int type;
    public final PlayerControlView controlView;

    public MediaConnectedEvent(int type, PlayerControlView controlView) {
        this.type = type;
        this.controlView = controlView;
    }
}
