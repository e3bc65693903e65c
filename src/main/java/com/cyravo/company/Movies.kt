package com.cyravo.company

/**
 * One movie row. playPosition is the saved position in seconds, 0 until the movie is watched.
 */
class Movies {
    var id : Int? = 0
    var groupId : Int? = 0
    var movieName : String? = ""
    var movieLogo : String? = ""
    var link : String? = ""
    var playPosition : Int? = 0
}
