// Stand-in for the Qiniu short-video SDK's PLMixAudioFile: a sound file mixed into the edited video; times
// are in microseconds.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PLMixAudioFile {

    private final String filepath;
    private float volume = 1f;
    private long offsetInVideo;
    private long durationInVideo;
    private long startTime;

    /** Throws when the file cannot be read. */
    public PLMixAudioFile(String filepath) throws IOException {
        if (filepath == null || !new File(filepath).canRead()) {
            throw new FileNotFoundException(filepath);
        }
        this.filepath = filepath;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getOffsetInVideo() {
        return offsetInVideo;
    }

    public void setOffsetInVideo(long offsetInVideo) {
        this.offsetInVideo = offsetInVideo;
    }

    public void setDurationInVideo(long durationInVideo) {
        this.durationInVideo = durationInVideo;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
