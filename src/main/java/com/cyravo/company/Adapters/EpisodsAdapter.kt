/*
 * Binds each episode to a row button labelled with its episode number, and highlights the row
 * whose index equals the activity's selectedEpisodesPosition. The adapter keeps the last
 * highlighted button in selectedEpisode, and both binding and clicking overwrite it. This lets a
 * click restore the previous button's plain background before highlighting its own. A click then
 * passes the bound episode's id to the activity's goToSeriesPlayer.
 */
package com.cyravo.company.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.cyravo.company.R
import com.cyravo.company.SeriesDetails_Activity
import com.cyravo.company.SeriesEpisodes

import java.util.ArrayList

class EpisodsAdapter(var episods: ArrayList<SeriesEpisodes>, val context: SeriesDetails_Activity) :
    RecyclerView.Adapter<EpisodsAdapter.ViewHolder>() {
    /**
     * This holds the last highlighted button. It stays uninitialised until a bind at the selected
     * position or a click assigns it, and reading it before then throws.
     */
    lateinit var selectedEpisode:View
    class ViewHolder(itemView: View, context: SeriesDetails_Activity, private val episodsAdapter: EpisodsAdapter) :
        RecyclerView.ViewHolder(itemView) {
        private var currentEpisode: SeriesEpisodes? = null
        private var currentPosition: Int = 0

        /**
         * The listener is registered once per holder, so it reads currentEpisode at click time and
         * acts on whichever row the recycled view now shows.
         */
        init {
            itemView.findViewById<Button>(R.id.seasonName).setOnClickListener {
                try{
                    episodsAdapter.selectedEpisode.setBackgroundResource(R.drawable.selector_series )
                }
                // no episode has been selected yet
                catch (ex:Exception){}
                itemView.findViewById<Button>(R.id.seasonName).setBackgroundResource(R.drawable.selected_button_series )
                episodsAdapter.selectedEpisode=itemView.findViewById<Button>(R.id.seasonName);
                // The holder must already have a non-null episode with a non-null id from setData,
                // or either !! throws here.
                context.goToSeriesPlayer(currentEpisode!!.id!!);
            }
        }

        /**
         * A null episode leaves the button's text and background untouched but still clears the
         * stored episode.
         */
        fun setData(currentEpisode: SeriesEpisodes?, adapterPosition: Int,selectedEpisodesPosition: Int, context: SeriesDetails_Activity) {
            currentEpisode?.let {

                itemView.findViewById<Button>(R.id.seasonName).text = "Episode ${currentEpisode.episodeNumber}"

                // Only the row matching the activity's selected position is highlighted, recorded
                // and focused.
                if (selectedEpisodesPosition != adapterPosition) {
                    // Each bind resets the background, so a recycled view does not keep a
                    // highlight from another position. For example, with selected position 2, the
                    // row bound at position 0 gets the plain selector.
                    itemView.findViewById<Button>(R.id.seasonName).setBackgroundResource(R.drawable.selector_series )
                }
                else{
                    itemView.findViewById<Button>(R.id.seasonName).setBackgroundResource(R.drawable.selected_button_series )
                    itemView.requestFocusFromTouch();
                    episodsAdapter.selectedEpisode=itemView.findViewById<Button>(R.id.seasonName);
                    itemView.findViewById<Button>(R.id.seasonName).requestFocusFromTouch()
                }
            }
            this.currentEpisode=currentEpisode
            this.currentPosition=adapterPosition
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.series_row, parent, false
        )
        return ViewHolder(itemView,context,this)
    }

    override fun getItemCount(): Int {
        return episods.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentEpisode = episods[position]
        holder.setData(currentEpisode, position,context.selectedEpisodesPosition, context)
    }

}
