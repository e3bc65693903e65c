package com.cyravo.company

class SeriesSeason {
    /**
     * All three fields start at zero, not null, even though they are nullable.
     */
    var Id:Int? = 0;
    var SeriesId:Int? = 0;
    var SeasonNumber:Int? = 0;
}
