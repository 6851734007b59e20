// Stand-in for PLDroidPlayer's PLVideoTextureView, a video player widget. No decoder here: it keeps
// its path and options, plays on a clock (start, pause, seekTo), shows its cover view until started
// and reports completion once the clock reaches the file's duration (read by MediaMetadataRetriever).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;

import java.io.IOException;

public class PLVideoTextureView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;

    private String videoPath;
    private AVOptions avOptions;
    private View coverView;
    private View bufferingIndicator;
    private int displayAspectRatio;
    private PLOnCompletionListener onCompletionListener;

    private long durationMs;
    /** Position at anchorUptime; while playing the clock runs on from there. */
    private long positionMs;
    private long anchorUptime;
    private boolean playing;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        handler.removeCallbacks(completion);
        videoPath = path;
        // A path the retriever cannot read gives a duration of 0, so start then completes at once
        // instead of reporting an error as PLDroidPlayer does.
        durationMs = readDurationMs(path);
        positionMs = 0;
        playing = false;
        showCover();
    }

    /**
     * The options are only kept, not applied; PLDroidPlayer applies them when it opens the stream.
     */
    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    public void setCoverView(View view) {
        coverView = view;
        if (!playing) {
            showCover();
        }
    }

    /**
     * Only kept and never shown here; PLDroidPlayer shows this view while the stream buffers.
     */
    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public int getDisplayAspectRatio() {
        return displayAspectRatio;
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Plays from the current position, or from the start once the end was reached. */
    public void start() {
        if (videoPath == null || playing) {
            return;
        }
        if (positionMs >= durationMs) {
            positionMs = 0;
        }
        playing = true;
        anchorUptime = SystemClock.uptimeMillis();
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
        scheduleCompletion();
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = currentPositionMs();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void seekTo(long ms) {
        positionMs = Math.max(0, Math.min(ms, durationMs));
        anchorUptime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    private long currentPositionMs() {
        if (!playing) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - anchorUptime);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, durationMs - positionMs);
    }

    private void complete() {
        positionMs = durationMs;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }

    private void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    private static long readDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing was opened
            }
        }
    }
}
