// Stand-in for the Qiniu short-video SDK's PLAudioMixMode: how a duet recording mixes the sample video's
// sound with the microphone.
package com.qiniu.pili.droid.shortvideo;

public enum PLAudioMixMode {
    EARPHONE_MODE
}
