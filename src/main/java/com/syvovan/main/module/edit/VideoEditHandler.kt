/*
 * Refreshes the editing screen after each message the handler dispatches. It updates sticker
 * visibility and, while playback is not complete, moves the frame strip to the player's position
 * and writes elapsed and total time into tvTotalTime. Times are derived from frame widths: a
 * clip's width after trimming its left and right offsets, divided by frameWidth, gives its
 * duration in seconds.
 */
package com.syvovan.main.module.edit

import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.syvovan.main.R
import com.syvovan.main.module.edit.widget.VideoFrameLayout

class VideoEditHandler(private val activity: VideoEditActivity) : Handler() {

    override fun dispatchMessage(msg: Message) {
        super.dispatchMessage(msg)
        activity.changeStickerVisible()

        if (!activity.isPlayComplete) {
            activity.run {
                val videoFrameLayout = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                currentPlayMediaInfo?.let {
                    videoFrameLayout.updateFrameOffset(it, shortVideoEditor.currentPosition)

                    var totalPassedTime = 0f
                    var totalTime = 0f
                    // stays true until the currently playing clip is reached
                    var beforePlayingClip = true

                    for (clip in activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.data) {
                        // For example, 10 frames of width 100 with offsets of 50 and 150 leave 800
                        // px, which is 8 seconds.
                        val visibleWidth = clip.totalFrame * activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.frameWidth - clip.totalLeftFrameOffset - clip.totalRightFrameOffset
                        val duration = visibleWidth * 1f / activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.frameWidth
                        totalTime += duration
                        if (beforePlayingClip && clip != activity.currentPlayMediaInfo) {
                            totalPassedTime += duration
                        } else {
                            beforePlayingClip = false
                        }
                    }

                    // This adds the elapsed part of the playing clip: currentPosition in ms minus
                    // the left trim converted to ms, then turned into seconds. Position 5000 with
                    // a 100 px trim at frameWidth 100 gives 4 seconds.
                    totalPassedTime += (shortVideoEditor.currentPosition - 1f * (it.totalLeftFrameOffset) / activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.frameWidth * 1000) / 1000

                    findViewById<TextView>(R.id.tvTotalTime).text = "${activity.secToTime(totalPassedTime.toInt())}/${activity.secToTime(totalTime.toInt())}"
                }
            }
        }
    }
}
