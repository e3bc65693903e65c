/*
 * Wraps an ExoPlayer instance behind the app's IMoviePlayer interface, drawing video into a
 * SurfaceView while driving a SeekBar and the hosting activity, which every callback casts to
 * PlayerView. createPlayer, or one of the prepareExoPlayerFrom variants for byte arrays, files,
 * URLs and raw resources, builds a player, attaches the shared event listener and prepares a media
 * source. The listener turns playback states into loading-icon, counting and play-flag updates,
 * and releases the player when the media ends. setProgress runs a once-a-second Handler loop that
 * moves the seek bar and reports times for as long as the isPlaying flag holds. mSurface must be
 * set before createPlayer, and the seek and toggle methods need a live player.
 */
package com.cyravo.company

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.SurfaceView
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.cyravo.company.Interfaces.IMoviePlayer
import com.cyravo.company.Interfaces.PlayerView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import java.util.Formatter
import java.util.Locale
import org.videolan.libvlc.MediaPlayer

/**
 * The activity must implement PlayerView, since every event path casts it. The seek bar is shared
 * between the progress loop, which writes it, and the user, whose drags seek the player.
 */
class ExoPlayerMoviePlayer(private var activity: Activity,
                           private var seekPlayerProgress: SeekBar
) : IMoviePlayer, MediaPlayer.EventListener {

    /**
     * Must be assigned before createPlayer reads it; otherwise the lateinit access throws.
     */
    override lateinit var mSurface: SurfaceView
    /**
     * Null before any create or prepare call and again after releasePlayer. Methods that use !!
     * throw while it is null.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * The class's own play flag, kept apart from exoPlayer.playWhenReady. setPlayPause, playToggle
     * and the listener set it, and it alone decides whether the progress loop keeps reposting
     * itself.
     */
    private var isPlaying = false
    private var btnPlay: ImageButton? = null
    private var txtCurrentTime: TextView? = null
    private var txtEndTime: TextView? = null
    /**
     * Created lazily by setProgress, so it is bound to the looper of the thread that first starts
     * the loop.
     */
    private var handler: Handler? = null

    /**
     * Jumps 10,000 ms ahead of the current position, for example 42,000 to 52,000. The activity is
     * told to count before the seek.
     */
    override fun fastForward() {
        (activity as PlayerView).setCounting(true)
        exoPlayer!!.seekTo(exoPlayer!!.currentPosition + 10000)
    }

    override fun fastRewind() {
        (activity as PlayerView).setCounting(true)
        // Jumps 10 s back from the current position, but not before 0.
        exoPlayer!!.seekTo((exoPlayer!!.currentPosition - 10000).coerceAtLeast(0))
    }

    /**
     * Starting goes through setPlayPause(true), which also sets playWhenReady and restarts the
     * progress loop. Stopping clears the flag, so the loop ends on its next tick.
     */
    override fun playToggle() {
        if (!isPlaying) {
            setPlayPause(true)
            setPlaying(true)
        } else {
            setPlayPause(false)
            setPlaying(false)
        }
    }

    /**
     * Takes seconds and seeks in milliseconds, for example 75 to 75,000. The multiply is done in
     * Int, so positions up to 2,147,483 s fit. setProgress then resets the bar and restarts the
     * loop.
     */
    override fun setPosition(position: Int) {
        (activity as PlayerView).setCounting(true)
        exoPlayer!!.seekTo((position * 1000).toLong())
        setProgress()
    }

    /**
     * A second call does nothing because the field is already null. A running progress loop stops
     * on its next tick, since it checks for a null player.
     */
    override fun releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.stop()
            exoPlayer!!.release()
            exoPlayer = null
        }
    }

    /**
     * The media string is parsed as a Uri and read through DefaultDataSourceFactory. Unlike the
     * prepare variants, this path also installs the seek bar listener and sets playWhenReady, so
     * playback starts once the player is ready.
     */
    override fun createPlayer(media: String) {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()

        exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)

        exoPlayer!!.setVideoSurfaceView(mSurface)

        val userAgent = Util.getUserAgent(activity, "com.cyravo.company")

        val dataSourceFactory = DefaultDataSourceFactory(activity, userAgent, null)

        val extractorsFactory = DefaultExtractorsFactory()
        val videoSource = ExtractorMediaSource(
            Uri.parse(media), dataSourceFactory, extractorsFactory, null, null)

        // Added before prepare so that the buffering and ready states caused by preparation reach
        // the listener.
        exoPlayer!!.addListener(eventListener)

        exoPlayer!!.prepare(videoSource)

        initMediaControls()

        initSeekBar()

        setPlayPause(true)
    }

    /**
     * The old player is released before the new one is built, so the surface and the listener are
     * only ever attached to one instance.
     */
    fun changeChannel(url: String) {
        releasePlayer()
        createPlayer(url)
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    override fun setPlaying(isPlaying: Boolean) {
        this.isPlaying = isPlaying
    }

    override fun onEvent(event: MediaPlayer.Event) {
        TODO("not implemented")
    }

    companion object {
        private val TAG = "MainActivity"
    }

    /**
     * Shared by every creation path, so all of them report buffering, ready, ended and error
     * states to the activity in the same way.
     */
    private val eventListener = object : ExoPlayer.EventListener {

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?) {
            Log.i(TAG, "onTimelineChanged")
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            Log.i(TAG, "onTracksChanged")
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            Log.i(TAG, "onLoadingChanged")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.i(TAG, "onPlayerStateChanged: playWhenReady = $playWhenReady playbackState = $playbackState")
            // STATE_IDLE changes nothing. Buffering shows the loading icon and ready hides it.
            when (playbackState) {
                ExoPlayer.STATE_IDLE -> {

                }
                ExoPlayer.STATE_BUFFERING -> {
                    (activity as PlayerView).showLoadingIcon(true)
                }
                ExoPlayer.STATE_READY -> {
                    (activity as PlayerView).showLoadingIcon(false)
                    // The flag follows playWhenReady. Setting it true here does not start the
                    // progress loop; only setProgress posts that loop.
                    if (exoPlayer!!.playWhenReady) {
                        (activity as PlayerView).setCounting(true)
                        setPlaying(true)
                    }
                    else {
                        (activity as PlayerView).setCounting(true)
                        setPlaying(false)
                    }
                }
                // After this call exoPlayer is null, so seeking or toggling throws until a new
                // player is created. The activity is notified only after the release.
                ExoPlayer.STATE_ENDED -> {
                    releasePlayer()
                    (activity as PlayerView).onVideoEnd()
                }
            }
        }

        // Nothing plays any more: the activity hides its loading icon and the play state follows.
        override fun onPlayerError(error: ExoPlaybackException) {
            Log.i(TAG, "onPlaybackError: " + error.message)
            (activity as PlayerView).showLoadingIcon(false)
            // Clearing the flag also ends the progress loop on its next tick.
            setPlaying(false)
        }

        override fun onPositionDiscontinuity() {
            Log.i(TAG, "onPositionDiscontinuity")
        }
    }

    /**
     * Like the other prepare variants, this one neither sets playWhenReady nor installs the seek
     * bar listener, so the caller must start playback with setPlayPause.
     */
    private fun prepareExoPlayerFromByteArray(data: ByteArray, surfaceView: SurfaceView) {
        val loadControl = DefaultLoadControl()
        val trackSelector = DefaultTrackSelector(null)

        exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)

        exoPlayer!!.setVideoSurfaceView(surfaceView)

        exoPlayer!!.addListener(eventListener)

        val byteArrayDataSource = MByteArrayDataSource(data)

        Log.i(TAG, "ByteArrayDataSource constructed.")

        // Always hands out the same in-memory data source.
        val dataSourceFactory = DataSource.Factory { byteArrayDataSource }

        Log.i(TAG, "DataSource.Factory constructed.")

        // This is the MediaSource representing the media to be played.
        val audioSource = ExtractorMediaSource(byteArrayDataSource.uri, dataSourceFactory, DefaultExtractorsFactory(), null, null)

        Log.i(TAG, "Audio source constructed.")

        // Prepare the player with the source.
        exoPlayer!!.prepare(audioSource)

        initMediaControls()
    }

    /**
     * Reads a local file through a single FileDataSource that the factory hands out every time.
     */
    fun prepareExoPlayerFromFileUri(uri: Uri, surfaceView: SurfaceView) {
        val loadControl = DefaultLoadControl()
        val trackSelector = DefaultTrackSelector(null)

        exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)

        exoPlayer!!.setVideoSurfaceView(surfaceView)

        exoPlayer!!.addListener(eventListener)

        val dataSource = FileDataSource()

        val uriForDataSpec = DataSpec(uri)
        // The source is opened here because its uri is read for the media source below. A failed
        // open is printed and thrown to the caller.
        try {
            dataSource.open(uriForDataSpec)
        } catch (th: FileDataSource.FileDataSourceException) {
            th.printStackTrace()
            throw th
        }

        val dataSourceFactory = DataSource.Factory { dataSource }
        // This is the MediaSource representing the media to be played.
        val audioSource = ExtractorMediaSource(dataSource.uri, dataSourceFactory, DefaultExtractorsFactory(), null, null)
        // Closed again, since the player opens it itself when it loads.
        dataSource.close()
        // Prepare the player with the source.
        exoPlayer!!.prepare(audioSource)

        initMediaControls()
    }


    /**
     * Same pipeline as createPlayer, but without starting playback or wiring the seek bar.
     */
    fun prepareExoPlayerFromURL(uri: Uri, surfaceView: SurfaceView) {
        val trackSelector = DefaultTrackSelector()

        // Create a default LoadControl
        val loadControl = DefaultLoadControl()

        // Create the player
        exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)

        exoPlayer!!.setVideoSurfaceView(surfaceView)

        val userAgent = Util.getUserAgent(activity, "com.cyravo.company")

        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(activity, userAgent, null)

        val extractorsFactory = DefaultExtractorsFactory()

        val videoSource = ExtractorMediaSource(
            uri, dataSourceFactory, extractorsFactory, null, null)

        exoPlayer!!.addListener(eventListener)

        // Prepare the player with the source.
        exoPlayer!!.prepare(videoSource)

        initMediaControls()

    }

    /**
     * Reads an app raw resource through a single RawResourceDataSource that is opened once up
     * front.
     */
    fun prepareExoPlayerFromRawResourceUri(uri: Uri, surfaceView: SurfaceView) {
        val loadControl = DefaultLoadControl()
        val trackSelector = DefaultTrackSelector(null)

        exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)

        exoPlayer!!.setVideoSurfaceView(surfaceView)

        exoPlayer!!.addListener(eventListener)

        val dataSource = RawResourceDataSource(activity)

        val uriForDataSpec = DataSpec(uri)
        // Opened up front for the same reason: dataSource.uri is passed to the media source. A
        // failure is printed and thrown to the caller.
        try {
            dataSource.open(uriForDataSpec)
        } catch(e: RawResourceDataSource.RawResourceDataSourceException) {
            e.printStackTrace()
            throw e
        }

        val dataSourceFactory = DataSource.Factory { dataSource }

        // This is the MediaSource representing the media to be played.
        val audioSource = ExtractorMediaSource(dataSource.uri, dataSourceFactory, DefaultExtractorsFactory(), null, null)
        // Closed again, since the player opens it itself when it loads.
        dataSource.close()
        // Prepare the player with the source.
        exoPlayer!!.prepare(audioSource)

        initMediaControls()
    }

    private fun initMediaControls() {
        initPlayButton()
        initTxtTime()
    }

    /**
     * Only a start calls setProgress and restarts the loop. A pause relies on the cleared flag to
     * end the loop.
     */
    fun setPlayPause(play: Boolean) {
        setPlaying(play)
        exoPlayer!!.playWhenReady = play
        if (isPlaying()) setProgress()
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss once an hour is reached. For example, 65,000 ms
     * gives 01:05 and 3,725,000 ms gives 3725 s, which is 1:02:05. Taking minutes modulo 60 only
     * matters when hours are shown.
     */
    private fun stringForTime(timeMs: Int): String {

        val mFormatBuilder: StringBuilder = StringBuilder()
        val mFormatter: Formatter = Formatter(mFormatBuilder, Locale.getDefault())

        val totalSeconds = timeMs / 1000

        val seconds            = totalSeconds % 60
        val minutes           = (totalSeconds / 60) % 60
        val hours             = totalSeconds / 3600

        mFormatBuilder.setLength(0)

        return if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    private fun initPlayButton() {

    }

    /**
     * Resets the bar to 0 and sets its max in whole seconds, for example a duration of 5,400,000
     * ms gives 5400.
     */
    private fun setProgress() {
        with(seekPlayerProgress) {
            progress = 0
            max = exoPlayer!!.duration.toInt() / 1000
        }
        if (handler == null) handler = Handler()
        // Updates the seek bar and times once a second while playing. A loop already running is
        // dropped first, so only one runs.
        handler!!.removeCallbacksAndMessages(null)
        // The first run comes through post; each later run reschedules itself. The loop ends when
        // the player is null or the flag is false, because nothing reposts it then.
        handler!!.post(object : Runnable {
            override fun run() {
                if (exoPlayer != null && isPlaying) {
                    with(seekPlayerProgress) {
                        max = exoPlayer!!.duration.toInt() / 1000
                        // The position is truncated to whole seconds, for example 125,400 ms
                        // becomes 125.
                        val totalSeconds = exoPlayer!!.currentPosition.toInt() / 1000

                        progress = totalSeconds
                        (activity as PlayerView).setTimes(exoPlayer!!.duration / 1000,
                            totalSeconds.toLong())

                        // Call changePlayPosition every 10 seconds.
                        if (totalSeconds % 10 == 0) {
                            (activity as PlayerView).changePlayPosition(totalSeconds)
                        }
                    }

                    // Reposting itself 1,000 ms later is what keeps the loop alive.
                    handler!!.postDelayed(this, 1000)
                }
            }
        })
    }

    private fun initTxtTime() {

    }

    /**
     * Maps user drags on the bar, given in seconds, to player seeks in milliseconds.
     */
    private fun initSeekBar() {
        seekPlayerProgress.requestFocus()

        seekPlayerProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Progress values written by the loop arrive with fromUser false, so they are not
                // fed back into seeks.
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to the progress bar's position.
                    return
                }

                // For example, progress 90 seeks to 90,000 ms.
                exoPlayer!!.seekTo((progress * 1000).toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Do nothing.
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // DO nothing.
            }
        })

        seekPlayerProgress.max = 0
        // The max is only as good as the duration known at this moment; the progress loop
        // recomputes it on every tick.
        seekPlayerProgress.max = exoPlayer!!.duration.toInt() / 1000
    }
}
