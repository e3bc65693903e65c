/*
 * Plays a stream URL through LibVLC on a SurfaceView and keeps a SeekBar and the hosting
 * activity's counters in step with playback. createPlayer builds the LibVLC instance and
 * MediaPlayer, attaches the surface, starts playback and then wires the seek bar. Every other
 * player method dereferences mediaPlayer with !!, so it needs a successful createPlayer with no
 * releasePlayer since. Player events arrive in onEvent, which updates the playing flag and calls
 * into the activity. setProgress runs a once-a-second Handler loop that copies length and time to
 * the UI in whole seconds, while VLC itself works in milliseconds.
 */
package com.cyravo.company

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.SeekBar
import android.widget.Toast
import com.cyravo.company.Interfaces.IMoviePlayer
import com.cyravo.company.Interfaces.PlayerView
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Because this extends Thread, start() runs changeChannel with channelUrl, so channelUrl has to be
 * set before start().
 */
class VlcMoviePlayer(activity: Activity, seekBar: SeekBar): Thread(), IVLCVout.Callback,MediaPlayer.EventListener,
    IMoviePlayer {
    /**
     * Set by setPlayPause, playToggle and the Playing and Paused events; the progress loop stops
     * at its next tick once this is false.
     */
    private var isPlaying: Boolean = false
    override fun isPlaying(): Boolean = isPlaying
    override fun setPlaying(value: Boolean) { isPlaying = value }
    private var libvlc: LibVLC? = null
    override lateinit var mSurface: SurfaceView
    var holder: SurfaceHolder? = null
    private var mediaPlayer: MediaPlayer? = null
    private var seekPlayerProgress: SeekBar? = seekBar
    var channelUrl:String = ""
    private var handler: Handler? = null
    private var activity: Activity? = activity

    override fun createPlayer(media: String)
    {
        // A repeated call tears down the earlier player and LibVLC first, so only one pair exists
        // at a time.
        if (mediaPlayer != null && libvlc != null) {
            releasePlayer()
        }

        Log.i(TAG, "Creating vlc player")
        try {
            var options: MutableList<String?> = ArrayList()
            options.add("--aout=opensles")
            options.add("--http-reconnect")
            options.add("--audio-time-stretch")
            // The caching values are in milliseconds and apply to every media of this LibVLC
            // instance unless a media overrides them.
            options.add("--network-caching=10000");
            options.add(":live-caching=10000");
            options.add("-vvv"); // verbosity

            libvlc = LibVLC(activity, options)
            holder = mSurface.holder
            holder!!.setKeepScreenOn(true)

            // Creating media player
            mediaPlayer = MediaPlayer(libvlc)

            // The view and this callback are registered before attachViews, so onSurfacesCreated
            // can reach this object once the surface exists.
            mediaPlayer!!.vlcVout.setVideoView(mSurface)


            mediaPlayer!!.vlcVout.addCallback(this)

            mediaPlayer!!.vlcVout.attachViews()

            // Seting up media source
            val media = Media(
                libvlc,
                Uri.parse(
                    media
                )
            )
            // Hardware decoding is enabled but not forced.
            media.setHWDecoderEnabled(true, false)


            mediaPlayer!!.media = media
            // The player keeps its own reference to the media.
            media.release()
            setPlayPause(true)
            // Hands each player event to onEvent, asserting that it is non-null.
            mediaPlayer!!.setEventListener(object : MediaPlayer.EventListener {
                override fun onEvent(event: MediaPlayer.Event?) {
                    this@VlcMoviePlayer.onEvent(event!!)
                }
            })
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in creating player!", Toast.LENGTH_LONG).show()
            // There is no player for the seek bar.
            return
        }
        // Runs only after the player exists, because initSeekBar reads the media length from it.
        initSeekBar()
    }

    override fun run() {
        changeChannel(channelUrl)
    }

    fun changeChannelThread()
    {

    }
    /**
     * Reuses the player and LibVLC from createPlayer. The 100 ms caching options set on this media
     * override the 10000 ms instance defaults for this media only.
     */
    fun changeChannel(url: String) {
        var media = Media(libvlc, Uri.parse(url))
        media.addOption(":network-caching=100");
        media.addOption(":live-caching=100");

        media.addOption(":clock-jitter=0");
        media.addOption(":clock-synchro=0");

        media.addOption(":fullscreen");
        mediaPlayer!!.setMedia(media);
        media.release()
        mediaPlayer!!.setScale(150F)
        // Play video
        setPlayPause(true)
    }
    fun pausevideo()
    {
        mediaPlayer!!.pause()
    }
    fun playvideo()
    {
        setPlayPause(true)
    }


    /**
     * The early return when libvlc is null makes a second call do nothing, as when EndReached
     * releases the player and onSurfacesDestroyed follows. Views are detached and the player
     * released before LibVLC itself.
     */
    override fun releasePlayer() {
        Log.i(TAG, "releasing player started")
        if (libvlc == null) return

        mediaPlayer!!.stop()
        mediaPlayer!!.vlcVout.removeCallback(this)
        mediaPlayer!!.vlcVout.detachViews()
        mediaPlayer!!.release()
        mediaPlayer = null
        holder = null

        libvlc!!.release()
        libvlc = null
    }

    override fun onEvent(event: MediaPlayer.Event) {

        when (event.type) {
            MediaPlayer.Event.Stopped -> Log.i("stopped", "stopped")


            MediaPlayer.Event.EndReached -> {
                // The player is gone after this, so continuing needs a new createPlayer.
                releasePlayer()


                // The name is compared as a plain string, and any other activity is cast to
                // MoviePlayerActivity, which goes home and resets the saved position to 0.
                if (activity?.localClassName == "SeriesPlayerActivity")
                {
                    (activity as SeriesPlayerActivity).playNextEpisode()
                }
                else
                {
                    (activity as MoviePlayerActivity).goToHome()
                    (activity as MoviePlayerActivity).changePlayPosition(0)
                }

            }
            MediaPlayer.Event.PositionChanged ->{

                getPosition()

            }
            // Playing and Paused do the same activity calls and differ only in the flag they set.
            MediaPlayer.Event.Playing -> {

                (activity as PlayerView).showLoadingIcon(false)
                (activity as PlayerView).setCounting(true)
                setPlaying(true)
            }
            MediaPlayer.Event.Paused -> {

                (activity as PlayerView).showLoadingIcon(false)
                (activity as PlayerView).setCounting(true)
                setPlaying(false)
            }
            MediaPlayer.Event.Buffering -> {

            }
            else -> Log.i("nothing", "nothing")
        }
    }

    /**
     * Gives VLC the surface size. A zero width or height, as before layout, leaves the window size
     * unset.
     */
    override fun onSurfacesCreated(vlcVout: IVLCVout?) {
        // Application height that we pass in VLC
        val height = mSurface.height

        val width = mSurface.width

        if (width * height == 0) {
            Log.e(TAG, "Invalid surface size")
            return
        }

        mediaPlayer!!.vlcVout.setWindowSize(width, height)
        mediaPlayer!!.setAspectRatio("16:9")
        mediaPlayer!!.setScale(0f)
    }

    /**
     * Losing the surface releases the whole player.
     */
    override fun onSurfacesDestroyed(vlcVout: IVLCVout?) {
        releasePlayer()
    }

    /**
     * In seconds, as setPosition takes it.
     */
    fun getPosition(): Int {
        // VLC time is in milliseconds, so 125400 becomes 125.
        return (mediaPlayer!!.time / 1000).toInt()
    }

    fun setPlayPause(play: Boolean) {
        // The flag is set before setProgress so its loop sees the new value.
        setPlaying(play)

        mediaPlayer!!.play()
        if (!isPlaying) {
            setProgress()

        } else {
            setProgress()
        }
    }

    override fun playToggle() {
        if (!isPlaying) {
            mediaPlayer!!.play()
            setPlaying(true)
            setProgress()
        } else {
            mediaPlayer!!.pause()
            setPlaying(false)
            setProgress()
        }
    }

    private fun setProgress() {
        // Length is in milliseconds. Before it is known it can be 0 or negative, and integer
        // division then gives a max of 0.
        seekPlayerProgress!!.max = mediaPlayer!!.length.toInt() / 1000
        if (handler == null) handler = Handler()
        // A loop already running is dropped first, so only one runs.
        handler!!.removeCallbacksAndMessages(null)
        handler!!.post(object : Runnable {
            override fun run() {
                // The loop ends by not reposting once the player is released or the flag is false.
                if (mediaPlayer != null && isPlaying) {
                    val seconds: Int = mediaPlayer!!.length.toInt() / 1000
                    val position: Int = mediaPlayer!!.time.toInt() / 1000
                    seekPlayerProgress!!.max = seconds
                    (activity as PlayerView).setTimes(seconds.toLong(), position.toLong())
                    // The activity gets the position only on multiples of ten seconds, such as 30
                    // or 40.
                    if (position % 10 == 0)
                        (activity as PlayerView).changePlayPosition(position)

                    seekPlayerProgress!!.progress = position

                    handler!!.postDelayed(this, 1000)
                }
            }
        })
    }

    private fun initSeekBar() {
        seekPlayerProgress!!.requestFocus()
        seekPlayerProgress!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return
                }
                ((activity as PlayerView).setCounting(true))
                // The bar works in seconds, so progress 90 seeks to 90000 ms.
                mediaPlayer!!.setTime((progress * 1000).toLong())
                ((activity as PlayerView).changePlayPosition(progress))
                setProgress()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Setting max to 0 first also clamps the current progress to 0 before the length in
        // seconds is applied.
        seekPlayerProgress!!.max = 0
        seekPlayerProgress!!.max = mediaPlayer!!.length.toInt() / 1000
    }

    override fun fastForward() {
        ((activity as PlayerView).setCounting(true))
        // Skips 10000 ms, which is 10 seconds. No upper bound is applied here.
        mediaPlayer!!.setTime(mediaPlayer!!.time + 10000)
        setProgress()
    }



    override fun fastRewind() {
        ((activity as PlayerView).setCounting(true))
        // Clamped at zero, so rewinding from 4 s lands at 0 rather than -6000 ms.
        mediaPlayer!!.setTime((mediaPlayer!!.time - 10000).coerceAtLeast(0))
        setProgress()
    }

    override fun setPosition(position: Int) {
        ((activity as PlayerView).setCounting(true))
        // Position is in seconds, the same unit that getPosition returns.
        mediaPlayer!!.setTime((position * 1000).toLong())
        setProgress()
    }

    companion object {
        private var TAG = "VideoController"
    }

}
