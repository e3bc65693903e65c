/*
 * Shows groups as buttons in a RecyclerView and lets the user select, unlock, reorder and lock
 * them, sharing selection state with MainActivity. onBindViewHolder hands each row its group, its
 * index and the activity's selectedGroupPosition, and ViewHolder.setData paints the row and
 * records which button is selected. Tapping a row highlights it and asks the activity to fill the
 * channel view; a locked group first needs the password stored in MyPreference. A long press
 * enters moving mode, where the dialog's up and down buttons swap stored positions, re-sort the
 * list and report each swap to the activity. Dismissing that dialog leaves moving mode and rebinds
 * every row.
 */
package com.cyravo.company

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

class GroupAdapter(var groups: ArrayList<Groups>, val context: MainActivity) :
    RecyclerView.Adapter<GroupAdapter.ViewHolder>() {

    /**
     * Index of the group being moved; it follows the group after each swap so the next swap starts
     * from its new index.
     */
    var initPosition = 0
    lateinit var movingGroup: View
    lateinit var selectedGroup: View
    var didSelectGroup = false
    lateinit var myPreference: MyPreference

    fun update() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.group_row, parent, false)
        // Replaced each time a holder is created; the password dialog in ViewHolder reads it.
        myPreference = MyPreference(context)
        return ViewHolder(listItem, context, this)
    }

    override fun getItemCount(): Int = groups.size

    /**
     * Holders are recycled, so every bind repaints the background instead of relying on what an
     * earlier bind set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = groups[position]
        holder.setData(item, position, context.selectedGroupPosition, context)
    }


    class ViewHolder(itemView: View, context: MainActivity, private val groupAdapter: GroupAdapter) :RecyclerView.ViewHolder(itemView) {
        private var currentGroup: Groups? = null
        private var currentPosition = 0

        init {
            // Both branches clear the previous highlight, record this button and reset
            // selectedChannelPosition to -1 before the activity reloads channels for this group.
            itemView.findViewById<Button>(R.id.groupName).setOnClickListener{
                if (currentGroup!!.locked != 1) {
                    // Before the first selection, selectedGroup is uninitialised and reading it
                    // throws, so the catch lets the first tap go ahead.
                    try{
                        groupAdapter.selectedGroup.setBackgroundResource(R.drawable.selector_groupchannel)
                    }catch (e: Exception){}
                    itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selected_button_group_channel)
                    groupAdapter.selectedGroup = itemView.findViewById(R.id.groupName)
                    groupAdapter.didSelectGroup = true
                    context.selectedGroupView = itemView.findViewById(R.id.groupName)
                    context.isSelectedGroupLocked = false
                    context.selectedChannelPosition = -1
                    context.fillChannelView(currentGroup!!.id!!, currentPosition)
                } else {
                    // Locked groups ask for the group password before opening
                    if (!context.isMovingGroup) {
                        val mDialogView =
                            LayoutInflater.from(context).inflate(R.layout.group_password_alert, null)
                        val mBuilder = AlertDialog.Builder(context).setView(mDialogView)
                        val mAlertDialog = mBuilder.show()
                        mDialogView.findViewById<Button>(R.id.saveBtn).text = "Open"
                        mDialogView.findViewById<EditText>(R.id.confirmText).visibility = View.GONE
                        mDialogView.findViewById<Button>(R.id.saveBtn).setOnClickListener {
                            val password = mDialogView.findViewById<EditText>(R.id.passwordText)
                            // The password is compared as plain text with the single value from
                            // MyPreference, so every locked group shares one password.
                            if (password.text.toString() == groupAdapter.myPreference.getGroupPassword()) {
                                mAlertDialog.dismiss()
                                try{
                                    groupAdapter.selectedGroup.setBackgroundResource(R.drawable.selector_groupchannel)
                                }catch (e: Exception){}
                                itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selected_button_group_channel)
                                groupAdapter.selectedGroup = itemView.findViewById(R.id.groupName)
                                groupAdapter.didSelectGroup = true
                                context.selectedGroupView = itemView.findViewById(R.id.groupName)
                                context.selectedChannelPosition = -1
                                context.isSelectedGroupLocked = true
                                context.fillChannelView(currentGroup!!.id!!, currentPosition)
                            } else {
                                Toast.makeText(context, "Password is wrong", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }


            itemView.findViewById<Button>(R.id.groupName).setOnLongClickListener {
                // Sets moving mode before performClick so that the click handler and setData treat
                // this row as the one being moved.
                context.isMovingGroup = true
                try {
                    groupAdapter.movingGroup.setBackgroundResource(R.drawable.selector_groupchannel)
                }catch (e: Exception){}
                itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selected_button_group_channel)
                groupAdapter.movingGroup = itemView.findViewById(R.id.groupName)
                itemView.findViewById<Button>(R.id.groupName).performClick()
                val mDialogView = LayoutInflater.from(context).inflate(R.layout.move_group_layout, null)
                groupAdapter.selectedGroup = itemView.findViewById(R.id.groupName)
                groupAdapter.didSelectGroup = true
                val mBuilder = AlertDialog.Builder(context).setView(mDialogView)
                if (currentGroup!!.locked == 1) {
                    mDialogView.findViewById<Button>(R.id.lockBtn).text = "Unlock"
                }
                val mAlertDialog = mBuilder.show()
                // Width is a fixed 500 pixels, and the height follows the dialog content.
                mAlertDialog.window!!.setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT)
                mAlertDialog.setOnDismissListener {
                    context.isMovingGroup = false
                    // The moved group's final index becomes the selected index, so after the
                    // rebind the highlight stays on it at its new place.
                    context.selectedGroupPosition = groupAdapter.initPosition
                    groupAdapter.notifyDataSetChanged()
                }

                // Set after the dialog is shown but before any move button can be pressed, so
                // every swap starts from the pressed row's index.
                groupAdapter.initPosition = currentPosition
                mDialogView.findViewById<Button>(R.id.moveUpBtn).setOnClickListener {
                    if (groupAdapter.initPosition > 0) {
                        // swapItems has already decremented initPosition, so
                        // groups[initPosition+1] is the group pushed down and groups[initPosition]
                        // is the moved group. For example, starting at 3 the moved group ends at 2
                        // and the displaced one at 3.
                        swapItems(groupAdapter.initPosition,groupAdapter.initPosition-1, context)
                        context.moveGroup(groupAdapter.groups[groupAdapter.initPosition+1], groupAdapter.groups[groupAdapter.initPosition])
                    }
                }
                mDialogView.findViewById<Button>(R.id.moveDownBtn).setOnClickListener {
                    if (groupAdapter.initPosition < groupAdapter.groups.size -1) {
                        // swapItems has already incremented initPosition, so
                        // groups[initPosition-1] is the displaced group and groups[initPosition]
                        // is the moved group. In both directions, the displaced group is passed
                        // first.
                        swapItems(groupAdapter.initPosition,groupAdapter.initPosition+1, context)
                        context.moveGroup(groupAdapter.groups[groupAdapter.initPosition - 1], groupAdapter.groups[groupAdapter.initPosition])
                    }
                }
                mDialogView.findViewById<Button>(R.id.lockBtn).setOnClickListener {
                    // Dismissing first runs the dismiss listener, which leaves moving mode before
                    // the activity changes the lock state.
                    mAlertDialog.dismiss()
                    // Passes the current lock flag and row index, so the activity decides from the
                    // flag whether to lock or unlock.
                    context.lockGroup(currentGroup!!.id!!, currentGroup!!.locked!!, currentPosition)
                }
                mDialogView.requestFocusFromTouch()
                true
            }
        }

        fun setData(group: Groups?, position: Int, selectedPosition: Int, context: MainActivity) {
            if (group != null) {
                itemView.findViewById<Button>(R.id.groupName).text = group.groupName
                if (group.locked == 1) {
                    itemView.findViewById<Button>(R.id.groupName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_white,0,0,0)
                } else {
                    itemView.findViewById<Button>(R.id.groupName).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                }

                // In moving mode only the row at initPosition is highlighted, and the others get a
                // plain background with no selector.
                if (context.isMovingGroup) {
                    if (groupAdapter.initPosition == position) {
                        itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selected_button_group_channel)
                    } else {
                        itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.simple_groupchannel)
                    }

                } else {
                    if (selectedPosition != position) {
                        itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selector_groupchannel)
                    } else {
                        itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selected_button_group_channel)
                        // The selected row's button can change with recycling, so it is stored
                        // again on every bind for the click handlers to clear later.
                        groupAdapter.selectedGroup = itemView.findViewById(R.id.groupName)

                        context.selectedGroupView = itemView.findViewById(R.id.groupName)
                    }
                }
            }
            // Stored even when group is null; the click handlers dereference it later.
            currentGroup = group
            currentPosition = position
        }

        /**
         * Exchanges the position fields of the two groups, then sorts by position so the list
         * order matches. For example, if positions 5 and 6 sit at indices 2 and 3, after the
         * exchange index 2 holds 6, and sorting moves that group to index 3.
         */
        fun swapItems(itemAIndex: Int, itemBIndex: Int, context: MainActivity) {
            val temp = groupAdapter.groups[itemAIndex].position
            val temp2 = groupAdapter.groups[itemBIndex].position
            groupAdapter.groups[itemBIndex].position = temp
            groupAdapter.groups[itemAIndex].position = temp2

            if (groupAdapter.groups.size > 1) {
                groupAdapter.groups.sortBy { it.position }
            }

            // Moves initPosition one step in the same direction as the move, keeping it on the
            // moved group.
            if (itemAIndex < itemBIndex)
                groupAdapter.initPosition++
            else
                groupAdapter.initPosition--
            groupAdapter.notifyDataSetChanged()
            // Scrolls so that the moved group, now at itemBIndex, stays visible.
            context.scrolltoMoveGroup(itemBIndex)
        }

    }


}
