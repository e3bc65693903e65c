// Stand-in for ExoPlayer 2.x (the track selections a listener is told of), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
