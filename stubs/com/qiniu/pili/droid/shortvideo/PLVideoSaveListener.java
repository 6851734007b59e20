// Stand-in for the Qiniu short-video SDK's PLVideoSaveListener: progress (0..1) and outcome of writing a
// video file.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {

    void onSaveVideoSuccess(String filePath);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
