/*
 * Plays a video from a given address in a full-screen dialog using ExoPlayer. onCreate sets the
 * style and onStart stretches the window to the whole screen. onCreateView builds the player,
 * attaches it to the layout's player view and starts playback. The player lives in the exoPlayer
 * field. onPause pauses it, and onDestroyView releases it and clears the field.
 */
package ru.cylalio.app.dialog

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import ru.cylalio.app.R

class ShowVideoDialog(val videoURL: String = "") : DialogFragment() {

    /**
     * Null until onCreateView builds it, and null again after onDestroyView.
     */
    var exoPlayer: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set in onCreate, before the dialog is built, for the style to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FULL_SCREEN_DIALOG_STYLE)
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, and setting its layout here overrides the
        // window's default wrap-content size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The system rebuilds the dialog without its address, and then it closes.
        if (videoURL.isEmpty()) {
            dismiss()
            return null
        }
        val view = inflater.inflate(R.layout.dialog_show_video, container, false)
        try {
            val bandwidthMeter = DefaultBandwidthMeter()
            // The bandwidth meter feeds the adaptive track selection, which chooses tracks from
            // the measured throughput.
            val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory(bandwidthMeter))
            exoPlayer = ExoPlayerFactory.newSimpleInstance(requireContext(), trackSelector)
            val videoURI = Uri.parse(videoURL)
            // The string passed here is used as the user agent for HTTP requests.
            val dataSource = DefaultHttpDataSourceFactory("exoplayer_video")
            val extractorsFactory = DefaultExtractorsFactory()
            // The two null arguments give the source no event handler or listener, so load errors
            // are not reported here.
            val mediaSource = ExtractorMediaSource(videoURI, dataSource, extractorsFactory, null, null)
            val simpleExoPlayerView = view.findViewById<SimpleExoPlayerView>(R.id.exoplayerView)
            simpleExoPlayerView.setPlayer(exoPlayer)
            exoPlayer!!.prepare(mediaSource)
            // Playback starts as soon as enough data has been buffered after prepare.
            exoPlayer!!.playWhenReady = true
        } catch (e: Exception){

        }
        return view
    }

    override fun onPause() {
        if (exoPlayer != null) {
            // Playback is only paused here, and the player is kept until onDestroyView.
            exoPlayer!!.playWhenReady = false
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // The player made with the view goes with it.
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroyView()
    }
}
