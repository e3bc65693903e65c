/*
 * Shows one series: its title, its poster, a list of its seasons and the episodes of one season.
 * onCreate reads the series id from the Intent, then loads the series, its seasons and the first
 * season's episodes through DatabaseHelper in that order, and finally builds both lists.
 * SeasonsAdapter and EpisodsAdapter receive this activity. changeSelectedSeason reloads the
 * episode list for another season, and goToSeriesPlayer starts SeriesPlayerActivity with an
 * episode id.
 */
package com.cyravo.company

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cyravo.company.Adapters.EpisodsAdapter
import com.cyravo.company.Adapters.SeasonsAdapter

class SeriesDetails_Activity : AppCompatActivity() {
    var selectedSeasonPosition : Int = 0
    /**
     * Starts at -1. changeSelectedSeason sets it to 0 once a new episode list is attached.
     */
    var selectedEpisodesPosition : Int = -1
    /**
     * An empty Series until getSerie replaces it with the database row.
     */
    var serie: Series = Series()
    var seasons: ArrayList<SeriesSeason> = arrayListOf()
    var episods: ArrayList<SeriesEpisodes> = arrayListOf()

    /**
     * Order matters: serie must be loaded before the title, the season query and the poster.
     * Seasons must be read before the first season's episodes. A series with no seasons shows
     * no episodes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_details)
        getSerie()
        findViewById<TextView>(R.id.titleTextView).text = serie.seriesName
        // The id comes from the loaded row; if it is null, the !! throws before anything is shown.
        readSeasonsfromDB(serie.id!!)
        fillSeasonsRecycler()
        // Example: seasons with ids 7 and 9 load season 7's episodes. With no seasons, episods
        // stays empty.
        seasons.firstOrNull()?.let { getEpisodes(it.id!!) }
        fillEpisodsRecycler()
    }

    fun fillSeasonsRecycler() {
        val seriesRecyclerView: RecyclerView = findViewById(R.id.seasonsRecyclerView)
        seriesRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the list that seasons points to at this moment, so assigning a new list
        // to seasons later needs a new adapter.
        val adapter = SeasonsAdapter(seasons, this)
        seriesRecyclerView.adapter = adapter
    }

    fun fillEpisodsRecycler() {
        val episodesRecyclerView: RecyclerView = findViewById(R.id.episodsRecyclerView)
        episodesRecyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = EpisodsAdapter(episods, this)
        episodesRecyclerView.adapter = adapter
    }

    fun changeSelectedSeason(season: SeriesSeason) {
        // Assigning a new list leaves the attached adapter on the old one. That is why
        // fillEpisodsRecycler builds a new adapter next.
        episods = DatabaseHelper(this).getSeriesEpisodesBySeasonId(season.id!!)
        // The value is -1 while the new adapter is attached and 0 once this method returns.
        selectedEpisodesPosition = -1
        fillEpisodsRecycler()
        selectedEpisodesPosition = 0
    }

    fun goToSeriesPlayer(episodeId: Int) {
        val intent = Intent(this, SeriesPlayerActivity::class.java).apply {
            // This key string must match the one SeriesPlayerActivity reads.
            putExtra("episodeId",episodeId)
        }
        startActivity(intent)
    }

    /**
     * Also loads the poster from serie, so getSerie must already have run.
     */
    fun readSeasonsfromDB(seriesId: Int) {
        seasons = DatabaseHelper(this).getSeriesSeasonBySerieId(seriesId)

        val imageView = findViewById<ImageView>(R.id.posterImageView)
        // Glide loads serie.seriesLogo into the poster view.
        Glide.with(this).load(serie.seriesLogo).into(imageView)

    }

    fun getSerie(){
        // Without a "serieId" extra, the series with id 1 is shown.
        val serieId = intent.getIntExtra("serieId", 1)
        serie = DatabaseHelper(this).getSeriesById(serieId)
    }

    fun getEpisodes(seasonId: Int) {
        // This only replaces the list. fillEpisodsRecycler must run afterwards for the screen to
        // show it.
        episods = DatabaseHelper(this).getSeriesEpisodesBySeasonId(seasonId)
    }
}
