// Stand-in for the Qiniu short-video SDK's PLGifWatermarkSetting: a GIF laid over the edited video for a
// period (ms).
package com.qiniu.pili.droid.shortvideo;

public class PLGifWatermarkSetting {

    private String filePath;
    private long displayStart;
    private long displayDuration;
    private float x;
    private float y;
    private int rotation;
    private int alpha = 255;
    private float width;
    private float height;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDisplayPeriod(long start, long duration) {
        displayStart = start;
        displayDuration = duration;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
