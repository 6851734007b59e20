// Stand-in for the Qiniu short-video SDK's PLAudioEncodeSetting: channels and codec of the audio a recorder
// writes.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {

    private int channels = 1;
    private boolean hwCodecEnabled;

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
    }
}
