package com.cyravo.company

/**
 * Group holder. Id starts at 0 and the strings start empty until filled.
 */
class SeriesGroups {
    var Id: Int? = 0
    var GroupName: String = ""
    var GroupLogo: String = ""
}
