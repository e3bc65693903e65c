/*
 * Plays live TV channels full screen and lets the user browse them in a group list and a channel
 * list. At creation it parses a cached playlist file into `allChannels` and inserts any new group
 * names into the database. It then reads the groups back and picks a start channel from the saved
 * preferences. Finally it builds either an ExoPlayer or a VLC backend and fills both
 * RecyclerViews. D-pad keys and surface clicks show, hide or step through the lists, and the
 * backend is released on pause and rebuilt on resume from the last saved link. Favorites and locks
 * are stored as copies of channels inside special "Favorite" and "Locked" groups in the database,
 * guarded by a password kept in MyPreference.
 */
package com.cyravo.company

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cyravo.company.Interfaces.IBroadCast

import java.io.File

/**
 * Both adapters receive this activity, so the public fields and methods below are reachable from
 * them.
 */
class MainActivity : AppCompatActivity() {
    companion object {
        lateinit var databaseHelper: DatabaseHelper
    }

    private var mSurface: SurfaceView? = null
    /**
     * Null between a release in onPause or onStop and the rebuild in onResume; every use elsewhere
     * asserts it is non-null.
     */
    private var videoController: IBroadCast? = null
    /**
     * Every channel parsed from the playlist file, in file order; non-favorite groups are filtered
     * from it and the start channel is chosen from it.
     */
    var allChannels = ArrayList<Channels>()
    lateinit var myPreference: MyPreference
    lateinit var selectedGroupView: View
    lateinit var selectedChannelView: View
    lateinit var firstChannelView: View
    private var SelectedChannelPosition = 1
    /**
     * Backing list of the channel RecyclerView; it is reassigned rather than refilled, so
     * fillChannelRecycle must rebuild the adapter after each change.
     */
    private var channels = ArrayList<Channels>()
    private var groups = ArrayList<Groups>()
    /**
     * 0 selects the ExoPlayer backend; any other value selects VLC.
     */
    private var player = 0
    /**
     * Number of info-overlay timers still running; the overlay is hidden only when the last one
     * finishes.
     */
    var isCounting = 0
    var selectedChannel = Channels()
    /**
     * -1 means no selection; restored from preferences in onCreate.
     */
    var selectedChannelPosition = -1
    var selectedGroupPosition = -1
    var hoveredChannelPosition = -1
    /**
     * Database ids of the "Locked" and "Favorite" groups; 0 is treated as "group not created yet".
     */
    var lockGroupId = 0
    var favoriteId = 0
    private var selectedGroup = 0
    /**
     * When true, onPause wipes the saved channel and positions, so a locked channel is not
     * reopened on the next start.
     */
    var deleteDatawhenExit = false
    /**
     * DPAD_DOWN with the list hidden or a channel hovered steps to the previous index (`up` =
     * true). With the list open, changeChanelFromButtons returns true only when the last channel
     * is hovered, which consumes the key and stops focus running off the end.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isChannelsHovered)
                return changeChanelFromButtons(true)
            var view = findViewById<RecyclerView>(R.id.recyclerViewChannels)
            if (view.visibility != View.VISIBLE)
                return changeChanelFromButtons(true)
        }
        // With the list open, LEFT jumps focus to the selected group; if that view was never
        // assigned, the exception makes the key fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            var view = findViewById<RecyclerView>(R.id.recyclerViewChannels)
            if (view.visibility == View.VISIBLE) {
                try {

                    selectedGroupView.requestFocusFromTouch()
                    return true
                } catch (ex: Exception) {
                    return false
                }
            }
        }
        // Scrolls the group list back to the selected group but still returns false, so the normal
        // focus move also happens.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            var view = findViewById<RecyclerView>(R.id.recyclerViewChannels)
            if (view.visibility == View.VISIBLE) {
                try {
                    findViewById<RecyclerView>(R.id.recyclerViewGroups).scrollToPosition(selectedGroupPosition)
                } catch (ex: Exception) {
                }
            }
        }


        return false
    }

    /**
     * DPAD_DOWN is consumed here with no action, so its release does not trigger anything twice.
     * UP steps to the next channel index. BACK is consumed, so the activity is not finished by the
     * default handler.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            changeChanelFromButtons(false)
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // handled in onKeyDown
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // CENTER is ignored while a group is being moved or a channel row is hovered, so those
            // rows can use the key themselves.
            if (!isMovingGroup && !isChannelsHovered)
                toggleList()


        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            backButtton()
        } else {
            return super.onKeyUp(keyCode, event)
        }
        return true
    }

    var isChannelsHovered = false
    var isSelectedGroupLocked = false

    fun scrolltoMoveGroup(position: Int) {
        findViewById<RecyclerView>(R.id.recyclerViewGroups).smoothScrollToPosition(position)
    }

    /**
     * A first BACK only hides the open lists; with the lists hidden it opens the home screen
     * without finishing this activity.
     */
    fun backButtton() {
        var view = findViewById<RecyclerView>(R.id.recyclerViewGroups)
        if (view.visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.recyclerViewGroups).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewChannels).visibility = View.GONE
        } else {
            startActivity(Intent(this, Home_Activity::class.java))

        }


    }

    /**
     * When the lists open, focus goes to the selected channel row; the try covers the case where
     * that row view was never assigned.
     */
    fun toggleList() {
        var view = findViewById<RecyclerView>(R.id.recyclerViewGroups)
        if (view.visibility != View.VISIBLE) {
            findViewById<RecyclerView>(R.id.recyclerViewGroups).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewChannels).visibility = View.VISIBLE
            try {

                selectedChannelView.requestFocusFromTouch()
                findViewById<RecyclerView>(R.id.recyclerViewChannels).scrollToPosition(selectedChannelPosition)
            } catch (ex: Exception) {
            }
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewGroups).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewChannels).visibility = View.GONE
        }
    }

    /**
     * Normally a no-op, because onPause has already released and nulled the backend.
     */
    override fun onStop() {
        super.onStop()
        if (videoController != null) {
            videoController!!.releasePlayer()
            videoController = null
        }


    }

    /**
     * The backend is released on every pause so playback stops while the screen is not in front.
     */
    override fun onPause() {
        super.onPause()
        if (videoController != null) {
            videoController!!.releasePlayer()
            videoController = null
        }

        // Resets to the same "nothing saved" values that onCreate checks, so the next start picks
        // the first unlocked channel.
        if (deleteDatawhenExit) {
            myPreference.setLatestChannel("")
            myPreference.setLatestChannelPosition(-1)
            myPreference.setLatestGroupChannelPosition(-1)
            myPreference.setLatestGroupChannelId(-1)
        }


    }

    /**
     * The player preference is read again here, so a backend change made elsewhere takes effect.
     * On first launch onCreate has already built the backend, so this branch is skipped.
     */
    override fun onResume() {
        super.onResume()
        if (videoController == null) {
            player = myPreference.getBroadcastPlayer()
            videoController = if (player == 0)
                ExoPlayerBroadCast(this)
            else
                VlcBroadCast(this)
            videoController!!.mSurface = findViewById(R.id.playerSurfaceView)
            videoController!!.createPlayer(myPreference.getLastChannel())

        }


    }
    var isMovingGroup=false
    /**
     * Order matters here. The preferences must exist before positions are read. The playlist must
     * be parsed before the groups are read, because parsing inserts new groups into the database.
     * The groups must be loaded before the lock checks in the start-channel loop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)
        // These lookups use only the database, so they can run before myPreference is set.
        getFavoriteGroupId()
        getLockedGroupId()
        hideSystemUI()


        myPreference = MyPreference(this)
        player = myPreference.getBroadcastPlayer()
        selectedGroupPosition = myPreference.getLastGroupChannelPosition()
        selectedChannelPosition = myPreference.getLastChannelPosition()

        FillChannelFromFile()

        groups = readGroupsFromDataBase()




        // Example: after a pause with deleteDatawhenExit set, the link is "" and the group id is
        // -1, so the first unlocked channel is saved. A group id of -1 with an empty link takes
        // the else branch and uses the first parsed channel. If every channel is locked, the link
        // stays empty.
        if (myPreference.getLastChannel() == "" && myPreference.getLastGroupChannelId() == -1) {
            // Start with the first channel that is neither locked itself nor in a locked group
            for (channel in allChannels) {
                if (  checkIfChannelLock(channel.name!!)){
                    continue
                }
                // Throws if a channel's group id is not in groups.
                if (checkIfGroupLocked(channel.groupId!!) ){
                    continue
                }

                myPreference.setLatestChannel(channel.link!!)
                break
            }
        } else if (myPreference.getLastChannel() == "") myPreference.setLatestChannel(allChannels[0].link!!)

        // Same backend choice as onResume, so a later rebuild uses the same rule.
        videoController = if (player == 0)
            ExoPlayerBroadCast(this)
        else
            VlcBroadCast(this)
        videoController!!.mSurface = findViewById(R.id.playerSurfaceView)

        videoController!!.createPlayer(myPreference.getLastChannel())

        // Tapping the video toggles the lists just as toggleList does for the D-pad.
        findViewById<SurfaceView>(R.id.playerSurfaceView).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                var view = findViewById<RecyclerView>(R.id.recyclerViewGroups)
                if (view.visibility != View.VISIBLE) {
                    findViewById<RecyclerView>(R.id.recyclerViewGroups).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewChannels).visibility = View.VISIBLE
                    try {

                        selectedChannelView.requestFocusFromTouch()
                        findViewById<RecyclerView>(R.id.recyclerViewChannels).scrollToPosition(selectedChannelPosition)
                    } catch (ex: Exception) {
                    }
                } else {
                    findViewById<RecyclerView>(R.id.recyclerViewGroups).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewChannels).visibility = View.GONE
                }

            }


        })

        // The channel info overlay stays hidden until makeInfoVisable shows it after a channel
        // change.
        findViewById<ConstraintLayout>(R.id.infoLayout).visibility = View.GONE


        fillGroupRecycle()
        // Restores the saved group and its list position.
        fillChannelView(myPreference.getLastGroupChannelId(), myPreference.getLastGroupChannelPosition())


    }

    /**
     * A new adapter is built on each call, bound to the current `groups` list.
     */
    fun fillGroupRecycle() {

        findViewById<RecyclerView>(R.id.recyclerViewGroups).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewGroups).adapter = GroupAdapter(groups, this)
        findViewById<RecyclerView>(R.id.recyclerViewGroups).scrollToPosition(selectedGroupPosition)


    }

    /**
     * Scrolls to the current selectedChannelPosition, which fillChannelView has not changed, so
     * the saved row stays in view.
     */
    fun fillChannelRecycle() {

        findViewById<RecyclerView>(R.id.recyclerViewChannels).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewChannels).adapter = ChannelAdapter(channels, this)

        findViewById<RecyclerView>(R.id.recyclerViewChannels).scrollToPosition(selectedChannelPosition)

    }

    /**
     * Immersive mode is dropped when a dialog or another window takes focus, so it is applied
     * again on return.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }


    fun readGroupsFromDataBase( ): ArrayList<Groups> {

        val db = DatabaseHelper(this)
        return db.groups
    }

    /**
     * clear() empties the previous list object before the reference is replaced. The selection is
     * reset to -1, because positions from the old group no longer apply.
     */
    fun readChannelByIdFromDataBase(groupId: Int): ArrayList<Channels> {

        val db = DatabaseHelper(this)
        channels.clear()
        channels = db.getChannelsByGroup(groupId)
        selectedChannelPosition = -1

        return channels
    }

    /**
     * Example: groupId 3 yields every entry of allChannels whose groupId is 3, in file order.
     */
    fun readChannelsFromLocal(groupId: Int): ArrayList<Channels> {
        channels.clear()
        channels = allChannels.filter { it.groupId==groupId }.toCollection(ArrayList<Channels>())
        return channels
     }

     fun moveGroup(fromGroup: Groups, toGroup: Groups) {
         DatabaseHelper(this).changeGroupPosition(fromGroup,toGroup)
    }

     /**
      * With no password saved, a dialog asks for a 4-character password plus confirmation, and the
      * length check counts characters only. On success the method calls itself again; the password
      * now exists, so that call takes the lock or unlock branch.
      */
     fun lockGroup(groupId: Int, locked: Int, currentPosition: Int) {
        if (myPreference.getGroupPassword() == "") {


            val mDialogView = LayoutInflater.from(this).inflate(R.layout.group_password_alert, null)
            val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()
            mDialogView.findViewById<Button>(R.id.saveBtn).setOnClickListener {
                if (mDialogView.findViewById<EditText>(R.id.passwordText).text.toString().length == 4) {
                    if (mDialogView.findViewById<EditText>(R.id.passwordText).text.toString() != mDialogView.findViewById<EditText>(R.id.confirmText).text.toString()) {
                        Toast.makeText(this@MainActivity, "Password do not match", Toast.LENGTH_SHORT).show()
                    } else {
                        try {
                            myPreference.setGroupPassword(mDialogView.findViewById<EditText>(R.id.passwordText).text.toString())
                            lockGroup(groupId, locked, currentPosition)
                            mAlertDialog.dismiss()
                        } catch (ex: Exception) {

                        }


                    }
                } else {
                    Toast.makeText(this@MainActivity, "Password must be 4 numbers", Toast.LENGTH_SHORT).show()


                }


            }


        } else {


            // Locking needs no password once one exists. The database row, the in-memory group and
            // the list are all updated so the adapter shows the new state immediately.
            if (locked == 0) {
                DatabaseHelper(this).changeGroupLock(groupId, 1)
                groups[currentPosition].locked = 1
                // The stored channel is wiped on pause when it is in this group.
                if (allChannels.find { it.link == myPreference.getLastChannel() }?.groupId == groupId) deleteDatawhenExit=true
                // Marks the current selection as locked.
                isSelectedGroupLocked=true
                val recycler = findViewById<RecyclerView>(R.id.recyclerViewGroups)
                recycler.adapter!!.notifyDataSetChanged()



            } else {
                // Unlocking reuses the same dialog layout with the confirmation field hidden. Only
                // a match with the saved password clears the lock and the wipe-on-exit flag.
                val mDialogView = LayoutInflater.from(this).inflate(R.layout.group_password_alert, null)
                val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()
                mDialogView.findViewById<Button>(R.id.saveBtn).text = "Unlock"
                mDialogView.findViewById<EditText>(R.id.confirmText).visibility = View.GONE
                mDialogView.findViewById<Button>(R.id.saveBtn).setOnClickListener {
                    if (mDialogView.findViewById<EditText>(R.id.passwordText).text.toString() != myPreference.getGroupPassword()) {
                        Toast.makeText(
                            this@MainActivity, "Password is wrong", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        DatabaseHelper(this).changeGroupLock(groupId, 0)
                        deleteDatawhenExit=false
                        mAlertDialog.dismiss()
                        groups[currentPosition].locked = 0
                        val recycler = findViewById<RecyclerView>(R.id.recyclerViewGroups)
                        recycler.adapter!!.notifyDataSetChanged()
                    }
                }


            }
        }


    }

    /**
     * Looks the group up in the in-memory `groups` list, not in the database, so it reflects
     * changes made through lockGroup.
     */
    fun checkIfGroupLocked(groupId: Int): Boolean {
        val group = groups.find { it.id == groupId }!!
        return group.locked == 1


    }


     /**
      * Follows the same password-setup and recursion flow as lockGroup. Locking stores a copy of
      * the channel in the "Locked" group; unlocking asks for the password and then removes that
      * copy.
      */
     fun lockChannel(channel: Channels, locked: Int, currentPosition: Int) {
        if (myPreference.getGroupPassword() == "") {


            val mDialogView = LayoutInflater.from(this).inflate(R.layout.group_password_alert, null)
            val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()
            mDialogView.findViewById<Button>(R.id.saveBtn).setOnClickListener {
                if (mDialogView.findViewById<EditText>(R.id.passwordText).text.toString().length == 4) {
                    if (mDialogView.findViewById<EditText>(R.id.passwordText).text.toString() != mDialogView.findViewById<EditText>(R.id.confirmText).text.toString()) {
                        Toast.makeText(this@MainActivity, "Password do not match", Toast.LENGTH_SHORT).show()
                    } else {
                        try {
                            myPreference.setGroupPassword(mDialogView.findViewById<EditText>(R.id.passwordText).text.toString())
                            lockChannel(channel, locked, currentPosition)
                            mAlertDialog.dismiss()
                        } catch (ex: Exception) {

                        }


                    }
                } else {
                    Toast.makeText(this@MainActivity, "Password must be 4 numbers", Toast.LENGTH_SHORT).show()


                }


            }


        } else {


            if (locked == 0) {

                addToLockChannel(channel)


            } else {
                val mDialogView = LayoutInflater.from(this).inflate(R.layout.group_password_alert, null)
                val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()
                mDialogView.findViewById<Button>(R.id.saveBtn).text = "Unlock"
                mDialogView.findViewById<EditText>(R.id.confirmText).visibility = View.GONE
                mDialogView.findViewById<Button>(R.id.saveBtn).setOnClickListener {
                    if (mDialogView.findViewById<EditText>(R.id.passwordText).text.toString() != myPreference.getGroupPassword()) {
                        Toast.makeText(
                            this@MainActivity, "Password is wrong", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        unlockChannel(channel)
                        mAlertDialog.dismiss()

                    }
                }


            }
        }


    }

     /**
      * Favorites are read from the database because they exist only as stored copies. Other groups
      * are filtered from the parsed file, and the adapter is rebuilt either way because `channels`
      * gets a new list object.
      */
     fun fillChannelView(selectedGroup: Int, position: Int) {
        val db = DatabaseHelper(this)


        if (favoriteId == selectedGroup) {
            channels.clear()
            channels = db.getChannelsByGroup(selectedGroup)

        } else {
            readChannelsFromLocal(selectedGroup)
        }
        fillChannelRecycle()
        this.selectedGroup = selectedGroup
        selectedGroupPosition = position
    }

    /**
     * Sticky immersive mode lets the bars reappear briefly on a swipe and then hide again without
     * the layout resizing.
     */
    private fun hideSystemUI() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView: View = window.decorView

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
        )
    }


    /**
     * With the lists hidden, `up` = true moves to index-1 and false moves to index+1, clamped at
     * both ends. Example: with 5 channels at position 4, a step forward does nothing. A position
     * of -1 stepping forward moves to 0. An empty list (size-1 = -1) never moves.
     */
    fun changeChanelFromButtons(up: Boolean): Boolean {
        // While the list is shown only report whether the last channel is hovered
        if (findViewById<RecyclerView>(R.id.recyclerViewChannels).visibility == View.VISIBLE)
            return hoveredChannelPosition == channels.size - 1
        if (up) {


            if (selectedChannelPosition > 0) {

                changeChannel(channels.get(selectedChannelPosition - 1))
                // selectedChannel must be updated before setLatestChannelPosition, because that
                // method checks this channel's lock state.
                selectedChannel = channels.get(selectedChannelPosition - 1)
                selectedChannelPosition--
                setLatestChannelPosition(selectedChannelPosition)
            }


        } else {

            if (selectedChannelPosition != channels.size - 1) {
                changeChannel(channels.get(selectedChannelPosition + 1))
                selectedChannel = channels.get(selectedChannelPosition + 1)
                selectedChannelPosition++
                setLatestChannelPosition(selectedChannelPosition)
            }


        }
        (findViewById<RecyclerView>(R.id.recyclerViewChannels).adapter as ChannelAdapter).update()


        return false
    }

     /**
      * A locked channel plays only after the password is entered, and its link is never saved as
      * the last channel. An unlocked channel plays at once and is saved unless the current group
      * is locked. Either way the info overlay is shown.
      */
     fun changeChannel(channel: Channels) {
        if (checkIfChannelLock(channel.name!!)) {
            val mDialogView = LayoutInflater.from(this).inflate(R.layout.group_password_alert, null)
            val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()

            mDialogView.findViewById<Button>(R.id.saveBtn).text = "Open"
            mDialogView.findViewById<EditText>(R.id.confirmText).visibility = View.GONE

            mDialogView.findViewById<Button>(R.id.saveBtn).setOnClickListener {
                if (mDialogView.findViewById<EditText>(R.id.passwordText).text.toString() != myPreference.getGroupPassword()) {
                    Toast.makeText(this@MainActivity, "Password is wrong", Toast.LENGTH_SHORT).show()
                } else {
                    mAlertDialog.dismiss()
                    videoController!!.changeChannel("${channel.link}")

                    findViewById<TextView>(R.id.channelNameText).text = channel.name
                    findViewById<TextView>(R.id.groupNameText).text = channel.groupTitle
                    Glide.with(this).load(channel.logo).into(findViewById<ImageView>(R.id.channelLogoImage))

                    // For an empty logo only the scale type is changed after the unconditional
                    // load above.
                    if (channel.logo != "") {
                        Glide.with(this).load(channel.logo).into(findViewById<ImageView>(R.id.channelLogoImage))
                    } else {
                        (findViewById<ImageView>(R.id.channelLogoImage)).scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    makeInfoVisable()

                }
            }

        } else {
            videoController!!.changeChannel("${channel.link}")
            findViewById<TextView>(R.id.channelNameText).text = channel.name
            findViewById<TextView>(R.id.groupNameText).text = channel.groupTitle
            Glide.with(this).load(channel.logo).into(findViewById<ImageView>(R.id.channelLogoImage))
            if (channel.logo != "") {
                Glide.with(this).load(channel.logo).into(findViewById<ImageView>(R.id.channelLogoImage))
            } else {
                (findViewById<ImageView>(R.id.channelLogoImage)).scaleType = ImageView.ScaleType.FIT_CENTER
            }

            makeInfoVisable()

            // Keeping locked-group links out of preferences stops them from being reopened on the
            // next start.
            if (!isSelectedGroupLocked )myPreference.setLatestChannel(channel.link!!)
        }


    }

    /**
     * Both branches save the same position, group position and group id; they differ only in
     * whether the saved data is wiped on pause.
     */
    fun setLatestChannelPosition(position: Int) {
        // A locked selection is marked to be cleared when leaving the screen
        if (isSelectedGroupLocked || checkIfChannelLock(selectedChannel.name!!)) {
            selectedChannelPosition = position
            myPreference.setLatestChannelPosition(position)
            myPreference.setLatestGroupChannelPosition(selectedGroupPosition)
            myPreference.setLatestGroupChannelId(selectedGroup)
            deleteDatawhenExit = true
        }else{
            selectedChannelPosition = position
            myPreference.setLatestChannelPosition(position)
            myPreference.setLatestGroupChannelPosition(selectedGroupPosition)
            myPreference.setLatestGroupChannelId(selectedGroup)
            deleteDatawhenExit = false

        }
    }

    /**
     * Each call starts its own 2-second timer. Example: two quick channel changes raise isCounting
     * to 2; the first timer to finish lowers it to 1 and the overlay stays; the second finds 1,
     * hides the overlay and resets it to 0.
     */
    fun makeInfoVisable() {
        (findViewById<ConstraintLayout>(R.id.infoLayout)).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recyclerViewGroups).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerViewChannels).visibility = View.GONE
        isCounting++
        val mCountDownTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(p0: Long) {

            }

            override fun onFinish() {
                if (isCounting == 1) {
                    (findViewById<ConstraintLayout>(R.id.infoLayout)).visibility = View.GONE
                    isCounting = 0
                } else
                    isCounting--

            }

        }
        mCountDownTimer.start()
    }

     /**
      * Stores the id returned for the "Favorite" name; 0 is treated elsewhere as not created yet.
      */
     fun getFavoriteGroupId() {

        val db = DatabaseHelper(this)

        favoriteId = db.checkIfGroupExist("Favorite")
    }


     fun getLockedGroupId() {

        val db = DatabaseHelper(this)

        lockGroupId = db.checkIfGroupExist("Locked")
    }

     /**
      * Creates the "Locked" group at position 500 if it is missing. The groupId is switched only
      * while the copy is inserted and then restored, so the in-memory channel stays in its own
      * group. If the locked channel is the saved last channel, the flag marks it to be wiped on
      * pause.
      */
     fun addToLockChannel(channel: Channels) {
        val oldGroupId = channel.groupId
        val db = DatabaseHelper(this)

        lockGroupId = db.checkIfGroupExist("Locked")
        if (lockGroupId == 0) {
            val lockedGroup = Groups()
            lockedGroup.groupName = "Locked"
            lockedGroup.locked = 0
            lockedGroup.position = 500




            lockGroupId = db.addGroup(lockedGroup).toInt()
        }

        channel.groupId = lockGroupId
        db.addChannel(channel)
        channel.groupId = oldGroupId
        if (myPreference.getLastChannel() == channel.link) {
            deleteDatawhenExit = true
        }else{
            deleteDatawhenExit = false
        }
        findViewById<RecyclerView>(R.id.recyclerViewChannels).adapter?.notifyDataSetChanged()
    }

     /**
      * Removes the channel's copy from the "Locked" group by name, which is what
      * checkIfChannelLock looks up.
      */
     fun unlockChannel(channel: Channels) {

        val db = DatabaseHelper(this)

        db.deleteChannelsByName(channel.name!!, lockGroupId)
        findViewById<RecyclerView>(R.id.recyclerViewChannels).adapter?.notifyDataSetChanged()

    }

     /**
      * A lock is keyed by name only, so channels with the same name in different groups share one
      * lock state.
      */
     fun checkIfChannelLock(channelName: String): Boolean {
        val db = DatabaseHelper(this)
        return db.checkIfChannelExist(channelName, lockGroupId) != 0
    }

     /**
      * A newly created "Favorite" group is placed at position 0 and also put first in the
      * in-memory list, so the group list shows it without reloading. The groupId swap works as in
      * addToLockChannel.
      */
     fun addToFavorite(channel: Channels) {
        val oldGroupId = channel.groupId
        val db = DatabaseHelper(this)

        favoriteId = db.checkIfGroupExist("Favorite")
        if (favoriteId == 0) {
            val favorites = Groups()
            favorites.groupName = "Favorite"
            favorites.locked = 0
            favorites.position = 0




            favoriteId = db.addGroup(favorites).toInt()
            favorites.id = favoriteId
            groups.add(0, favorites)
        }

        channel.groupId = favoriteId
        db.addChannel(channel)
        channel.groupId = oldGroupId
        findViewById<RecyclerView>(R.id.recyclerViewChannels).adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recyclerViewGroups).adapter?.notifyDataSetChanged()
    }

     /**
      * When favorites are on screen, the channel is also removed from the displayed list so the
      * row disappears at once.
      */
     fun deleteFromFavorite(channel: Channels) {

        val db = DatabaseHelper(this)

        db.deleteChannelsByName(channel.name!!, favoriteId)
        if (selectedGroup == favoriteId) channels.remove(channel)
        findViewById<RecyclerView>(R.id.recyclerViewChannels).adapter?.notifyDataSetChanged()

    }

    fun checkIfChannelInFavorite(channelName: String): Boolean {
        val db = DatabaseHelper(this)
        return db.checkIfChannelExist(channelName, favoriteId) != 0
    }

    /**
     * Reads the playlist file and builds allChannels, creating a database group for each group
     * name not yet stored.
     */
    fun FillChannelFromFile() {
        val db = DatabaseHelper(this)

        var lastGroup = ""

        var group = Groups()

        var channelGroupId: Long = 0
        var groupId: Long = 0

        lateinit var source: File
        // walk() visits cacheDir and its subfolders, and each later match overwrites `source`, so
        // the last match found is used. If nothing matches, reading `source` throws because it was
        // never assigned.
        for (f in File(this.cacheDir.toString()).walk())
            if (f.nameWithoutExtension.contains("old")) {
                source = f
            }

        val stringarray = source.readLines()

        // Odd lines hold the channel info, the line after each one its stream link
        stringarray.forEachIndexed { index, it ->
            if (index == stringarray.size - 1) return@forEachIndexed
            try {
                // Index 0 and every even index are skipped, so an odd line is parsed as channel
                // info and the line after it is used as its link. The final line is skipped
                // earlier because it has no following line.
                if (index % 2 == 0) {
                    return@forEachIndexed
                }
                // Example: `... tvg-name="A" tvg-logo="L" group-title="News",A` gives title News,
                // name A and logo L. If a marker is missing, substringAfter returns the whole
                // line.
                val groupTitle = it.substringAfter("group-title=").substringBefore(",").replace("\"", "")
                var name = it.substringAfter("tvg-name=").substringBefore(" tvg-logo=").replace("\"", "")
                val tvglogo = it.substringAfter("tvg-logo=").substringBefore(" group-title=").replace("\"", "")
                var link = stringarray[index + 1]

                // Names containing these markers are skipped.
                if (name.contains("▂") || name.contains("--")) {
                    return@forEachIndexed
                }
                // Matches anywhere in the link, so any link containing these three substrings is
                // skipped.
                if (link.contains("mp4") || link.contains("mkv") || link.contains("avi")) {
                    return@forEachIndexed
                }

                var groupName = groupTitle
                if (groupTitle == ""){
                    groupName="Other"
                }

                // The database is queried only when the group name differs from the previous
                // channel's, so consecutive channels reuse the same group id. The new group's
                // position is one more than the last id inserted during this parse, starting at 1.
                if (lastGroup != groupName) {
                       group.groupName = groupName
                    group.position = groupId.toInt() + 1


                    val existingGroupId = db.checkIfGroupExist(group.groupName!!)
                    if (existingGroupId == 0) {
                        groupId = db.addGroup(group)
                        lastGroup = groupName
                        channelGroupId = groupId
                    } else {
                        channelGroupId = existingGroupId.toLong()
                        lastGroup = groupName

                    }
                }

                // Keeps only the second colon-separated piece. Example: "UK: News" becomes " News"
                // with its leading space, and "a:b:c" becomes "b".
                if (name.split(":").size > 1){
                    name = name.split(":")[1]
                }

                val channel = Channels()
                channel.name = name
                channel.logo = tvglogo
                channel.groupTitle = groupName
                channel.groupId = channelGroupId.toInt()
                channel.link = link
                // The line index serves as the id, so each parsed entry gets a distinct id within
                // one file.
                channel.id = index
                allChannels.add(channel)


            } catch (ex: Exception) {

                // A line that fails to parse is printed and skipped, and parsing continues with
                // the next line.
                print(ex.message)
            }


        }
    }
}
