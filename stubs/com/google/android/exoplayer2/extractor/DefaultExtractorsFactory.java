// Stand-in for ExoPlayer 2.x (the extractors factory), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
