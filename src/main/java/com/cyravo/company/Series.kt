package com.cyravo.company

 /**
  * Data holder; callers unwrap Id with !!, so it must be set before use.
  */
 class Series {
     var Id : Int? = 0
     var GroupId : Int? = 0
     var SeriesName : String = ""
     var SeriesLogo : String = ""
}
