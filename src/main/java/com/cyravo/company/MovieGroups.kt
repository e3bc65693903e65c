package com.cyravo.company

/**
 * Fields are nullable but start as 0 and empty strings.
 */
class MovieGroups {
    var Id : Int? = 0
    var GroupName : String? = ""
    var GroupLogo : String? = ""
}
