/*
 * Robolectric tests drive the movie list and the movie player screens against a panel process,
 * after logging in through the launcher. Movies are read back from DatabaseHelper by trimmed name
 * and opened in MoviePlayerActivity through the "movieId" extra. idleFor advances the main looper
 * so that posted work and the player's clock move on together. Playback is judged from seek bar
 * progress in seconds, with assertAbout's one-second slack, and saved positions are read from the
 * database row.
 */
package com.cyravo.company

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MoviesTest {
    /**
     * JUnit 4 builds a new instance for each test, so each test gets its own panel, which
     * stopPanel closes.
     */
    private val panel = PanelServer()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: DatabaseHelper

    @Before
    fun logInFirst() {
        // Pops the intent the login started, so later nextStartedActivity checks see only newer
        // intents.
        shadowOf(logIn(panel)).nextStartedActivity
        db = DatabaseHelper(context)
    }

    @After
    fun stopPanel() = panel.close()

    /** Each row of the screen: its title and the names of its movies, with the movies' views. */
    private fun rows(movies: Movies_Activity): Map<String, Map<String, View>> {
        // Only rows and cards that are attached as views are read. Movie names are trimmed but row
        // titles are not, and a repeated key keeps its last entry.
        val parent = movies.findViewById<RecyclerView>(R.id.rv_parent)
        return (0 until parent.childCount).map { parent.getChildAt(it) }.associate { row ->
            val children = row.findViewById<RecyclerView>(R.id.rv_child)
            row.findViewById<TextView>(R.id.textView).text.toString() to (0 until children.childCount).map { children.getChildAt(it) }
                .associate { it.findViewById<TextView>(R.id.child_textView).text.toString().trim() to it.findViewById<View>(R.id.child_imageView) }
        }
    }

    /**
     * Queried afresh on each call so playPosition shows the latest save; throws when no trimmed
     * name matches.
     */
    private fun movie(name: String) = db.getMovies().first { it.movieName!!.trim() == name }

    /**
     * Returns the controller already created, started and resumed, so a test can drive the
     * lifecycle further.
     */
    private fun openPlayer(name: String) = Robolectric.buildActivity(MoviePlayerActivity::class.java,
        Intent(context, MoviePlayerActivity::class.java).putExtra("movieId", movie(name).id)).setup()

    private fun position(player: MoviePlayerActivity) = player.findViewById<SeekBar>(R.id.seekBar).progress

    @Test
    fun moviesShowOneRowPerGroupNarrowBySearchAndOpenThePlayer() {
        val movies = Robolectric.buildActivity(Movies_Activity::class.java).setup().get()
        idleFor(20)
        assertEquals(mapOf("Action" to setOf("Alpha", "Beta"), "Gamma" to setOf("Gamma Film")), rows(movies).mapValues { it.value.keys })

        // Lower-case "alp" still matches Alpha, and rows without a matching movie disappear.
        movies.findViewById<EditText>(R.id.searchEditText).setText("alp")
        idleFor(20)
        assertEquals(listOf("Action"), rows(movies).keys.toList())
        rows(movies).getValue("Action").getValue("Alpha").performClick()
        val intent = shadowOf(movies).nextStartedActivity
        assertEquals(MoviePlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(movie("Alpha").id, intent.getIntExtra("movieId", 0))
    }

    @Test
    fun moviePlaysSeeksSavesItsPositionAndClosesAtTheEnd() {
        val player = openPlayer("Alpha").get()
        idleFor(12000)
        assertEquals("Alpha", player.findViewById<TextView>(R.id.movieNametextView).text.toString().trim())
        assertEquals(View.GONE, player.findViewById<View>(R.id.loadingPanel).visibility)
        assertAbout(12, position(player))
        // 300 s is shown as hours, minutes and seconds: 0:05:00.
        assertEquals("0:05:00", player.findViewById<TextView>(R.id.durationTimrtextView).text)
        // The saved position lags the playing one: the bar is near 12 s while 10 is stored.
        assertEquals(10, movie("Alpha").playPosition)

        player.findViewById<View>(R.id.playBtn).performClick()
        idleFor(5000)
        assertAbout(12, position(player))
        player.findViewById<View>(R.id.playBtn).performClick()
        // Fast-forward plus one second of play lands near 22. Rewind then lands near 13, which is
        // 22 − 10 + 1, so each jump is about 10 s.
        player.findViewById<View>(R.id.fastForwardBtn).performClick()
        idleFor(1000)
        assertAbout(22, position(player))
        player.findViewById<View>(R.id.fastRewindBtn).performClick()
        idleFor(1000)
        assertAbout(13, position(player))

        val seekBar = player.findViewById<SeekBar>(R.id.seekBar)
        // Fires the listener as a user drag to 295 of 300 s. Within six seconds playback ends, the
        // activity finishes and the saved position resets to 0.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 295, true)
        idleFor(6000)
        assertTrue(player.isFinishing)
        assertEquals(0, movie("Alpha").playPosition)
    }

    @Test
    fun aSavedPositionPastTenSecondsOffersToContinueOrStartOver() {
        // 8 s is not past ten, so playback starts over without asking.
        db.changeMoviePlayPosition(movie("Alpha"), 8)
        val fresh = openPlayer("Alpha").get()
        idleFor(1000)
        assertAbout(1, position(fresh))

        // 40 s brings up the dialog; continuing resumes there, so the bar is near 41 a second
        // later.
        db.changeMoviePlayPosition(movie("Alpha"), 40)
        val resumed = openPlayer("Alpha").get()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.continueBtn)!!.performClick()
        idleFor(1000)
        assertAbout(41, position(resumed))
        // Counts updates of the remaining-time label: about one per second of play.
        var timeUpdates = 0
        resumed.findViewById<TextView>(R.id.leftTimetextView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { timeUpdates++ }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        idleFor(10000)
        assertAbout(10, timeUpdates)

        // The resumed run saved a position past ten again, so the dialog returns; choosing the
        // beginning restarts near 1.
        val restarted = openPlayer("Alpha").get()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.beginningBtn)!!.performClick()
        idleFor(1000)
        assertAbout(1, position(restarted))
    }

    @Test
    fun leavingAndComingBackPlaysTheMovieAgainFromItsSavedPosition() {
        val controller = openPlayer("Alpha")
        idleFor(22000)
        // Pause, stop, restart and resume mimic leaving and coming back. Continuing plays from the
        // saved position, about 20 after 22 s of play, so the bar is near 21 a second later.
        controller.pause().stop().restart().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.continueBtn)!!.performClick()
        idleFor(1000)
        assertAbout(21, position(controller.get()))
        controller.get().findViewById<View>(R.id.playBtn).performClick()
        idleFor(3000)
        assertAbout(21, position(controller.get()))
    }

    @Test
    fun preparingFromAFileOrResourceThatCannotBeOpenedFails() {
        val player = openPlayer("Alpha").get()
        // Built directly on the open player's seek bar and surface so that its prepare methods can
        // be called on their own.
        val exoPlayer = ExoPlayerMoviePlayer(player, player.findViewById(R.id.seekBar))
        val surface = player.findViewById<SurfaceView>(R.id.playerSurfaceView)
        // A missing file and raw resource id 0 each throw their data source's exception straight
        // out of the prepare call.
        assertThrows(FileDataSource.FileDataSourceException::class.java) {
            exoPlayer.prepareExoPlayerFromFileUri(Uri.fromFile(File("target/missing.mp4")), surface)
        }
        assertThrows(RawResourceDataSource.RawResourceDataSourceException::class.java) {
            exoPlayer.prepareExoPlayerFromRawResourceUri(Uri.parse("rawresource:///0"), surface)
        }
    }

    @Test
    fun vlcSettingPlaysPausesAndClosesAtTheEnd() {
        // Movie player setting 1 is stored before Beta is opened, so Beta plays with that setting.
        MyPreference(context).setMoviePlayer(1)
        val player = openPlayer("Beta").get()
        idleFor(3000)
        assertAbout(3, position(player))
        player.findViewById<View>(R.id.playBtn).performClick()
        idleFor(3000)
        assertAbout(3, position(player))
        player.findViewById<View>(R.id.playBtn).performClick()
        idleFor(300000)
        assertTrue(player.isFinishing)
        assertEquals(0, movie("Beta").playPosition)
    }
}
