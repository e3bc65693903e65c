/*
 * Screen-side operations for a player: showing duration and current time, a counting flag, play
 * position changes, a loading icon, next episode and video end.
 */
package com.cyravo.company.Interfaces

interface PlayerView {
    fun setTimes(duration: Long, currentTime: Long)
    fun setCounting(value: Boolean)
    fun isCounting() : Boolean
    fun changePlayPosition(progress: Int)

    fun showLoadingIcon(boolean: Boolean)

    fun playNextEpisode()

    fun onVideoEnd()
}
