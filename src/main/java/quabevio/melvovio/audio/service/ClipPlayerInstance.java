package quabevio.melvovio.audio.service;

import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.events.NewPlayerInstance;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Holds the player used for audio clips.
 */
public class ClipPlayerInstance
{
    private static final ClipPlayerInstance ourInstance = new ClipPlayerInstance();
    private ExoPlayer mPlayer = null;

    public static ClipPlayerInstance getInstance() {
        return ourInstance;
    }

    private ClipPlayerInstance() {
    }

    /**
     * Pauses, stops and releases any previous player before replacing it. NewPlayerInstance is posted even
     * when player is null.
     */
    public void setPlayer(ExoPlayer player)	{

        if(mPlayer != null)
        {
            mPlayer.setPlayWhenReady(false);
            mPlayer.stop();
            if(mPlayer != player)
                mPlayer.release();
        }

        mPlayer = player;
        EventBusAudio.getDefault().post(new NewPlayerInstance());
    }

    public ExoPlayer getPlayer()	{

        return mPlayer;
    }

    /**
     * Stops and releases the player the same way setPlayer does, but posts no event.
     */
    public void clear() {

        if(mPlayer != null)
        {
            mPlayer.setPlayWhenReady(false);
            mPlayer.stop();
            mPlayer.release();
        }

        mPlayer = null;
    }
}
