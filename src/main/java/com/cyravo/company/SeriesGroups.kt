package com.cyravo.company

/**
 * Group holder. The id starts at 0 and the strings start empty until filled.
 */
class SeriesGroups {
    var id: Int? = 0
    var groupName: String = ""
    var groupLogo: String = ""
}
