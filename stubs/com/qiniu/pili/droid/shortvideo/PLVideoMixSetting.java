// Stand-in for the Qiniu short-video SDK's PLVideoMixSetting: a duet recording's layout (camera and sample
// rectangles) and its sample video.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Rect;

public class PLVideoMixSetting {

    private final Rect cameraRect;
    private final Rect sampleRect;
    private final String sampleVideoPath;
    private final PLDisplayMode sampleDisplayMode;
    private final String cacheFilePath;

    public PLVideoMixSetting(Rect cameraRect, Rect sampleRect, String sampleVideoPath,
                             PLDisplayMode sampleDisplayMode, String cacheFilePath) {
        this.cameraRect = cameraRect;
        this.sampleRect = sampleRect;
        this.sampleVideoPath = sampleVideoPath;
        this.sampleDisplayMode = sampleDisplayMode;
        this.cacheFilePath = cacheFilePath;
    }

    String getSampleVideoPath() {
        return sampleVideoPath;
    }
}
