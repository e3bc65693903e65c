/*
 * Mutable holder of a group's id, name and logo, all nullable.
 */
package com.cyravo.company

class MovieGroups {
    var id : Int? = 0
    var groupName : String? = ""
    var groupLogo : String? = ""
}
