/*
 * Home screen that routes to four other screens: three image buttons open MainActivity,
 * Movies_Activity and Series_Activity, and a settings button opens Settings_Activity. onCreate
 * wires the click listeners, gives the broadcast button its first focus and sets the button
 * backgrounds, while onKeyUp overrides how remote keys behave.
 */
package com.cyravo.company

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity

class Home_Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<ImageButton>(R.id.Broadcastbutton).setOnClickListener { goToChannels() }
        findViewById<ImageButton>(R.id.Moviesbutton).setOnClickListener { goToMovies() }
        findViewById<ImageButton>(R.id.Seriesbutton).setOnClickListener { goToSeries() }
        findViewById<Button>(R.id.settingsBtn).setOnClickListener { goToSettings() }
        // Taking focus even in touch mode means a D-pad user starts on the broadcast button.
        findViewById<ImageButton>(R.id.Broadcastbutton).requestFocusFromTouch()
        findViewById<ImageButton>(R.id.Broadcastbutton).setBackgroundResource(R.drawable.selector_movies)
        findViewById<ImageButton>(R.id.Moviesbutton).setBackgroundResource(R.drawable.selector_movies)
        findViewById<ImageButton>(R.id.Seriesbutton).setBackgroundResource(R.drawable.selector_movies)
        // The settings button's background is swapped by hand on each focus change, between a
        // focused icon and a white icon.
        findViewById<Button>(R.id.settingsBtn).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<Button>(R.id.settingsBtn).setBackgroundResource(R.drawable.ic_settings_focus)
            } else {
                findViewById<Button>(R.id.settingsBtn).setBackgroundResource(R.drawable.ic_settings_white)
            }
        }
    }

    fun goToChannels() {
        // Each navigation method starts a new activity without finishing this one, so the home
        // screen stays beneath it in the back stack.
        var intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    fun goToMovies() {
        var intent = Intent(this, Movies_Activity::class.java)
        startActivity(intent)
    }

    fun goToSeries() {
        var intent = Intent(this, Series_Activity::class.java)
        startActivity(intent)
    }

    fun goToSettings() {
        var intent = Intent(this, Settings_Activity::class.java)
        startActivity(intent)
    }

    // Back closes the whole task; D-pad up, down and center are consumed here.
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finishAffinity finishes this activity and any below it in the task that share its
            // affinity, not just the home screen.
            finishAffinity()
            true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            true
        } else super.onKeyUp(keyCode, event)
    }


}
