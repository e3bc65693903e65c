// Stand-in for libVLC (a media): the served library's native code can't load on this host, see README.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public Media(LibVLC libVLC, Uri uri) {
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    /** Drops the caller's reference; there is no native media to free here. */
    public void release() {
    }
}
