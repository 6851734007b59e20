// Stand-in for the Qiniu short-video SDK's PLVideoFilterListener: PLShortVideoEditor's preview surface and
// each frame it draws (timestampNs is the playback position).
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoFilterListener {

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroy();

    int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix);
}
