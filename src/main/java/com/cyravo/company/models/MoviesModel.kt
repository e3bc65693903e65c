/*
 * Holds a titled list of Movies; both fields start empty, never null.
 */
package com.cyravo.company.models

import com.cyravo.company.Movies

class MoviesModel {


    var title : String = ""
    var movies : ArrayList<Movies> = arrayListOf()
}
