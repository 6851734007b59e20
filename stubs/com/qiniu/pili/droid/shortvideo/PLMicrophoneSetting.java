// Stand-in for the Qiniu short-video SDK's PLMicrophoneSetting: the microphone's channel configuration.
package com.qiniu.pili.droid.shortvideo;

import android.media.AudioFormat;

public class PLMicrophoneSetting {

    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }
}
