/*
 * Contract for a broadcast player that draws media onto a SurfaceView and switches channels by
 * URL.
 */
package com.cyravo.company.Interfaces

import android.view.SurfaceView

interface IBroadCast {
    fun createPlayer(media: String)

    fun changeChannel(url: String)

    fun releasePlayer()

    var mSurface: SurfaceView
}
