/*
 * Relays a reverse job's callbacks to the activity's handler. Every outcome hides the loading
 * dialog, and progress updates the tip as a whole percentage.
 */
package com.syvovan.main.module.edit

import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener

//反转视频回调
class ReverseVideoListener(private val activity: VideoEditActivity, private val deal: (path: String) -> Unit, private val path: String) : PLVideoSaveListener {

    override fun onSaveVideoCanceled() {
        activity.handler.post {
            activity.hideLoadingDialog()
        }
    }

    override fun onProgressUpdate(percent: Float) {
        activity.handler.post {
            // A fraction of 0.42 is shown as 42.
            activity.updateLoadingDialogTip((percent * 100).toInt().toString())
        }
    }

    override fun onSaveVideoSuccess(filePath: String) {
        activity.handler.post {
            activity.hideLoadingDialog()
            // The path given to the constructor is passed on, not the filePath reported by the
            // callback.
            deal(this.path)
        }
    }

    override fun onSaveVideoFailed(errorCode: Int) {
        activity.handler.post {
            activity.hideLoadingDialog()
        }
    }
}
