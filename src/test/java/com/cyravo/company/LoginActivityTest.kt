/*
 * Checks logging in against a PanelServer under Robolectric and what later starts do with the
 * stored data. A login fills DatabaseHelper with channel groups, movie groups and series with
 * seasons and episodes, stores the user name and caches the playlist lines in old.txt. A later
 * start of loginActivity refreshes from the panel and then opens Home_Activity, and a failed
 * refresh keeps the earlier data. A wrong password leaves the form shown and stores nothing.
 */
package com.cyravo.company

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Each test gets its own server, closed after the test.
     */
    private val panel = PanelServer()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stopPanel() = panel.close()

    @Test
    fun launcherShowsTheLoginForm() {
        // The app's launcher intent must point at loginActivity, whose form starts visible with an
        // empty user name.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(loginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(loginActivity::class.java, launch).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginConstraint).visibility)
        assertEquals("", activity.findViewById<EditText>(R.id.editTextUserName).text.toString())
    }

    @Test
    fun loginStoresThePlaylistAndOpensHome() {
        // logIn returns the login activity; its next started activity must be Home_Activity.
        val l = logIn(panel)
        val next = shadowOf(l).nextStartedActivity
        assertEquals(Home_Activity::class.java.name, next.component!!.className)
        val db = DatabaseHelper(context)
        assertEquals(listOf("News", "Sports", "Other"), db.groups.map { it.groupName })
        // Movies are grouped by title, with names trimmed before comparing.
        assertEquals(listOf("Action" to listOf("Alpha", "Beta"), "Gamma" to listOf("Gamma Film")),
            db.getMoviesModel().map { model -> model.title to model.movies.map { it.movieName!!.trim() } })
        val series = db.getSeriesModel().single().series.single()
        assertEquals("Show", series.seriesName.trim())
        val seasons = db.getSeriesSeasonBySerieId(series.id!!)
        assertEquals(listOf(1, 2), seasons.map { it.seasonNumber })
        // seasons[1] is season 2, which holds episodes 1 and 2.
        assertEquals(listOf(1, 2), db.getSeriesEpisodesBySeasonId(seasons[1].id!!).map { it.episodeNumber })
        assertEquals("user", MyPreference(context).getUserName())
        // The cached file holds exactly the playlist lines that were served.
        assertEquals(PLAYLIST, File(context.cacheDir, "old.txt").readLines())
    }

    @Test
    fun homeOpensEachScreenAndBackLeavesTheApp() {
        val intent = shadowOf(logIn(panel)).nextStartedActivity
        val home = Robolectric.buildActivity(Home_Activity::class.java, intent).setup().get()
        val screens = mapOf(R.id.Broadcastbutton to MainActivity::class.java, R.id.Moviesbutton to Movies_Activity::class.java,
            R.id.Seriesbutton to Series_Activity::class.java, R.id.settingsBtn to Settings_Activity::class.java)
        // Each click's started intent is taken off the queue, so the next check sees only its own
        // screen.
        for ((button, screen) in screens) {
            home.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        home.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(home.isFinishing)
    }

    @Test
    fun startWithDataUpdatesFromThePanel() {
        shadowOf(logIn(panel)).nextStartedActivity
        val db = DatabaseHelper(context)
        // A locally added Favorite group must survive the refresh.
        db.addGroup(Groups().apply { groupName = "Favorite" })
        val removed = setOf("Sport One", "Sport Two", "Beta", "Show S02 E01", "Show S02 E02")
        // The first line is kept, and the rest is read as pairs of an EXTINF line and its URL; a
        // pair whose EXTINF line ends with ",Sport One" or another removed name is dropped.
        val kept = PLAYLIST.take(1) + PLAYLIST.drop(1).chunked(2).filterNot { removed.any { name -> it[0].endsWith(",$name") } }.flatten()
        val updated = kept + listOf(
            "#EXTINF:-1 tvg-name=\"Kids One\" tvg-logo=\"\" group-title=\"Kids\",Kids One", "http://127.0.0.1/live/kids1.ts",
            "#EXTINF:-1 tvg-name=\"Delta\" tvg-logo=\"\" group-title=\"Comedy\",Delta", "http://127.0.0.1/movie/delta.mp4")
        // The server now serves the changed playlist, with a Kids channel and a Comedy movie
        // appended.
        panel.playlist.writeText(updated.joinToString("\n"))

        val login = Robolectric.buildActivity(loginActivity::class.java).setup().get()
        // Polls until the login screen has started its next activity, since the refresh does not
        // finish within setup.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }

        assertEquals(Home_Activity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // Compared as a set, so order is not checked; Sports is gone with both its channels, and
        // Kids is new.
        assertEquals(setOf("Favorite", "News", "Other", "Kids"), db.groups.map { it.groupName }.toSet())
        assertEquals(listOf("Action" to listOf("Alpha"), "Comedy" to listOf("Delta"), "Gamma" to listOf("Gamma Film")),
            db.getMoviesModel().map { model -> model.title to model.movies.map { it.movieName!!.trim() } })
        val series = db.getSeriesModel().single().series.single()
        // Both season 2 episodes were removed, so only season 1 remains.
        assertEquals(listOf(1), db.getSeriesSeasonBySerieId(series.id!!).map { it.seasonNumber })
        assertEquals(updated, File(context.cacheDir, "old.txt").readLines())
    }

    @Test
    fun startWithAFailedUpdateKeepsTheCatalogue() {
        shadowOf(logIn(panel)).nextStartedActivity
        // A stored password different from the one used at login is the failing refresh here;
        // groups, movies and the cached playlist from the first login must stay.
        MyPreference(context).setPassword("changed")
        val login = Robolectric.buildActivity(loginActivity::class.java).setup().get()
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }

        assertEquals(Home_Activity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(listOf("News", "Sports", "Other"), DatabaseHelper(context).groups.map { it.groupName })
        assertEquals(2, DatabaseHelper(context).getMoviesModel().size)
        assertEquals(PLAYLIST, File(context.cacheDir, "old.txt").readLines())
    }

    @Test
    fun wrongPasswordShowsTheFormAgain() {
        val login = logIn(panel, password = "wrong")
        // No activity starts and the form stays visible, with no groups saved and no user name
        // stored.
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.loginConstraint).visibility)
        assertTrue(DatabaseHelper(context).groups.isEmpty())
        assertEquals("", MyPreference(context).getUserName())
    }
}
