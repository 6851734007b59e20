// Stand-in for the Qiniu short-video SDK's PLShortVideoComposer: joins videos into one. No encoder here: the
// output file is written from the input files in order, with progress and success told to the listener.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.util.List;

public class PLShortVideoComposer {

    public PLShortVideoComposer(Context context) {
    }

    public void composeVideos(List<String> videoPaths, String destPath, PLVideoEncodeSetting setting,
                              PLVideoSaveListener listener) {
        // The encode setting is unused here; the real composer encodes the output to it.
        OutputWriter.write(videoPaths, destPath, listener);
    }
}
