// Stand-in for ExoPlayer 2.x (the track selector), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public class DefaultTrackSelector {
    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(Handler eventHandler) {
    }
}
