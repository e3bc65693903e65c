/*
 * Builds the settings screen from values stored in MyPreference and writes changes back to it as
 * they happen. Three spinners choose a player for broadcasts, movies and series, and each stores
 * its selected index. Two dialogs are also opened from here: logout deletes cached channel files,
 * empties the database, resets the stored values and opens the login screen, and change-password
 * replaces the group password after three checks.
 */
package com.cyravo.company

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.group_password_alert.view.*

import java.io.File

class Settings_Activity : AppCompatActivity() {
    lateinit var myPreference: MyPreference
    /**
     * Order matters: the spinners save the position, not the label, so index 0 means "Exo Player"
     * and 1 means "VLC Player", and reordering this array changes the meaning of values already
     * stored.
     */
    val playerOptions = arrayOf("Exo Player", "VLC Player")
    /**
     * The -1 values are replaced in onCreate before any spinner reads them.
     */
    var moviePlayer = -1
    var seriesPlayer = -1
    var broadcastPlayer = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        myPreference = MyPreference(this)
        moviePlayer = myPreference.getMoviePlayer()
        seriesPlayer = myPreference.getSeriesPlayer()
        broadcastPlayer = myPreference.getBroadcastPlayer()
        userNameTextView.text = "UserName: ${myPreference.getUserName()}"
        try {
            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            appVersionTextView.text = "App version: $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        broadcastPlayerSpinner.adapter = ArrayAdapter<String>(this, R.layout.spinner_item, playerOptions)
        moviePlayerSpinner.adapter = ArrayAdapter<String>(this, R.layout.spinner_item, playerOptions)

        seriePlayerSpinner.adapter = ArrayAdapter<String>(this, R.layout.spinner_item, playerOptions)
        // Selections are restored before the listeners below are attached, so setting them does
        // not call the setters directly.
        broadcastPlayerSpinner.setSelection(broadcastPlayer)
        moviePlayerSpinner.setSelection(moviePlayer)
        seriePlayerSpinner.setSelection(seriesPlayer)
        broadcastPlayerSpinner.requestFocusFromTouch()
        broadcastPlayerSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView:AdapterView<*>?, view:View?, i:Int, l:Long) {
               // Saves the position, e.g. picking "VLC Player" stores 1.
               myPreference.setBroadcastPlayer(i)
            }

            override fun onNothingSelected(adapterView:AdapterView<*>?) {
               TODO("not implemented")
            }

        }
        moviePlayerSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView:AdapterView<*>?, view:View?, i:Int, l:Long) {
               myPreference.setMoviePlayer(i)
            }

            override fun onNothingSelected(adapterView:AdapterView<*>?) {
               TODO("not implemented")
            }

        }
        seriePlayerSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView:AdapterView<*>?, view:View?, i:Int, l:Long) {
                myPreference.setSeriesPlayer(i)
            }

            override fun onNothingSelected(adapterView:AdapterView<*>?) {
               TODO("not implemented")
            }

        }

        btnLogout.setOnClickListener {
            logout()
        }

        btnChangepass.setOnClickListener {
            changePassword()
        }
    }

    /**
     * Opens a confirm dialog; the reset below runs only when logoutBtn is pressed, and cancelBtn
     * just closes the dialog.
     */
    fun logout() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.logout_alert_layout, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        //show dialog
        val mAlertDialog = mBuilder.show()
        // The window exists only once show() has run, which is why the layout size is set after
        // show().
        val window: Window = mAlertDialog.window!!
        //set layout
        window.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        mDialogView.findViewById<Button>(R.id.logoutBtn).setOnClickListener {

            // remove cached channel files
            val cacheDir: File = File(cacheDir.toString())
            // walk() visits the cache directory recursively, so matching files in subdirectories
            // are removed too.
            cacheDir.walk().forEach {
                // Matches on the name without extension, e.g. "tv_channel_list.json" matches
                // "tv_channel_list" and is deleted, while "channels.json" is kept.
                if (it.nameWithoutExtension.contains("old")||it.nameWithoutExtension.contains("tv_channel")) {
                    it.delete()
                }
            }
            val databaseHelper = DatabaseHelper(this)
            databaseHelper.deleteAll()
            myPreference.setUserName("")
            myPreference.setPassword("")
            myPreference.setGroupPassword("")
            // The three player choices go back to index 0, which is "Exo Player".
            myPreference.setSeriesPlayer(0)
            myPreference.setMoviePlayer(0)
            myPreference.setBroadcastPlayer(0)
            myPreference.setLastUpdateDate("")
            myPreference.setLatestChannel("")
            myPreference.setLatestChannelPosition(0)
            myPreference.setLatestGroupChannelPosition(0)
            // The group channel id resets to 1, not 0 like the positions above.
            myPreference.setLatestGroupChannelId(1)
            val intent = Intent(this, loginActivity::class.java)
            startActivity(intent)
            mAlertDialog.dismiss()
        }
        mDialogView.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            mAlertDialog.dismiss()
        }
        mDialogView.requestFocusFromTouch()
    }

    /**
     * Reuses the group_password_alert layout, so the dialog stays open after any failed check and
     * is dismissed only on success.
     */
    fun changePassword(){
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.group_password_alert, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        //show dialog
        val mAlertDialog = mBuilder.show()
        // The old-password field is shown because the first check below reads it.
        mDialogView.oldPasswordText.visibility = View.VISIBLE
        mDialogView.saveBtn.setOnClickListener {
            // Checks run in a fixed order: old password, then length, then confirmation. Only the
            // first failing check shows its message, e.g. a correct old password with new "12345"
            // gives "Password must be 4 numbers".
            if (mDialogView.oldPasswordText.text.toString() == myPreference.getGroupPassword()){
                // Only the length is checked here, and it must be exactly 4 characters.
                if (mDialogView.passwordText.text.toString().length == 4){
                    if (mDialogView.passwordText.text.toString() == mDialogView.confirmText.text.toString()){
                        myPreference.setGroupPassword(mDialogView.passwordText.text.toString())
                        Toast.makeText(this, "Password changed", Toast.LENGTH_SHORT).show()
                        mAlertDialog.dismiss()
                    }else{
                        Toast.makeText(this, "Password do not match", Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(this, "Password must be 4 numbers", Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(this, "Old password is wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
