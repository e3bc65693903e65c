package com.cyravo.company

 /**
  * Data holder; callers unwrap id with !!, so it must be set before use.
  */
 class Series {
     var id : Int? = 0
     var groupId : Int? = 0
     var seriesName : String = ""
     var seriesLogo : String = ""
}
