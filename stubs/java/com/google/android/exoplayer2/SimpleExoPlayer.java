/*
 * Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2), which no registry here serves at a version
 * that has it. Written from its caller dialog/ShowVideoDialog.kt. It renders no video: it keeps what the dialog
 * gives it (the video Uri, the player, the play state) so that the dialog opens and closes.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

/**
 * Holds the prepared media source and whether it should play.
 */
public class SimpleExoPlayer {

    private ExtractorMediaSource mediaSource;
    private boolean playWhenReady;

    SimpleExoPlayer() {
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void release() {
        mediaSource = null;
        playWhenReady = false;
    }
}
