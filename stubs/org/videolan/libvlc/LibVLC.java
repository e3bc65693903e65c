// Stand-in for libVLC (the library instance): the served library's native code can't load on this host, see README.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
