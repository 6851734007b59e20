/*
 * Receives the save callbacks for one clip, identified by index, during a multi-clip save. On
 * success it counts the clip, records the clip's output path in mergePathData and calls save()
 * again to continue the sequence. Cancel or failure ends the whole save through saveVideoFinish().
 */
package com.syvovan.main.module.edit

import com.syvovan.main.R
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener

class SaveVideoListener(private val activity: VideoEditActivity, private val index: Int) : PLVideoSaveListener {

    override fun onSaveVideoCanceled() {
        println("---------save edit cancel")
        activity.handler.post {
            activity.saveVideoFinish()
        }
    }

    override fun onProgressUpdate(progress: Float) {
        activity.handler.post {
            val videoCount = activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.data.size
            // Progress maps into this clip's slot among videoCount + 1 equal slots; for clip 1 of
            // 3 at progress 0.5, the tip shows 0.5*25 + 25*1 = 37.
            val percent = 100f / (videoCount + 1)
            activity.updateLoadingDialogTip(((progress * percent + percent * index).toInt()).toString())
        }
    }

    override fun onSaveVideoSuccess(editFinishVideoPath: String) {
        println("---------save edit success:$editFinishVideoPath")
        // The counter is incremented on the callback thread, before the path is added on the
        // handler.
        activity.saveIndex.addAndGet(1)
        activity.handler.post {
            activity.mergePathData.add(editFinishVideoPath)
            activity.save()
        }
    }

    override fun onSaveVideoFailed(errorCode: Int) {
        println("---------save edit failed errorCode:$errorCode")
        activity.handler.post {
            activity.saveVideoFinish()
        }
    }

}
