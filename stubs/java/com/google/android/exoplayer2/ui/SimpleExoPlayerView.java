/*
 * Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2), which no registry here serves at a version
 * that has it. Written from its caller dialog/ShowVideoDialog.kt. It renders no video: it keeps what the dialog
 * gives it (the video Uri, the player, the play state) so that the dialog opens and closes.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * A black area where the player's video would show.
 */
public class SimpleExoPlayerView extends View {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
