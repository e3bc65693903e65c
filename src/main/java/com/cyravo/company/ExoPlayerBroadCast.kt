/*
 * Plays a stream URL through ExoPlayer on the assigned SurfaceView for the IBroadCast caller.
 * createPlayer builds a SimpleExoPlayer, binds it to mSurface, wraps the URL in an extractor media
 * source and starts playback; changeChannel and releasePlayer tear down the one held instance.
 * exoPlayer is the only shared state, and it is null between a release and the next createPlayer.
 */
package com.cyravo.company

import android.app.Activity
import android.net.Uri
import android.view.SurfaceView
import com.cyravo.company.Interfaces.IBroadCast
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * Plays live channels through ExoPlayer for an IBroadCast caller. mSurface must be assigned before
 * createPlayer.
 */
class ExoPlayerBroadCast(private var activity: Activity) : IBroadCast {

    override lateinit var mSurface: SurfaceView
    /**
     * Null means no live player; releasePlayer checks it before stopping.
     */
    private var exoPlayer: SimpleExoPlayer? = null

    override fun createPlayer(media: String) {
        exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, DefaultTrackSelector(), DefaultLoadControl())
        // An unassigned lateinit mSurface throws UninitializedPropertyAccessException here.
        exoPlayer!!.setVideoSurfaceView(mSurface)

        // DefaultDataSourceFactory sends this user agent with each HTTP request.
        val userAgent = Util.getUserAgent(activity, "com.cyravo.company")
        val dataSourceFactory = DefaultDataSourceFactory(activity, userAgent, null)
        // The null handler and listener mean load errors reach no listener from here.
        val videoSource = ExtractorMediaSource(Uri.parse(media), dataSourceFactory, DefaultExtractorsFactory(), null, null)

        exoPlayer!!.prepare(videoSource)
        // Playback begins as soon as enough media is buffered, without a separate play call.
        exoPlayer!!.playWhenReady = true
    }

    /**
     * The old instance is released first, since createPlayer overwrites exoPlayer.
     */
    override fun changeChannel(url: String) {
        releasePlayer()
        createPlayer(url)
    }

    /**
     * Does nothing when already released, so a second call is harmless.
     */
    override fun releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.stop()
            exoPlayer!!.release()
            exoPlayer = null
        }
    }
}
