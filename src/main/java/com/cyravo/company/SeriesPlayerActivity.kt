/*
 * Plays one episode of a series full screen and moves through the series' seasons and episodes by
 * remote keys or on-screen buttons. onCreate reads the episode, its season's episode list, the
 * series' seasons and the series from DatabaseHelper. Then resetEpisode builds an IMoviePlayer,
 * ExoPlayer-based or VLC-based by a stored preference, or first asks in a dialog whether to resume
 * a saved position. The player is released in onPause and onStop and rebuilt in onResume, and it
 * reports back through the PlayerView methods for times, loading, saved position and video end.
 * Every input handler and the overlay's hide timer share the counting flag, so the info overlay
 * stays up while the viewer keeps pressing keys.
 */
package com.cyravo.company

import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.cyravo.company.Interfaces.IMoviePlayer
import com.cyravo.company.Interfaces.PlayerView
import kotlinx.android.synthetic.main.activity_series_player.*
import kotlinx.android.synthetic.main.continue_alert_layout.view.*

class SeriesPlayerActivity : AppCompatActivity(), PlayerView {
    // Input handlers set this to true to mean there was activity since the last check. hideInfo's
    // timer clears it and restarts its four-second countdown whenever it finds it set.
    private var counting: Boolean = false
    // Null while no player exists: after onPause or onStop, and while the continue dialog waits
    // for a choice. The button listeners use !! on it.
    private var videoController: IMoviePlayer? = null
    // Id of the episode to open, from the "episodeId" intent extra, or 1 when the extra is
    // missing.
    private var episodeId = 0
    private var episode: SeriesEpisodes = SeriesEpisodes()
    // Seasons of the current series and episodes of the current season, as read from the database.
    // The two index fields below point into them and are -1 when the current episode is not found.
    private var seasons: ArrayList<SeriesSeason> = ArrayList()
    private var episodes: ArrayList<SeriesEpisodes> = ArrayList()
    private var serie: Series = Series()
    var currentSeasonIndex: Int = 0
    var currentEpisodeIndex: Int = 0
    lateinit var myPreference: MyPreference
    var position: Int = 0
    // Player choice from preferences: 0 builds ExoPlayerMoviePlayer, and any other value builds
    // VlcMoviePlayer.
    private var player: Int = 0
    // Kept so onResume can tell whether the resume question is still open.
    private var continueDialog: AlertDialog? = null

    override fun isCounting(): Boolean {
        return counting
    }

    override fun setCounting(isCounting: Boolean) {
        counting = isCounting
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on during playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_series_player)
        hideSystemUI()
        myPreference = MyPreference(this)
        player = myPreference.getSeriesPlayer()
        episodeId = intent.getIntExtra("episodeId", 1)
        getEpisode(episodeId)
        // The episode must be loaded first, because its season id and series id select the episode
        // list, seasons and series below.
        getEpisodes(episode.seasonId!!)
        getSeasons()
        getSerie()
        // Logo and name come from the series read above, and nothing else in this class updates
        // them.
        Glide.with(this).load(serie.seriesLogo).into(movieLogo)
        movieNametextView.text = serie.seriesName
        // This must run before resetEpisode, which reads seasons[currentSeasonIndex]. If the
        // episode's season is not in the list, the index is -1 and that read throws.
        getSeasonAndEpisodeIndex()
        resetEpisode(false)
        // The icon shows both focus and play state: pause while playing, play arrow while paused,
        // and the focus variant while the button has focus.
        playBtn.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    if (videoController!!.isPlaying()) {
                        playBtn.setBackgroundResource(R.drawable.ic_pause_focus)
                    } else {
                        playBtn.setBackgroundResource(R.drawable.ic_play_arrow_focus)
                    }
                } else {
                    if (videoController!!.isPlaying()) {
                        playBtn.setBackgroundResource(R.drawable.ic_pause_white)
                    } else {
                        playBtn.setBackgroundResource(R.drawable.ic_play_arrow_white)
                    }
                }
            }

        fastForwardBtn.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    fastForwardBtn.setBackgroundResource(R.drawable.ic_fast_forward_focus)
                } else {
                    fastForwardBtn.setBackgroundResource(R.drawable.ic_fast_forward_white)

                }
            }

        fastRewindBtn.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    fastRewindBtn.setBackgroundResource(R.drawable.ic_fast_rewind_focus)
                } else {
                    fastRewindBtn.setBackgroundResource(R.drawable.ic_fast_rewind_white)

                }
            }

        skipPreviousBtn.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    skipPreviousBtn.setBackgroundResource(R.drawable.ic_skip_previous_focus)
                } else {
                    skipPreviousBtn.setBackgroundResource(R.drawable.ic_skip_previous_white)

                }
            }

        skipNextBtn.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    skipNextBtn.setBackgroundResource(R.drawable.ic_skip_next_focus)
                } else {
                    skipNextBtn.setBackgroundResource(R.drawable.ic_skip_next_white)

                }
            }

        // Setting counting with each action keeps the overlay up for another full countdown.
        playBtn.setOnClickListener {
            setCounting(true)
            togglePlay()
        }

        fastForwardBtn.setOnClickListener {
            videoController!!.fastForward()
            setCounting(true)
        }
        fastRewindBtn.setOnClickListener {
            videoController!!.fastRewind()
            setCounting(true)
        }

        skipNextBtn.setOnClickListener {
            playNextEpisode()
        }

        skipPreviousBtn.setOnClickListener {
            playPreviousEpisode()
        }

        // A tap on the video only brings back a hidden overlay, focuses the play button and starts
        // the hide countdown. It does not pause.
        playerSurfaceView.setOnClickListener {
            if (infoLayout.visibility != View.VISIBLE) {
                infoLayout.visibility = View.VISIBLE
                playBtn.requestFocusFromTouch()
                setCounting(true)
                hideInfo()
            }
        }

        // counting is still false here on creation, so the hide countdown starts right away.
        if (!isCounting()) {
            setCounting(true)
            hideInfo()
        }
    }

    // Same release as onPause. The null check turns a second release after onPause into a no-op.
    override fun onStop() {
        super.onStop()
        if (videoController != null) {
            videoController?.releasePlayer()
            videoController = null
        }
    }

    override fun onPause() {
        super.onPause()
        // The player is released whenever the activity leaves the foreground, and onResume plays
        // the episode again.
        if (videoController != null) {
            videoController?.releasePlayer()
            videoController = null
        }
    }

    override fun onResume() {
        super.onResume()

        // After a release the episode is read again and starts as when it is opened. While the
        // continue dialog is open, its choice starts the player.
        if (videoController == null && continueDialog?.isShowing != true) {
            // Reading the episode again by id picks up any position stored through
            // changePlayPosition, so the continue question can offer it.
            getEpisode(episode.id!!)
            resetEpisode(false)
        }
        // If the continue dialog is showing, no player exists yet. One is built here with the
        // surface but no link, and the dialog's choice then replaces it with a new one.
        if (videoController == null) {
            if (player == 0) {
                videoController = ExoPlayerMoviePlayer(this, seekBar)
            } else {
                videoController = VlcMoviePlayer(this, seekBar)
            }
            videoController!!.mSurface = playerSurfaceView
        }
    }

    // Releases any current player and starts the current episode. With playPosition 125 and
    // playFromBeginning false, the continue dialog is shown. With playPosition 8, or with
    // playFromBeginning true, playback starts at 0. Next and previous pass true, so a neighbouring
    // episode always starts from its beginning.
    fun resetEpisode(playFromBeginning: Boolean) {
        if (videoController != null) {
            videoController?.releasePlayer()
            videoController = null
        }
        // Reads seasons at currentSeasonIndex, so the index must match the episode before this
        // call.
        seasonNumberTextView.text = "S" + seasons[currentSeasonIndex].seasonNumber
        episodeNumberTextView.text = "E" + episode.episodeNumber

        if (episode.playPosition!! > 10 && !playFromBeginning) {
            showContinueDialog()
        } else {
            // The player was released above, so a new one is built here for episode.link and the
            // loading icon is shown.
            if (videoController == null) {
                if (player == 0) {
                    videoController = ExoPlayerMoviePlayer(this, seekBar)
                } else {
                    videoController = VlcMoviePlayer(this, seekBar)
                }
                videoController!!.mSurface = playerSurfaceView
                videoController!!.createPlayer(episode.link!!)
                showLoadingIcon(true)
            } else {
                videoController?.releasePlayer()
                videoController = null
                if (player == 0) {
                    videoController = ExoPlayerMoviePlayer(this, seekBar)
                } else {
                    videoController = VlcMoviePlayer(this, seekBar)
                }
                videoController!!.mSurface = playerSurfaceView
                videoController!!.createPlayer(episode.link!!)
                seekBar.setProgress(0)
                showLoadingIcon(true)
            }
        }
    }

    private fun hideSystemUI() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView = window.decorView
        // Immersive full screen: hide status and navigation bars, lay content out behind them.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
    }

    // playToggle runs first so the icon reads the new state. The focused icons are used, matching
    // the play button's focused look.
    fun togglePlay() {
        videoController!!.playToggle()

        if (videoController!!.isPlaying()) {
            playBtn.setBackgroundResource(R.drawable.ic_pause_focus)
        } else {
            playBtn.setBackgroundResource(R.drawable.ic_play_arrow_focus)
        }
    }

    // Called for the center key. With the overlay hidden, it toggles play, shows the overlay with
    // focus on play and starts the countdown. With the overlay visible, it does nothing.
    fun handleSelectButton() {
        if (infoLayout.visibility != View.VISIBLE) {
            togglePlay()
            infoLayout.visibility = View.VISIBLE
            playBtn.requestFocusFromTouch()
            setCounting(true)
            hideInfo()
        }
    }

    // Each call starts its own four-second CountDownTimer. Clearing counting first means only
    // input after this call extends the display.
    fun hideInfo() {
        setCounting(false)

        val timer: CountDownTimer =
            object : CountDownTimer(4000, 1000) {
                // Checked about once a second. If input has set counting, the countdown restarts
                // from four seconds. For example, a key at 2.5 s is seen at the 3 s tick, so with
                // no more input the overlay hides about 7 s after the call.
                override fun onTick(millisUntilFinished: Long) {
                    if (isCounting()) {
                        setCounting(false)
                        cancel()
                        start()
                    }
                }

                override fun onFinish() {
                    // The overlay is hidden only when no input came since the last check.
                    // Otherwise the countdown restarts.
                    if (!isCounting()) {
                        infoLayout.visibility = View.GONE
                        setCounting(false)
                    } else {
                        setCounting(false)
                        cancel()
                        start()
                    }
                }
            }
        timer.start()
    }

    // The player calls this through PlayerView. The value is saved against the current episode,
    // and resetEpisode later offers to resume when the saved value is above 10.
    override fun changePlayPosition(playPosition: Int) {
        DatabaseHelper(this).changeEpisodePlayPosition(episode, playPosition)
    }

    fun getEpisode(id: Int) {
        episode = (DatabaseHelper(this).getSeriesEpisodesbyId(id))
    }


    // id is a season id, so episodes holds one season's episodes.
    fun getEpisodes(id: Int) {
        episodes = (DatabaseHelper(this).getSeriesEpisodesBySeasonId(id))
    }

    fun getSeasons() {
        seasons = (DatabaseHelper(this).getSeriesSeasonBySerieId(episode.serieId!!))
    }

    fun getSerie() {
        serie = (DatabaseHelper(this).getSeriesById(episode.serieId!!))
    }

    // didSelect tells a button choice apart from a dismissal by back or a touch outside. A
    // dismissal without a choice starts the episode from the beginning, just like beginningBtn.
    fun showContinueDialog() {
        var didSelect = false
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.continue_alert_layout, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(dialogView)

        val alertDialog = mBuilder.show()
        continueDialog = alertDialog

        alertDialog.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialogView.continueBtn.setOnClickListener {
            if (player == 0) {
                videoController = ExoPlayerMoviePlayer(this, seekBar)
            } else {
                videoController = VlcMoviePlayer(this, seekBar)
            }
            videoController!!.mSurface = playerSurfaceView
            videoController!!.createPlayer(episode.link!!)
            // Only the continue choice seeks to the saved playPosition.
            videoController!!.setPosition(episode.playPosition!!)
            didSelect = true
            alertDialog.dismiss()
        }

        dialogView.beginningBtn.setOnClickListener {
            if (player == 0) {
                videoController = ExoPlayerMoviePlayer(this, seekBar)
            } else {
                videoController = VlcMoviePlayer(this, seekBar)
            }
            videoController!!.mSurface = playerSurfaceView
            videoController!!.createPlayer(episode.link!!)
            didSelect = true
            alertDialog.dismiss()
        }

        // dismiss() from either button also fires this listener. Each button sets didSelect before
        // dismissing, so no second player is built here.
        alertDialog.setOnDismissListener {
            if (!didSelect) {
                if (player == 0) {
                    videoController = ExoPlayerMoviePlayer(this, seekBar)
                } else {
                    videoController = VlcMoviePlayer(this, seekBar)
                }
                videoController!!.mSurface = playerSurfaceView
                videoController!!.createPlayer(episode.link!!)
            }
        }

        dialogView.requestFocusFromTouch()
    }

    // Values are treated as seconds. Duration 3725 gives 3725 % 60 = 5, 3725 / 60 % 60 = 2 and
    // 3725 / 3600 % 24 = 1, so it shows "1:02:05". Hours are taken modulo 24. Nothing changes when
    // duration is 0 or less.
    override fun setTimes(duration: Long, leftTime: Long) {
        if (duration > 0) {
            val seconds: Long = duration % 60
            val minutes: Long = duration / 60 % 60
            val hours: Long = duration / (60 * 60) % 24
            val time = String.format("%d:%02d:%02d", hours, minutes, seconds)
            durationTimrtextView.text = time

            val leftSeconds: Long = leftTime % 60
            val leftMinutes: Long = leftTime / 60 % 60
            val leftHours: Long = leftTime / (60 * 60) % 24
            val leftTimeText = String.format("%d:%02d:%02d", leftHours, leftMinutes, leftSeconds)
            leftTimetextView.text = leftTimeText
        }
    }

    // Leaves the player through onBackPressed when there is no episode left to move to.
    fun goToHome() {
        onBackPressed()
    }

    // Recomputes the indexes from the current episode, then moves to the next episode in the
    // season, else to the first episode of the next season, else leaves. With 10 episodes and
    // currentEpisodeIndex 9, 9 > 9 is false. With 3 seasons and currentSeasonIndex 0, it then
    // loads season 1's episodes and plays index 0.
    override fun playNextEpisode() {
        getSeasonAndEpisodeIndex()
        if (episodes.size - 1 > currentEpisodeIndex) {
            currentEpisodeIndex++
            episode = episodes[currentEpisodeIndex]
            resetEpisode(true)
        } else if (seasons.size - 1 > currentSeasonIndex) {
            currentSeasonIndex++
            getEpisodes(seasons[currentSeasonIndex].id!!)
            episode = episodes[0]
            resetEpisode(true)
        } else {
            goToHome()
        }
    }

    // When an episode ends, playback moves on to the next one as if skipNextBtn were pressed.
    override fun onVideoEnd() {
        playNextEpisode()
    }

    override fun showLoadingIcon(show: Boolean) {
        loadingPanel.visibility = if (show) View.VISIBLE else View.GONE
    }

    // indexOfFirst gives -1 for either index when the episode or its season is not in the loaded
    // list.
    fun getSeasonAndEpisodeIndex() {
        currentEpisodeIndex = episodes.indexOfFirst { it.id == episode.id }
        currentSeasonIndex = seasons.indexOfFirst { it.id == episode.seasonId }
    }

    // Mirror of playNextEpisode. Index 0 of season 2 loads season 1 and plays its last episode.
    // The first episode of the first season leaves the player.
    fun playPreviousEpisode() {
        getSeasonAndEpisodeIndex()
        if (currentEpisodeIndex != 0) {
            currentEpisodeIndex--
            episode = episodes[currentEpisodeIndex]
            resetEpisode(true)
        } else if (currentSeasonIndex != 0) {
            currentSeasonIndex--
            getEpisodes(seasons[currentSeasonIndex].id!!)
            episode = episodes[episodes.size - 1]
            resetEpisode(true)
        } else {
            goToHome()
        }
    }

    // Any key other than back and center shows a hidden overlay with a fresh countdown, or extends
    // a visible one. Up and down are reported as handled, center goes to handleSelectButton, and
    // other keys get the default handling.
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            if (infoLayout.visibility != View.VISIBLE) {
                infoLayout.visibility = View.VISIBLE
                setCounting(true)
                hideInfo()
            } else {
                setCounting(true)
            }
        }
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> true
            KeyEvent.KEYCODE_DPAD_DOWN -> true
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                handleSelectButton()
                true
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }
}
