/*
 * Shows movie names as buttons in a RecyclerView and keeps one row highlighted. A click on a row
 * swaps the backgrounds directly and records the button and its position on the adapter.
 * onBindViewHolder passes that position to setData, so the highlight is redrawn on the right row
 * after views are recycled.
 */
package com.cyravo.company

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

class MoviesAdapter(var movies: ArrayList<Movies>, val context: Movies_Activity) : RecyclerView.Adapter<MoviesAdapter.ViewHolder>() {

    /**
     * The button now drawn as selected, whose normal background is restored on the next click. It
     * is unset until a click happens or the selected row is bound.
     */
    lateinit var selectedMovie: View

    /**
     * The row last clicked; -1 until a click.
     */
    var selectedPosition: Int = -1

    class ViewHolder(itemView: View, context: Movies_Activity, private val moviesAdapter: MoviesAdapter) : RecyclerView.ViewHolder(itemView) {

        private var currentMovie : Movies? = null
        /**
         * The position from the last setData call. The click listener reads it, so a recycled
         * holder reports the row it shows now.
         */
        private var currentPosition: Int = 0

        init {
            itemView.findViewById<Button>(R.id.button1).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        // On the first click selectedMovie has not been assigned yet, so reading
                        // it throws. This catch swallows that so the new highlight is still
                        // applied.
                        moviesAdapter.selectedMovie.setBackgroundResource(R.drawable.selector_groupchannel)
                    } catch (e: Exception){}
                    itemView.findViewById<Button>(R.id.button1).setBackgroundResource(R.drawable.selected_button_group_channel)
                    moviesAdapter.selectedMovie = itemView.findViewById<Button>(R.id.button1)
                    moviesAdapter.selectedPosition = currentPosition
                }
            })
        }

        fun setData(movies: Movies?, selectedPosition: Int, position: Int, context: Movies_Activity) {

            movies?.let {
                itemView.findViewById<Button>(R.id.button1).text = movies.movieName

                if (selectedPosition != position) {
                    itemView.findViewById<Button>(R.id.button1).setBackgroundResource(R.drawable.selector_groupchannel)
                } else {
                    itemView.findViewById<Button>(R.id.button1).setBackgroundResource(R.drawable.selected_button_group_channel)
                    // A rebound holder may now hold the selected row, so its button becomes the
                    // view to reset on the next click.
                    moviesAdapter.selectedMovie = itemView.findViewById<Button>(R.id.button1)
                    itemView.findViewById<Button>(R.id.button1).requestFocusFromTouch()
                }

            }

            // These assignments run even when movies is null, so a click still reports this
            // position.
            this.currentMovie = movies
            this.currentPosition = position
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.movies_row, parent, false), context, this)

    override fun getItemCount(): Int {
        return movies.size
    }

    /* it will be invoked when the movies will start appearing in the window on the screen
    and will assign them to the viewHolder object as the items are dragged up*/
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the row last clicked gets the selected background and focus.
        holder.setData(movies[position], selectedPosition, position, context)
    }
}
