package com.cyravo.company

/**
 * One episode row. Ids and playPosition start at 0, link empty, until filled.
 */
class SeriesEpisodes {
 var id : Int? = 0
 var serieId : Int? = 0
 var seasonId : Int? = 0
 var episodeNumber : Int? = 0
 var link : String = ""
 var playPosition : Int? = 0
}
