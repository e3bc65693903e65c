/*
 * Drives the live TV screen, MainActivity, under Robolectric against a PanelServer after logging
 * in. Each test opens the activity through an ActivityController, then acts through clicks, long
 * clicks, key pairs and dialog buttons, looking rows up by their trimmed text. idle follows every
 * action so lists rebind before they are read. The player field is read by reflection to check
 * which IBroadCast is in use and when it is replaced. Restarts go through pause, stop and destroy
 * before open, so state that survives is state kept in preferences or the database.
 */
package com.cyravo.company

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own panel, closed in
     * stopPanel.
     */
    private val panel = PanelServer()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so tv follows controller after open() builds a new activity.
     */
    private val tv get() = controller.get()

    @Before
    fun logInAndOpenLiveTv() {
        // The intent the login started is read and thrown away; MainActivity is built directly in
        // open instead.
        shadowOf(logIn(panel)).nextStartedActivity
        open()
    }

    @After
    fun stopPanel() = panel.close()

    private fun open() {
        // setup() takes the activity through create, start and resume, so the player is already
        // created.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /** Runs what is due, and the next frame, where the lists rebind their rows. */
    private fun idle() = idleFor(20)

    private fun list(id: Int) = tv.findViewById<RecyclerView>(id)

    /**
     * Only attached children count, and each must be a Button or the cast throws
     * ClassCastException.
     */
    private fun rows(id: Int) = (0 until list(id).childCount).map { list(id).getChildAt(it) as Button }

    private fun names(id: Int) = rows(id).map { it.text.toString().trim() }

    /**
     * first throws NoSuchElementException when no row has this name.
     */
    private fun row(id: Int, name: String) = rows(id).first { it.text.toString().trim() == name }

    private fun text(id: Int) = tv.findViewById<TextView>(id).text.toString().trim()

    /**
     * videoController is private, so it is read by reflection; the value is null after a pause.
     */
    private fun player() = MainActivity::class.java.getDeclaredField("videoController").run {
        isAccessible = true
        get(tv)
    }

    /**
     * Sends a down and an up event so the key reaches whichever of the two handlers reacts to it.
     */
    private fun key(code: Int) {
        tv.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        tv.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))
        idle()
    }

    /**
     * The latest dialog stays returned after it is dismissed, which groupsMoveAndTheOrderStays
     * relies on.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogButton(id: Int) = dialog().findViewById<Button>(id)

    /**
     * confirm defaults to password, so one argument fills both fields; enterPassword("1234",
     * "4321") gives a mismatch.
     */
    private fun enterPassword(password: String, confirm: String = password) {
        dialog().findViewById<EditText>(R.id.passwordText).setText(password)
        dialog().findViewById<EditText>(R.id.confirmText).setText(confirm)
        dialogButton(R.id.saveBtn).performClick()
        idle()
    }

    private fun pickChannel(group: String, channel: String) {
        // The idle between clicks lets the channel list rebind to the picked group before the
        // channel row is looked up.
        row(R.id.recyclerViewGroups, group).performClick()
        idle()
        row(R.id.recyclerViewChannels, channel).performClick()
        idle()
    }

    private fun lockGroup(name: String) {
        // The long click opens the group dialog whose lockBtn locks it; a password must already be
        // stored, as both callers set one.
        row(R.id.recyclerViewGroups, name).performLongClick()
        idle()
        dialogButton(R.id.lockBtn).performClick()
        idle()
    }

    @Test
    fun playsTheFirstChannelThenAPickedOneAndZaps() {
        // At start the first channel of the first group, News, plays, and its URL is stored as the
        // last channel.
        assertTrue(player() is ExoPlayerBroadCast)
        assertEquals("http://127.0.0.1/live/news1.ts", MyPreference(context).getLastChannel())
        assertEquals(listOf("News", "Sports", "Other"), names(R.id.recyclerViewGroups))

        // A surface click hides the group list, and select shows the channel list again.
        tv.findViewById<View>(R.id.playerSurfaceView).performClick()
        assertEquals(View.GONE, list(R.id.recyclerViewGroups).visibility)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, list(R.id.recyclerViewChannels).visibility)

        row(R.id.recyclerViewGroups, "Sports").performClick()
        idle()
        assertEquals(listOf("Sport One", "Sport Two"), names(R.id.recyclerViewChannels))
        row(R.id.recyclerViewChannels, "Sport One").performClick()
        idle()
        assertEquals(View.VISIBLE, tv.findViewById<View>(R.id.infoLayout).visibility)
        assertEquals(View.GONE, list(R.id.recyclerViewChannels).visibility)
        assertEquals("Sport One" to "Sports", text(R.id.channelNameText) to text(R.id.groupNameText))

        // Up moves to the next channel in the group and down to the previous one; each move
        // updates the stored last channel.
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Sport Two", text(R.id.channelNameText))
        assertEquals("http://127.0.0.1/live/sport2.ts", MyPreference(context).getLastChannel())
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Sport One", text(R.id.channelNameText))
    }

    @Test
    fun zappingStopsAtTheEndsOfTheGroup() {
        // Sports has two channels: down at Sport One stays put, and a second up at Sport Two stays
        // at Sport Two.
        pickChannel("Sports", "Sport One")
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Sport One", text(R.id.channelNameText))
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Sport Two", text(R.id.channelNameText))
    }

    @Test
    fun theLastChannelIsRememberedAndThePlayerFollowsPauseAndResume() {
        pickChannel("Sports", "Sport Two")
        val first = player()
        // Pausing releases and clears the player; resuming creates a different instance.
        controller.pause()
        assertNull(player())
        controller.resume()
        assertNotSame(first, player())
        controller.pause().stop().destroy()

        // After a full restart the stored channel is kept and the channel list shows its group,
        // Sports.
        open()
        assertEquals("http://127.0.0.1/live/sport2.ts", MyPreference(context).getLastChannel())
        assertEquals(listOf("Sport One", "Sport Two"), names(R.id.recyclerViewChannels))
    }

    @Test
    fun backHidesTheListsThenGoesHome() {
        // The first back only hides the lists; the second leaves for Home_Activity.
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, list(R.id.recyclerViewGroups).visibility)
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(Home_Activity::class.java.name, shadowOf(tv).nextStartedActivity.component!!.className)
    }

    @Test
    fun vlcSettingPlaysThroughVlc() {
        // Setting 1 takes effect only on the next start, hence the restart before the check.
        MyPreference(context).setBroadcastPlayer(1)
        controller.pause().stop().destroy()
        open()
        assertTrue(player() is VlcBroadCast)
        pickChannel("Sports", "Sport Two")
        assertEquals("Sport Two", text(R.id.channelNameText))
    }

    @Test
    fun favoriteChannelsGetTheirOwnGroup() {
        row(R.id.recyclerViewChannels, "News Two").performLongClick()
        assertEquals("Add to favorite", dialogButton(R.id.moveUpBtn).text)
        dialogButton(R.id.moveUpBtn).performClick()
        idle()
        assertEquals("Favorite", names(R.id.recyclerViewGroups).first())
        row(R.id.recyclerViewGroups, "Favorite").performClick()
        idle()
        assertEquals(listOf("News Two"), names(R.id.recyclerViewChannels))
        // compoundDrawables holds left, top, right and bottom; index 2 marks a favourite and index
        // 0 a lock.
        assertTrue(row(R.id.recyclerViewChannels, "News Two").compoundDrawables[2] != null)

        row(R.id.recyclerViewChannels, "News Two").performLongClick()
        assertEquals("Remove from favorite", dialogButton(R.id.moveUpBtn).text)
        dialogButton(R.id.moveUpBtn).performClick()
        idle()
        assertEquals(emptyList<String>(), names(R.id.recyclerViewChannels))
    }

    @Test
    fun lockingAChannelAsksForANewPasswordThenForItBeforePlaying() {
        row(R.id.recyclerViewChannels, "News Two").performLongClick()
        dialogButton(R.id.moveDownBtn).performClick()
        idle()
        // With no stored password, locking first asks for a new one: "12" is too short, then a
        // mismatch is refused, then "1234" is saved.
        enterPassword("12")
        assertEquals("Password must be 4 numbers", ShadowToast.getTextOfLatestToast())
        enterPassword("1234", "4321")
        assertEquals("Password do not match", ShadowToast.getTextOfLatestToast())
        enterPassword("1234")
        assertEquals("1234", MyPreference(context).getGroupPassword())
        assertTrue(row(R.id.recyclerViewChannels, "News Two").compoundDrawables[0] != null)

        // Clicking a locked channel asks for the password, and a wrong one keeps the channel from
        // playing.
        row(R.id.recyclerViewChannels, "News Two").performClick()
        idle()
        assertEquals("Open", dialogButton(R.id.saveBtn).text)
        enterPassword("0000")
        assertEquals("Password is wrong", ShadowToast.getTextOfLatestToast())
        enterPassword("1234")
        assertEquals("News Two", text(R.id.channelNameText))

        tv.findViewById<View>(R.id.playerSurfaceView).performClick()
        row(R.id.recyclerViewChannels, "News Two").performLongClick()
        assertEquals("Unlock", dialogButton(R.id.moveDownBtn).text)
        dialogButton(R.id.moveDownBtn).performClick()
        idle()
        // Unlocking also asks for the password, and the lock icon goes away.
        enterPassword("1234")
        assertTrue(row(R.id.recyclerViewChannels, "News Two").compoundDrawables[0] == null)
    }

    @Test
    fun afterALockedGroupTheNextStartPlaysTheFirstUnlockedChannel() {
        MyPreference(context).setGroupPassword("1234")
        // The locked News group is skipped at the next start, so Sports' first channel becomes the
        // last channel.
        lockGroup("News")
        controller.pause().stop().destroy()
        open()
        assertEquals("http://127.0.0.1/live/sport1.ts", MyPreference(context).getLastChannel())
    }

    @Test
    fun groupsMoveAndTheOrderStays() {
        row(R.id.recyclerViewGroups, "News").performLongClick()
        idle()
        // The dialog stays open, so two clicks move News from first to last.
        dialogButton(R.id.moveDownBtn).performClick()
        dialogButton(R.id.moveDownBtn).performClick()
        dialog().dismiss()
        idle()
        assertEquals(listOf("Sports", "Other", "News"), names(R.id.recyclerViewGroups))
        // This click goes to the dismissed dialog's button and still moves News up one place; the
        // order then survives a restart.
        dialogButton(R.id.moveUpBtn).performClick()
        idle()
        assertEquals(listOf("Sports", "News", "Other"), names(R.id.recyclerViewGroups))
        controller.pause().stop().destroy()
        open()
        assertEquals(listOf("Sports", "News", "Other"), names(R.id.recyclerViewGroups))
    }

    @Test
    fun aLockedGroupAsksForThePasswordBeforeItOpens() {
        MyPreference(context).setGroupPassword("1234")
        lockGroup("Sports")
        assertTrue(row(R.id.recyclerViewGroups, "Sports").compoundDrawables[0] != null)

        // Opening a locked group asks for the password; only the right one shows its channels.
        row(R.id.recyclerViewGroups, "Sports").performClick()
        idle()
        enterPassword("0000")
        assertEquals("Password is wrong", ShadowToast.getTextOfLatestToast())
        enterPassword("1234")
        assertEquals(listOf("Sport One", "Sport Two"), names(R.id.recyclerViewChannels))
    }
}
