/*
 * Shows the channel list as button rows in a RecyclerView and passes focus, click and long-click
 * on each row back to MainActivity. The adapter holds the list and the row view drawn as selected.
 * Each ViewHolder keeps the channel and position it was last bound to. Its listeners are attached
 * once, at creation, and read those fields, so a recycled row acts on its current channel. A click
 * moves the highlight to the new row and asks the activity to switch channel, and a long press
 * opens a favorite and lock dialog.
 */
package com.cyravo.company

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.move_group_layout.view.*

import java.util.ArrayList

class ChannelAdapter(
        val channels: ArrayList<Channels>,
        val context: MainActivity,
) :
        RecyclerView.Adapter<ChannelAdapter.ViewHolder>() {

    /**
     * Set to true when a click selects a row; nothing in this adapter sets it back to false.
     */
    var didSelectChannel = false
    /**
     * The button now drawn with the selected background, so that the next click can restore its
     * normal look. It is unset until a bind at the selected position or a first click, and reading
     * it before then throws.
     */
    lateinit var selectedChannel: View


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.channel_row, parent, false)
        return ViewHolder(v, context, this)
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    /**
     * Each bind reads the activity's selectedChannelPosition, so after update() the highlight
     * follows whatever position the activity holds.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = channels[position]
        holder.setData(channel, position, context.selectedChannelPosition, context)
    }


    /**
     * Rebinds every row, which redraws names, icons and highlight after a favorite, lock or
     * selection change.
     */
    fun update() {
        notifyDataSetChanged()
    }


    class ViewHolder(
            itemView: View,
            context: MainActivity,
            private val channelAdapter: ChannelAdapter,
    ) :
            RecyclerView.ViewHolder(itemView) {

        /**
         * Written by setData and read by the listeners, so it stays null until the row is first
         * bound.
         */
        private var currentchannel: Channels? = null
        private var currentPosition: Int = 0


        init {

            // Tells the activity which row has focus; losing focus clears the hovered flag but
            // keeps the last hovered position.
            itemView.findViewById<Button>(R.id.name).onFocusChangeListener =
                    object : View.OnFocusChangeListener {
                        override fun onFocusChange(v: View, hasFocus: Boolean) {
                            if (hasFocus) {
                                context.hoveredChannelPosition = currentPosition
                                context.isChannelsHovered = true
                            } else {
                                context.isChannelsHovered = false
                            }
                        }
                    }

            itemView.findViewById<Button>(R.id.name).setOnLongClickListener(object : View.OnLongClickListener {
                // The dialog is built on each long press, and each button is labelled from the
                // channel's current state so that it flips that state. Returning true consumes the
                // press, so the click listener does not also run.
                override fun onLongClick(p0: View?): Boolean {

                    var dialog: AlertDialog

                    val mDialogView = LayoutInflater.from(context).inflate(R.layout.move_group_layout, null)
                    val mBuilder = AlertDialog.Builder(context).setView(mDialogView)
                    dialog = mBuilder.show()

                    // Only the favorite and lock buttons are used here.
                    mDialogView.lockBtn.visibility = View.GONE

                    if (context.checkIfChannelInFavorite(currentchannel!!.name!!)) {
                        mDialogView.moveUpBtn.text = "Remove from favorite"
                        mDialogView.moveUpBtn.setOnClickListener {
                           context.deleteFromFavorite(currentchannel!!)
                            dialog.dismiss()
                        }
                    }else{
                        mDialogView.moveUpBtn.text = "Add to favorite"
                        mDialogView.moveUpBtn.setOnClickListener {
                              context.addToFavorite(currentchannel!!)
                            dialog.dismiss()
                        }
                    }
                    // lockChannel gets 1 when the channel is already locked and 0 when it is not,
                    // along with the row position.
                    if (context.checkIfChannelLock(currentchannel!!.name!!)) {
                        mDialogView.moveDownBtn.text = "Unlock"
                        mDialogView.moveDownBtn.setOnClickListener {
                            dialog.dismiss()
                            context.lockChannel(currentchannel!!, 1, currentPosition)
                        }
                    }else{
                        mDialogView.moveDownBtn.text = "Lock"
                        mDialogView.moveDownBtn.setOnClickListener {
                            dialog.dismiss()
                            context.lockChannel(currentchannel!!, 0, currentPosition)
                        }
                    }

                    return true
                }
            })

            itemView.findViewById<Button>(R.id.name).setOnClickListener {
                // Clicking the already selected channel only toggles the list
                try {
                    if (currentPosition == context.selectedChannelPosition) {
                        context.toggleList()
                        return@setOnClickListener
                    }
                }catch (ex:Exception) {}

                // Reading selectedChannel before its first assignment throws, and the catch lets
                // the very first selection go on.
                try{
                    channelAdapter.selectedChannel.setBackgroundResource(R.drawable.selector_groupchannel)
                }catch (ex:Exception) {}

                itemView.findViewById<Button>(R.id.name).setBackgroundResource(R.drawable.selected_button_group_channel)
                channelAdapter.selectedChannel = itemView.findViewById<Button>(R.id.name)
                channelAdapter.didSelectChannel = true

                // A locked channel is still passed to changeChannel, but it is not recorded as the
                // latest position.
                if (!context.checkIfChannelLock(currentchannel!!.name!!)) {
                    context.setLatestChannelPosition(currentPosition)
                }
                context.changeChannel(currentchannel!!)
                context.selectedChannelView = itemView.findViewById<Button>(R.id.name)
                context.selectedChannel = currentchannel!!
            }
        }


        fun setData(channel: Channels?, position: Int, selectedPosition: Int, context: MainActivity) {

            // When channel is null, text and icons keep their old values, but the stored channel
            // and position are still replaced.
            channel?.let { _ ->
                val name = itemView.findViewById<Button>(R.id.name)
                name.text = channel.name

                // A locked favorite gets the lock on the left and the star on the right. Any other
                // channel shows only the icon that applies, or has every side cleared so that a
                // recycled row drops old icons.
                if (context.checkIfChannelInFavorite(channel.name!!) && context.checkIfChannelLock(channel.name!!)) {
                    itemView.findViewById<Button>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_white, 0, R.drawable.ic_grade_whit_48dp, 0)
                }else if (context.checkIfChannelInFavorite(channel.name!!)) {
                    itemView.findViewById<Button>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grade_whit_48dp, 0)
                }else if (context.checkIfChannelLock(channel.name!!)) {
                    itemView.findViewById<Button>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_white, 0, 0, 0)
                }else{
                    itemView.findViewById<Button>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }



                if (selectedPosition == position) {
                    itemView.findViewById<Button>(R.id.name).setBackgroundResource(R.drawable.selected_button_group_channel)
                    // Storing this row lets a later click on another row restore its normal
                    // background.
                    channelAdapter.selectedChannel = name


                    itemView.findViewById<Button>(R.id.name).requestFocusFromTouch()
                } else {
                    name.setBackgroundResource(R.drawable.selector_groupchannel)
                }

                // Focus the first row while nothing is selected yet
                if (position == 0 && selectedPosition == -1) {
                    name.requestFocusFromTouch()
                }

            }
            currentchannel = channel
            currentPosition = position
        }
    }

}
