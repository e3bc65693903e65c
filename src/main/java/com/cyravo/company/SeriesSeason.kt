/*
 * Holds a season's id, series id and number, each defaulting to 0.
 */
package com.cyravo.company

class SeriesSeason {
    var id:Int? = 0;
    var seriesId:Int? = 0;
    var seasonNumber:Int? = 0;
}
