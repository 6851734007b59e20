/*
 * Records the camera side by side with a sample video and saves the mix as one file. The sample
 * path comes in through the intent, and init sets up the previews, the capture and encode settings
 * and the mix layout before calling prepare on the lazily created recorder. Holding the record
 * button opens a section and releasing it closes one. Recorder callbacks then keep two duration
 * stacks, the progress bar, the percent label and the isRecordMaxTime flag in step. The concat
 * button saves the sections and hands the file to the edit screen.
 */
package com.syvovan.main.module.time

import android.content.Context
import android.graphics.Rect
import android.media.AudioFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.edit.VideoEditActivity
import com.syvovan.main.module.main.MainWorksFragment
import com.syvovan.main.module.record.SectionProgressBar
import com.syvovan.main.module.record.VideoRecordActivity
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLAudioMixMode
import com.qiniu.pili.droid.shortvideo.PLCameraSetting
import com.qiniu.pili.droid.shortvideo.PLDisplayMode
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting
import com.qiniu.pili.droid.shortvideo.PLRecordSetting
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener
import com.qiniu.pili.droid.shortvideo.PLShortVideoMixRecorder
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoMixSetting
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import kotlinx.android.synthetic.main.main_activity_video_in_time.*
import java.util.Stack

class VideoInTimeActivity : BaseActivity(), View.OnClickListener, PLRecordStateListener {
    companion object {
        /**
         * Intent extra key that carries the sample video path read in setUpView.
         */
        val PARAM_PATH = "PARAM_PATH"
        fun startActivity(context: Context, path: String) {
            SmartIntent(context)
                .setClass(VideoInTimeActivity::class.java)
                .putString(PARAM_PATH, path)
                .go()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_video_in_time
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        // The progress bar marks minRecordDuration (3000 ms) as its first point.
        recordProgressBar.setFirstPointTime(minRecordDuration)
        ivRecord.setOnTouchListener(object : View.OnTouchListener {
            // Time of the last ACTION_UP; a DOWN within 300 ms of it is ignored, so fast repeated
            // taps cannot open and close sections back to back.
            private var touchTime: Long = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (System.currentTimeMillis() - touchTime < 300) {
                            return false
                        } else if (isRecordMaxTime) {

                            ToastUtil.showMessage("已达到拍摄总时长")
                            return false
                        } else if (!this@VideoInTimeActivity.mSectionBegan && this@VideoInTimeActivity.mMixRecorder.beginSection()) {
                            this@VideoInTimeActivity.mSectionBegan = true
                            recordProgressBar.setCurrentState(SectionProgressBar.State.START)
                        } else if (!this@VideoInTimeActivity.mSectionBegan) {
                            // No section began, so there is none to end.
                            ToastUtil.showMessage("无法开始录制")
                        } else {
                            // Reached when a section is already open on DOWN; it is closed here
                            // rather than opening a second one.
                            this@VideoInTimeActivity.mMixRecorder.endSection()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        touchTime = System.currentTimeMillis()
                        // UP ends the section only if DOWN really opened one, so a failed start
                        // never calls endSection on release.
                        if (this@VideoInTimeActivity.mSectionBegan) {
                            this@VideoInTimeActivity.mMixRecorder.endSection()
                            recordProgressBar.setCurrentState(SectionProgressBar.State.PAUSE)
                            this@VideoInTimeActivity.mSectionBegan = false
                        }
                    }
                }
                // Returning false leaves the event to the view's own touch handling as well.
                return false
            }

        })
        val videoPath = getBundle().getString(PARAM_PATH)
        if (TextUtils.isEmpty(videoPath)) {
            finish()
        } else {
            // isEmpty returned false, so videoPath is non-null here; without a path the screen
            // just finishes.
            init(videoPath!!)
        }
    }

    override fun setListener(savedInstanceState: Bundle?) {
        ivClose.setOnClickListener(this)
        ivSwitchCamera.setOnClickListener(this)
        ivDelete.setOnClickListener(this)
        ivRecord.setOnClickListener(this)
        ivConcat.setOnClickListener(this)
        // The mute checkboxes drive the recorder directly; onReady later sets both back to
        // unchecked.
        cbMuteMicro.setOnCheckedChangeListener { _, isChecked -> mMixRecorder.muteMicrophone(isChecked) }
        cbMuteVideo.setOnCheckedChangeListener { _, isChecked -> mMixRecorder.muteSampleVideo(isChecked) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                finish()
            }
            R.id.ivSwitchCamera -> {
                switchCamera()
            }
            R.id.ivDelete -> {
                deleteRecordSection()
            }
            R.id.ivConcat -> {
                concatVideo()
            }
        }
    }

    private fun concatVideo() {
        showLoadingDialog("", false)
        // Save callbacks may arrive off the main thread, so each one switches to the UI thread
        // before touching dialogs or views.
        mMixRecorder.save(object : PLVideoSaveListener {
            override fun onSaveVideoSuccess(filePath: String) {
                runOnUiThread {
                    hideLoadingDialog()
                    // The saved file is passed as a one-element list, and the works list is
                    // reloaded after this screen finishes.
                    VideoEditActivity.startActivity(this@VideoInTimeActivity,mutableListOf(filePath))
                    finish()
                    MainWorksFragment.reloadProduction(this@VideoInTimeActivity)
                }
            }

            override fun onProgressUpdate(percent: Float) {
                runOnUiThread {
                    // The fraction becomes a whole percentage, e.g. 0.42 gives 42 and then "42".
                    updateLoadingDialogTip((percent*100).toInt().toString())
                }
            }

            override fun onSaveVideoCanceled() {
                runOnUiThread {
                    hideLoadingDialog()
                }
            }

            override fun onSaveVideoFailed(errorCode: Int) {
                runOnUiThread {
                    hideLoadingDialog()
                    ToastUtil.showMessage("视频拼图出错，请重试")
                }
            }
        })
    }

    /**
     * Created on first access; listeners, lifecycle methods and init all share this one instance.
     */
    private val mMixRecorder: PLShortVideoMixRecorder by lazy {
        PLShortVideoMixRecorder(this)
    }
    private val mRecordSetting: PLRecordSetting by lazy { PLRecordSetting() }
    private val mCameraSetting = PLCameraSetting()
    private var mSectionBegan: Boolean = false
    private fun deleteRecordSection() {
        try {
            // Any exception from removing the last section is printed and swallowed. The UI is
            // updated through onSectionDecreased instead.
            mMixRecorder.deleteLastSection()
        } catch (e: Exception) {
            println("--------------删除失败：" + e.toString())
        }

    }

    private fun switchCamera() {
        mMixRecorder.switchCamera()
    }

    /**
     * Each preview gets weight 1 so the camera and sample views split previewParent evenly along
     * its orientation.
     */
    private val mCameraPreview: VideoMixGLSurfaceView by lazy {
        val view = VideoMixGLSurfaceView(this, null)
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        view.layoutParams = layoutParams
        view
    }
    private val mSamplePreview: VideoMixGLSurfaceView by lazy {
        val view = VideoMixGLSurfaceView(this, null)
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        view.layoutParams = layoutParams
        view
    }
    /**
     * The mixed output is a 1080x1080 square: the camera fills the left half (0 to 540) and the
     * sample the right half (540 to 1080).
     */
    private val VIDEO_MIX_ENCODE_WIDTH: Int = 1080
    private val VIDEO_MIX_ENCODE_HEIGHT: Int = 1080

    private fun configVerticalMixPreview() {
        previewParent.addView(mCameraPreview)
        previewParent.addView(mSamplePreview)
    }

    private fun init(videoPath: String) {
        configVerticalMixPreview()
        mMixRecorder.setRecordStateListener(this)
        // Camera facing is taken from the choice made by VideoRecordActivity.
        val mCameraFacingId: PLCameraSetting.CAMERA_FACING_ID = VideoRecordActivity.ChooseCameraFacingId()
        mCameraSetting.setCameraId(mCameraFacingId)
        mCameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9)
        mCameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1080P)
        // Set microphone setting
        val mMicrophoneSetting = PLMicrophoneSetting()
        // CHANNEL_CONFIG_MONO 和 CHANNEL_CONFIG_STEREO 两种模式
        mMicrophoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO)
        // Set video mix encode setting  special for portrait mode
        val mVideoEncodeSetting = PLVideoEncodeSetting(this)
        mVideoEncodeSetting.setPreferredEncodingSize(VIDEO_MIX_ENCODE_WIDTH, VIDEO_MIX_ENCODE_HEIGHT)
        // 2 * 1000 * 1000 gives an encoding bitrate of 2,000,000.
        mVideoEncodeSetting.setEncodingBitrate(2 * 1000 * 1000)
        mVideoEncodeSetting.setEncodingFps(30)
        // Set audio mix encode setting
        val mAudioEncodeSetting = PLAudioEncodeSetting()
        mAudioEncodeSetting.setChannels(1)
        // 获取原视频信息
        val mediaFile: PLMediaFile = PLMediaFile(videoPath)
        val mSampleVideoDuration = mediaFile.durationMs// 视频的时长(ms)
        val mSampleVideoRotation = mediaFile.videoRotation//视频的旋转角度
        // For a 90 or 270 degree rotation, width and height are swapped so layout uses the
        // displayed size, e.g. a stored 1920x1080 at 90 degrees becomes 1080x1920.
        var mSampleVideoWidth = if (mSampleVideoRotation == 90 || mSampleVideoRotation == 270) mediaFile.videoHeight else mediaFile.videoWidth
        var mSampleVideoHeight = if (mSampleVideoRotation == 90 || mSampleVideoRotation == 270) mediaFile.videoWidth else mediaFile.videoHeight
        // The media file is released once duration, rotation and size have been read.
        mediaFile.release()

        //set the max duration of record video
        mRecordSetting.setMaxRecordDuration(mSampleVideoDuration)

        mRecordSetting.setVideoCacheDir(VideoDirManager.getVideoRecordInTimeDir(this))
        mRecordSetting.setVideoFilepath(VideoDirManager.getVideoRecordInTimeFilePath(this))
        mRecordSetting.setRecordSpeedVariable(true)
        val mDisplayMode: PLDisplayMode = PLDisplayMode.FIT
        mRecordSetting.setDisplayMode(mDisplayMode)
        val mBeautySetting: PLFaceBeautySetting = PLFaceBeautySetting(1.0f, 0.5f, 0.5f)
        val mVideoMixSetting: PLVideoMixSetting = getVerticalMixSetting(videoPath, mSampleVideoWidth, mSampleVideoHeight)
        mMixRecorder.prepare(mCameraPreview,
            mSamplePreview,
            mVideoMixSetting,
            mCameraSetting,
            mMicrophoneSetting,
            mVideoEncodeSetting,
            mAudioEncodeSetting,
            mBeautySetting,
            mRecordSetting)
        mMixRecorder.setAudioMixMode(PLAudioMixMode.EARPHONE_MODE)
        //manual focus setup
        recordProgressBar.setTotalTime(this, mRecordSetting.getMaxRecordDuration())
        val detector: GestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // A single tap on the camera preview asks for focus on a 100x100 area at the tap
                // point.
                mMixRecorder.manualFocus(100, 100, e.x.toInt(), e.y.toInt())
                return false
            }

        })
        mCameraPreview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Every event is fed to the detector, and true is returned so the preview keeps
                // receiving the full gesture up to the tap.
                detector.onTouchEvent(event)
                return true
            }
        })

    }

    /**
     * config the param of mixer
     */
    private fun getVerticalMixSetting(sampleVideoPath: String, mSampleVideoWidth: Int, mSampleVideoHeight: Int): PLVideoMixSetting {
        // Sample height is scaled to fill a 540-wide half, e.g. a 720x1280 sample gives 540 /
        // 0.5625 = 960, then an offset of (1080 - 960) / 2 = 60, bottom 1020.
        val sampleRectHeight: Int = ((VIDEO_MIX_ENCODE_WIDTH / 2) / ((mSampleVideoWidth * 1.0f) / mSampleVideoHeight)).toInt()
        val sampleRectYOffset: Int = (VIDEO_MIX_ENCODE_HEIGHT - sampleRectHeight) / 2
        val sampleRectYOffsetDown: Int = sampleRectYOffset + sampleRectHeight
        val cameraPreviewSizeRatio: Float = PLCameraSetting.calcCameraPreviewSizeRatio(mCameraSetting.cameraPreviewSizeRatio).toFloat()
        // default cameraRectHeight 540X960
        val cameraRectHeight: Int = (VIDEO_MIX_ENCODE_WIDTH / 2 * cameraPreviewSizeRatio).toInt()
        val cameraRectYOffset: Int = (VIDEO_MIX_ENCODE_HEIGHT - cameraRectHeight) / 2
        val cameraRectYOffsetDown: Int = cameraRectYOffset + cameraRectHeight
        var displayMode = PLDisplayMode.FULL

        // Portrait samples (width < height) use FIT with their own rect. Landscape or square
        // samples use FULL, e.g. a 1920x1080 sample would otherwise be only about 303 high.
        displayMode = if (mSampleVideoWidth < mSampleVideoHeight) PLDisplayMode.FIT else PLDisplayMode.FULL
        val cameraRect: Rect = Rect(0, cameraRectYOffset, VIDEO_MIX_ENCODE_WIDTH / 2, cameraRectYOffsetDown)
        val sampleRect: Rect = Rect(VIDEO_MIX_ENCODE_WIDTH / 2, sampleRectYOffset, VIDEO_MIX_ENCODE_WIDTH, sampleRectYOffsetDown)
        return if (displayMode == PLDisplayMode.FULL) {
            // 竖屏 full 模式下
            val sampleFullRect: Rect = Rect(VIDEO_MIX_ENCODE_WIDTH / 2, cameraRectYOffset, VIDEO_MIX_ENCODE_WIDTH, cameraRectYOffsetDown)
            PLVideoMixSetting(
                cameraRect,
                sampleFullRect,
                sampleVideoPath,
                displayMode,
                VideoDirManager.getVideoRecordInTimeFileCachePath(this))
        } else {
            // 竖屏 FIT 模式下
            PLVideoMixSetting(cameraRect, sampleRect, sampleVideoPath, displayMode, VideoDirManager.getVideoRecordInTimeFileCachePath(this))
        }
    }

    override fun onResume() {
        super.onResume()
        // Recorder resume and pause follow the activity lifecycle; destroy releases it in
        // onDestroy.
        mMixRecorder.resume()
    }

    override fun onPause() {
        super.onPause()
        mMixRecorder.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMixRecorder.destroy()
    }

    /**
     * Once the recorder is ready, both sources are unmuted and both checkboxes are unchecked.
     * Their change listeners then repeat the unmute.
     */
    override fun onReady() {
        runOnUiThread {
            mMixRecorder.muteMicrophone(false)
            mMixRecorder.muteSampleVideo(false)
            cbMuteVideo.isChecked = false
            cbMuteMicro.isChecked = false
        }
    }

    override fun onRecordStarted() {

    }

    override fun onError(code: Int) {
        runOnUiThread {
            ToastUtil.showMessage("拍摄出错（$code）")
        }
    }

    override fun onRecordStopped() {
    }

    override fun onDurationTooShort() {
        runOnUiThread {
            println("-------------视频太短")
            ToastUtil.showMessage("该视频段太短了")

        }
    }

    override fun onSectionRecording(sectionDurationMs: Long, videoDurationMs: Long, sectionCount: Int) {
        // The running total, not just the current section, drives the percent label.
        updateRecordingPercentageView(videoDurationMs)
    }

    override fun onSectionIncreased(incDuration: Long, totalDuration: Long, sectionCount: Int) {
        // Each finished section pushes its cumulative end time, e.g. sections ending at 4000 and
        // 9000 ms leave [4000, 9000].
        mDurationRecordStack.push(totalDuration)
        mDurationVideoStack.push(totalDuration.toDouble())
        if (mRecordSetting.IsRecordSpeedVariable()) {
            recordProgressBar.addBreakPointTime(totalDuration)
        } else {
            recordProgressBar.addBreakPointTime(totalDuration)
        }
    }

    override fun onSectionDecreased(decDuration: Long, totalDuration: Long, sectionCount: Int) {
        // Deleting a section frees time again, so the max-duration block on the record button is
        // lifted.
        isRecordMaxTime = false
        recordProgressBar.removeLastBreakPoint()
        if (!mDurationVideoStack.isEmpty()) {
            mDurationVideoStack.pop()
        }
        if (!mDurationRecordStack.isEmpty()) {
            mDurationRecordStack.pop()
        }
        // After a pop the new top is the previous cumulative end, e.g. [4000, 9000] becomes [4000]
        // and the label shows 4000 ms. An empty stack falls back to 0.
        val time: Double = if (mDurationVideoStack.isEmpty()) 0.0 else mDurationVideoStack.peek()
        updateRecordingPercentageView(time.toLong())
    }

    override fun onRecordCompleted() {
        runOnUiThread {
            // Set on the UI thread; the touch listener reads it to refuse new sections.
            isRecordMaxTime = true
            ToastUtil.showMessage("已达到拍摄总时长")
        }
    }

    private var isRecordMaxTime: Boolean = false
    private val mDurationRecordStack: Stack<Long> = Stack()
    private val mDurationVideoStack: Stack<Double> = Stack()
    private val minRecordDuration: Long = 3 * 1000


    private var mLastRecordingPercentageViewUpdateTime: Long = 0

    private fun updateRecordingPercentageView(currentDuration: Long) {
        // Integer percentage of the cap, e.g. 4500 of 15000 ms gives 30; the UI clamps anything
        // over 100.
        val percent: Long = 100 * currentDuration / mRecordSetting.getMaxRecordDuration()
        val curTime = System.currentTimeMillis()
        // Updates arrive more often than needed, so any call within 100 ms of the last applied
        // update is dropped. The first call always passes because the timestamp starts at 0.
        if (mLastRecordingPercentageViewUpdateTime != 0L && curTime - mLastRecordingPercentageViewUpdateTime < 100) {
            // 限制视图更新频率
            return
        }
        runOnUiThread {
            tvRecordPercent.text = (if (percent > 100) 100 else percent).toString() + "%"
            // The timestamp is stored only when the UI update actually runs.
            mLastRecordingPercentageViewUpdateTime = curTime
        }
    }

    override fun isFullScreenAndHasStatusBar(): Boolean {
        return true
    }
}
