/*
 * Robolectric tests cover the settings screen: the account details, the three player spinners, the
 * password dialog and logout. Each test logs in, sets the movie player preference to 1, then opens
 * Settings_Activity. Dialogs are found through ShadowDialog, messages through ShadowToast, and
 * stored values are read back through MyPreference.
 */
package com.cyravo.company

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val panel = PanelServer()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Creates a new MyPreference on each read, so the checks see the stored values.
     */
    private val preference get() = MyPreference(context)
    private lateinit var settings: Settings_Activity

    @Before
    fun logInAndOpenSettings() {
        shadowOf(logIn(panel)).nextStartedActivity
        // Set before the screen opens, so the movie spinner must start at position 1.
        preference.setMoviePlayer(1)
        settings = Robolectric.buildActivity(Settings_Activity::class.java).setup().get()
        idleFor(20)
    }

    @After
    fun stopPanel() = panel.close()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Fills the old, new and confirmation fields of the latest dialog, then saves; the
     * confirmation defaults to the new password.
     */
    private fun changePassword(old: String, new: String, confirm: String = new) {
        dialog().findViewById<EditText>(R.id.oldPasswordText)!!.setText(old)
        dialog().findViewById<EditText>(R.id.passwordText)!!.setText(new)
        dialog().findViewById<EditText>(R.id.confirmText)!!.setText(confirm)
        dialog().findViewById<View>(R.id.saveBtn)!!.performClick()
    }

    @Test
    fun settingsShowTheAccountAndSaveEachPlayer() {
        assertEquals("UserName: user", settings.findViewById<TextView>(R.id.userNameTextView).text)
        assertEquals("App version: 1.0", settings.findViewById<TextView>(R.id.appVersionTextView).text)
        assertEquals(1, settings.findViewById<Spinner>(R.id.moviePlayerSpinner).selectedItemPosition)
        assertEquals(0, settings.findViewById<Spinner>(R.id.broadcastPlayerSpinner).selectedItemPosition)

        settings.findViewById<Spinner>(R.id.broadcastPlayerSpinner).setSelection(1)
        settings.findViewById<Spinner>(R.id.seriePlayerSpinner).setSelection(1)
        settings.findViewById<Spinner>(R.id.moviePlayerSpinner).setSelection(0)
        // Idling lets the spinners' selection callbacks run. The stored players are then checked
        // in the order broadcast, movie, series.
        idleFor(20)
        assertEquals(listOf(1, 0, 1), listOf(preference.getBroadcastPlayer(), preference.getMoviePlayer(), preference.getSeriesPlayer()))
    }

    @Test
    fun aNewPasswordNeedsTheOldOneFourCharactersAndAConfirmation() {
        preference.setGroupPassword("1234")
        settings.findViewById<View>(R.id.btnChangepass).performClick()
        // With a group password set, the old-password field is shown.
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.oldPasswordText)!!.visibility)
        // A wrong old password, three digits and a mismatched confirmation are each refused with
        // their own toast. The stored password stays 1234 until the valid change.
        changePassword("0000", "5678")
        assertEquals("Old password is wrong", ShadowToast.getTextOfLatestToast())
        changePassword("1234", "567")
        assertEquals("Password must be 4 numbers", ShadowToast.getTextOfLatestToast())
        changePassword("1234", "5678", "5679")
        assertEquals("Password do not match", ShadowToast.getTextOfLatestToast())
        assertEquals("1234", preference.getGroupPassword())
        changePassword("1234", "5678")
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast())
        assertEquals("5678", preference.getGroupPassword())
    }

    @Test
    fun logoutClearsTheCacheTheDataAndTheSettingsThenLoginWorksAgain() {
        preference.setGroupPassword("1234")
        settings.findViewById<View>(R.id.btnLogout).performClick()
        // Confirming logout returns to the login screen and empties the cache, the database and
        // the preferences.
        dialog().findViewById<View>(R.id.logoutBtn)!!.performClick()

        assertEquals(loginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertFalse(File(context.cacheDir, "old.txt").exists())
        assertTrue(DatabaseHelper(context).groups.isEmpty())
        assertTrue(DatabaseHelper(context).getMoviesModel().isEmpty())
        assertEquals(listOf("", "", 0), listOf(preference.getUserName(), preference.getGroupPassword(), preference.getMoviePlayer()))

        // Logging in again reaches Home_Activity, and the three groups are back.
        assertEquals(Home_Activity::class.java.name, shadowOf(logIn(panel)).nextStartedActivity.component!!.className)
        assertEquals(3, DatabaseHelper(context).groups.size)
    }
}
