// Stand-in for the Qiniu short-video SDK's PLShortVideoTranscoder: re-encodes (or reverses) a video. No
// encoder here: the output file is written from the source file, with progress and success told to the
// listener.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.util.Collections;

public class PLShortVideoTranscoder {

    private final String srcFilePath;
    private final String dstFilePath;

    public PLShortVideoTranscoder(Context context, String srcFilePath, String dstFilePath) {
        this.srcFilePath = srcFilePath;
        this.dstFilePath = dstFilePath;
    }

    public void transcode(int width, int height, int bitrate, boolean reverse, PLVideoSaveListener listener) {
        // The size, bitrate and reverse flag are ignored here; the SDK encodes by them.
        OutputWriter.write(Collections.singletonList(srcFilePath), dstFilePath, listener);
    }
}
