// Stand-in for the Qiniu short-video SDK's PLShortVideoEditor: plays, decorates and saves one video.
// No decoder or renderer here. It keeps what it is given (filter, watermarks, mixed sounds, rotation,
// volumes, speed, range). Playback is a clock on the main looper: while playing it calls the filter
// listener's onDrawFrame every FRAME_MS with the current position (ns) as the timestamp, moving at the
// set speed; seekTo, pause, resume and stop act on the clock; at the end of the range it starts over
// when looping, else it holds there and calls the player listener's onCompletion (a seekTo that follows
// while not paused plays on from there; one while paused draws the frame there once). Text and image
// views added to it are laid over the preview (in the preview's parent) and removed again. save() writes
// the destination file from the source file and reports progress and success to the save listener.
// getBuiltinFilterList() lists the folders under the app's assets/filters, each with its thumbnail
// assets/filters/<name>/thumb.png.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PLShortVideoEditor {

    private static final long FRAME_MS = 33;
    private static final String FILTER_DIR = "filters";
    private static final String FILTER_THUMB = "thumb.png";
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private final GLSurfaceView preview;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private PLVideoEditSetting videoEditSetting;
    private PLVideoPlayerListener playerListener;
    private PLVideoFilterListener filterListener;
    private PLVideoSaveListener saveListener;
    private PLWatermarkSetting watermark;
    private final List<PLGifWatermarkSetting> gifWatermarks = new ArrayList<>();
    private final List<PLMixAudioFile> mixAudioFiles = new ArrayList<>();
    private final Map<View, long[]> viewTimelines = new HashMap<>();
    private String builtinFilter;
    private int rotation;
    private float foregroundVolume = 1f;
    private float backgroundVolume = 1f;
    private boolean originAudioMuted;
    private boolean loop;
    private float speed = 1f;

    private long rangeStartMs;
    private long rangeEndMs;
    /** Position at anchorUptime; while playing the clock runs on from there at the set speed. */
    private long positionMs;
    private long anchorUptime;
    private boolean started;
    private boolean paused;
    private boolean ended;

    public PLShortVideoEditor(GLSurfaceView preview) {
        this.preview = preview;
    }

    /** Takes the source file (read again on each call) and plays it from the start, over its whole length. */
    public void setVideoEditSetting(PLVideoEditSetting setting) {
        videoEditSetting = setting;
        PLMediaFile file = new PLMediaFile(setting.getSourceFilepath());
        rangeStartMs = 0;
        rangeEndMs = file.getDurationMs();
        file.release();
        moveTo(0);
    }

    public void setVideoRange(long startMs, long endMs) {
        rangeStartMs = startMs;
        rangeEndMs = endMs;
    }

    public void setPlaybackLoop(boolean loop) {
        this.loop = loop;
    }

    public void setVideoPlayerListener(PLVideoPlayerListener listener) {
        playerListener = listener;
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        saveListener = listener;
    }

    public void startPlayback(PLVideoFilterListener listener) {
        filterListener = listener;
        if (listener != null) {
            listener.onSurfaceCreated();
            listener.onSurfaceChanged(preview.getWidth(), preview.getHeight());
        }
        started = true;
        paused = false;
        moveTo(positionMs);
    }

    public void pausePlayback() {
        positionMs = currentPositionMs();
        anchorUptime = SystemClock.uptimeMillis();
        paused = true;
        handler.removeCallbacks(tick);
    }

    /** Plays on from where it was paused, or from the start of the range once it had ended. */
    public void resumePlayback() {
        if (!started) {
            return;
        }
        paused = false;
        moveTo(ended ? rangeStartMs : positionMs);
    }

    public void stopPlayback() {
        handler.removeCallbacks(tick);
        started = false;
        paused = false;
        ended = false;
        positionMs = rangeStartMs;
        if (filterListener != null) {
            filterListener.onSurfaceDestroy();
            filterListener = null;
        }
    }

    /** Paused, the frame at the new position is still drawn once. */
    public void seekTo(int timeMs) {
        moveTo(timeMs);
        if (started && paused) {
            handler.post(() -> draw(positionMs));
        }
    }

    public int getCurrentPosition() {
        return (int) currentPositionMs();
    }

    public void setSpeed(float speed) {
        positionMs = currentPositionMs();
        anchorUptime = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    /** The second argument is accepted; it changes nothing here. */
    public void setSpeed(float speed, boolean option) {
        setSpeed(speed);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAudioMixVolume(float foregroundVolume, float backgroundVolume) {
        this.foregroundVolume = foregroundVolume;
        this.backgroundVolume = backgroundVolume;
    }

    public void muteOriginAudio(boolean mute) {
        originAudioMuted = mute;
    }

    public void addMixAudioFile(PLMixAudioFile audioFile) {
        mixAudioFiles.add(audioFile);
    }

    public void removeMixAudioFile(PLMixAudioFile audioFile) {
        mixAudioFiles.remove(audioFile);
    }

    /**
     * Only kept; the preview is not filtered here, as it is by the real editor.
     */
    public void setBuiltinFilter(String name) {
        builtinFilter = name;
    }

    public PLBuiltinFilter[] getBuiltinFilterList() {
        String[] entries;
        try {
            entries = preview.getContext().getAssets().list(FILTER_DIR);
        } catch (IOException e) {
            entries = null;
        }
        // a device lists the folder names; Robolectric lists the files under them ("warm/thumb.png")
        Set<String> names = new LinkedHashSet<>();
        if (entries != null) {
            for (String entry : entries) {
                names.add(entry.split("/")[0]);
            }
        }
        List<PLBuiltinFilter> filters = new ArrayList<>();
        for (String name : names) {
            PLBuiltinFilter filter = new PLBuiltinFilter();
            filter.setName(name);
            filter.setAssetFilePath(FILTER_DIR + "/" + name + "/" + FILTER_THUMB);
            filters.add(filter);
        }
        return filters.toArray(new PLBuiltinFilter[0]);
    }

    public void setWatermark(PLWatermarkSetting setting) {
        watermark = setting;
    }

    public void addGifWatermark(PLGifWatermarkSetting setting) {
        gifWatermarks.add(setting);
    }

    /** The kept setting is the caller's own object, so its new values are already here. */
    public void updateGifWatermark(PLGifWatermarkSetting setting) {
    }

    public void removeGifWatermark(PLGifWatermarkSetting setting) {
        gifWatermarks.remove(setting);
    }

    public void addTextView(PLTextView view) {
        addOverPreview(view);
    }

    public void removeTextView(PLTextView view) {
        removeFromPreview(view);
    }

    public void addImageView(PLImageView view) {
        addOverPreview(view);
    }

    public void removeImageView(PLImageView view) {
        removeFromPreview(view);
    }

    /** When (ms into the output) and for how long an added view shows in the saved video. */
    public void setViewTimeline(View view, long startMs, long durationMs) {
        viewTimelines.put(view, new long[]{startMs, durationMs});
    }

    /**
     * Only the source file's bytes are copied, without the filter, watermarks, views, mixed
     * sounds, rotation, volumes, speed or range. The real editor renders them into the output.
     */
    public void save() {
        OutputWriter.write(Collections.singletonList(videoEditSetting.getSourceFilepath()),
                videoEditSetting.getDestFilepath(), saveListener);
    }

    private void addOverPreview(View view) {
        ViewGroup parent = (ViewGroup) preview.getParent();
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        parent.addView(view, parent.indexOfChild(preview) + 1);
    }

    private void removeFromPreview(View view) {
        viewTimelines.remove(view);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    private boolean playing() {
        return started && !paused && !ended;
    }

    private long currentPositionMs() {
        if (!playing()) {
            return positionMs;
        }
        return positionMs + (long) ((SystemClock.uptimeMillis() - anchorUptime) * speed);
    }

    /** Puts the clock at timeMs (within 0..end of range) and, while playing, draws from there. */
    private void moveTo(long timeMs) {
        positionMs = Math.max(0, Math.min(timeMs, rangeEndMs));
        anchorUptime = SystemClock.uptimeMillis();
        ended = false;
        handler.removeCallbacks(tick);
        if (playing()) {
            handler.post(tick);
        }
    }

    private void tick() {
        if (!playing()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long position = currentPositionMs();
        boolean atEnd = position >= rangeEndMs;
        if (atEnd && loop) {
            position = rangeStartMs;
            atEnd = false;
        } else if (atEnd) {
            position = rangeEndMs;
            ended = true;
        }
        positionMs = position;
        anchorUptime = now;
        draw(position);
        if (atEnd) {
            // a pause or seek made while drawing the last frame takes the place of the completion
            if (ended && !paused && playerListener != null) {
                playerListener.onCompletion();
            }
            return;
        }
        if (playing()) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, FRAME_MS);
        }
    }

    private void draw(long position) {
        if (filterListener != null) {
            // Texture id 0 and an identity matrix, as no frame is decoded here; the real editor
            // passes the texture of the decoded frame.
            filterListener.onDrawFrame(0, preview.getWidth(), preview.getHeight(), position * 1_000_000L,
                    IDENTITY.clone());
        }
    }
}
