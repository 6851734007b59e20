/*
 * Records the microphone into an AAC .m4a file named after the current time in milliseconds. While
 * recording, it posts a level message to the given handler every TICK_TIME ms. startRecording
 * first throws away any recording in progress, then prepares and starts a MediaRecorder.
 * stopRecoding stops it, keeps the file and returns the elapsed time, while discardRecording stops
 * it and deletes the file. A non-null recorder is the one sign that a recording is live, and the
 * tick, stop, discard and isRecording all test it.
 */
package com.syvovan.main.module.edit.volumn;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.syvovan.main.helper.VideoDirManager;

import java.io.File;
import java.io.IOException;

/**
 * 录麦克风到 VideoDirManager 的录音目录，每 100ms 给 handler 发一次音量等级（what 0..7）
 */
public class VoiceRecorder {
    private static final int LEVEL_COUNT = 8;
    private static final long TICK_TIME = 100;

    private final Handler handler;
    private MediaRecorder recorder;
    private String voiceFileName;
    private String voiceFilePath;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) return;
            // getMaxAmplitude gives the peak since its previous call, so each tick measures one
            // 100 ms window: a peak of 16384 gives 16384 * 8 / 32768 = 4.
            int level = recorder.getMaxAmplitude() * LEVEL_COUNT / 32768;
            handler.sendEmptyMessage(Math.min(level, LEVEL_COUNT - 1));
            // The tick re-posts itself until removeCallbacks in stop or discard ends the chain.
            handler.postDelayed(this, TICK_TIME);
        }
    };

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public void startRecording(Context context) throws IOException {
        discardRecording();
        voiceFileName = System.currentTimeMillis() + ".m4a";
        voiceFilePath = VideoDirManager.Companion.getAudioFile(context, voiceFileName).getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(voiceFilePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed prepare or start releases the recorder and deletes its output file before
            // the error is passed up, so isRecording stays false.
            discardRecording();
            throw e;
        }
        // Timing starts only after start() succeeds; it uses elapsedRealtime, which keeps counting
        // during deep sleep.
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    /**
     * @return 录音时长，单位毫秒；没有在录音时为 0
     */
    public int stopRecoding() {
        if (recorder == null) return 0;
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录得太短没有数据时 stop 会失败
            discardRecording();
            // When stop fails, the file is deleted and the recorder released before the error
            // reaches the caller.
            throw e;
        }
        recorder.release();
        recorder = null;
        return (int) (SystemClock.elapsedRealtime() - startTime);
    }

    public void discardRecording() {
        if (recorder == null) return;
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
        recorder = null;
        new File(voiceFilePath).delete();
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }
}
