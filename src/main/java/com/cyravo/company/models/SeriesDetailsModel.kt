/*
 * Groups one Series with its seasons and episodes; each field starts non-null, with a freshly
 * constructed Series and empty lists.
 */
package com.cyravo.company.models

import com.cyravo.company.Series
import com.cyravo.company.SeriesEpisodes
import com.cyravo.company.SeriesSeason

class SeriesDetailsModel {
    var series : Series = Series()
    var seasons : ArrayList<SeriesSeason> = arrayListOf()
    var episodes : ArrayList<SeriesEpisodes> = arrayListOf()
}
