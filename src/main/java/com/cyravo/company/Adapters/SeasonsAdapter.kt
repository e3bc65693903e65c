/*
 * Lists seasons as row buttons labelled "Season" plus the season number, and highlights the row at
 * the activity's selectedSeasonPosition. The adapter keeps the last highlighted button in
 * selectedSeasons, so a click can return that button to the plain background before highlighting
 * its own. Clicking passes the whole bound season object to the activity's changeSelectedSeason.
 */
package com.cyravo.company.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.cyravo.company.R
import com.cyravo.company.SeriesDetails_Activity
import com.cyravo.company.SeriesSeason

import java.util.ArrayList

class SeasonsAdapter(var seasons: ArrayList<SeriesSeason>, val context: SeriesDetails_Activity) :
    RecyclerView.Adapter<SeasonsAdapter.ViewHolder>() {

    /**
     * This stays uninitialised until the selected row is bound or a row is clicked, and reading it
     * earlier throws.
     */
    lateinit var selectedSeasons:View
    class ViewHolder(itemView: View,context: SeriesDetails_Activity,private val seasonsAdapter: SeasonsAdapter) :
        RecyclerView.ViewHolder(itemView) {
        private var currentSeason:SeriesSeason?=null
        private var currentPosition=0

        /**
         * The listener uses whatever season setData stored last, so a recycled holder acts on its
         * current row.
         */
        init {
            itemView.findViewById<Button>(R.id.seasonName).setOnClickListener {
                try {
                    seasonsAdapter.selectedSeasons.setBackgroundResource(R.drawable.selector_series )
                }
                // no season has been selected yet
                catch (e:Exception){}
                itemView.findViewById<Button>(R.id.seasonName).setBackgroundResource(R.drawable.selected_button_series )
                seasonsAdapter.selectedSeasons=itemView.findViewById<Button>(R.id.seasonName);
                // This throws through !! if the row is clicked before setData has stored a
                // non-null season.
                context.changeSelectedSeason(currentSeason!!);
            }
        }

        fun setData(currentSeason: SeriesSeason?, adapterPosition: Int,selectedSeasonPosition: Int, context: SeriesDetails_Activity) {
            currentSeason?.let {
                itemView.findViewById<Button>(R.id.seasonName).text = "Season ${currentSeason.seasonNumber}"

                // For a non-null season, each bind sets the background either way, so a recycled
                // row keeps no stale highlight. For example, with selectedSeasonPosition 1, only
                // the row bound at position 1 is highlighted.
                if(selectedSeasonPosition!=adapterPosition){
                    itemView.findViewById<Button>(R.id.seasonName).setBackgroundResource(R.drawable.selector_series )
                }else{
                    itemView.findViewById<Button>(R.id.seasonName).setBackgroundResource(R.drawable.selected_button_series )
                    // Binding the selected row replaces any button held here, even one a click had
                    // highlighted.
                    seasonsAdapter.selectedSeasons=itemView.findViewById<Button>(R.id.seasonName);
                    itemView.findViewById<Button>(R.id.seasonName).requestFocusFromTouch()

                }
            }
            this.currentSeason=currentSeason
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
        return seasons.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentSeason = seasons[position]
        holder.setData(currentSeason, position,context.selectedSeasonPosition, context)
    }

}
