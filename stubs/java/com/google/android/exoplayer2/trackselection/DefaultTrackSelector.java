/*
 * Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2), which no registry here serves at a version
 * that has it. Written from its caller dialog/ShowVideoDialog.kt. It renders no video: it keeps what the dialog
 * gives it (the video Uri, the player, the play state) so that the dialog opens and closes.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
