/*
 * Lists movie group names as buttons in a RecyclerView with a single highlighted group. The
 * ViewHolder click handler resets the button last stored in selectedGroup, highlights its own
 * button and saves that button and its position on the adapter. setData, called from
 * onBindViewHolder, compares each bound position with selectedPosition so the highlight follows
 * the data when rows are recycled.
 */
package com.cyravo.company

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

class MoviesGroupAdapter(var movieGroups: ArrayList<MovieGroups>, val context: Movies_Activity) : RecyclerView.Adapter<MoviesGroupAdapter.ViewHolder>() {

    /**
     * The groupName button last highlighted, kept so the next click can return it to the normal
     * selector. It stays unassigned until the first click or a bind of the selected row.
     */
    lateinit var selectedGroup: View

    /**
     * The row last clicked; -1 until a click.
     */
    var selectedPosition: Int = -1

    class ViewHolder(itemView: View, context: Movies_Activity, private val moviesGroupAdapter: MoviesGroupAdapter) : RecyclerView.ViewHolder(itemView) {

        private var currentGroup : MovieGroups? = null
        /**
         * Updated on every bind, including when movieGroups is null. It tells the click handler
         * which row this recycled holder currently shows.
         */
        private var currentPosition: Int = 0

        init {
            itemView.findViewById<Button>(R.id.groupName).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        // Before any selection, selectedGroup is uninitialized and accessing it
                        // throws. The empty catch lets the first click continue and highlight its
                        // button.
                        moviesGroupAdapter.selectedGroup.setBackgroundResource(R.drawable.selector_groupchannel)
                    } catch (e: Exception){}
                    itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selected_button_group_channel)
                    moviesGroupAdapter.selectedGroup = itemView.findViewById<Button>(R.id.groupName)
                    moviesGroupAdapter.selectedPosition = currentPosition
                }
            })
        }

        fun setData(movieGroups: MovieGroups?, selectedPosition: Int, position: Int, context: Movies_Activity) {

            movieGroups?.let {
                itemView.findViewById<Button>(R.id.groupName).text = movieGroups.groupName

                if (selectedPosition != position) {
                    itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selector_groupchannel)
                } else {
                    itemView.findViewById<Button>(R.id.groupName).setBackgroundResource(R.drawable.selected_button_group_channel)
                    // After scrolling, the selected row can be bound to a different holder, so
                    // this button is stored again. That way the next click clears the visible
                    // button rather than a stale one.
                    moviesGroupAdapter.selectedGroup = itemView.findViewById<Button>(R.id.groupName)
                    itemView.findViewById<Button>(R.id.groupName).requestFocusFromTouch()
                }

            }

            this.currentGroup = movieGroups
            this.currentPosition = position
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.movies_group_row, parent, false), context, this)

    override fun getItemCount(): Int {
        return movieGroups.size
    }

    /* it will be invoked when the movieGroups will start appearing in the window on the screen
    and will assign them to the viewHolder object as the items are dragged up*/
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the row last clicked is drawn selected and given focus.
        holder.setData(movieGroups[position], selectedPosition, position, context)
    }
}
