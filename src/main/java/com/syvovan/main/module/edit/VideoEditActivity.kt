/*
 * Runs a multi-clip video editing screen on a VideoFrameLayout timeline, where positions are
 * pixels and frameWidth pixels make one second. A single PLShortVideoEditor previews only the clip
 * held in currentPlayMediaInfo. Clips come either from the paths extra or from a restored draft.
 * Scroll, trim and completion callbacks switch the editor's source file and seek within it.
 * reBindMusic and reBindSticker turn timeline-wide music and sticker spans into offsets inside
 * that one clip. Saving renders the clips one at a time through saveIndex, with each clip's trim
 * range, audio and stickers, then merges the segments off the main thread, and drafts store clips,
 * tracks, sticker geometry, speed, rotation, volume and filter for later restoration.
 */
package com.syvovan.main.module.edit

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import com.syvovan.commonlib.util.app.AppInfoUtils
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.commonlib.widget.recyclerview.divide.LineDivide
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.choose.ChooseMediaActivity
import com.syvovan.main.module.choose.Matisse
import com.syvovan.main.module.edit.draft.DraftBean
import com.syvovan.main.module.edit.draft.DraftHelper
import com.syvovan.main.module.edit.draft.TextDraft
import com.syvovan.main.module.edit.filter.FilterDialog
import com.syvovan.main.module.edit.speed.ChangeSpeedDialog
import com.syvovan.main.module.edit.speed.SpeedBean
import com.syvovan.main.module.edit.sticker.StickerDialog
import com.syvovan.main.module.edit.text.TextDialog
import com.syvovan.main.module.edit.util.GetPathFromUri
import com.syvovan.main.module.edit.volumn.ChangeVolumeDialog
import com.syvovan.main.module.edit.volumn.RecordDialog
import com.syvovan.main.module.edit.widget.MediaInfo
import com.syvovan.main.module.edit.widget.MusicFrameView
import com.syvovan.main.module.edit.widget.MusicInfo
import com.syvovan.main.module.edit.widget.TextFrameView
import com.syvovan.main.module.edit.widget.TextInfo
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.syvovan.main.module.edit.widget.VideoFrameView
import com.syvovan.main.module.edit.widget.sticker.OnStickerOperateListener
import com.syvovan.main.module.edit.widget.sticker.StickerImageView
import com.syvovan.main.module.edit.widget.sticker.StickerTextView
import com.syvovan.main.module.main.MainWorksFragment
import com.syvovan.main.module.vip.PurchaseVipActivity
import com.syvovan.main.service.response.ImageSticker
import com.syvovan.main.service.response.ImageStickerBean
import com.ivy.adapter.EasyAdapter
import com.ivy.adapter.EasyItemClickListener
import com.valrivel.commonmodel.database.DatabaseManager
import com.valrivel.commonmodel.database.bean.VideoDraft
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.network.NetworkBeanObserver
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter
import com.qiniu.pili.droid.shortvideo.PLGifWatermarkSetting
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import com.qiniu.pili.droid.shortvideo.PLMixAudioFile
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting
import com.qiniu.pili.droid.shortvideo.PLVideoPlayerListener
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import com.qiniu.pili.droid.shortvideo.PLWatermarkSetting

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.abs
import kotlin.math.min

import kotlinx.android.synthetic.main.main_activity_video_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * The annotation makes PermissionsDispatcher generate recordAudioWithPermissionCheck and the
 * two-argument onRequestPermissionsResult overload that this class calls. For that generated code
 * to reach recordAudio, recordAudio has to stay non-private.
 */
@RuntimePermissions
class VideoEditActivity : BaseActivity() {

    companion object {

        /**
         * Open types are read from PARAM_OPEN_TYPE. initShortVideoEditor opens the text menu for
         * OPEN_TYPE_SUBTITLE and the filter dialog for OPEN_TYPE_FILTER, and starts playback for
         * any other value, including OPEN_TYPE_NOMAL.
         */
        const val OPEN_TYPE_NOMAL = 0
        const val OPEN_TYPE_SUBTITLE = 1
        const val OPEN_TYPE_FILTER = 2

        /**
         * Request codes for startActivityForResult, matched in onActivityResult: the first belongs
         * to the audio document picker, the second to ChooseMediaActivity.
         */
        private const val REQUEST_CODE_MULTI_AUDIO_MIX_FILE = 2
        private const val REQUEST_CODE_CHOOSE_MEDIA = 6

        /**
         * Intent extra keys. PARAM_IS_DRAFT decides whether setup builds clips from PARAM_PATHS or
         * restores everything from PARAM_DRAFT_BEAN.
         */
        const val PARAM_PATHS = "PARAM_PATHS"
        const val PARAM_OPEN_TYPE = "PARAM_OPEN_TYPE"
        const val PARAM_IS_DRAFT = "PARAM_IS_DRAFT"
        const val PARAM_DRAFT_BEAN = "PARAM_DRAFT_BEAN"

        /**
         * Opens the editor on fresh files. PARAM_IS_DRAFT is false, so initShortVideoEditor
         * measures each path and builds a MediaInfo for it.
         */
        fun startActivity(
            context: Context,
            paths: List<String>,
            openType: Int = OPEN_TYPE_NOMAL
        ) {
            // paths is wrapped in an ArrayList because the extra is stored as a string array list.
            SmartIntent(context).setClass(VideoEditActivity::class.java)
                .putStringArrayList(PARAM_PATHS, ArrayList(paths))
                .putInt(PARAM_OPEN_TYPE, openType)
                .putBoolean(PARAM_IS_DRAFT, false)
                .go()
        }

        //删除视频
        fun deleteVideoToAlbum(context: Context, path: String?) {
            // Matches the MediaStore row by its _data column, so only an entry indexed under
            // exactly this absolute path is deleted; the count of deleted rows is discarded.
            context.contentResolver.delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "_data =?", arrayOf(path)
            )
        }

        /**
         * Opens the editor on a saved draft. No open type is passed, so openType falls back to
         * OPEN_TYPE_NOMAL and playback starts once the draft has been restored.
         */
        fun startActivity(context: Context, draftBean: DraftBean) {
            SmartIntent(context).setClass(VideoEditActivity::class.java)
                .putBoolean(PARAM_IS_DRAFT, true)
                .putParcelable(PARAM_DRAFT_BEAN, draftBean)
                .go()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_video_edit
    }

    /**
     * Created on first use; it supplies imageStickerListLiveData, which setListener observes, and
     * the request issued from showStickerImage.
     */
    private val viewModel: VideoEditViewModel by lazy {
        ViewModelProvider(this).get(VideoEditViewModel::class.java)
    }

    /**
     * Built on first use from the watermark drawable, decoded at one quarter of each dimension
     * because inSampleSize is 4.
     */
    private val waterSetting: PLWatermarkSetting by lazy {
        PLWatermarkSetting().apply {
            val options = BitmapFactory.Options().apply {
                inSampleSize = 4
            }
            setBitmap(BitmapFactory.decodeResource(resources, R.drawable.main_pic_water, options))
        }
    }

    /**
     * Order matters here: initShortVideoEditor fills the timeline and configures the editor before
     * the menus are wired, and the watermark step waits for flGif to be laid out.
     */
    override fun setUpView(savedInstanceState: Bundle?) {
        initShortVideoEditor()

        // Each type entry pauses playback before opening its menu or dialog; the music and text
        // entries also reveal their timeline tracks.
        val list: MutableList<EditTypeBean> = mutableListOf()
        list.add(EditTypeBean("剪辑") {
            pausePlayback()
            showVideoMenu()
        })
        list.add(EditTypeBean("音乐") {
            pausePlayback()
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout).showMusicFrame()
            showMusicMenu()
        })
        list.add(EditTypeBean("文字") {
            pausePlayback()
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout).showTextFrame()
            showTextMenu()
        })
        list.add(EditTypeBean("滤镜") {
            pausePlayback()
            showVideoFilter()
        })
        // One grid column per entry keeps all four type entries on a single row.
        rvType.layoutManager = GridLayoutManager(this, list.size)
        rvType.adapter = adapterType
        adapterType.resetData(list)

        // The action menu scrolls horizontally, with the spacing between items taken from
        // space_30.
        rvMenu.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvMenu.adapter = adapterMenu
        rvMenu.addItemDecoration(
            LineDivide(
                resources.getDimensionPixelSize(R.dimen.space_30),
                0,
                true,
                true
            )
        )

        //等布局完成后预览视图才有宽高
        flGif.post {
            initGifViewGroup()
        }
    }

    /**
     * Fits the first clip inside preview and places the watermark from the fitted size. params is
     * only a holder for that width and height and is never attached to a view.
     */
    private fun initGifViewGroup() {
        val params = ViewGroup.LayoutParams(0, 0)

        // Expects at least one clip; for a draft, the first clip comes from the draft's media
        // list, otherwise from the first path.
        val firstVideoFile = PLMediaFile(
            if (isDraft) {
                draftBean?.mediaInfo?.first()?.mediaName
            } else {
                paths.first()
            }
        )
        var videoWidth = firstVideoFile.videoWidth
        var videoHeight = firstVideoFile.videoHeight
        // A 90 or 270 degree rotation tag means the stored frame is shown sideways, so width and
        // height are swapped. For example, 1920x1080 tagged 90 becomes 1080x1920 and is then
        // treated as portrait.
        when (firstVideoFile.videoRotation) {
            90, 270 -> {
                val temp = videoWidth
                videoWidth = videoHeight
                videoHeight = temp
            }
        }
        // The media file is released once its dimensions have been read.
        firstVideoFile.release()
        // Fit-inside scaling: a landscape clip fills the preview width and a portrait clip fills
        // its height. Example: portrait 1080x1920 in a 1600 px tall preview gives height 1600 and
        // width round(1080*1600/1920) = 900.
        if (videoWidth > videoHeight) { //横向
            params.width = preview.width
            params.height = Math.round(videoHeight.toFloat() * preview.width / videoWidth)
        } else {//纵向
            params.height = preview.height
            params.width = Math.round(videoWidth.toFloat() * preview.height / videoHeight)
        }

        // VIP users get a zero-size watermark at position -1, -1. Everyone else gets it at the
        // fitted width minus the watermark width, and the fitted height minus the watermark
        // height.
        if (UserManager.getInstance().judgeIsVip()) {
            waterSetting.setSize(0f, 0f)
            waterSetting.setPosition(-1f, -1f)
        } else {
            waterSetting.setPosition(
                (params.width - waterSetting.width).toFloat(),
                (params.height - waterSetting.height).toFloat()
            )
        }

        // The setting is applied for VIP users too, carrying the zero size set above.
        shortVideoEditor.setWatermark(waterSetting)
    }

    /**
     * 视频编辑按钮
     */
    internal fun showVideoMenu() {
        // Each entry hides the menu before its action runs; resetData then hands the whole list to
        // adapterMenu, and the menu bar is made visible.
        val list: MutableList<EditMenuBean> = mutableListOf()
        list.add(EditMenuBean("分割", R.drawable.main_pic_video_edit_split, {
            hideMenu()
            splitVideo()
        }))
        list.add(EditMenuBean("删除", R.drawable.main_pic_video_edit_delete, {
            hideMenu()
            deleteVideo()
        }))
        list.add(EditMenuBean("变速", R.drawable.main_pic_video_edit_speed, {
            hideMenu()
            showChangeSpeed()
        }))
        list.add(EditMenuBean("音量", R.drawable.main_pic_video_edit_volume, {
            hideMenu()
            showChangeVolume()
        }))
        list.add(EditMenuBean("倒放", R.drawable.main_pic_video_edit_reback, {
            hideMenu()
            reverseVideo()
        }))
        list.add(EditMenuBean("复制", R.drawable.main_pic_video_edit_copy, {
            hideMenu()
            copyVideo()
        }))
        list.add(EditMenuBean("旋转", R.drawable.main_pic_video_edit_rotate, {
            hideMenu()
            rotateVideo()
        }))
        adapterMenu.resetData(list)
        flMenu.visibility = View.VISIBLE
    }

    //复制视频
    private fun copyVideo() {
        // Works on the clip under the timeline cursor. A null current clip, or a clone() that is
        // not a MediaInfo, ends the method without change.
        val currentVideo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.getCurrentVideo()
        currentVideo ?: return
        val copiedVideo = currentVideo.clone() as? MediaInfo ?: return
        // The clone is inserted with currentVideo as the anchor argument, so the copy sits beside
        // its source on the timeline.
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.addData(
                copiedVideo,
                false,
                currentVideo
            )
    }

    //分割视频
    private fun splitVideo() {

        // Playback is paused first, so the cursor position read below stays stable while the split
        // is computed.
        pausePlayback()

        val currentVideo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.getCurrentVideo()
        currentVideo ?: return
        // scrollX and the trims are timeline pixels inside the current clip; dividing any of them
        // by frameWidth gives seconds.
        val scrollX = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.currentFrameLocation
        val frameWidth = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.frameWidth
        // startTime is the visible width to the left of the cursor and endTime the width to its
        // right, both in pixels. With frameWidth 100, a 10 s untrimmed clip and the cursor at 350,
        // they are 350 and 650.
        val startTime = scrollX - currentVideo.totalLeftFrameOffset
        val endTime = (currentVideo.totalFrame * frameWidth -
                currentVideo.totalRightFrameOffset - scrollX).toFloat()
        // Each part must be at least one second wide, that is, frameWidth pixels. In the example
        // above, a cursor at 80 is rejected with the toast.
        val minTime = 1 * frameWidth
        if (startTime < minTime || endTime < minTime) {
            ToastUtil.showMessage("分割区间不能小于1秒")
            return
        }
        // secondPart is a full clone. Its left trim is moved first by minus the full clip width
        // and then by scrollX, so its visible span begins at the split point.
        val secondPart: MediaInfo = currentVideo.clone() as MediaInfo
        secondPart.updateLeftFrame(-secondPart.totalFrame * frameWidth, frameWidth)
        secondPart.updateLeftFrame(scrollX.toInt(), frameWidth)

        // The original clip keeps the left part. Its right trim gets the mirror pair of moves: in
        // the example, +1000 and then -(1000 - 350) = -650.
        currentVideo.updateRightFrame(secondPart.totalFrame * frameWidth, frameWidth)
        currentVideo.updateRightFrame(
            -(currentVideo.totalFrame * frameWidth - scrollX).toInt(),
            frameWidth
        )

        // The second part is inserted with currentVideo as the anchor, giving two adjacent
        // timeline clips that read the same source file.
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.addData(secondPart, false, currentVideo)
    }

    //删除视频
    private fun deleteVideo() {
        val currentVideo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.getCurrentVideo()
        currentVideo ?: return

        val dataList = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.data
        // At least one clip must remain, so deleting from a one-clip timeline only shows a toast.
        if (dataList.size <= 1) {
            ToastUtil.showMessage("最少一个视频")
            return
        }
        // When the deleted clip is the one loaded in the editor, a neighbour is picked before
        // removal: the next clip, or the previous one when the last clip is deleted. With three
        // clips, deleting index 2 loads index 1.
        if (currentPlayMediaInfo == currentVideo) {
            val currentIndex = dataList.indexOf(currentVideo)
            //更新视频播放
            val nextMediaInfo = if (currentIndex + 1 < dataList.size) {
                dataList[currentIndex + 1]
            } else {
                dataList[currentIndex - 1]
            }

            findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .videoFrameView.removeData(currentVideo)

            // updateCurrentPlayMediaInfo re-anchors music to the neighbour; then the shared
            // setting points the editor at the neighbour's file.
            updateCurrentPlayMediaInfo(nextMediaInfo)
            setting.sourceFilepath = nextMediaInfo.mediaName
            shortVideoEditor.setVideoEditSetting(setting)

        } else {
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .videoFrameView.removeData(currentVideo)
        }
    }

    //旋转视频
    private fun rotateVideo() {
        pausePlayback()
        // The angle cycles through 0, 90, 180 and 270, then back to 0 (270 + 90 gives 0). It is
        // stored for drafts and applied through setRotation after playback restarts.
        rotateAngle = (rotateAngle + 90) % 360
        startPlayback()
        shortVideoEditor.setRotation(rotateAngle)
    }

    //音量
    private fun showChangeVolume() {
        // The dialog opens with currentVolume preselected and sends the confirmed value to
        // changeVolume.
        ChangeVolumeDialog.newInstance(
            object : ChangeVolumeDialog.Callback {
                override fun onConfirmVolume(volume: Int) {
                    changeVolume(volume)
                }
            },
            currentVolume
        ).show(this)
    }

    /**
     * Volume is a percentage: 100 maps to 1.0 and 50 to 0.5 for the first mix argument, while the
     * second argument stays at 1.0. restoreDraft also goes through here.
     */
    private fun changeVolume(volume: Int) {
        currentVolume = volume
        shortVideoEditor.setAudioMixVolume(volume.toFloat() / 100, 1f)
    }

    //变速
    private fun showChangeSpeed() {
        // The speed picked in the dialog is stored in currentSpeed and takes effect when
        // startPlayback calls setSpeed; save applies it again to each clip.
        pausePlayback()
        ChangeSpeedDialog.newInstance(currentSpeed,
            object : ChangeSpeedDialog.Callback {
                override fun onChange(speedBean: SpeedBean) {
                    currentSpeed = speedBean.value
                    this@VideoEditActivity.startPlayback()
                }
            }).show(this)
    }

    /**
     * Editor-wide values written into drafts: volume as a percentage, speed as a playback factor,
     * and the filter name.
     */
    private var currentVolume = 100
    private var currentSpeed = 1.0f
    /**
     * Keys are reversed output paths and values are the files they were made from. reverseVideo
     * checks this map first, so reversing an already reversed clip swaps back to the stored file
     * without transcoding.
     */
    private val reverseRecord = HashMap<String, String>()
    /**
     * none matches the name of the placeholder filter that showVideoFilter puts at the head of the
     * list.
     */
    private var currentFilterName = "none"

    //倒放
    private fun reverseVideo() {
        pausePlayback()
        val currentVideo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.getCurrentVideo()
        currentVideo ?: return

        // The output path is the reverse directory plus reverse_ plus the source file name, so a
        // given source always maps to the same output and a finished earlier result can be reused.
        val outputFile =
            VideoDirManager.getVideoReversePath(this) +
                    "reverse_" + File(currentVideo.mediaName).name

        // Shared completion step for all three routes: a map hit, a reused file, or a fresh
        // transcode. It records the mapping, points the clip at the new file and resets the clip's
        // length from that file's duration. Then it calls both trim updates with 0 and reloads the
        // editor on the new file.
        fun deal(outputFilePath: String) {
            println("------------倒放成功：${outputFilePath}")
            val file = PLMediaFile(outputFilePath)
            val duration = file.durationMs
            file.release()

            // The mapping is stored under the output path computed above, which is what a later
            // reversal of this clip looks up.
            reverseRecord[outputFile] = currentVideo.mediaName

            currentVideo.mediaName = outputFilePath

            // The length is kept in whole seconds and truncated, so a 9800 ms result gives
            // totalFrame 9.
            currentVideo.totalFrame = (duration / 1000).toInt()

            currentVideo.updateRightFrame(
                0, findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.frameWidth
            )
            currentVideo.updateLeftFrame(
                0, findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.frameWidth
            )

            setting.sourceFilepath = outputFilePath
            shortVideoEditor.setVideoEditSetting(setting)

            // The timeline view is told about the reversal so it can redraw this clip.
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout).reverse(currentVideo)

            refreshVideoEditor()
        }

        // A hit means the clip currently shows a reversed file, so the file it came from is
        // restored instead of running a transcode.
        if (reverseRecord.containsKey(currentVideo.mediaName)) {
            deal(reverseRecord[currentVideo.mediaName]!!)
            return
        }
        val path = File(outputFile)

        // The source's width, height and bitrate are reused for the reversed encode. Its duration
        // is compared against any output already on disk.
        val sourceFile = PLMediaFile(currentVideo.mediaName)
        val duration = sourceFile.durationMs
        val width = sourceFile.videoWidth
        val height = sourceFile.videoHeight
        val bitrate = sourceFile.videoBitrate
        sourceFile.release()

        println("-----------path:${path.absolutePath}")
        // An existing output within 500 ms of the source duration is reused; a 10000 ms source
        // accepts outputs from 9500 to 10500 ms. Any other existing file falls through and is
        // transcoded over.
        if (path.exists()) {
            val file = PLMediaFile(outputFile)
            val outputDuration = file.durationMs
            file.release()

            if (duration >= outputDuration - 500
                && duration <= outputDuration + 500
            ) {
                deal(outputFile)
                return
            }
        } else {
            // When the output is missing, its directories and an empty file are created before the
            // transcoder writes to it.
            path.parentFile.mkdirs()
            path.createNewFile()
        }

        showLoadingDialog("", false)

        val reverseTranscoder = PLShortVideoTranscoder(
            applicationContext,
            currentVideo.mediaName, outputFile
        )
        // The true argument asks the transcoder for reversed output. Failure and success are
        // forwarded through runOnUiThread before they touch views or the loading dialog.
        reverseTranscoder.transcode(width, height, bitrate, true,
            object : PLVideoSaveListener {
                override fun onSaveVideoFailed(errorCode: Int) {
                    runOnUiThread {
                        ToastUtil.showMessage("倒放失败：$errorCode")
                        hideLoadingDialog()
                    }
                }

                override fun onSaveVideoCanceled() {
                    hideLoadingDialog()
                }

                override fun onProgressUpdate(percentage: Float) {
                }

                // On success the path reported by the transcoder is the one handed to deal.
                override fun onSaveVideoSuccess(outputFilePath: String) {
                    runOnUiThread {
                        deal(outputFilePath)
                        hideLoadingDialog()
                    }
                }
            })
    }

    /**
     * 音乐编辑按钮
     */
    private fun showMusicMenu() {
        val list: MutableList<EditMenuBean> = mutableListOf()
        list.add(EditMenuBean("音乐", R.drawable.main_pic_add_audio_music, {
            hideMenu()
            addMusic()
        }))
        list.add(EditMenuBean("录音", R.drawable.main_pic_add_audio_record, {
            hideMenu()
            // Recording goes through the generated permission check, which runs recordAudio only
            // once RECORD_AUDIO is granted.
            recordAudioWithPermissionCheck()
        }))
        adapterMenu.resetData(list)
        flMenu.visibility = View.VISIBLE
    }

    /**
     * The dialog drives the timeline while recording: it scrolls the track with elapsed time, and
     * on finish adds the take as a music entry anchored at the take's start time.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    fun recordAudio() {
        pausePlayback()
        RecordDialog.newInstance(object : RecordDialog.Callback {
            // beginOffset is the timeline offsetX captured in recordBegin; offset is reset to 0
            // there.
            var beginOffset = 0
            var offset = 0f
            // destroy clears the temporary record track first. The take is then added as real
            // music starting at originBeginTime, so addMusic does not fall back to the cursor
            // time.
            override fun recordFinish(path: String, musicInfo: MusicInfo) {
                destroy()
                addMusic(path, "录音", musicInfo.originBeginTime)
            }

            // Scrolls the timeline by the take's length: with beginOffset 0, totalTime 2.5 s and
            // frameWidth 100, the offset becomes -250.
            override fun updateRecordTime(musicInfo: MusicInfo, offsetTime: Long) {
                val offset = musicInfo.totalTime * findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.frameWidth
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .setOffsetX(beginOffset - offset.toInt())
            }

            // Starts a fresh record track that holds only this take, and remembers where the
            // timeline stood.
            override fun recordBegin(musicInfo: MusicInfo) {
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .musicRecordFrameView.clearData()
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .musicRecordFrameView.addData(musicInfo)
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout).showMusicRecordFrame()
                beginOffset = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.offsetX
                offset = 0f
            }

            // Discarding a take clears the track and scrolls back by the time recorded since
            // originBeginTime. With the current time at 6.0 s, an origin of 4.0 s and frameWidth
            // 100, the move is -200 px.
            override fun recordRemove(musicInfo: MusicInfo) {
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .musicRecordFrameView.clearData()
                val dTime = getCurrentRecordBeginTime() - musicInfo.originBeginTime
                val dx = dTime * findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.frameWidth
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .moveX(-dx.toInt())
            }

            // A take starts at the cursor's position on the whole timeline, as computed by
            // getCurrentFrameTime.
            override fun getCurrentRecordBeginTime(): Float {
                return getCurrentFrameTime()
            }

            override fun destroy() {
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .musicRecordFrameView.clearData()
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout).hideMusicRecordFrame()
            }

            // Returns the remaining timeline time after the cursor in ms, where each clip adds its
            // visible width divided by frameWidth. With frameWidth 100, a 10 s clip with a 200 px
            // left trim plus an untrimmed 5 s clip give 13 s; with the cursor at 3 s the limit is
            // 10000 ms.
            override fun getMaxRecordTime(): Long {
                val currentFrameTime = getCurrentRecordBeginTime()
                var durationTime = 0f
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.data.forEach {
                        durationTime += (it.totalFrame * findViewById<VideoFrameLayout>(
                            R.id.videoFrameLayout
                        )
                            .videoFrameView.frameWidth - it.totalLeftFrameOffset -
                                it.totalRightFrameOffset) *
                                1.0f / findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                            .videoFrameView.frameWidth
                    }
                return ((durationTime - currentFrameTime) * 1000).toLong()
            }

        }).show(this)
    }

    /**
     * Opens the system document picker filtered to audio files. The picked file comes back in
     * onActivityResult under REQUEST_CODE_MULTI_AUDIO_MIX_FILE.
     */
    private fun addMusic() {
        pausePlayback()
        val intent = Intent()
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "audio/*"
        startActivityForResult(
            Intent.createChooser(intent, "请选择混音文件："),
            REQUEST_CODE_MULTI_AUDIO_MIX_FILE
        )
    }

    /**
     * 滤镜按钮
     */
    private fun showVideoFilter() {
        hideMenu()
        FilterDialog.newInstance(object : FilterDialog.Callback {
            // Applies the filter by name and stores that name for drafts, then re-seeks so the
            // frame on screen is redrawn with the filter.
            override fun clickFilter(bean: PLBuiltinFilter) {
                shortVideoEditor.setBuiltinFilter(bean.name)
                currentFilterName = bean.name
                refreshVideoEditor()
            }

            //在内置滤镜列表开头加入一个空滤镜
            override fun getFilter(): MutableList<PLBuiltinFilter> {
                // The placeholder has an empty asset path and the name none, which is also
                // currentFilterName's default. Picking it passes none to setBuiltinFilter like any
                // other name.
                val list = shortVideoEditor.builtinFilterList.toMutableList()
                val bean = PLBuiltinFilter()
                bean.assetFilePath = ""
                bean.name = "none"
                list.add(0, bean)

                return list
            }
        }).show(this)
    }

    /**
     * 文字编辑按钮
     */
    private fun showTextMenu() {
        val list: MutableList<EditMenuBean> = mutableListOf()
        list.add(EditMenuBean("字幕", R.drawable.main_pic_add_text_sticker, {
            hideMenu()
            addText()
        }))
        list.add(EditMenuBean("贴纸", R.drawable.main_pic_add_image_sticker, {
            hideMenu()
            showStickerImage(null)
        }))
        adapterMenu.resetData(list)
        flMenu.visibility = View.VISIBLE
    }

    /**
     * Creates an empty text sticker at the cursor time, registers it with both the editor overlay
     * and the text track, then opens the text dialog.
     */
    private fun addText() {
        pausePlayback()
        val currentFrameTime = getCurrentFrameTime()
        val stickerText = View.inflate(this, R.layout.main_view_sticker_text, null)
            .let { it as StickerTextView }
        stickerText.setHint("请输入文字")
        stickerText.text = ""
        stickerText.setFrameWidth(0)
        stickerText.setTextColor(Color.WHITE)
        shortVideoEditor.addTextView(stickerText)
        // The listener routes the delete, edit and select gestures back to this activity.
        stickerText.setOnStickerOperateListener(StickerOperateListener(stickerText))
        stickerText.isSelected = true

        // The track entry lasts two seconds from the cursor, so at 3.5 s it spans 3.5 to 5.5 s.
        val textInfo = TextInfo(
            currentFrameTime, currentFrameTime + 2,
            "文字", TextInfo.TYPE_TEXT, stickerText
        )
        // The view's tag points at its TextInfo, so showAddTextStickerDialog can copy the typed
        // text back into the track entry.
        stickerText.tag = textInfo
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addText(textInfo)

        showAddTextStickerDialog(stickerText)
    }

    /**
     * When the dialog closes, the typed text is written into the TextInfo held in the view's tag
     * and the text track is redrawn. The tag has to be a TextInfo, or the cast throws.
     */
    internal fun showAddTextStickerDialog(stickerView: StickerTextView) {
        TextDialog.newInstance(stickerView, object : TextDialog.Callback {
            override fun deleteSticker(stickerTextView: StickerTextView) {
                this@VideoEditActivity.deleteSticker(stickerTextView)
            }

            override fun destroyView() {
                (stickerView.tag as TextInfo).apply {
                    text = stickerView.text.toString()
                }
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .textFrameView.invalidate()
            }

        }).show(this)
    }

    /**
     * Holds the sticker list from the first successful load; once it is filled, later openings
     * skip the network request.
     */
    private val cacheStickerBeans: ArrayList<ImageStickerBean> = ArrayList()

    /**
     * Called with null from the menu and with the loaded list from the LiveData observer, and a
     * non-empty cache wins in both cases. Null with an empty cache starts a request, whose
     * response calls back here with the list.
     */
    private fun showStickerImage(stickerBeans: List<ImageStickerBean>?) {
        pausePlayback()

        if (cacheStickerBeans.isNotEmpty()) {
            realShowStickerImage(cacheStickerBeans)
            return
        }
        if (stickerBeans == null) {
            viewModel.getImageStickerList()
        } else {
            cacheStickerBeans.clear()
            cacheStickerBeans.addAll(stickerBeans)
            realShowStickerImage(cacheStickerBeans)
        }

    }

    private fun realShowStickerImage(stickerBeans: ArrayList<ImageStickerBean>) {
        StickerDialog.newInstance(stickerBeans, object : StickerDialog.Callback {
            override fun onClickSticker(imageStickerBean: ImageStickerBean) {
                pausePlayback()
                // GIFs are recognised by the lowercased url ending in .gif, but the file actually
                // loaded is localPath.
                if (imageStickerBean.url.lowercase(Locale.CHINA).endsWith(".gif")) {
                    addGifSticker(imageStickerBean.localPath)
                } else {
                    addImageSticker(imageStickerBean.localPath)
                }
            }
        }).show(this)
    }

    /**
     * Static image sticker: the file is decoded into a drawable, and the method returns quietly if
     * decoding fails. The track entry keeps the path in its text field and lasts two seconds from
     * the cursor.
     */
    private fun addImageSticker(path: String) {
        val drawable = Drawable.createFromPath(path) ?: return
        val currentFrameTime = getCurrentFrameTime()
        val stickerImage = View.inflate(this, R.layout.main_view_sticker_image, null)
            .let { it as StickerImageView }
        stickerImage.setImageDrawable(drawable)
        shortVideoEditor.addImageView(stickerImage)
        stickerImage.setOnStickerOperateListener(StickerOperateListener(stickerImage))
        stickerImage.isSelected = true
        println("-----------currentTime:${currentFrameTime}")

        val imageInfo = TextInfo(
            currentFrameTime,
            currentFrameTime + 2, path, TextInfo.TYPE_IMG, stickerImage
        )
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addText(imageInfo)
    }

    /**
     * Rebuilds a static image sticker from a draft or a copy. The return inside run leaves the
     * whole method, so a file that cannot be decoded creates neither the view nor the track entry.
     */
    private fun addImageStickerByDraft(textInfo: TextInfo, textDraft: TextDraft) {
        val path = textInfo.text
        run {
            val drawable = Drawable.createFromPath(path) ?: return
            val stickerImage = View.inflate(this, R.layout.main_view_sticker_image, null)
                .let { it as StickerImageView }
            stickerImage.setImageDrawable(drawable)
            shortVideoEditor.addImageView(stickerImage)
            stickerImage.setOnStickerOperateListener(StickerOperateListener(stickerImage))
            // Restored stickers start unselected, with rotation and scale taken from the draft. x
            // and y are not set here; the draft is handed to ImageStickerPreDrawListener instead.
            stickerImage.isSelected = false
            stickerImage.setImageDegree(textDraft.rotate)
            stickerImage.setImageScale(textDraft.scale)

            stickerImage
                .viewTreeObserver
                .addOnPreDrawListener(
                    ImageStickerPreDrawListener(stickerImage, textDraft)
                )

            // The existing TextInfo keeps its begin and end times and gains this view as its
            // relationView.
            textInfo.relationView = stickerImage
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addText(textInfo)
        }
    }

    /**
     * GIF stickers are added to flGif over the preview and are also registered with the editor as
     * a GIF watermark. The watermark setting is kept in the view's tag, where deleteSticker and
     * the timeline callbacks read it back.
     */
    private fun addGifSticker(gifPath: String) {
        val currentFrameTime = getCurrentFrameTime()
        val stickerImage = View.inflate(this, R.layout.main_view_sticker_image, null)
            .let { it as StickerImageView }
        stickerImage.setGifFile(gifPath)
        stickerImage.startGifPlaying()
        flGif.addView(stickerImage)
        // The setting is built after addView, from the view's current position, size and time.
        val gifSetting = getGifSettingFromSticker(stickerImage)
        stickerImage.tag = gifSetting
        shortVideoEditor.addGifWatermark(gifSetting)
        stickerImage.setOnStickerOperateListener(StickerOperateListener(stickerImage))
        stickerImage.isSelected = true

        val imageInfo = TextInfo(
            currentFrameTime,
            currentFrameTime + 2, gifPath, TextInfo.TYPE_IMG, stickerImage
        )
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addText(imageInfo)
    }

    /**
     * Same flow as addGifSticker, for restored or copied entries: the view starts unselected,
     * takes its geometry from the draft, and is attached to the given TextInfo.
     */
    private fun addGifStickerByDraft(textInfo: TextInfo, textDraft: TextDraft) {
        run {
            val gifPath = textInfo.text
            val stickerImage = View.inflate(this, R.layout.main_view_sticker_image, null)
                .let { it as StickerImageView }
            stickerImage.setGifFile(gifPath)
            stickerImage.startGifPlaying()
            stickerImage.isSelected = false
            stickerImage.setImageDegree(textDraft.rotate)
            stickerImage.setImageScale(textDraft.scale)
            flGif.addView(stickerImage)
            val gifSetting = getGifSettingFromSticker(stickerImage)
            stickerImage.tag = gifSetting
            shortVideoEditor.addGifWatermark(gifSetting)
            stickerImage.setOnStickerOperateListener(StickerOperateListener(stickerImage))

            stickerImage
                .viewTreeObserver
                .addOnPreDrawListener(
                    GifStickerPreDrawListener(stickerImage, textDraft)
                )

            textInfo.relationView = stickerImage
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addText(textInfo)
        }
    }

    /**
     * Returns the cursor position on the whole timeline in seconds: the offset inside the playing
     * clip minus its left trim, plus the visible width and divider of each earlier clip.
     */
    private fun getCurrentFrameTime(): Float {
        val scrollX = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.currentFrameLocation
        val frameWidth = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.frameWidth
        // Example with frameWidth 100 and mediaDivide 10: the first clip is 10 s with a 200 px
        // left trim, and the second is playing at scrollX 300 with no trim. The result is 3.0 +
        // (1000 - 200 + 10) / 100 = 11.1 s.
        var currentFrameTime = (scrollX - (currentPlayMediaInfo?.totalLeftFrameOffset ?: 0)) *
                1.0f / frameWidth
        for (mediaInfo in findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.data) {
            // The loop stops at the playing clip; if that clip is not in the list, every clip is
            // added.
            if (mediaInfo == currentPlayMediaInfo) {
                break
            }
            currentFrameTime += (mediaInfo.totalFrame * frameWidth -
                    mediaInfo.totalLeftFrameOffset - mediaInfo.totalRightFrameOffset +
                    findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.mediaDivide) *
                    1.0f / frameWidth
        }
        return currentFrameTime
    }

    /**
     * Position and size are fractions of the preview size, and the display period comes from the
     * view's start and end times.
     */
    private fun getGifSettingFromSticker(
        stickerImageView: StickerImageView
    ): PLGifWatermarkSetting {
        val gifSetting = PLGifWatermarkSetting()
        gifSetting.filePath = stickerImageView.gifPath
        gifSetting.setDisplayPeriod(
            stickerImageView.startTime,
            stickerImageView.endTime - stickerImageView.startTime
        )
        gifSetting.setPosition(
            stickerImageView.viewX / preview.width,
            stickerImageView.viewY / preview.height
        )
        gifSetting.setRotation(stickerImageView.imageDegree.toInt())
        gifSetting.setAlpha(255)
        gifSetting.setSize(
            stickerImageView.imageWidth * stickerImageView.imageScale / preview.width,
            stickerImageView.imageHeight * stickerImageView.imageScale / preview.height
        )
        return gifSetting
    }

    /**
     * Also clears the type selection with -1. The music and text tracks are hidden only when both
     * are empty, so a track with content stays visible.
     */
    internal fun hideMenu() {
        llChangeAudioVolume.visibility = View.GONE
        flMenu.visibility = View.GONE
        typeViewType.choose(-1)
        if (findViewById<VideoFrameLayout>(R.id.videoFrameLayout).musicFrameView.data.isEmpty()
            && findViewById<VideoFrameLayout>(R.id.videoFrameLayout).textFrameView.getData().isEmpty()
        ) {
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout).hideMusicFrame()
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout).hideTextFrame()
        }
    }

    @Volatile
    internal var isNeedRotate = false//是否需要经过旋转
    internal var lastPlayCompleteTime = 0L //上一次播放完成的时间

    internal var lastPlayBeginTime = 0L

    /**
     * Runs when the editor finishes a clip, and from startPlayback with reset after the last clip
     * has ended. Without reset it loads the clip after the one under the cursor; at the last clip,
     * or when the clip is not found, it pauses and sets isPlayComplete. With reset it starts over
     * from the first clip.
     */
    internal fun playComplete(reset: Boolean = false) {
        // Cleared first, so only this call's outcome decides what the next play press does.
        isPlayComplete = false
        val mediaInfo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.getCurrentVideo(isContainDivide = true)
        mediaInfo ?: return
        var lastIndex = 0
        val dataList = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.data
        if (!reset) {
            lastIndex = dataList.indexOfFirst { it == mediaInfo }
        }

        // With three clips and the cursor on index 1, the next clip is index 2; from index 2,
        // playback stops instead.
        if (!reset && (lastIndex < 0 || lastIndex >= dataList.size - 1)) {
            pausePlayback()
            isPlayComplete = true
        } else {
            val playMediaInfo = dataList[if (reset) lastIndex else lastIndex + 1]

            // switchVideo reloads the file only if it differs, then seeks just past the new clip's
            // left trim.
            switchVideo(playMediaInfo, true)
            startPlayback()
        }
    }

    /**
     * Builds the timeline from the draft's MediaInfo list or from each path. With at least one
     * clip, the first becomes current and the editor is configured; with none, the activity
     * finishes.
     */
    private fun initShortVideoEditor() {
        if (isDraft) {
            draftBean?.apply {
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.setData(mediaInfo)
            }
        } else {
            val videos: MutableList<MediaInfo> = mutableListOf()

            // Each path is measured in whole seconds, truncated, so a 12900 ms file becomes a
            // 12-frame clip.
            paths.forEach {
                val file = PLMediaFile(it)
                val duration = file.durationMs
                videos.add(
                    MediaInfo((duration / 1000).toInt(), it)
                )
                file.release()
            }
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .videoFrameView.setData(videos)
        }

        if (findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.data.size > 0) {

            val mediaInfo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .videoFrameView.data.first()

            // Setting the current clip first lets reBindMusic and the later restore steps measure
            // against it.
            updateCurrentPlayMediaInfo(mediaInfo)

            setting.sourceFilepath = mediaInfo.mediaName
            // This is the default output path; save replaces it with one numbered file per clip.
            setting.destFilepath = VideoDirManager.getVideoEditDestFile(this)
            // GIF preview inside the editor is turned off, while GIF sticker views are added to
            // flGif.
            setting.setGifPreviewEnabled(false)

            shortVideoEditor.setVideoEditSetting(setting)

            // Looping is off, so the end of each clip fires onCompletion, which playComplete uses
            // to chain into the next clip.
            shortVideoEditor.setPlaybackLoop(false)

            shortVideoEditor.setVideoPlayerListener(object : PLVideoPlayerListener {
                override fun onCompletion() {
                    playComplete()
                }
            })
            // restoreDraft runs after the editor has its source and listener, because it adds
            // audio and views to the editor. A null draft stops setup here, before the open-type
            // step.
            if (isDraft) {
                restoreDraft(draftBean ?: return)
            }

            when (openType) {
                OPEN_TYPE_SUBTITLE -> {
                    showTextMenu()
                }
                OPEN_TYPE_FILTER -> {
                    showVideoFilter()
                }
                else -> {
                    startPlayback()
                }
            }
        } else {
            finish()
        }
    }

    override fun setListener(savedInstanceState: Bundle?) {

        ivClose.setOnClickListener {
            exitEdit()
        }

        // Saving a draft also closes the editor.
        tvSaveDraft.setOnClickListener {
            saveDraft()
            finish()
        }

        ivMenuBack.setOnClickListener {
            hideMenu()
        }

        ivPlay.setOnClickListener {
            // The button toggles on the status tracked by this class rather than by asking the
            // editor.
            if (mShortVideoEditorStatus == PLShortVideoEditorStatus.Playing) {
                pausePlayback()
            } else {
                startPlayback()
            }
        }

        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).callback = VideoFrameCallback(this)

        findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.onScrollListener = object : VideoFrameView.OnScrollListener {

                // Any scroll stops playback and deselects stickers. If the cursor entered another
                // clip, that clip's file is loaded before seeking to currentTime within it.
                override fun onScroll(mediaInfo: MediaInfo, currentTime: Long) {

                    // Clears the end-of-timeline flag, so a manual scroll followed by play resumes
                    // instead of restarting from the first clip.
                    isPlayComplete = false
                    if (mShortVideoEditorStatus == PLShortVideoEditorStatus.Playing) {
                        pausePlayback()
                    }

                    hideAllStickerSelect()

                    if (currentPlayMediaInfo != mediaInfo) {
                        //切换到其他视频时更新视频编辑
                        updateCurrentPlayMediaInfo(mediaInfo)

                        setting.sourceFilepath = mediaInfo.mediaName
                        shortVideoEditor.setVideoEditSetting(setting)
                    }

                    shortVideoEditor.seekTo(currentTime.toInt())
                    hideMenu()
                }

                // After a trim drag ends, the frame is refreshed and music is re-anchored, because
                // trims shift where the tracks land in the clip.
                override fun onEditMoveStop(mediaInfo: MediaInfo) {
                    refreshVideoEditor()
                    reBindMusic()
                }

                // Opens the picker for more clips, passing 1 as its last argument; the result
                // returns under REQUEST_CODE_CHOOSE_MEDIA.
                override fun addVideo() {
                    ChooseMediaActivity.startActivity(
                        this@VideoEditActivity, REQUEST_CODE_CHOOSE_MEDIA, 1
                    )
                }

                override fun onChangeMuteAudioStatus(isMute: Boolean) {
                    shortVideoEditor.muteOriginAudio(isMute)
                }

            }

        findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .textFrameView.onOperationListener = object : TextFrameView.OnOperationListener {

                // textInfo is expected to be non-null, and the !! throws otherwise. The entry's
                // seconds become milliseconds, so 2.5 to 4.5 s gives 2500 to 4500 ms. Only GIF
                // stickers get an explicit watermark update here.
                override fun onEditMoveStop(textInfo: TextInfo?) {
                    val view = textInfo!!.relationView
                    val beginTime = (textInfo.beginTime * 1000).toLong()
                    val endTime = (textInfo.endTime * 1000).toLong()

                    if (view is StickerTextView || view is StickerImageView) {
                        if (view is StickerImageView) {
                            if (view.gifPath != null) {
                                view.setTime(beginTime, endTime)

                                // The tag set in addGifSticker is reused and refilled from the
                                // view's current geometry, as fractions of preview.
                                val gifSetting = view.tag as PLGifWatermarkSetting
                                gifSetting.setDisplayPeriod(
                                    view.startTime,
                                    view.endTime - view.startTime
                                )
                                gifSetting.setPosition(
                                    view.viewX / preview.width,
                                    view.viewY / preview.height
                                )
                                gifSetting.setRotation(view.imageDegree.toInt())
                                gifSetting.setAlpha(255)
                                gifSetting.setSize(
                                    view.imageWidth * view.imageScale / preview.width,
                                    view.imageHeight * view.imageScale / preview.height
                                )

                                shortVideoEditor.updateGifWatermark(gifSetting)
                            }
                        }
                    }
                    refreshVideoEditor()
                }
            }

        findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .musicFrameView.onOperationListener = object : MusicFrameView.OnOperationListener {
                override fun onEditMoveStop(musicInfo: MusicInfo) {
                    reBindMusic()
                }
            }

        // A successful response goes to showStickerImage, which caches the list and opens the
        // dialog. A null iconlist becomes an empty list, which leaves the cache empty, so the next
        // opening requests again.
        viewModel.imageStickerListLiveData
            .observe(this, object : NetworkBeanObserver<ImageSticker>() {

                override fun onSuccess(
                    response: BaseResponse<ImageSticker>,
                    data: ImageSticker
                ) {
                    super.onSuccess(response, data)
                    showStickerImage(data.iconlist ?: arrayListOf())
                }

            })

        rvType.addOnItemTouchListener(EasyItemClickListener())
        rvMenu.addOnItemTouchListener(EasyItemClickListener())

        // Tapping the preview closes any menu and starts or resumes playback.
        preview.setOnClickListener {
            hideMenu()
            startPlayback()
        }

        // Saving checks the length limit first and then starts the per-clip save chain.
        tvSave.setOnClickListener {
            saveVideo()
        }
    }

    /**
     * Set when the last clip has finished; the next startPlayback sees it and restarts from the
     * first clip.
     */
    internal var isPlayComplete = false

    /**
     * Forwards the result to the generated PermissionsDispatcher overload, which calls recordAudio
     * when the permission is granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * The duplicate keeps the original's audio path and label. addMusicByDraft gives it a new
     * PLMixAudioFile at the clone's volume and adds it to the music track.
     */
    internal fun copyMusic(musicInfo: MusicInfo) {
        //复制音乐
        val newMusicInfo = musicInfo.clone() as MusicInfo
        addMusicByDraft(
            musicInfo.audioPath,
            musicInfo.text, newMusicInfo
        )
    }

    /**
     * Duplicates a text or image sticker by taking a snapshot of the live view's look into a
     * TextDraft. The copy is rebuilt through the same draft paths restoreDraft uses, so it gets
     * its own view.
     */
    internal fun copyText(textInfo: TextInfo) {
        //复制文字
        val newTextInfo = textInfo.clone() as TextInfo
        val textDraft = TextDraft()
        // Text stickers store text, border, colour, scale, centre and rotation. The relation view
        // has to be a StickerTextView, or the cast throws.
        if (textInfo.type == TextInfo.TYPE_TEXT) {
            val view = textInfo.relationView
            view as StickerTextView
            textDraft.text = textInfo.text
            textDraft.borderWidth = view.frameWidth
            textDraft.borderColor = view.frameColor
            textDraft.textColor = view.textColors.defaultColor
            textDraft.scale = view.scale
            textDraft.x = view.centerPoint.x
            textDraft.y = view.centerPoint.y
            textDraft.rotate = view.degree
        } else {
            run {
                val view = textInfo.relationView
                view as StickerImageView
                textDraft.path = textInfo.text
                // Image stickers store the file path in text; TYPE_TEXT is text and any other
                // value is an image. The extension then picks the GIF path or the static image
                // path.
                textDraft.rotate = view.imageDegree
                textDraft.scale = view.imageScale
                textDraft.x = view.centerX
                textDraft.y = view.centerY
            }
        }

        if (textInfo.type == TextInfo.TYPE_TEXT) {
            addTextByDraft(newTextInfo, textDraft)
        } else {
            if (textDraft.path.lowercase().endsWith(".gif")) {
                addGifStickerByDraft(newTextInfo, textDraft)
            } else {
                addImageStickerByDraft(newTextInfo, textDraft)
            }
        }
    }

    //退出编辑，显示选择框
    private fun exitEdit() {

        // The left button leaves without saving; the right button saves a draft and then leaves.
        ChooseDialog.Builder(this)
            .setBtnLeftText("否", object : ChooseDialog.OnChooseDialogInterface {
                override fun onClick(dialog: ChooseDialog) {
                    this@VideoEditActivity.finish()
                }
            }).setBtnRightText("是", object : ChooseDialog.OnChooseDialogInterface {
                override fun onClick(dialog: ChooseDialog) {
                    this@VideoEditActivity.saveDraft()
                    this@VideoEditActivity.finish()
                }
            })
            .setContent("是否保存草稿？")
            .create()
    }

    /**
     * Appends each picked video as a new clip measured in whole seconds; only the first of them is
     * loaded into the editor through switchVideo.
     */
    private fun addVideo(videos: List<String>) {
        videos.forEachIndexed { index, path ->
            val file = PLMediaFile(path)
            val videoDuration = file.durationMs
            val mediaInfo = MediaInfo(
                (videoDuration / 1000).toInt(),
                path
            )
            findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .videoFrameView.addData(mediaInfo, false)
            file.release()
            if (index == 0) {
                switchVideo(mediaInfo)
            }
        }
    }

    /**
     * Makes playMediaInfo current and seeks just past its left trim, reloading the editor only
     * when its file differs from the clip under the cursor. With a 250 px left trim and frameWidth
     * 100, the seek goes to 2501 ms.
     */
    private fun switchVideo(
        playMediaInfo: MediaInfo,
        isContainDividerTime: Boolean = false
    ) {
        val currentVideo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.getCurrentVideo(isContainDividerTime)
        // When the cursor is over no clip, nothing changes, not even the current clip.
        currentVideo ?: return

        updateCurrentPlayMediaInfo(playMediaInfo)

        //视频文件不同时才重新设置编辑器
        if (currentVideo.mediaName != playMediaInfo.mediaName) {
            setting.sourceFilepath = playMediaInfo.mediaName
            shortVideoEditor.setVideoEditSetting(setting)
        }

        val scrollX = playMediaInfo.totalLeftFrameOffset * 1.0f /
                findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.frameWidth * 1000

        shortVideoEditor.seekTo(scrollX.toInt() + 1)
    }

    /**
     * Formats whole seconds as zero-padded mm:ss. Negative input becomes 00:00 and 125 gives
     * 02:05; minutes are not capped, so 6000 gives 100:00.
     */
    internal fun secToTime(formatTime: Int): String {
        var formatTime = formatTime//时间：秒

        if (formatTime < 0) {
            formatTime = 0
        }
        var minute: Int //转换成分钟
        var second: Int//剩余多少秒
        second = formatTime % 60
        minute = formatTime / 60
        val builder = StringBuilder()
        if (minute < 10) {
            builder.append(0).append(minute)
        } else {
            builder.append(minute)
        }
        builder.append(":")
        if (second < 10) {
            builder.append(0).append(second)
        } else {
            builder.append(second)
        }
        return builder.toString()
    }

    /**
     * Non-VIP users are limited to 300 seconds of total clip length, summed from totalFrame before
     * trims, and a longer timeline shows an offer to buy VIP. Otherwise the save chain is reset
     * and started.
     */
    private fun saveVideo() {

        var totalFrame = 0
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.data.forEach {
            totalFrame += it.totalFrame
        }

        if (!UserManager.getInstance().judgeIsVip()
            && totalFrame > 300
        ) {
            ChooseDialog.Builder(this)
                .setContent("您还不是会员，成为会员才能保存5分钟以上的视频，是否开通会员？")
                .setBtnLeftText("否", object : ChooseDialog.OnChooseDialogInterface {
                    override fun onClick(dialog: ChooseDialog) {
                    }
                })
                .setBtnRightText("是", object : ChooseDialog.OnChooseDialogInterface {
                    override fun onClick(dialog: ChooseDialog) {
                        PurchaseVipActivity.startActivity(this@VideoEditActivity)
                    }
                }).create()
            return
        }

        // saveIndex and mergePathData must be reset before save(), because the chain continues
        // from whatever index and segment list they hold.
        saveIndex.set(0)
        mergePathData.clear()

        pausePlayback()
        // Stickers are deselected before rendering.
        hideAllStickerSelect()
        showLoadingDialog("", false)
        save()
    }

    /**
     * Walks every text-track row and deselects each text or image sticker view.
     */
    private fun hideAllStickerSelect() {
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).textFrameView.getData().forEach { list ->
            list.forEach {
                val view = it.relationView
                when (view) {
                    is StickerTextView -> {
                        view.isSelected = false
                    }
                    is StickerImageView -> {
                        view.isSelected = false
                    }
                }
            }
        }
    }

    /**
     * Index of the clip being rendered, handed to SaveVideoListener; AtomicInteger makes its reads
     * and updates atomic across threads.
     */
    internal val saveIndex = AtomicInteger(0)
    /**
     * Paths of the rendered segments, consumed by mergeVideoFiles.
     */
    internal val mergePathData: MutableList<String> = ArrayList()

    /**
     * 开始保存视频（先逐个保存每段视频，再将它们合成到一个视频中）
     */
    internal fun save() {
        // Renders one clip per call: the clip goes to its own numbered output and is loaded with
        // the global speed, its trim range and its music and stickers. SaveVideoListener receives
        // the index. Once the index passes the last clip, the segments are merged instead.
        val index = saveIndex.get()
        val videoFrameView = findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView
        //逐段保存时间轴上的视频
        if (index in 0 until videoFrameView.data.size) {
            val data = videoFrameView.data[index]

            //设置保存位置
            setting.destFilepath =
                VideoDirManager.getVideoEditDestFile(this, index.toString())
            println("----------save destFilePath:${setting.destFilepath}")

            //当前的视频
            setting.sourceFilepath = data.mediaName
            updateCurrentPlayMediaInfo(data)

            // Speed is applied per clip before its setting is committed, so every segment uses the
            // same factor.
            shortVideoEditor.setSpeed(currentSpeed)

            //提交数据
            shortVideoEditor.setVideoEditSetting(setting)
            shortVideoEditor.seekTo(0)

            //设置保存所需的起始时间
            resetVideoRange()

            //同步音频显示时间
            reBindMusic(true)

            //同步贴纸显示时间
            reBindSticker()

            // The listener is replaced for each clip, so every callback carries that clip's index.
            shortVideoEditor.setVideoSaveListener(SaveVideoListener(this, index))
            shortVideoEditor.save()
        } else {
            mergeVideo()
        }
    }

    /**
     * With reset, the whole file becomes the range, as after saving. Otherwise the range excludes
     * both trims, in ms: a 10000 ms file with frameWidth 100 and trims of 200 and 300 px gives
     * 2000 to 7000 ms.
     */
    private fun resetVideoRange(reset: Boolean = false) {
        if (currentPlayMediaInfo != null) {
            val file = PLMediaFile(currentPlayMediaInfo!!.mediaName)
            val duration = file.durationMs
            file.release()
            if (reset) {
                shortVideoEditor.setVideoRange(0L, duration)
            } else {
                val frameWidth = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                    .videoFrameView.frameWidth
                val start = (currentPlayMediaInfo!!.totalLeftFrameOffset * 1.0f /
                        frameWidth * 1000).toLong()
                // A zero right trim keeps the exact file duration as the end, with no float
                // rounding.
                val end = if (currentPlayMediaInfo!!.totalRightFrameOffset != 0) {
                    (duration - currentPlayMediaInfo!!.totalRightFrameOffset * 1.0f /
                            frameWidth * 1000).toLong()
                } else {
                    duration
                }

                shortVideoEditor.setVideoRange(start, end)
            }
        }
    }

    /**
     * Common end of the save chain, success or not: hides the dialog and restores the full range
     * and the preview-mode music binding. On success an opened draft is deleted, the lists are
     * reloaded and the editor closes.
     */
    internal fun saveVideoFinish(isSuccess: Boolean = false) {
        hideLoadingDialog()
        resetVideoRange(true)
        reBindMusic(false)
        if (isSuccess) {
            if (isDraft) {
                val draft = VideoDraft()
                // Only id is filled in before the delete; -1 stands in when no draft bean exists.
                draft.id = draftBean?.id ?: -1
                DatabaseManager
                    .getInstance()
                    .getVideoDraftDao()
                    .delete(draft)
                MainWorksFragment.reloadDraft(this)
            }
            finish()
            MainWorksFragment.reloadProduction(this)
        }
    }

    /**
     * 保存合成后的视频
     */
    private fun mergeVideo() {
        // lifecycleScope cancels the merge if the activity is destroyed; Dispatchers.Default keeps
        // the work off the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            mergeVideoFiles()
        }
    }

    /**
     * 保存时，重新设置贴纸显示范围
     */
    private fun reBindSticker() {
        // Maps each sticker's timeline span onto the current clip's section, both in timeline
        // pixels, and sets its timeline in ms relative to the clip start. A sticker is kept when
        // its start or its end falls inside the section; the others get start -1000 and duration
        // 0.
        val data = findViewById<VideoFrameLayout>(R.id.videoFrameLayout).textFrameView.getData()
        currentPlayMediaInfo?.apply {
            val section = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .videoFrameView.getMediaInfoCurrentSection(this)
            val videoStartTime = section.first
            val videoEndTime = section.second
            data.forEach { list ->
                list.forEach { textInfo ->
                    val frameWidth = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                        .videoFrameView.frameWidth
                    val frameBeginTime = textInfo.beginTime * frameWidth
                    val frameEndTime = textInfo.endTime * frameWidth

                    if ((frameBeginTime >= videoStartTime && frameBeginTime < videoEndTime)
                        ||
                        (frameEndTime > videoStartTime && frameEndTime <= videoEndTime)
                    ) {

                        // Example: a section of 1000 to 2000 px with frameWidth 100 and a sticker
                        // from 8 to 13 s, which is 800 to 1300 px. It is clipped to 1000 to 1300,
                        // giving start 0 and duration 3000 ms.
                        val beginTime = Math.max(frameBeginTime, videoStartTime.toFloat())

                        val endTime = Math.min(frameEndTime, videoEndTime.toFloat())

                        val startTime = ((beginTime - videoStartTime) * 1.0f / frameWidth *
                                1000).toLong()
                        var displayDuration = ((endTime - beginTime) * 1.0f / frameWidth *
                                1000).toLong()

                        //贴纸延续到视频结尾且右侧未裁剪时，延长显示时长
                        if (endTime.toInt() == videoEndTime && rightFrameOffset == 0) {
                            // Adds the clip's full length in ms, for example 10000 for a 10 s
                            // clip, to the display duration.
                            displayDuration += (totalFrame * 1000).toLong()
                        }

                        val view = textInfo.relationView
                        if (view is StickerImageView) {
                            if (view.gifPath != null) {
                                updateGifSettingFromSticker(this, view, startTime, displayDuration)
                            } else {
                                shortVideoEditor.setViewTimeline(
                                    textInfo.relationView, startTime,
                                    displayDuration
                                )
                            }
                        } else {
                            shortVideoEditor.setViewTimeline(
                                textInfo.relationView, startTime,
                                displayDuration
                            )
                        }
                    } else {
                        // Stickers outside the clip get start -1000 and duration 0, so they are
                        // not shown in this segment.
                        val view = textInfo.relationView
                        if (view is StickerImageView) {
                            if (view.gifPath != null) {
                                updateGifSettingFromSticker(this, view, -1000, 0)
                            } else {
                                shortVideoEditor.setViewTimeline(textInfo.relationView, -1000, 0)
                            }
                        } else {
                            shortVideoEditor.setViewTimeline(textInfo.relationView, -1000, 0)
                        }
                    }

                }
            }
        }
    }

    /**
     * Rebuilds a GIF watermark against the fitted video area instead of the whole preview: the
     * axis that does not fill the preview is centred in flGif, so that margin is subtracted and
     * the fitted size is the divisor. Example: 1920x1080 in a 1080 px wide preview gives
     * finalHeight 607.5, and with flGif 1600 px tall the top margin is 496.25 px.
     */
    private fun updateGifSettingFromSticker(
        mediaInfo: MediaInfo,
        stickerImageView: StickerImageView, startTime: Long, duration: Long
    ) {
        val file = PLMediaFile(mediaInfo.mediaName)
        val mediaWidth = file.videoWidth.toFloat()
        val mediaHeight = file.videoHeight.toFloat()
        file.release()
        val gifSetting = stickerImageView.tag as PLGifWatermarkSetting
        gifSetting.filePath = stickerImageView.gifPath
        gifSetting.setDisplayPeriod(startTime, duration)
        gifSetting.setRotation(stickerImageView.imageDegree.toInt())
        gifSetting.setAlpha(255)
        if (mediaWidth > mediaHeight) { //横向
            val finalHeight = preview.width * (mediaHeight / mediaWidth)
            gifSetting.setPosition(
                stickerImageView.viewX / preview.width,
                (stickerImageView.viewY - (flGif.height - finalHeight) / 2) / finalHeight
            )
            gifSetting.setSize(
                stickerImageView.imageWidth * stickerImageView.imageScale / preview.width,
                stickerImageView.imageHeight * stickerImageView.imageScale / finalHeight
            )
        } else { //纵向
            val finalWidth = preview.height * (mediaWidth / mediaHeight)
            gifSetting.setPosition(
                (stickerImageView.viewX - (flGif.width - finalWidth) / 2) / finalWidth,
                stickerImageView.viewY / preview.height
            )
            gifSetting.setSize(
                stickerImageView.imageWidth * stickerImageView.imageScale / finalWidth,
                stickerImageView.imageHeight * stickerImageView.imageScale / preview.height
            )
        }
        shortVideoEditor.updateGifWatermark(gifSetting)

    }

    /**
     * 刷新当前画面并同步贴纸的显示
     */
    private fun refreshVideoEditor() {
        // Seeking to the current position redraws the frame with the new settings; sticker
        // visibility is then recomputed for the cursor.
        val currentPosition = shortVideoEditor.currentPosition
        shortVideoEditor.seekTo(currentPosition)
        changeStickerVisible()
    }

    /**
     * The audio result is turned from a content URI into a file path, and a missing URI or path
     * ends silently. Video results are accepted only with RESULT_OK and a non-empty selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_MULTI_AUDIO_MIX_FILE) { //音频
            val uri = data?.data ?: return
            val audioPath = GetPathFromUri.getPath(this, uri)
            try {
                addMusic(audioPath ?: return, "音乐")
            } catch (e: IOException) {
                e.printStackTrace()
                println("---------------add music failure:${e}")
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_MEDIA
            && resultCode == Activity.RESULT_OK
        ) {
            val videos = Matisse.obtainPathResult(data)
            if (videos.isEmpty()) {
                return
            }
            addVideo(videos)
        }
    }

    /**
     * Float.MIN_VALUE marks "no explicit start"; it is the smallest positive float, not a negative
     * one, and selects the cursor time. The entry spans the audio's full length, so a 7500 ms file
     * added at 3 s covers 3 to 10.5 s. New mix files start at volume 1.
     */
    private fun addMusic(
        selectedFilepath: String,
        typeName: String,
        offsetTime: Float = Float.MIN_VALUE
    ) {
        val currentTime: Float = if (offsetTime == Float.MIN_VALUE) {
            getCurrentFrameTime()
        } else {
            offsetTime
        }
        val file = PLMediaFile(selectedFilepath)
        val duration = file.durationMs.toFloat()
        file.release()

        val audioFile = PLMixAudioFile(selectedFilepath)
        audioFile.setVolume(1f)
        shortVideoEditor.addMixAudioFile(audioFile)
        val durationSeconds = duration / 1000
        val musicInfo = MusicInfo(
            currentTime, currentTime + durationSeconds,
            durationSeconds, typeName, selectedFilepath,
            audioFile
        )
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addMusic(musicInfo)

        reBindMusic()
    }

    /**
     * Draft and copy path: the MusicInfo already carries its times and volume, so only a new mix
     * file is attached before the entry is re-anchored.
     */
    private fun addMusicByDraft(
        selectedFilepath: String,
        typeName: String,
        musicInfo: MusicInfo
    ) {
        val file = PLMediaFile(selectedFilepath)
        file.release()

        val audioFile = PLMixAudioFile(selectedFilepath)
        audioFile.setVolume(musicInfo.volume)
        shortVideoEditor.addMixAudioFile(audioFile)
        musicInfo.audioFile = audioFile
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addMusic(musicInfo)

        reBindMusic()
    }

    /**
     * 将音频添加到视频的合适位置
     */
    private fun reBindMusic(isSave: Boolean = false) {
        // Re-anchors every music entry to the current clip. An entry that overlaps its section
        // gets an offset in the clip, a duration and a start inside the audio, all in
        // microseconds, and is re-added; every other entry is removed from the mix. With isSave,
        // offsets count from the trimmed range being rendered; without it, they count from the
        // untrimmed file.
        val data = findViewById<VideoFrameLayout>(R.id.videoFrameLayout).musicFrameView.data
        currentPlayMediaInfo?.apply {

            //当前视频在时间轴上的区间
            val section = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .videoFrameView.getMediaInfoCurrentSection(this)
            val startTime = section.first
            val endTime = section.second
            data.forEach {
                it.forEach {
                    val frameWidth = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                        .videoFrameView.frameWidth
                    val beginTime = it.beginTime * frameWidth
                    val finalEndTime = it.endTime * frameWidth
                    // There are three overlap cases: the entry starts inside the section, ends
                    // inside it, or covers all of it.
                    if ((beginTime >= startTime && beginTime < endTime)
                        || (finalEndTime > startTime && finalEndTime <= endTime)
                        || (beginTime <= startTime && finalEndTime >= endTime)
                    ) {
                        val finalBeginTimeF = Math.max(beginTime, startTime.toFloat())
                        val finalEndTimeF = min(finalEndTime, endTime.toFloat())

                        val file = PLMediaFile(this.mediaName)
                        val duration = file.durationMs
                        file.release()

                        if (isSave) {
                            // In save mode the duration is capped at the trimmed length in
                            // microseconds, minus the offset, minus 1. A 10000 ms file with
                            // frameWidth 100, a 200 px left trim and no right trim gives 2000 to
                            // 10000 ms, so the cap is 8,000,000 minus the offset minus 1.
                            val leftTime =
                                (totalLeftFrameOffset * 1.0f / frameWidth * 1000).toLong()
                            val rightTime = if (totalRightFrameOffset != 0) {
                                (duration - totalRightFrameOffset * 1.0f / frameWidth * 1000).toLong()
                            } else {
                                duration
                            }

                            it.audioFile.setOffsetInVideo(
                                ((finalBeginTimeF - startTime) * 1.0f / frameWidth * 1000 *
                                        1000).toLong()
                            )
                            it.audioFile.setDurationInVideo(
                                min(
                                    (rightTime - leftTime) * 1000 - it.audioFile.offsetInVideo - 1,
                                    ((finalEndTimeF - finalBeginTimeF) * 1.0f / frameWidth *
                                            1000 * 1000).toLong()
                                )
                            )
                        } else {
                            // Preview mode adds the left trim, so the offset is measured from the
                            // file start; with a 200 px trim and an entry starting at the section
                            // start, the offset is 2,000,000 microseconds.
                            it.audioFile.setOffsetInVideo(
                                (((totalLeftFrameOffset + (finalBeginTimeF - startTime) * 1.0f) /
                                        frameWidth * 1000 * 1000).toLong())
                            )
                            it.audioFile.setDurationInVideo(
                                min(
                                    duration * 1000 - it.audioFile.offsetInVideo,
                                    ((finalEndTimeF - finalBeginTimeF) * 1.0f / frameWidth * 1000 *
                                            1000).toLong()
                                )
                            )
                        }
                        // The start inside the audio is how far the clipped begin lies past the
                        // entry's original begin. An entry with origin 8 s that is clipped to
                        // begin at 10 s starts 2,000,000 microseconds into the audio.
                        it.audioFile.setStartTime(
                            (((finalBeginTimeF - it.originBeginTime * frameWidth) * 1.0f /
                                    frameWidth) * 1000 * 1000).toLong()
                        )
                        shortVideoEditor.removeMixAudioFile(it.audioFile)
                        shortVideoEditor.addMixAudioFile(it.audioFile)
                    } else {
                        shortVideoEditor.removeMixAudioFile(it.audioFile)
                    }
                }
            }
        }
    }

    /**
     * Text stickers leave the editor's text overlay. Any other view is cast to StickerImageView: a
     * GIF is removed from flGif and, through its tag, from the watermarks, while a static image
     * leaves the image overlay. The track entry is removed last.
     */
    internal fun deleteSticker(stickerView: View?) {
        if (stickerView is StickerTextView) {
            shortVideoEditor.removeTextView(stickerView)
        } else {
            stickerView as StickerImageView
            if (stickerView.gifPath != null) {
                flGif.removeView(stickerView)
                shortVideoEditor.removeGifWatermark(stickerView.tag as PLGifWatermarkSetting)
            } else {
                shortVideoEditor.removeImageView(stickerView)
            }
        }
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).textFrameView.removeData(stickerView)
    }

    /**
     * Records whether playback was running when the activity stopped, so onResume restarts
     * playback only in that case.
     */
    private var isNeedResume = false
    override fun onResume() {
        super.onResume()
        if (isNeedResume) {
            isNeedResume = false
            startPlayback()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mShortVideoEditorStatus == PLShortVideoEditorStatus.Playing) {
            isNeedResume = true
        }
        pausePlayback()
    }

    /**
     * The clip loaded in the editor, which all of the timing math is relative to. It is assigned
     * only through updateCurrentPlayMediaInfo, which re-anchors music right away.
     */
    @Volatile
    internal var currentPlayMediaInfo: MediaInfo? = null
    private fun updateCurrentPlayMediaInfo(value: MediaInfo) {
        currentPlayMediaInfo = value

        reBindMusic()
    }

    /**
     * Rotation in degrees, one of 0, 90, 180 or 270 after rotateVideo; saved with drafts and read
     * back by restoreDraft.
     */
    internal var rotateAngle = 0
    override fun onDestroy() {
        super.onDestroy()
        stopPlayback()
    }

    /**
     * From Idle, the editor starts with the filter listener. From Paused, it resumes, unless the
     * last clip has ended, in which case playComplete(true) restarts from the first clip. While
     * Playing, only the speed is applied again.
     */
    internal fun startPlayback() {
        hideAllStickerSelect()

        if (mShortVideoEditorStatus == PLShortVideoEditorStatus.Idle) {
            shortVideoEditor.startPlayback(PlaybackFilterListener(this))
            updateShortVideoEditorStatus(PLShortVideoEditorStatus.Playing)
        } else if (mShortVideoEditorStatus == PLShortVideoEditorStatus.Paused) {
            if (isPlayComplete) {
                isPlayComplete = false
                playComplete(true)
            } else {
                shortVideoEditor.resumePlayback()
                updateShortVideoEditorStatus(PLShortVideoEditorStatus.Playing)
            }
        }

        // Speed is applied after every start or resume, with true as its second argument.
        shortVideoEditor.setSpeed(currentSpeed, true)
    }

    //根据当前时间同步贴纸的显示
    internal fun changeStickerVisible() {
        // Shows the stickers whose span contains the text track's scroll position in seconds and
        // hides the rest. With offsetX -450 and frameWidth 100 that position is 4.5 s, so a 3 to 5
        // s sticker is shown and a 5 to 7 s one is hidden.
        val frameWidth = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.frameWidth
        val offset =
            abs(findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
                .textFrameView.getOffsetX()) * 1.0f / frameWidth
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .textFrameView.getData().forEach { list ->
                list.forEach {
                    if (it.beginTime <= offset && it.endTime >= offset) {
                        val view = it.relationView
                        when (view) {
                            is StickerTextView -> {
                                view.setVisibilityAuto(View.VISIBLE)
                            }
                            is StickerImageView -> {
                                view.setVisibilityAuto(View.VISIBLE)
                            }
                        }
                    } else {
                        val view = it.relationView
                        when (view) {
                            is StickerTextView -> {
                                view.setVisibilityAuto(View.INVISIBLE)
                            }
                            is StickerImageView -> {
                                view.setVisibilityAuto(View.INVISIBLE)
                            }
                        }
                    }
                }
            }
    }

    private fun stopPlayback() {
        shortVideoEditor.stopPlayback()
        updateShortVideoEditorStatus(PLShortVideoEditorStatus.Idle)
    }

    /**
     * Each pause sets the tracked status to Paused alongside the editor call.
     */
    internal fun pausePlayback() {
        shortVideoEditor.pausePlayback()
        updateShortVideoEditorStatus(PLShortVideoEditorStatus.Paused)
    }

    /**
     * This class's own copy of the editor state; it changes only through
     * updateShortVideoEditorStatus.
     */
    @Volatile
    internal var mShortVideoEditorStatus = PLShortVideoEditorStatus.Idle

    /**
     * The status field is written at once, while the play-icon change is posted through handler
     * rather than set directly.
     */
    private fun updateShortVideoEditorStatus(value: PLShortVideoEditorStatus) {
        mShortVideoEditorStatus = value
        handler.post {
            if (value == PLShortVideoEditorStatus.Playing) {
                ivPlay.setImageResource(R.drawable.main_pic_video_pause)
            } else {
                ivPlay.setImageResource(R.drawable.main_pic_video_play)
            }
        }
    }

    /**
     * One setting object is shared by preview and save. Its source and destination are rewritten
     * whenever another clip is loaded, and setVideoEditSetting must follow each change.
     */
    private val setting: PLVideoEditSetting by lazy {
        PLVideoEditSetting()
    }

    /**
     * The launch extras are read from getBundle() on first access. paths falls back to an empty
     * list, and draftBean to null when the extra is missing or is not a DraftBean.
     */
    private val openType: Int by lazy {
        getBundle().getInt(PARAM_OPEN_TYPE, OPEN_TYPE_NOMAL)
    }

    private val paths: ArrayList<String> by lazy {
        getBundle().getStringArrayList(PARAM_PATHS) ?: ArrayList()
    }

    /**
     * typeViewType backs the type row, and hideMenu clears its selection with choose(-1).
     */
    private val typeViewType: EditTypeViewType by lazy {
        EditTypeViewType()
    }

    private val adapterType: EasyAdapter by lazy {
        EasyAdapter(this).addType(typeViewType)
    }

    private val isDraft: Boolean by lazy {
        getBundle().getBoolean(PARAM_IS_DRAFT, false)
    }

    private val draftBean: DraftBean? by lazy {
        getBundle().getParcelable(PARAM_DRAFT_BEAN) as? DraftBean
    }

    /**
     * Created with the activity and used to post play-icon updates.
     */
    internal val handler: VideoEditHandler = VideoEditHandler(this)

    internal val adapterMenu: EasyAdapter by lazy {
        EasyAdapter(this).addType(EditMenuViewType())
    }

    /**
     * Created on first access, with preview as its surface; every playback, overlay and save call
     * goes through this instance.
     */
    internal val shortVideoEditor: PLShortVideoEditor by lazy {
        PLShortVideoEditor(preview)
    }

    /**
     * Builds a DraftBean from the timeline: the clip, music and text lists come from the tracks
     * after any edit state on them is closed. Each sticker's live view geometry goes into its
     * TextDraft, together with speed, rotation, volume, filter and mute. An opened draft keeps its
     * id so that it is stored again under it.
     */
    private fun saveDraft() {
        val bean = DraftBean()
        bean.mediaInfo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.data
        bean.mediaInfo.forEach {
            it.closeEdit()
            it.closeEditMove()
        }

        bean.musicInfo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout).musicFrameView.data
        bean.musicInfo.forEach {
            it.forEach {
                it.closeEdit()
                it.closeEditMove()
            }
        }

        bean.isMuteOriginAudio = findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.isMuteAudio

        bean.textInfo = findViewById<VideoFrameLayout>(R.id.videoFrameLayout).textFrameView.getData()

        bean.textInfo.forEach {
            it.forEach {
                it.closeEdit()
                it.closeEditMove()

                // The TextDraft is the only place sticker geometry survives, because the relation
                // views are rebuilt on restore.
                val textDraft = TextDraft()

                if (it.type == TextInfo.TYPE_TEXT) {
                    val view = it.relationView
                    view as StickerTextView
                    textDraft.text = it.text
                    textDraft.borderWidth = view.frameWidth
                    textDraft.borderColor = view.frameColor
                    textDraft.textColor = view.textColors.defaultColor
                    textDraft.scale = view.scale
                    textDraft.x = view.centerPoint.x
                    textDraft.y = view.centerPoint.y
                    textDraft.rotate = view.degree
                } else {
                    run {
                        val view = it.relationView
                        view as StickerImageView
                        textDraft.path = it.text
                        textDraft.rotate = view.imageDegree
                        textDraft.scale = view.imageScale
                        textDraft.x = view.centerX
                        textDraft.y = view.centerY
                    }
                }

                it.textDraft = textDraft
            }

        }

        bean.speed = currentSpeed
        bean.rotate = rotateAngle
        bean.volume = currentVolume
        bean.filterName = currentFilterName
        // New drafts leave id at the DraftBean default; an opened draft passes its own id, or -1
        // if the bean is missing.
        if (isDraft) {
            bean.id = draftBean?.id ?: -1
        }
        DraftHelper(this).saveDraft(bean)
        MainWorksFragment.reloadDraft(this)
    }

    /**
     * Applies the draft settings, then rebuilds every music entry and sticker through the ByDraft
     * paths. addMusicByDraft calls reBindMusic, which relies on currentPlayMediaInfo having been
     * set earlier in initShortVideoEditor.
     */
    private fun restoreDraft(value: DraftBean) {
        isNeedRotate = true
        currentSpeed = value.speed
        changeVolume(value.volume)
        rotateAngle = value.rotate
        shortVideoEditor.setBuiltinFilter(value.filterName)
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout)
            .videoFrameView.isMuteAudio = value.isMuteOriginAudio
        shortVideoEditor.muteOriginAudio(value.isMuteOriginAudio)
        currentFilterName = value.filterName

        // Music and text drafts are nested lists, one inner list per track row, and every entry in
        // each row is rebuilt.
        value.musicInfo.forEach {
            it.forEach {
                addMusicByDraft(it.audioPath, it.text, it)
            }
        }

        value.textInfo.forEach {
            it.forEach { textInfo ->
                val textDraft = textInfo.textDraft
                if (textInfo.type == TextInfo.TYPE_TEXT) {
                    addTextByDraft(textInfo, textDraft)
                } else {
                    if (textDraft.path.lowercase().endsWith(".gif")) {
                        addGifStickerByDraft(textInfo, textDraft)
                    } else {
                        addImageStickerByDraft(textInfo, textDraft)
                    }

                }
            }
        }
    }


    /**
     * Builds a text sticker from a draft or a copy. The track entry is added first, and the border
     * width saved from frameWidth is converted with px2dp before being passed to setFrameWidth.
     */
    private fun addTextByDraft(textInfo: TextInfo, textDraft: TextDraft) {
        val stickerText = View.inflate(this, R.layout.main_view_sticker_text, null)
            .let { it as StickerTextView }
        findViewById<VideoFrameLayout>(R.id.videoFrameLayout).addText(textInfo)
        stickerText.setHint("请输入文字")
        stickerText.text = textInfo.text
        stickerText.scale = textDraft.scale
        stickerText.setTextColor(textDraft.textColor)
        stickerText.degree = textDraft.rotate
        stickerText.setFrameWidth(AppInfoUtils.px2dp(this, textDraft.borderWidth).toInt())
        stickerText.setFrameColor(textDraft.borderColor)
        // Geometry that needs a measured view is deferred to TextStickerPreDrawListener, which
        // receives the draft.
        stickerText
            .let {
                it.viewTreeObserver
                    .addOnPreDrawListener(
                        TextStickerPreDrawListener(it, textDraft)
                    )
            }
        shortVideoEditor.addTextView(stickerText)
        stickerText.setOnStickerOperateListener(StickerOperateListener(stickerText))
        stickerText.isSelected = false

        textInfo.relationView = stickerText
        // The tag links back to the TextInfo, so the text dialog can write edited text into it.
        stickerText.tag = textInfo
    }

    /**
     * One listener per sticker view. Edit opens the text dialog only for text stickers, and image
     * stickers ignore it.
     */
    inner class StickerOperateListener(private val mView: View) : OnStickerOperateListener {
        override fun onDeleteClicked() {
            deleteSticker(mView)
        }

        override fun onEditClicked() {
            if (mView is StickerTextView) {
                showAddTextStickerDialog(mView)
            }
        }

        override fun onStickerSelected() {
            mView.isSelected = true
        }
    }

    //向系统相册中添加视频
    fun addVideoToAlbum(path: String?) {
        // A null path is ignored. Below Android 10 the new row points at the file through DATA;
        // from Android 10 the row sits under Movies and the file's bytes are copied into the
        // returned URI.
        if (path != null) {
            val videoFile = File(path)
            val contentValues =
                getVideoContentValues(
                    this,
                    videoFile, System.currentTimeMillis()
                )
            contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q } // since Android 10 the album takes the bytes, not a path
                ?.let { uri -> contentResolver.openOutputStream(uri)?.use { out -> videoFile.inputStream().use { it.copyTo(out) } } }
        }
    }

    /**
     * Metadata for the MediaStore row: the duration in ms is read from the file itself, and all
     * three date columns share timeMillis.
     */
    private fun getVideoContentValues(context: Context?, videoFile: File, timeMillis: Long): ContentValues {
        val file = PLMediaFile(videoFile.absolutePath)
        val duration = file.durationMs
        file.release()
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Video.Media.TITLE, videoFile.name)
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.name)
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        contentValues.put(MediaStore.Video.Media.DURATION, duration)
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis)
        contentValues.put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis)
        contentValues.put(MediaStore.Video.Media.DATE_ADDED, timeMillis)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) contentValues.put(MediaStore.Video.Media.DATA, videoFile.absolutePath)
        else contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        contentValues.put(MediaStore.Video.Media.SIZE, videoFile.length())
        return contentValues
    }

    /**
     * States mirrored in mShortVideoEditorStatus; startPlayback branches on Idle versus Paused,
     * and the play button on Playing.
     */
    internal enum class PLShortVideoEditorStatus {
        Idle,
        Playing,
        Paused
    }

}
