/*
 * Robolectric tests drive the series list, the series details screen and the episode player
 * against a panel process, after logging in through the launcher. Lookups go through
 * DatabaseHelper: the single series, then its seasons and episodes by number, whose ids become the
 * "serieId" and "episodeId" extras. The player is checked through its season and episode labels,
 * its seek bar progress in seconds and the saved positions. idleFor advances the main looper so
 * that posted work and playback move on.
 */
package com.cyravo.company

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class SeriesTest {
    /**
     * A new test instance, and so a new panel, is created for each test; stopPanel closes it.
     */
    private val panel = PanelServer()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: DatabaseHelper

    @Before
    fun logInFirst() {
        shadowOf(logIn(panel)).nextStartedActivity
        db = DatabaseHelper(context)
    }

    @After
    fun stopPanel() = panel.close()

    private fun children(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Keys a list's buttons by their text. Any child that is not a Button throws, and a repeated
     * text keeps the last one.
     */
    private fun buttons(activity: SeriesDetails_Activity, id: Int) =
        children(activity.findViewById(id)).map { it as Button }.associateBy { it.text.toString() }

    /**
     * Throws unless the database holds exactly one group with exactly one series, so tests that
     * add a series read this inside apply, before addSeries runs.
     */
    private val show get() = db.getSeriesModel().single().series.single()

    /**
     * Finds the season by number under the series, then the episode by number; throws if either is
     * missing.
     */
    private fun episode(season: Int, number: Int): SeriesEpisodes {
        val seasonId = db.getSeriesSeasonBySerieId(show.id!!).first { it.seasonNumber == season }.id!!
        return db.getSeriesEpisodesBySeasonId(seasonId).first { it.episodeNumber == number }
    }

    private fun playerController(season: Int, number: Int) = Robolectric.buildActivity(SeriesPlayerActivity::class.java,
        Intent(context, SeriesPlayerActivity::class.java).putExtra("episodeId", episode(season, number).id)).setup()

    private fun openPlayer(season: Int, number: Int) = playerController(season, number).get()

    /**
     * Joins the season and episode labels; the tests expect strings such as "S1E1".
     */
    private fun label(player: SeriesPlayerActivity) = player.findViewById<TextView>(R.id.seasonNumberTextView).text.toString() +
            player.findViewById<TextView>(R.id.episodeNumberTextView).text

    /**
     * Idles 20 ms after each click so that work the click posts has run.
     */
    private fun click(player: SeriesPlayerActivity, id: Int) {
        player.findViewById<View>(id).performClick()
        idleFor(20)
    }

    private fun position(player: SeriesPlayerActivity) = player.findViewById<SeekBar>(R.id.seekBar).progress

    @Test
    fun seriesShowOneRowPerGroupNarrowBySearchAndOpenTheDetails() {
        val series = Robolectric.buildActivity(Series_Activity::class.java).setup().get()
        idleFor(20)
        val rows = series.findViewById<RecyclerView>(R.id.rv_parent)
        assertEquals("Drama", children(rows).single().findViewById<TextView>(R.id.textView).text)
        // No series matches "xyz", so the list is empty; lower-case "sho" brings back Show's
        // single row.
        series.findViewById<EditText>(R.id.searchEditText).setText("xyz")
        idleFor(20)
        assertEquals(0, rows.childCount)
        series.findViewById<EditText>(R.id.searchEditText).setText("sho")
        idleFor(20)
        children(children(rows).single().findViewById(R.id.rv_child)).single().findViewById<View>(R.id.child_imageView).performClick()
        val intent = shadowOf(series).nextStartedActivity
        assertEquals(SeriesDetails_Activity::class.java.name, intent.component!!.className)
        assertEquals(show.id, intent.getIntExtra("serieId", 0))
    }

    @Test
    fun aReusedRowShowsNoLogoForASeriesThatHasNone() {
        // Adds a second series to the same group, with a local image file as its logo, so the row
        // holds two cards.
        db.addSeries(Series().apply { groupId = show.groupId; seriesName = "Art"; seriesLogo = File("src/main/res/drawable/ic_lock_white.png").absolutePath })
        val series = Robolectric.buildActivity(Series_Activity::class.java).setup().get()
        idleFor(20)
        val row = children(series.findViewById(R.id.rv_parent)).single().findViewById<RecyclerView>(R.id.rv_child)
        val holder = (0..1).map { row.findViewHolderForAdapterPosition(it) as SeriesChildAdapter.ViewHolder }.single { it.textView.text == "Art" }
        // The logo loads off the main thread, so this waits until it appears.
        idleUntil { holder.buttonView.drawable != null }
        // Binds the same holder again through a new adapter, using a series that has no logo, as a
        // recycled row would; the old logo must be cleared.
        SeriesChildAdapter(arrayListOf(Series()), series, 0).onBindViewHolder(holder, 0)
        idleFor(20)
        assertNull(holder.buttonView.drawable)
    }

    @Test
    fun detailsOfASeriesWithoutSeasonsOpenWithEmptyLists() {
        // addSeries returns the new row id as a Long. A series with no seasons opens with its
        // title and an empty season list.
        val id = db.addSeries(Series().apply { groupId = show.groupId; seriesName = "Pilot" }).toInt()
        val details = Robolectric.buildActivity(SeriesDetails_Activity::class.java,
            Intent(context, SeriesDetails_Activity::class.java).putExtra("serieId", id)).setup().get()
        idleFor(20)
        assertEquals("Pilot", details.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals(0, details.findViewById<RecyclerView>(R.id.seasonsRecyclerView).childCount)
    }

    @Test
    fun detailsShowTheSeasonsAndTheEpisodesOfThePickedOne() {
        val details = Robolectric.buildActivity(SeriesDetails_Activity::class.java,
            Intent(context, SeriesDetails_Activity::class.java).putExtra("serieId", show.id)).setup().get()
        idleFor(20)
        assertEquals("Show", details.findViewById<TextView>(R.id.titleTextView).text.toString().trim())
        assertEquals(setOf("Season 1", "Season 2"), buttons(details, R.id.seasonsRecyclerView).keys)
        assertEquals(setOf("Episode 1", "Episode 2"), buttons(details, R.id.episodsRecyclerView).keys)

        // Picking Season 2 and then Episode 2 must start the player with that episode's id.
        buttons(details, R.id.seasonsRecyclerView).getValue("Season 2").performClick()
        idleFor(20)
        buttons(details, R.id.episodsRecyclerView).getValue("Episode 2").performClick()
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(SeriesPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(episode(2, 2).id, intent.getIntExtra("episodeId", 0))
    }

    @Test
    fun playerPlaysSavesAndStepsThroughEpisodesAcrossSeasons() {
        val player = openPlayer(1, 1)
        assertEquals("S1E1", label(player))
        idleFor(12000)
        assertAbout(12, position(player))
        // The saved position lags: the bar is about 12 while 10 is stored.
        assertEquals(10, episode(1, 1).playPosition)
        click(player, R.id.playBtn)
        idleFor(3000)
        assertAbout(12, position(player))
        click(player, R.id.playBtn)
        click(player, R.id.fastForwardBtn)
        idleFor(1000)
        // Pause holds the bar at 12; resuming, fast-forwarding and playing one second lands near
        // 22.
        assertAbout(22, position(player))

        // Next crosses from the last episode of season 1 into season 2, and previous crosses back.
        click(player, R.id.skipNextBtn)
        assertEquals("S1E2", label(player))
        click(player, R.id.skipNextBtn)
        assertEquals("S2E1", label(player))
        click(player, R.id.skipPreviousBtn)
        assertEquals("S1E2", label(player))

        val seekBar = player.findViewById<SeekBar>(R.id.seekBar)
        // A user drag to 298 s ends the episode within three seconds, and the next one, S2E1,
        // starts.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 298, true)
        idleFor(3000)
        assertEquals("S2E1", label(player))
        click(player, R.id.skipNextBtn)
        assertEquals("S2E2", label(player))
        click(player, R.id.skipNextBtn)
        assertTrue(player.isFinishing)
    }

    @Test
    fun previousFromTheFirstEpisodeLeavesThePlayer() {
        val player = openPlayer(1, 1)
        click(player, R.id.skipPreviousBtn)
        assertTrue(player.isFinishing)
    }

    @Test
    fun aSavedPositionPastTenSecondsOffersToContinue() {
        // 30 s is past ten, so the dialog appears; continuing plays near 31 a second later.
        db.changeEpisodePlayPosition(episode(2, 1), 30)
        val player = openPlayer(2, 1)
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.continueBtn)!!.performClick()
        idleFor(1000)
        assertAbout(31, position(player))
    }

    @Test
    fun leavingAndComingBackPlaysTheEpisodeAgain() {
        val controller = playerController(1, 1)
        idleFor(12000)
        // After 12 s the stored position is about 10, as the same timing shows in the stepping
        // test, which is not past ten. Coming back therefore starts over without a dialog, and the
        // bar is near 2 after 2 s.
        controller.pause().stop().restart().resume()
        idleFor(2000)
        assertAbout(2, position(controller.get()))
        click(controller.get(), R.id.playBtn)
        idleFor(3000)
        assertAbout(2, position(controller.get()))
    }

    @Test
    fun vlcSettingPlaysTheNextEpisodeWhenOneEnds() {
        // Series player setting 1 is stored first. 300 s of looper time then runs S1E2 to its end
        // and on to S2E1.
        MyPreference(context).setSeriesPlayer(1)
        val player = openPlayer(1, 2)
        idleFor(2000)
        assertAbout(2, position(player))
        idleFor(300000)
        assertEquals("S2E1", label(player))
    }
}
