// Stand-in for the Qiniu short-video SDK's PLShortVideoMixer: lays several videos into one picture. No
// encoder here: the output file is written from the items' files in order, with progress and success told to
// the listener.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PLShortVideoMixer {

    private final String destFilePath;
    private final long durationMs;
    private PLVideoEncodeSetting videoEncodeSetting;

    public PLShortVideoMixer(Context context, String destFilePath, long durationMs) {
        this.destFilePath = destFilePath;
        this.durationMs = durationMs;
    }

    public void setVideoEncodeSetting(PLVideoEncodeSetting setting) {
        videoEncodeSetting = setting;
    }

    public void mix(List<PLVideoMixItem> items, PLVideoSaveListener listener) {
        List<String> paths = new ArrayList<>();
        // Each item's rect, display mode and start time are ignored here; the SDK lays the videos
        // by them.
        for (PLVideoMixItem item : items) {
            paths.add(item.getVideoPath());
        }
        OutputWriter.write(paths, destFilePath, listener);
    }
}
