// Stand-in for ExoPlayer 2.x (the data spec), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
