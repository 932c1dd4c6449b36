/*
 * Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2), which no registry here serves at a version
 * that has it. Written from its caller dialog/ShowVideoDialog.kt. It renders no video: it keeps what the dialog
 * gives it (the video Uri, the player, the play state) so that the dialog opens and closes.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * The media at one Uri.
 */
public class ExtractorMediaSource {

    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
    }
}
