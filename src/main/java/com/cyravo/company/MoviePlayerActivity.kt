/*
 * Plays one movie full screen, with remote-control input and a control panel that hides itself.
 * onCreate reads the player preference and the movieId extra, then loads the movie row through
 * openMovie, which either starts a player or first asks through the continue dialog whether to
 * resume. The IMoviePlayer is released and nulled in onPause and onStop, and onResume builds it
 * again. The panel's visibility rests on the counting flag, which it shares with hideInfo's
 * countdown: each interaction sets the flag, and the countdown then restarts instead of hiding the
 * panel. The PlayerView overrides show times and loading, save positions and close the screen at
 * the end.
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
import kotlinx.android.synthetic.main.activity_movie_player.*
import kotlinx.android.synthetic.main.continue_alert_layout.view.*

class MoviePlayerActivity : AppCompatActivity(), PlayerView {
    // True once an interaction has happened that the running countdown has not yet seen; the
    // countdown clears it when it restarts.
    private var counting: Boolean = false
    // Null between a release and the next startPlayer or onResume; onResume takes null as its cue
    // to rebuild.
    private var videoController: IMoviePlayer? = null
    private var movieId = 0
    private var movie: Movies = Movies()
    lateinit var myPreference: MyPreference
    // In newController, 0 picks ExoPlayerMoviePlayer and any other value picks VlcMoviePlayer.
    private var player: Int = 0
    // Kept so that onResume can tell the dialog is still waiting for a choice.
    private var continueDialog: AlertDialog? = null

    override fun isCounting(): Boolean {
        return counting
    }

    override fun setCounting(isCounting: Boolean) {
        counting = isCounting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_movie_player)
        hideSystemUI()
        myPreference = MyPreference(this)
        player = myPreference.getMoviePlayer()
        // Defaults to 1 when the intent has no movieId.
        movieId = intent.getIntExtra("movieId", 1)
        // Must run before the next two lines, which show the row it loads.
        openMovie()
        Glide.with(this).load(movie.movieLogo).into(movieLogo)
        movieNametextView.text = movie.movieName

        // The icon depends on both focus and play state, so isPlaying is asked again on every
        // focus change.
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

        // Marks an interaction, so the running countdown restarts instead of hiding the panel.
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

        // A tap acts only while the panel is hidden; while the panel is shown, a tap does not
        // extend the countdown.
        playerSurfaceView.setOnClickListener {
            if (infoLayout.visibility != View.VISIBLE) {
                infoLayout.visibility = View.VISIBLE
                playBtn.requestFocusFromTouch()
                setCounting(true)
                hideInfo()
            }
        }

        // The controls shown at launch hide after the first countdown.
        if (!isCounting()) {
            setCounting(true)
            hideInfo()
        }
    }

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
        // the movie again.
        if (videoController != null) {
            videoController?.releasePlayer()
            videoController = null
        }
    }

    override fun onResume() {
        super.onResume()

        // After a release the movie starts again as when it is opened. While the continue dialog is
        // open, its choice starts the player.
        if (videoController == null && continueDialog?.isShowing != true) {
            openMovie()
        }
        // Reached when no player was started above, as while the continue dialog waits. The
        // controls then get a controller with no media, and the dialog's choice runs startPlayer,
        // which puts a new one in its place.
        if (videoController == null) {
            videoController = newController()
        }
    }

    /**
     * Reads the movie with its saved position. Positions above 10 count as resumable, and the
     * dialog then creates the player.
     */
    private fun openMovie() {
        movie = DatabaseHelper(this).getMoviesById(movieId)
        if (movie.playPosition!! > 10) {
            showContinueDialog()
        } else {
            startPlayer()
        }
    }

    private fun newController(): IMoviePlayer {
        // mSurface is set here, before startPlayer calls createPlayer.
        val controller = if (player == 0) ExoPlayerMoviePlayer(this, seekBar) else VlcMoviePlayer(this, seekBar)
        controller.mSurface = playerSurfaceView
        return controller
    }

    fun startPlayer() {
        videoController = newController()
        videoController!!.createPlayer(movie.link!!)
        // The loading panel stays up until showLoadingIcon(false) is called.
        showLoadingIcon(true)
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

    // Sets the focused icons, because clicks run with playBtn focused and handleSelectButton
    // focuses it right after the toggle.
    fun togglePlay() {
        videoController!!.playToggle()

        if (videoController!!.isPlaying()) {
            playBtn.setBackgroundResource(R.drawable.ic_pause_focus)
        } else {
            playBtn.setBackgroundResource(R.drawable.ic_play_arrow_focus)
        }
    }

    // With the panel already visible, select does nothing here.
    fun handleSelectButton() {
        if (infoLayout.visibility != View.VISIBLE) {
            togglePlay()
            infoLayout.visibility = View.VISIBLE
            playBtn.requestFocusFromTouch()
            setCounting(true)
            hideInfo()
        }
    }

    // Starts a new countdown over the shared counting flag. For example, the panel is shown at t=0
    // and a key at t=2.5 s sets the flag. The tick at about t=3 s clears the flag and restarts the
    // 4 s timer, so the panel hides at about t=7 s. With no key, it hides at t=4 s.
    fun hideInfo() {
        setCounting(false)

        // The panel hides 4 s after the last interaction, as in SeriesPlayerActivity.
        val timer: CountDownTimer =
            object : CountDownTimer(4000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (isCounting()) {
                        setCounting(false)
                        cancel()
                        start()
                    }
                }

                override fun onFinish() {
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

    override fun changePlayPosition(playPosition: Int) {
        // Persists the position for this movie; the next start reads it to offer continuing.
        DatabaseHelper(this).changeMoviePlayPosition(movie, playPosition)
    }

    fun showContinueDialog() {
        // Set by either button so the dismiss listener does not build a second player. Dismissing
        // without a choice starts the movie from the beginning.
        var didSelect = false
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.continue_alert_layout, null)
        // continueDialog is stored at once, so onResume sees the dialog open.
        val alertDialog = AlertDialog.Builder(this).setView(dialogView).show()
        continueDialog = alertDialog

        // Shrinks the dialog to fit its content instead of taking the default width.
        alertDialog.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // startPlayer must run first, because setPosition goes to the controller it creates, with
        // the saved playPosition.
        dialogView.continueBtn.setOnClickListener {
            startPlayer()
            videoController!!.setPosition(movie.playPosition!!)
            didSelect = true
            alertDialog.dismiss()
        }

        dialogView.beginningBtn.setOnClickListener {
            startPlayer()
            didSelect = true
            alertDialog.dismiss()
        }

        alertDialog.setOnDismissListener {
            if (!didSelect) {
                startPlayer()
            }
        }

        // Moves focus into the dialog so that remote keys reach its buttons.
        dialogView.requestFocusFromTouch()
    }

    override fun setTimes(duration: Long, leftTime: Long) {
        // For example, a duration of 3725 gives 1:02:05. A duration of 0 or less leaves both texts
        // unchanged.
        if (duration > 0) {
            // Values are in seconds and shown as H:MM:SS.
            durationTimrtextView.text = String.format("%d:%02d:%02d", duration / 3600 % 24, duration / 60 % 60, duration % 60)
            leftTimetextView.text = String.format("%d:%02d:%02d", leftTime / 3600 % 24, leftTime / 60 % 60, leftTime % 60)
        }
    }

    fun goToHome() {
        // Leaves through the normal back handling, and onPause then releases the player.
        onBackPressed()
    }

    /**
     * A movie has no next episode, so its end closes the player.
     */
    override fun playNextEpisode() {
        goToHome()
    }

    // At the end the saved position goes back to 0 and the screen closes.
    override fun onVideoEnd() {
        changePlayPosition(0)
        goToHome()
    }

    override fun showLoadingIcon(show: Boolean) {
        loadingPanel.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Any key other than back and select shows the panel or keeps it up.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            if (infoLayout.visibility != View.VISIBLE) {
                infoLayout.visibility = View.VISIBLE
                setCounting(true)
                hideInfo()
            } else {
                setCounting(true)
            }
        }
        // Up and down are consumed here and reach no default handling. Select goes to
        // handleSelectButton, and all other keys, back included, go to the default handling.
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
