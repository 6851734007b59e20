/*
 * Records a video in sections with the short-video recorder and hands the joined file to the edit
 * screen. Holding the record button begins a section and releasing it ends that section. The
 * recorder's state callbacks push and pop running totals on a stack and move the segmented
 * progress bar. The concat button checks the top total against the minimum length, then joins the
 * sections. The recorder is created lazily with this activity as its listener, prepared once in
 * setUpView, and then follows onResume, onPause and onDestroy; callback work that touches views or
 * toasts is posted with runOnUiThread.
 */
package com.syvovan.main.module.record

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.TextView
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.edit.VideoEditActivity
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLCameraSetting
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting
import com.qiniu.pili.droid.shortvideo.PLRecordSetting
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import kotlinx.android.synthetic.main.main_activity_video_record.*
import java.util.Stack

class VideoRecordActivity : BaseActivity(), View.OnClickListener, PLRecordStateListener {

    companion object {

        /**
         * Prefers the front camera when the device reports one, otherwise falls back to the back
         * camera.
         */
        fun ChooseCameraFacingId(): PLCameraSetting.CAMERA_FACING_ID {
            if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
                return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
            }
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
        }

        fun startActivity(context: Context) {
            SmartIntent(context)
                .setClass(VideoRecordActivity::class.java)
                .go()
        }
    }


    /**
     * Set by onRecordCompleted and cleared by onSectionDecreased; while true, a press on the
     * record button shows a toast and starts nothing.
     */
    @Volatile
    private var isRecordMaxTime = false
    /**
     * Wall-clock time of the last percentage label write; 0 means no write yet, so the first
     * update always goes through.
     */
    private var mLastRecordingPercentageViewUpdateTime: Long = 0
    /**
     * Tracks whether this activity has an open section, so a release only ends a section that a
     * press actually began.
     */
    private var mSectionBegan = false

    /**
     * 5 * 60 * 1000 = 300000 ms, used both as the recorder limit and as the 100% mark of the label
     * and bar.
     */
    private val maxRecordDuration: Long = 5 * 60 * 1000
    private val minRecordDuration: Long = 2 * 1000
    private val mRecordSpeed = 1.0
    /**
     * Each entry is the total duration after a section was added, so the top is always the current
     * total; onSectionDecreased pops in step with deleted sections.
     */
    private val mDurationRecordStack: Stack<Long> = Stack()
    private val mDurationVideoStack: Stack<Double> = Stack()

    private val mRecordSetting by lazy { PLRecordSetting() }
    /**
     * Registers this activity as listener inside apply, so every state callback reaches it from
     * the first access onward, which is the prepare call in setUpView.
     */
    private val mShortVideoRecorder: PLShortVideoRecorder by lazy {
        PLShortVideoRecorder()
            .apply {
                setRecordStateListener(this@VideoRecordActivity)
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_video_record
    }

    /**
     * Builds camera, microphone, encoding and record settings, prepares the recorder on the
     * preview, then sets up the bar and the touch handlers; prepare must come before any section
     * call.
     */
    override fun setUpView(savedInstanceState: Bundle?) {
        val cameraSetting = PLCameraSetting()
        val cameraFacingId: PLCameraSetting.CAMERA_FACING_ID = ChooseCameraFacingId()
        cameraSetting.setCameraId(cameraFacingId)
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3)
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_480P)

        val microphoneSetting = PLMicrophoneSetting()
        microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_STEREO)

        val videoEncodeSetting = PLVideoEncodeSetting(this)
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_240P_2)
        videoEncodeSetting.setEncodingBitrate(800 * 1000)
        videoEncodeSetting.setHWCodecEnabled(true)
        videoEncodeSetting.setConstFrameRateEnabled(true)
        val audioEncodeSetting = PLAudioEncodeSetting()
        audioEncodeSetting.setHWCodecEnabled(true)
        audioEncodeSetting.setChannels(2)

        // The same 300000 ms value is given to the recorder and the progress bar, so
        // onRecordCompleted and a full bar line up.
        mRecordSetting.setMaxRecordDuration(maxRecordDuration)
        mRecordSetting.setRecordSpeedVariable(true)
        mRecordSetting.setVideoCacheDir(VideoDirManager.getVideoRecordDir(this))
        mRecordSetting.setVideoFilepath(VideoDirManager.getVideoRecordFilePath(this))

        val faceBeautySetting = PLFaceBeautySetting(1.0f, 0.5f, 0.5f)
        mShortVideoRecorder.prepare(
            preview, cameraSetting, microphoneSetting,
            videoEncodeSetting, audioEncodeSetting, faceBeautySetting, mRecordSetting
        )

        // Passes the 2000 ms minimum to the bar; concatVideo enforces the same value before
        // joining.
        recordProgressBar.setFirstPointTime(minRecordDuration)
        onSectionCountChanged(0, 0)

        mShortVideoRecorder.setRecordSpeed(mRecordSpeed)
        recordProgressBar.setProceedingSpeed(mRecordSpeed)
        recordProgressBar.setTotalTime(this, maxRecordDuration)

        // 录制按钮
        ivRecord.setOnTouchListener(object : View.OnTouchListener {
            // Time of the last release or cancel, kept per listener instance to reject quick
            // repeated presses.
            var touchTime: Long = 0

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    ACTION_DOWN -> {
                        val curTime = System.currentTimeMillis()
                        // A press within 300 ms of the previous release is ignored, e.g. release
                        // at 1000 ms and press at 1200 ms returns without touching the recorder.
                        if (curTime - touchTime < 300) {
                            return false
                        }

                        if (isRecordMaxTime) {
                            ToastUtil.showMessage("已达到拍摄总时长")
                            return false
                        }

                        // beginSection is only tried when no section is open; if one is open, or
                        // beginSection returns false, endSection is called instead.
                        if (!mSectionBegan && mShortVideoRecorder.beginSection()) {
                            mSectionBegan = true
                            recordProgressBar.setCurrentState(SectionProgressBar.State.START)
                        } else {
                            mShortVideoRecorder.endSection()
                        }
                    }
                    // A cancel is handled like a release, so a press that ends outside the button
                    // still closes the section and pauses the bar.
                    ACTION_UP, ACTION_CANCEL -> {
                        touchTime = System.currentTimeMillis()
                        if (mSectionBegan) {
                            mShortVideoRecorder.endSection()
                            recordProgressBar.setCurrentState(SectionProgressBar.State.PAUSE)
                            mSectionBegan = false
                        }
                    }
                }
                // Returning false leaves the event unconsumed by this listener.
                return false
            }
        })

        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Focuses at the tap coordinates with a 100 by 100 area.
                mShortVideoRecorder.manualFocus(100, 100, e.x.toInt(), e.y.toInt())
                return false
            }
        })

        preview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                detector.onTouchEvent(event)
                // Consuming every event keeps the gesture detector fed with the whole sequence it
                // needs to recognise a single tap.
                return true
            }
        })
    }

    override fun setListener(savedInstanceState: Bundle?) {
        //  监听
        findViewById<View>(R.id.ivClose).setOnClickListener(this)
        findViewById<View>(R.id.ivRotate).setOnClickListener(this)
        findViewById<View>(R.id.ivSwitchCamera).setOnClickListener(this)
        findViewById<View>(R.id.ivDelete).setOnClickListener(this)
        findViewById<View>(R.id.ivRecord).setOnClickListener(this)
        findViewById<View>(R.id.ivConcat).setOnClickListener(this)
    }

    override fun onReady() {}

    /**
     * Only close, switch camera, delete and concat have branches here; other registered ids fall
     * through with no action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> finish()
            R.id.ivSwitchCamera -> switchCamera()
            R.id.ivDelete -> deleteRecordSection()
            R.id.ivConcat -> concatVideo()
        }
    }


    private fun deleteRecordSection() {
        // Removal is reported back through onSectionDecreased, which keeps the stacks and the bar
        // in step.
        mShortVideoRecorder.deleteLastSection()
    }


    /**
     * Joins the recorded sections only if the total on top of the stack is at least 2000 ms; e.g.
     * sections of 1500 and 1000 ms leave 2500 on top and pass, while 1500 alone shows the
     * too-short toast.
     */
    private fun concatVideo() {
        var preTime = if (mDurationVideoStack.isEmpty()) {
            0.0
        } else {
            mDurationVideoStack.peek()
        }

        if (preTime < minRecordDuration) {
            ToastUtil.showMessage("时间太短")
            return
        }
        // The dialog stays up until one of the save callbacks below hides it.
        showLoadingDialog("", false)
        mShortVideoRecorder.concatSections(object : PLVideoSaveListener {
            override fun onSaveVideoSuccess(path: String) {
                runOnUiThread {
                    hideLoadingDialog()
                    // The edit screen receives the joined file as a one-element list.
                    finish()
                    VideoEditActivity.startActivity(this@VideoRecordActivity, mutableListOf(path))
                }
            }

            override fun onSaveVideoFailed(errorCode: Int) {
                runOnUiThread {
                    hideLoadingDialog()
                    ToastUtil.showMessage("拼接视频段失败")
                }
            }

            override fun onSaveVideoCanceled() {
                runOnUiThread { hideLoadingDialog() }
            }

            // Maps a 0..1 fraction to a whole percent for the dialog, e.g. 0.37 becomes 37.
            override fun onProgressUpdate(percentage: Float) {
                runOnUiThread {
                    val progress = (100 * percentage).toInt()
                    updateLoadingDialogTip("$progress")
                }
            }
        })
    }

    private fun switchCamera() {
        mShortVideoRecorder.switchCamera()
    }

    private fun onSectionCountChanged(count: Int, totalTime: Long) {
        runOnUiThread { }
    }

    override fun onDurationTooShort() {
        runOnUiThread { ToastUtil.showMessage("该视频段太短了") }
    }

    override fun onRecordStarted() {}

    override fun onSectionRecording(sectionDurationMs: Long, videoDurationMs: Long, sectionCount: Int) {
        updateRecordingPercentageView(videoDurationMs)
    }


    /**
     * Called with the total after the new section, e.g. 1500 then 2500 ms; that total is pushed
     * and marked on the bar as a break point, whichever speed mode the settings hold.
     */
    override fun onSectionIncreased(incDuration: Long, totalDuration: Long, sectionCount: Int) {
        mDurationRecordStack.push(totalDuration)
        mDurationVideoStack.push(totalDuration.toDouble())
        if (mRecordSetting.IsRecordSpeedVariable()) {
            recordProgressBar.addBreakPointTime(totalDuration)
        } else {
            recordProgressBar.addBreakPointTime(totalDuration)
        }
    }

    /**
     * Undoes one onSectionIncreased: removes the last break point, pops both stacks when not empty
     * and reports the new top, or 0 when no section remains; the maximum flag is cleared because
     * deleting frees time.
     */
    override fun onSectionDecreased(decDuration: Long, totalDuration: Long, sectionCount: Int) {
        recordProgressBar.removeLastBreakPoint()
        isRecordMaxTime = false
        if (!mDurationVideoStack.isEmpty()) {
            mDurationVideoStack.pop()
        }

        if (!mDurationRecordStack.isEmpty()) {
            mDurationRecordStack.pop()
        }

        var duration: Long = 0
        val preTime = if (mDurationVideoStack.isEmpty()) {
            0.0
        } else {
            mDurationVideoStack.peek()
        }
        // A stack of 1500 and 2500 ms becomes 1500 after the pop, so the label shows 0% because of
        // integer division by 300000.
        duration = preTime.toLong()

        onSectionCountChanged(sectionCount, duration)
        updateRecordingPercentageView(duration)
    }

    override fun onRecordCompleted() {
        runOnUiThread {
            // Set on the UI thread, read by the record button's press handler, which also runs
            // there.
            isRecordMaxTime = true
            ToastUtil.showMessage("已达到拍摄总时长")
        }
    }

    override fun onRecordStopped() {}

    /**
     * Turns a duration into an integer percent of the maximum and writes it at most once per 100
     * ms.
     */
    private fun updateRecordingPercentageView(currentDuration: Long) {
        // Long division truncates, e.g. 150000 ms gives 50 and 2999 ms gives 0; values past the
        // maximum are capped at 100 when shown.
        val percentage = (100 * currentDuration) / maxRecordDuration
        val curTime = System.currentTimeMillis()
        // The timestamp is stored inside the posted block, so several calls within 100 ms can
        // still each post a write before the first block runs.
        if (mLastRecordingPercentageViewUpdateTime == 0L || curTime - mLastRecordingPercentageViewUpdateTime >= 100) {
            runOnUiThread {
                findViewById<TextView>(R.id.tvRecordPercent).text =
                    "${if (percentage > 100) 100 else percentage}%"
                mLastRecordingPercentageViewUpdateTime = curTime
            }

        }
    }

    override fun onError(errorCode: Int) {
        runOnUiThread {
            ToastUtil.showMessage("拍摄出错$errorCode")
        }
    }

    /**
     * Lifecycle calls are forwarded to the recorder so the camera and encoder follow the
     * activity's visible state.
     */
    override fun onResume() {
        super.onResume()
        mShortVideoRecorder.resume()
    }

    override fun onPause() {
        super.onPause()
        mShortVideoRecorder.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mShortVideoRecorder.destroy()
    }

    override fun isFullScreenAndHasStatusBar(): Boolean {
        return true
    }
}
