/*
 * Plays a stream URL with LibVLC, drawing the video into mSurface. createPlayer sets up the LibVLC
 * instance, the MediaPlayer and the video output and starts playback. changeChannel reuses that
 * player for a new URL, or calls createPlayer when none exists. releasePlayer undoes the setup in
 * reverse order and runs at end of stream or when the surfaces are destroyed. Set mSurface before
 * any playback, and set channelUrl before starting the thread, whose run() plays that URL.
 */
package com.cyravo.company

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast

import com.cyravo.company.Interfaces.IBroadCast

import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

class VlcBroadCast(private val activity: Activity) : Thread(), IVLCVout.Callback,
    MediaPlayer.EventListener, IBroadCast {
    var holder: SurfaceHolder? = null
    private var libvlc: LibVLC? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Must be assigned before createPlayer, which reads its holder and uses it as the video view.
     */
    override lateinit var mSurface: SurfaceView
    var channelUrl: String=""

    companion object {
        private var TAG = "VideoController"
    }

    override fun createPlayer(media: String) {

        // Any existing player is released first, so only one LibVLC instance is held at a time.
        if (mediaPlayer != null && libvlc != null) {
            releasePlayer()
        }
        Log.i(TAG, "Creating vlc player")
        try {
            val options = ArrayList<String>()
            libvlc = LibVLC(activity, options)
            holder = mSurface.holder
            holder!!.setKeepScreenOn(true)
            mediaPlayer = MediaPlayer(libvlc)
            // onEvent releases the player when the stream ends.
            mediaPlayer!!.setEventListener(this)
            val vout = mediaPlayer!!.vlcVout
            vout.setVideoView(mSurface)
            vout.addCallback(this)
            vout.attachViews()
            val m = Media(libvlc, Uri.parse(media))
            // Hardware decoding is enabled but not forced, so LibVLC can fall back to software
            // decoding.
            m.setHWDecoderEnabled(true, false)
            mediaPlayer!!.setMedia(m)
            // The player keeps its own reference to the media.
            m.release()
            mediaPlayer!!.play()

        } catch (e:Exception) {
            Toast.makeText(activity, "Error in creating player!", Toast.LENGTH_LONG).show()
        }

    }

    override fun run() {
        changeChannel(channelUrl)
    }

    override fun changeChannel(url: String) {
        // Without a player, after a failed start or the end of a stream, a new one is created.
        if (mediaPlayer == null) return createPlayer(url)
        // libvlc is set whenever mediaPlayer is, because both are set in createPlayer and both are
        // cleared in releasePlayer.
        var m = Media(libvlc, Uri.parse(url))
        // The caching values are in milliseconds: 100 ms buffers for both network and live input
        // keep channel switches quick.
        m.addOption(":network-caching=100")
        m.addOption(":live-caching=100");
        m.addOption(":clock-jitter=0");
        m.addOption(":clock-synchro=0");
        m.addOption(":fullscreen");
        mediaPlayer!!.setMedia(m)
        m.release()
        // onSurfacesCreated sets scale back to 0, which fits the video to the surface.
        mediaPlayer!!.setScale(150.0f)
        mediaPlayer!!.play()
    }

    /**
     * pausevideo and playvideo need a live player and fail after releasePlayer has cleared it.
     */
    fun pausevideo() {
        mediaPlayer!!.pause()
    }

    fun playvideo() {
        mediaPlayer!!.play()
    }

    override fun releasePlayer() {
        Log.i(TAG, "releasing player started")
        // The null check makes a second release do nothing, e.g. onSurfacesDestroyed after
        // EndReached has already released.
        if (libvlc == null) return
        mediaPlayer!!.stop()
        val vout = mediaPlayer!!.vlcVout
        vout.removeCallback(this)
        vout.detachViews()
        mediaPlayer!!.release()
        mediaPlayer = null
        holder = null
        // The LibVLC instance is released last because the player was created from it.
        libvlc!!.release()
        libvlc = null
    }

    override fun onEvent(event: MediaPlayer.Event) {
        when (event.type) {
            // After release, changeChannel creates a new player.
            MediaPlayer.Event.EndReached -> releasePlayer()
            MediaPlayer.Event.Playing -> Log.i("playing", "playing")
            MediaPlayer.Event.Paused -> Log.i("paused", "paused")
            MediaPlayer.Event.Stopped -> Log.i("stopped", "stopped")
            else -> Log.i("nothing", "nothing")
        }
    }

    override fun onSurfacesCreated(vout: IVLCVout?) {
        val sw: Int = mSurface.width
        val sh: Int = mSurface.height
        // sanity check
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size")
            return
        }
        mediaPlayer!!.vlcVout.setWindowSize(sw, sh)
        mediaPlayer!!.aspectRatio = "16:9"
        mediaPlayer!!.scale = 0f
    }

    override fun onSurfacesDestroyed(vout: IVLCVout?) {
        releasePlayer()
    }

    fun changeChannelThread() {}
}
