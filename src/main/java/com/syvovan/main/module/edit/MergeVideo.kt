/*
 * Produces the final edited video from the per-clip output files collected in mergePathData. With
 * no files it returns at once, and with one file it copies that file to the finish path. With
 * several files it sizes an encoder to the largest width, height and bitrate among them and hands
 * them all to the composer. The composer's callbacks post results back through the activity's
 * handler. Merge progress fills the last slot of a percentage bar whose earlier slots are used by
 * the per-clip saves.
 */
package com.syvovan.main.module.edit

import com.syvovan.commonlib.util.file.FileUtils
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import com.qiniu.pili.droid.shortvideo.PLShortVideoComposer
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//合并视频
internal suspend fun VideoEditActivity.mergeVideoFiles() {
    // Nothing has been saved yet, so there is no output and no finish callback.
    if (mergePathData.isEmpty()) {
        return
    }
    // A single clip needs no re-encoding, so a plain file copy is enough.
    if (mergePathData.size == 1) {
        val outFile = VideoDirManager.getVideoEditFinishFilePath(this)
        val outputFile = File(outFile)
        FileUtils.createFile(outputFile)
        FileUtils.copyFileUsingFileChannels(File(mergePathData[0]), outputFile)

        // The album insert and the finish UI run on the main dispatcher, because this suspend
        // function may be running on another one.
        withContext(Dispatchers.Main) {
            addVideoToAlbum(outFile)
            saveVideoFinish(true)
        }
        return
    }

    val composer = PLShortVideoComposer(applicationContext)

    val videoEncodeSettings = PLVideoEncodeSetting(this)
    // Each maximum is taken separately, so clips of 720x1280 and 1080x720 give an encoding size of
    // 1080x1280.
    var maxWidth = 0
    var maxHeight = 0
    var maxBitrate = 0
    for (file in mergePathData) {
        val plMediaFile = PLMediaFile(file)
        maxBitrate = Math.max(plMediaFile.videoBitrate, maxBitrate)
        maxWidth = Math.max(maxWidth, plMediaFile.videoWidth)
        maxHeight = Math.max(maxHeight, plMediaFile.videoHeight)
        // Each probe is released as soon as its metadata has been read.
        plMediaFile.release()
    }
    videoEncodeSettings.setPreferredEncodingSize(maxWidth, maxHeight)
    videoEncodeSettings.setEncodingBitrate(maxBitrate)
    videoEncodeSettings.setEncodingBitrateMode(PLVideoEncodeSetting.BitrateMode.CONSTANT_QUALITY_PRIORITY)

    val outFile = VideoDirManager.getVideoEditFinishFilePath(this)
    composer.composeVideos(this.mergePathData, outFile,
            videoEncodeSettings, object : PLVideoSaveListener {
        // Cancel and failure call saveVideoFinish() with no argument, while success passes true
        // and also adds the video to the album.
        override fun onSaveVideoCanceled() {
            println("-----------merge cancel")
            handler.post {
                saveVideoFinish()
            }
        }

        override fun onProgressUpdate(progress: Float) {
            println("-----------merge progress:$progress")
            val videoCount = findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.data.size

            // The bar is split into videoCount + 1 equal slots; with 3 clips each slot is 25, so
            // merge progress 0.5 shows as 0.5*25 + 25*3 = 87.
            val percent = 100f / (videoCount + 1)
            handler.post {
                updateLoadingDialogTip(((progress * percent + percent * videoCount).toInt()).toString())
            }
        }

        override fun onSaveVideoSuccess(path: String) {
            println("-----------merge success")
            handler.post {
                addVideoToAlbum(path)
                saveVideoFinish(true)
            }
        }

        override fun onSaveVideoFailed(errorCode: Int) {
            println("-----------merge failure")
            handler.post {
                saveVideoFinish()
            }
        }
    })
}
