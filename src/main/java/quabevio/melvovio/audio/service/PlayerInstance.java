/*
 * Holds the one process-wide main ExoPlayer. setPlayer stops the old player, releases it only when
 * a different one replaces it, then posts NewPlayerInstance; clear stops, releases and drops it.
 * getPlayer returns null before a player is set and after clear.
 */
package quabevio.melvovio.audio.service;

import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.events.NewPlayerInstance;

import com.google.android.exoplayer2.ExoPlayer;

public class PlayerInstance
{
    private static final PlayerInstance ourInstance = new PlayerInstance();

    public static PlayerInstance getInstance()
    {
        return ourInstance;
    }

    private PlayerInstance() { }

    private ExoPlayer mPlayer = null;

    /**
     * Stops and releases any previous player before replacing it. NewPlayerInstance lets listeners attach to
     * the new one.
     */
    public void setPlayer(ExoPlayer player)
    {
        if (mPlayer != null)
        {
            mPlayer.setPlayWhenReady(false);
            mPlayer.stop();
            if (mPlayer != player)
            {
                mPlayer.release();
            }
        }

        mPlayer = player;

        EventBusAudio.getDefault().post(new NewPlayerInstance());
    }

    public ExoPlayer getPlayer()
    {
        return mPlayer;
    }

    public void clear()
    {
        if (mPlayer != null)
        {
            mPlayer.setPlayWhenReady(false);
            mPlayer.stop();
            mPlayer.release();
        }

        mPlayer = null;
    }
}
