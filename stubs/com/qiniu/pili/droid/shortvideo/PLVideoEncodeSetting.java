// Stand-in for the Qiniu short-video SDK's PLVideoEncodeSetting: size, bitrate and rate of the video a
// recorder or composer writes.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {

    /**
     * Only two of the SDK's size levels exist here.
     */
    public enum VIDEO_ENCODING_SIZE_LEVEL {
        VIDEO_ENCODING_SIZE_LEVEL_240P_2,
        VIDEO_ENCODING_SIZE_LEVEL_1088P_1
    }

    public enum BitrateMode {
        CONSTANT_QUALITY_PRIORITY
    }

    private VIDEO_ENCODING_SIZE_LEVEL encodingSizeLevel;
    private int preferredWidth;
    private int preferredHeight;
    private int encodingBitrate;
    private BitrateMode encodingBitrateMode;
    private int encodingFps;
    private boolean hwCodecEnabled;
    private boolean constFrameRateEnabled;

    public PLVideoEncodeSetting(Context context) {
    }

    public void setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        encodingSizeLevel = level;
    }

    public void setPreferredEncodingSize(int width, int height) {
        preferredWidth = width;
        preferredHeight = height;
    }

    public int getEncodingBitrate() {
        return encodingBitrate;
    }

    public void setEncodingBitrate(int bitrate) {
        encodingBitrate = bitrate;
    }

    public void setEncodingBitrateMode(BitrateMode mode) {
        encodingBitrateMode = mode;
    }

    public void setEncodingFps(int fps) {
        encodingFps = fps;
    }

    public void setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
    }

    public void setConstFrameRateEnabled(boolean enabled) {
        constFrameRateEnabled = enabled;
    }
}
