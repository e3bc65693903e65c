package com.cyravo.company

/**
 * One episode row. Ids and PlayPosition start at 0, Link empty, until filled.
 */
class SeriesEpisodes {
 var Id : Int? = 0
 var SerieId : Int? = 0
 var SeasonNumber : Int? = 0
 var EpisodeNumber : Int? = 0
 var Link : String = ""
 var PlayPosition : Int? = 0
}
