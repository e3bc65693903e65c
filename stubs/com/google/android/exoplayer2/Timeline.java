// Stand-in for ExoPlayer 2.x (the timeline a listener is told of), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2;

public class Timeline {
}
