// Stand-in for ExoPlayer 2.x (the player), which is not served at the API this app calls: see README.
// No media is read or decoded: every prepared media is MEDIA_LENGTH_MS long, buffers until the
// main looper's next turn, then is ready; its position advances with the clock while it plays
// and the player ends when the position reaches the length.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    public static final long MEDIA_LENGTH_MS = 300_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final Runnable end = () -> setState(STATE_ENDED);
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long since;

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (state == STATE_BUFFERING) setState(STATE_READY);
        });
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean play) {
        positionMs = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        playWhenReady = play;
        scheduleEnd();
        notifyState();
    }

    public long getCurrentPosition() {
        long played = playWhenReady && state == STATE_READY ? SystemClock.uptimeMillis() - since : 0;
        return Math.min(MEDIA_LENGTH_MS, positionMs + played);
    }

    public long getDuration() {
        return MEDIA_LENGTH_MS;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, Math.min(MEDIA_LENGTH_MS, positionMs));
        since = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void setState(int newState) {
        positionMs = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        state = newState;
        scheduleEnd();
        notifyState();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playWhenReady && state == STATE_READY) handler.postDelayed(end, MEDIA_LENGTH_MS - positionMs);
    }

    private void notifyState() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
