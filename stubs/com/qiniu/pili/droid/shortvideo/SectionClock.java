// Part of the stand-in for the Qiniu short-video SDK (no camera here): the sections of
// PLShortVideoRecorder and PLShortVideoMixRecorder, timed by a clock on the main looper. A section runs
// from beginSection to endSection; while it runs the listener hears onSectionRecording every TICK_MS;
// it is closed by itself (and onRecordCompleted follows) when the total reaches the maximum duration.
package com.qiniu.pili.droid.shortvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

final class SectionClock {

    private static final long TICK_MS = 100;
    /** A section shorter than this is dropped with onDurationTooShort. */
    private static final long MIN_SECTION_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final List<Long> sections = new ArrayList<>();

    private PLRecordStateListener listener;
    private PLRecordSetting recordSetting;
    private double speed = 1;
    private boolean ready;
    private boolean recording;
    private long sectionStartUptime;

    void setListener(PLRecordStateListener listener) {
        this.listener = listener;
    }

    void prepare(PLRecordSetting recordSetting) {
        this.recordSetting = recordSetting;
        handler.post(() -> {
            ready = true;
            listener.onReady();
        });
    }

    void setSpeed(double speed) {
        this.speed = speed;
    }

    String outputPath() {
        return recordSetting == null ? null : recordSetting.getVideoFilepath();
    }

    boolean hasSections() {
        return !sections.isEmpty();
    }

    boolean begin() {
        if (!ready || recording || total() >= recordSetting.getMaxRecordDuration()) {
            return false;
        }
        recording = true;
        sectionStartUptime = SystemClock.uptimeMillis();
        listener.onRecordStarted();
        handler.postDelayed(tick, TICK_MS);
        return true;
    }

    void end() {
        if (recording) {
            close(sectionMs());
        }
    }

    boolean deleteLast() {
        if (recording || sections.isEmpty()) {
            return false;
        }
        long removed = sections.remove(sections.size() - 1);
        listener.onSectionDecreased(removed, total(), sections.size());
        return true;
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        recording = false;
        ready = false;
    }

    private void tick() {
        if (!recording) {
            return;
        }
        long section = sectionMs();
        long left = recordSetting.getMaxRecordDuration() - total();
        if (section >= left) {
            close(left);
            listener.onRecordCompleted();
            return;
        }
        listener.onSectionRecording(section, total() + section, sections.size() + 1);
        handler.postDelayed(tick, TICK_MS);
    }

    /** Recorded length of the running section: wall time over the record speed. */
    private long sectionMs() {
        return (long) ((SystemClock.uptimeMillis() - sectionStartUptime) / speed);
    }

    private void close(long duration) {
        recording = false;
        handler.removeCallbacks(tick);
        listener.onRecordStopped();
        if (duration < MIN_SECTION_MS) {
            listener.onDurationTooShort();
            return;
        }
        sections.add(duration);
        listener.onSectionIncreased(duration, total(), sections.size());
    }

    private long total() {
        long total = 0;
        for (long section : sections) {
            total += section;
        }
        return total;
    }
}
