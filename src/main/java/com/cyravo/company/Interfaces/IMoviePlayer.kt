/*
 * Contract for a movie player drawing onto a SurfaceView, with create and release calls, a play
 * toggle, fast forward and rewind, a playing flag and position setting.
 */
package com.cyravo.company.Interfaces

import android.view.SurfaceView

interface IMoviePlayer {
    fun createPlayer(media: String)
    fun releasePlayer()
    fun playToggle()
    var mSurface: SurfaceView
    fun fastForward()
    fun fastRewind()
    fun setPlaying(value: Boolean)
    fun isPlaying(): Boolean
    fun setPosition(value: Int)
}
