// Stand-in for the Qiniu short-video SDK's PLShortVideoRecorder: records camera video in sections. No camera
// here: prepare reports ready, sections are timed by a clock (SectionClock) and concatSections writes the
// output file (PLRecordSetting's video file path) and reports success; focus and camera switch are accepted
// and change nothing.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

import java.util.Collections;

public class PLShortVideoRecorder {

    private final SectionClock clock = new SectionClock();

    public void setRecordStateListener(PLRecordStateListener listener) {
        clock.setListener(listener);
    }

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        // Only recordSetting is used here; the SDK opens the camera and microphone with the other
        // settings and draws into preview.
        clock.prepare(recordSetting);
    }

    public void setRecordSpeed(double speed) {
        clock.setSpeed(speed);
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

    /** Writes the joined sections (an empty file: nothing is filmed here) and reports it. */
    public void concatSections(PLVideoSaveListener listener) {
        if (!clock.hasSections()) {
            OutputWriter.fail(OutputWriter.ERROR_INVALID_ARG, listener);
            return;
        }
        OutputWriter.write(Collections.emptyList(), clock.outputPath(), listener);
    }

    public void manualFocus(int focusWidth, int focusHeight, int x, int y) {
    }

    public void switchCamera() {
    }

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
