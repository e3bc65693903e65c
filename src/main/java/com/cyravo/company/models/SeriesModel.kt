/*
 * Holds a titled list of Series; both fields start empty, never null.
 */
package com.cyravo.company.models

import com.cyravo.company.Series

class SeriesModel {


    var title : String = ""
    var series : ArrayList<Series> = arrayListOf()
}
