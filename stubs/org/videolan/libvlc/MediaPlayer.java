// Stand-in for libVLC (the player): the served library's native code can't load on this host, see README.
// No media is read or decoded: every media is MEDIA_LENGTH_MS long; its time advances with the
// clock while it plays, and events reach the listener on the main looper, EndReached when the
// time reaches the length.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps play state, time and the listener in fields and works out the current time from the clock,
 * queueing each event on the main handler so the listener hears of it only after the call returns.
 */
public class MediaPlayer {
    public static final long MEDIA_LENGTH_MS = 300_000;

    public static class Event {
        public static final int Buffering = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        /**
         * Never sent here, unlike libVLC, which sends PositionChanged as playback advances.
         */
        public static final int PositionChanged = 6;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();

        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback callback : new ArrayList<>(callbacks)) callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            for (Callback callback : new ArrayList<>(callbacks)) callback.onSurfacesDestroyed(this);
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput videoOutput = new VideoOutput();
    private final Runnable end = () -> {
        timeMs = MEDIA_LENGTH_MS;
        playing = false;
        send(Event.EndReached);
    };
    private EventListener listener;
    private Media media;
    private boolean playing;
    private long timeMs;
    private long since;
    private float scale;
    private String aspectRatio;

    /**
     * The LibVLC argument is ignored and no native player is created.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        handler.removeCallbacks(end);
        this.media = media;
        playing = false;
        timeMs = 0;
    }

    public void play() {
        if (media == null || playing) return;
        since = SystemClock.uptimeMillis();
        playing = true;
        send(Event.Buffering);
        send(Event.Playing);
        scheduleEnd();
    }

    public void pause() {
        if (!playing) return;
        timeMs = getTime();
        playing = false;
        handler.removeCallbacks(end);
        send(Event.Paused);
    }

    public void stop() {
        handler.removeCallbacks(end);
        playing = false;
        timeMs = 0;
        send(Event.Stopped);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        media = null;
        playing = false;
    }

    /** -1 while no media is set. */
    public long getLength() {
        return media == null ? -1 : MEDIA_LENGTH_MS;
    }

    public long getTime() {
        return Math.min(MEDIA_LENGTH_MS, timeMs + (playing ? SystemClock.uptimeMillis() - since : 0));
    }

    public void setTime(long time) {
        timeMs = Math.max(0, Math.min(MEDIA_LENGTH_MS, time));
        since = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public float getPosition() {
        return media == null ? 0 : (float) getTime() / MEDIA_LENGTH_MS;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playing) handler.postDelayed(end, MEDIA_LENGTH_MS - timeMs);
    }

    private void send(int type) {
        handler.post(() -> {
            if (listener != null) listener.onEvent(new Event(type));
        });
    }
}
