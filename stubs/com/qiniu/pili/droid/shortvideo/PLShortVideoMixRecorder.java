// Stand-in for the Qiniu short-video SDK's PLShortVideoMixRecorder: records the camera beside a sample video
// (a duet). No camera here: prepare reports ready, sections are timed by a clock (SectionClock) and save
// writes the output file (PLRecordSetting's video file path) from the sample video and reports success; mute,
// focus and camera switch are accepted.
package com.qiniu.pili.droid.shortvideo;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.Collections;

public class PLShortVideoMixRecorder {

    private final SectionClock clock = new SectionClock();
    private PLVideoMixSetting videoMixSetting;
    private PLAudioMixMode audioMixMode;
    private boolean microphoneMuted;
    private boolean sampleVideoMuted;

    public PLShortVideoMixRecorder(Activity activity) {
    }

    public void setRecordStateListener(PLRecordStateListener listener) {
        clock.setListener(listener);
    }

    public void prepare(GLSurfaceView cameraPreview, GLSurfaceView samplePreview, PLVideoMixSetting videoMixSetting,
                        PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        this.videoMixSetting = videoMixSetting;
        clock.prepare(recordSetting);
    }

    public void setAudioMixMode(PLAudioMixMode mode) {
        audioMixMode = mode;
    }

    public void muteMicrophone(boolean mute) {
        microphoneMuted = mute;
    }

    public void muteSampleVideo(boolean mute) {
        sampleVideoMuted = mute;
    }

    public boolean beginSection() {
        return clock.begin();
    }

    public void endSection() {
        clock.end();
    }

    public boolean deleteLastSection() {
        return clock.deleteLast();
    }

    public void save(PLVideoSaveListener listener) {
        if (!clock.hasSections()) {
            OutputWriter.fail(OutputWriter.ERROR_INVALID_ARG, listener);
            return;
        }
        OutputWriter.write(Collections.singletonList(videoMixSetting.getSampleVideoPath()), clock.outputPath(),
                listener);
    }

    public void manualFocus(int focusWidth, int focusHeight, int x, int y) {
    }

    public void switchCamera() {
    }

    /**
     * Does nothing here; the real recorder starts camera and microphone capture again in it.
     */
    public void resume() {
    }

    /** Ends a running section. */
    public void pause() {
        clock.end();
    }

    public void destroy() {
        clock.destroy();
    }
}
