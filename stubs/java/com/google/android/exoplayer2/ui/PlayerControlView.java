/*
 * Stand-in for ExoPlayer 2's PlayerControlView (ExoPlayer 2 is not served from Maven Central): a
 * plain container bound to a player. Children with the ids exo_play and exo_pause start and pause
 * it, and a DefaultTimeBar child (exo_progress) follows its position while the view is attached.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {

    private static final long UPDATE_INTERVAL_MS = 200;

    private Player player;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            updateTimeBar();
            if (player != null && isAttachedToWindow()) {
                postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
        bindButton("exo_play", true);
        bindButton("exo_pause", false);
        removeCallbacks(updateProgress);
        if (player != null && isAttachedToWindow()) {
            post(updateProgress);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player != null) {
            post(updateProgress);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateProgress);
        super.onDetachedFromWindow();
    }

    private void bindButton(String idName, final boolean play) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View button = id == 0 ? null : findViewById(id);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (player != null) {
                    player.setPlayWhenReady(play);
                }
            });
        }
    }

    private void updateTimeBar() {
        int id = getResources().getIdentifier("exo_progress", "id", getContext().getPackageName());
        View view = id == 0 ? null : findViewById(id);
        if (player == null || !(view instanceof TimeBar)) {
            return;
        }
        TimeBar timeBar = (TimeBar) view;
        long duration = player.getDuration();
        timeBar.setDuration(duration == C.TIME_UNSET ? 0 : duration);
        timeBar.setPosition(player.getCurrentPosition());
    }
}
