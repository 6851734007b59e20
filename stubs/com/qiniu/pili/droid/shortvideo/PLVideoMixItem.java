// Stand-in for the Qiniu short-video SDK's PLVideoMixItem: one video PLShortVideoMixer puts in its output,
// where and from when.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Rect;

public class PLVideoMixItem {

    private String videoPath;
    private Rect videoRect;
    private PLDisplayMode displayMode = PLDisplayMode.FULL;
    private int startTimeMs;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public Rect getVideoRect() {
        return videoRect;
    }

    public void setVideoRect(Rect videoRect) {
        this.videoRect = videoRect;
    }

    public PLDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(PLDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public int getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(int startTimeMs) {
        this.startTimeMs = startTimeMs;
    }
}
