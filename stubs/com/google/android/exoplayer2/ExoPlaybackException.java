// Stand-in for ExoPlayer 2.x (the playback error), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
