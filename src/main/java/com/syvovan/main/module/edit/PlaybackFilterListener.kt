/*
 * Uses the short-video editor's per-frame callback to drive edit-screen behaviour from the render
 * path. For each frame it first applies any pending rotation through the activity's handler. While
 * playing, it then keeps playback inside the current clip's trimmed range, using the offsets on
 * its MediaInfo. The surface callbacks do nothing, and every path returns the texture id it was
 * given.
 */
package com.syvovan.main.module.edit

import com.syvovan.main.R
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener

class PlaybackFilterListener(private val activity: VideoEditActivity) :
    PLVideoFilterListener {

    override fun onSurfaceCreated() {

    }

    override fun onSurfaceChanged(width: Int, height: Int) {

    }

    override fun onSurfaceDestroy() {

    }

    override fun onDrawFrame(texId: Int, texWidth: Int, texHeight: Int, timestampNs: Long, transformMatrix: FloatArray): Int {
        // Clearing the flag before posting means the rotation is applied once, and setRotation
        // runs on the handler's thread, not here.
        if (activity.isNeedRotate) {
            activity.isNeedRotate = false
            activity.handler.post {
                activity.shortVideoEditor.setRotation(activity.rotateAngle)
            }
        }
        if (activity.mShortVideoEditorStatus == VideoEditActivity.PLShortVideoEditorStatus.Playing) {
            val mediaInfo = activity.currentPlayMediaInfo ?: return texId
            // Turns the left trim offset into a position: offset / frameWidth * 1000, so an offset
            // of 150 with frameWidth 100 gives 1500.
            val begin =
                mediaInfo.totalLeftFrameOffset * 1f / activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.frameWidth * 1000
            // Acts only when there is a left trim, playback is still before it, and more than 100
            // ms have passed since the last restart, so consecutive frames don't keep seeking.
            if (mediaInfo.totalLeftFrameOffset != 0 && activity.shortVideoEditor.currentPosition < begin
                && System.currentTimeMillis() - activity.lastPlayBeginTime > 100
            ) {
                activity.lastPlayBeginTime = System.currentTimeMillis()
                if (activity.mShortVideoEditorStatus == VideoEditActivity.PLShortVideoEditorStatus.Playing) {
                    activity.pausePlayback()
                    activity.handler.post {
                        // Seeking 20 past begin puts the position beyond the trim point, so the
                        // before-begin test stops matching once playback restarts.
                        activity.shortVideoEditor.seekTo(begin.toInt() + 20)
                        activity.startPlayback()
                    }
                } else {
                    activity.shortVideoEditor.seekTo(begin.toInt())
                }
                return texId
            }
            if (mediaInfo.totalRightFrameOffset != 0) {
                // The end is worked out the same way: with 10 frames, frameWidth 100 and a right
                // offset of 250, (1000 - 250) / 100 * 1000 gives 7500.
                val end =
                    ((mediaInfo.totalFrame * activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.frameWidth - mediaInfo.totalRightFrameOffset * 1.0) / activity.findViewById<VideoFrameLayout>(
                        R.id.videoFrameLayout
                    ).videoFrameView.frameWidth) * 1000
                // Reaching the end counts as completion, at most once every 30 ms.
                if (activity.shortVideoEditor.currentPosition >= end
                    && System.currentTimeMillis() - activity.lastPlayCompleteTime > 30
                ) {
                    activity.lastPlayCompleteTime = System.currentTimeMillis()
                    activity.pausePlayback()
                    activity.playComplete()
                    return texId
                }
            }
        }
        activity.handler.sendEmptyMessage(0)
        return texId
    }
}
