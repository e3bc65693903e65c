// Stand-in for libVLC (the video output): the served library's native code can't load on this host, see README.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoView);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    /** Tells each callback that the surfaces are there. */
    void attachViews();

    /** Tells each callback that the surfaces are gone. */
    void detachViews();

    void setWindowSize(int width, int height);
}
