package com.cyravo.company

/**
 * Channel group row. locked is 1 for a locked group and 0 otherwise; position orders the list.
 */
class Groups {
    var id : Int? = 0
    var groupName : String? = ""
    var position : Int? = 0
    var locked : Int? = 0
}
