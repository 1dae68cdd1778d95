/*
 * Maps a player type to its held ExoPlayer: MAIN_PLAYER to PlayerInstance, CLIP_PLAYER to
 * ClipPlayerInstance, and any other value to null.
 */
package quabevio.melvovio.audio.service;

import com.google.android.exoplayer2.ExoPlayer;

public class PlayerInstances
{
	public static final int CLIP_PLAYER = 2;
	public static final int MAIN_PLAYER = 1;

	public static ExoPlayer getPlayer(int type)
	{
		switch (type)
		{
			case MAIN_PLAYER:
				return PlayerInstance.getInstance().getPlayer();
			case CLIP_PLAYER:
				return ClipPlayerInstance.getInstance().getPlayer();
		}

		return null;
	}
}
