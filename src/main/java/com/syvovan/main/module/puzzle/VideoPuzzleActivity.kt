/*
 * Lets the user pick two local videos, previews them stacked in two players, and mixes them into
 * one video file where the clips either play at the same time or one after the other. Paths picked
 * in the chooser go to addVideo, which fills the next empty VideoPuzzle with a mix item, a
 * duration and a cover frame; once the last slot is filled, the durations are summed and a 50 ms
 * timer starts. The timer posts to a handler that advances a shared playback clock, starts waiting
 * players in one-by-one mode and rewinds every player once all have completed. The mode buttons
 * rewrite each mix item's start time, and saveVideo passes the mix items to the mixer with an
 * output length chosen by the mode.
 */
package com.syvovan.main.module.puzzle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.choose.ChooseMediaActivity
import com.syvovan.main.module.choose.Matisse
import com.syvovan.main.module.edit.VideoEditActivity
import com.syvovan.main.module.edit.widget.SquareFrameLayout
import com.syvovan.main.module.main.MainWorksFragment
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.widget.PLVideoTextureView
import com.qiniu.pili.droid.shortvideo.PLDisplayMode
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import com.qiniu.pili.droid.shortvideo.PLShortVideoMixer
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoMixItem
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

class VideoPuzzleActivity : BaseActivity(), View.OnClickListener {

    private val maxPuzzleNum = 2 //最大拼图数量

    /**
     * Filled by initVideoPuzzle with exactly two entries; index 0 is the top half of the output
     * and plays first in one-by-one mode, and the handler treats it as the video that drives each
     * loop.
     */
    private val puzzles = mutableListOf<VideoPuzzle>()

    private var mPlayMode = PLAY_MODE_TOGETHER //播放模式
    /**
     * Playback clock in milliseconds; it grows by TIMER_TICK_INTERVAL on each unpaused tick and is
     * compared against each mix item's startTimeMs in checkToPlay.
     */
    @Volatile private var mCurTime: Long = 0L

    /**
     * Only one Timer is created; onDestroy cancels it, so a new task can't be scheduled on it
     * after the activity is destroyed.
     */
    private var mTimer = Timer() //定时器，每50毫秒刷新当前进度的时间
    private var mTimerTask: TimerTask? = null
    /**
     * Set in onPause and cleared in onResume; while set, ticks still reach the handler but only
     * refresh the progress bar, so the clock stops advancing.
     */
    @Volatile private var mTimerPause = false

    /**
     * Created with the no-argument constructor in a field initializer, so it is bound to the main
     * thread's looper; timer ticks posted from the Timer thread are handled on the UI thread.
     */
    private val handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            if (!mTimerPause) {
                mCurTime += TIMER_TICK_INTERVAL
                checkToPlay()
                // True only when no puzzle is still playing; with the two puzzles always present,
                // this means both players have reported completion.
                val allComplete = puzzles.indexOfFirst { !it.isPlayComplete } == -1
                if (allComplete) {
                    mCurTime = 0L
                    // After a full loop, the clock and the first player are rewound together so
                    // that startTimeMs offsets line up again from zero.
                    val videoPuzzle = puzzles.first()
                    videoPuzzle.playView.seekTo(0)
                    if (videoPuzzle.isPlayComplete) {
                        //固定首个播放的视频播完了停留在最后一帧，手动调用start方法才会自动重播
                        videoPuzzle.isPlayComplete = false
                        videoPuzzle.playView.start()
                    }
                    // In one-by-one mode the later puzzles are paused and flagged again, so
                    // checkToPlay restarts each one only when the clock passes its offset.
                    if (mPlayMode == PLAY_MODE_ONE_BY_ONE) {
                        puzzles.forEach {
                            if (it != videoPuzzle) {
                                it.playView.pause()
                                it.isPlayPause = true
                                it.isPlayComplete = false
                                it.playView.seekTo(0)
                            }
                        }
                    } else {
                        puzzles.forEach {
                            if (it != videoPuzzle) {
                                //非固定首个播放的视频可以自动重播，因为重置后能自动播放
                                it.playView.seekTo(0)
                                if (it.isPlayComplete) {
                                    it.isPlayComplete = false
                                    it.playView.start()
                                }
                            }
                        }
                    }
                }
            }
            // Runs on every tick, paused or not, so the bar always shows mCurTime against the max
            // set by updateTotalTime.
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.progress = mCurTime.toInt()
        }
    }

    override fun getLayoutId(): Int = R.layout.main_activity_video_puzzle

    override fun setUpView(savedInstanceState: Bundle?) {
        findViewById<PLVideoTextureView>(R.id.player1).run {
            setBufferingIndicator(View(this@VideoPuzzleActivity))
        }
        findViewById<PLVideoTextureView>(R.id.player2).run {
            setBufferingIndicator(View(this@VideoPuzzleActivity))
        }
        findViewById<PLVideoTextureView>(R.id.player1).run {
            setCoverView(this@VideoPuzzleActivity.findViewById<ImageView>(R.id.cover1))
        }
        findViewById<PLVideoTextureView>(R.id.player2).run {
            setCoverView(this@VideoPuzzleActivity.findViewById<ImageView>(R.id.cover2))
        }
        // Matches the default mPlayMode, so a tap on this button does nothing until the other mode
        // has been chosen.
        findViewById<Button>(R.id.btnPlayTogether).isSelected = true
        initVideoPuzzle()
    }



    /**
     * Pairs each player with the cover ImageView also attached to it in setUpView; list order
     * fixes the layout position used in addVideo.
     */
    private fun initVideoPuzzle() {
        puzzles.clear()
        puzzles.add(VideoPuzzle(findViewById(R.id.player1), findViewById(R.id.cover1)))
        puzzles.add(VideoPuzzle(findViewById(R.id.player2), findViewById(R.id.cover2)))
    }

    override fun setListener(savedInstanceState: Bundle?) {
        findViewById<SquareFrameLayout>(R.id.previewParent).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener(this)
        findViewById<Button>(R.id.btnPlayTogether).setOnClickListener(this)
        findViewById<Button>(R.id.btnPlayOneByOne).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                finish()
            }
            R.id.ivConfirm -> {
                saveVideo()
            }
            R.id.previewParent -> {
                chooseVideo()
            }
            R.id.btnPlayTogether -> {
                onPlayTogether()
            }
            R.id.btnPlayOneByOne -> {
                onPlayOneByOne()
            }
            else -> {

            }
        }
    }

    /**
     * The chooser is only opened while a slot is free, and it is told how many more videos fit,
     * for example 1 when one puzzle already has a video.
     */
    private fun chooseVideo() {
        val selectedNum = puzzles.count { it.videoMixItem != null }
        if (selectedNum < maxPuzzleNum) {
            //打开选择视频界面
            ChooseMediaActivity.startActivity(this, REQUEST_CODE_CHOOSE_MEDIA, maxPuzzleNum - selectedNum)
        }
    }

    private fun addVideo(path: String) {
        //找出第一个未选择视频的拼图并设置视频信息
        val videoPuzzlePosition = puzzles.indexOfFirst { it.videoMixItem == null }
        if (videoPuzzlePosition == -1) return
        val videoPuzzle = puzzles[videoPuzzlePosition]
        //设置合成的视频参数
        val plVideoMixItem = PLVideoMixItem()
        plVideoMixItem.videoPath = path //视频的本地文件路径
        // Each slot gets a 1080x540 band stacked vertically, for example index 0 maps to
        // (0,0)-(1080,540) and index 1 to (0,540)-(1080,1080).
        plVideoMixItem.videoRect = Rect(0, videoPuzzlePosition * 540, 1080, videoPuzzlePosition * 540 + 540) //视频在合成之后的位置区域
        plVideoMixItem.displayMode = PLDisplayMode.FIT //视频和设定的位置区域的 Mix 策略，缩放模式
        plVideoMixItem.startTimeMs = 0 //视频参与合成的起始时间，从头开始合成
        videoPuzzle.videoMixItem = plVideoMixItem

        //初始化视频信息
        val plMediaFile = PLMediaFile(path)
        // This duration feeds totalDuration, maxDuration and the one-by-one start offsets.
        videoPuzzle.duration = plMediaFile.durationMs //获取拼图视频时长
        plMediaFile.release()

        //获取视频第一帧方便设置背景
        val bitmap = getFirstFrame(path)
        if (bitmap != null) {
            videoPuzzle.coverView.run {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageBitmap(bitmap)
            }
        }

        //播放拼图视频
        videoPuzzle.playView.run {
            displayAspectRatio = 1
            setAVOptions(getAVOptions())
            setVideoPath(path)
        }
        // Totals and the timer are only set up once the last puzzle has a video, since both
        // durations are needed; in one-by-one mode totalDuration sets the bar's max, and in
        // together mode maxDuration does.
        if (videoPuzzle == puzzles.last()) {
            totalDuration = 0
            maxDuration = 0
            puzzles.forEach {
                totalDuration += it.duration
                maxDuration = Math.max(maxDuration, it.duration)
            }
            updateTotalTime()
            initTimerTask()
        }
    }

    var totalDuration = 0L
    var maxDuration = 0L

    /**
     * Posts an empty message every 50 ms starting at once; all the real work runs in the handler
     * on the UI thread.
     */
    private fun initTimerTask() {
        //定时采样
        mTimerTask = object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(0)
            }
        }
        mTimer.schedule(mTimerTask, 0, TIMER_TICK_INTERVAL.toLong())
    }

    private fun checkToPlay() {
        if (mPlayMode == PLAY_MODE_ONE_BY_ONE) {
            puzzles.forEach {
                // A player starts on the first tick where the clock is past its offset; with a
                // first clip of 3000 ms, the second player starts when mCurTime reaches 3050.
                if (mCurTime > it.videoMixItem.startTimeMs && it.isPlayPause) {
                    it.playView.start()
                    it.isPlayPause = false
                }
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_CHOOSE_MEDIA = 2

        private const val PLAY_MODE_TOGETHER = 1
        private const val PLAY_MODE_ONE_BY_ONE = 2

        private const val TIMER_TICK_INTERVAL = 50

        fun startActivity(context: Context) {
            SmartIntent(context).setClass(VideoPuzzleActivity::class.java).go()
        }
    }

    /**
     * Besides setting the progress max, this sets the buttons' selected state, which
     * onPlayTogether and onPlayOneByOne read as the current mode; in one-by-one mode it also shows
     * the later puzzles' covers while they wait.
     */
    private fun updateTotalTime() {
        if (mPlayMode == PLAY_MODE_ONE_BY_ONE) {
            findViewById<ProgressBar>(R.id.progressBar).max = totalDuration.toInt()
            findViewById<Button>(R.id.btnPlayOneByOne).isSelected = true
            findViewById<Button>(R.id.btnPlayOneByOne).setBackgroundResource(R.drawable.main_shape_corner_circle_60c4ff_to_7446ff)
            findViewById<Button>(R.id.btnPlayTogether).isSelected = false
            findViewById<Button>(R.id.btnPlayTogether).setBackgroundResource(R.drawable.main_shape_corner_circle_999999)
            puzzles.forEachIndexed { index, puzzle ->
                if (index != 0) {
                    puzzle.coverView.visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<ProgressBar>(R.id.progressBar).max = maxDuration.toInt()
            findViewById<Button>(R.id.btnPlayOneByOne).isSelected = false
            findViewById<Button>(R.id.btnPlayOneByOne).setBackgroundResource(R.drawable.main_shape_corner_circle_999999)
            findViewById<Button>(R.id.btnPlayTogether).isSelected = true
            findViewById<Button>(R.id.btnPlayTogether).setBackgroundResource(R.drawable.main_shape_corner_circle_60c4ff_to_7446ff)
        }
    }

    private fun onPlayTogether() {
        // Button selection acts as the mode guard, so choosing the mode that is already active
        // does nothing.
        if (findViewById<Button>(R.id.btnPlayTogether).isSelected) {
            return
        }
        if (!isVideoReady()) {
            ToastUtil.showMessage("请选择视频")
            return
        }
        mPlayMode = PLAY_MODE_TOGETHER
        updateTotalTime()
        //重置时间轴
        puzzles.forEachIndexed { index, puzzle ->
            if (index != 0) {
                puzzle.videoMixItem.startTimeMs = 0
            }
        }
        mCurTime = 0L
        puzzles.forEachIndexed { index, puzzle ->
            if (index == 0) {
                puzzle.playView.seekTo(0)
                puzzle.playView.start()
            } else {
                // Only puzzles not flagged as paused are rewound here; a flagged one is started
                // from where it stands.
                if (!puzzle.isPlayPause) {
                    puzzle.playView.seekTo(0)
                }
                puzzle.playView.start()
            }
        }
    }

    private fun onPlayOneByOne() {
        if (findViewById<Button>(R.id.btnPlayOneByOne).isSelected) {
            return
        }

        if (!isVideoReady()) {
            ToastUtil.showMessage("请选择视频")
            return
        }
        mPlayMode = PLAY_MODE_ONE_BY_ONE
        updateTotalTime()
        mCurTime = 0L
        // This local sum shadows the totalDuration field and sets cumulative offsets, so with
        // durations 3000 and 5000 the start times become 0 and 3000.
        var totalDuration = 0L
        puzzles.forEach {
            it.videoMixItem.startTimeMs = totalDuration.toInt()
            totalDuration += it.duration
        }

        puzzles.forEachIndexed { index, puzzle ->
            if (index == 0) {
                puzzle.playView.seekTo(0)
                puzzle.playView.start()
            } else {
                // Later puzzles wait paused at frame 0 with their cover shown until checkToPlay
                // starts them.
                puzzle.playView.pause()
                puzzle.isPlayPause = true
                puzzle.playView.seekTo(0)
                puzzle.coverView.visibility = View.VISIBLE
            }
        }
    }

    private fun saveVideo() {
        if (!puzzles.all { it.videoMixItem != null }) {
            ToastUtil.showMessage("请选择视频")
            return
        }

        // The output length follows the mode: with clips of 3000 and 5000 ms, it is 5000 ms in
        // together mode and 8000 ms in one-by-one mode.
        val shortVideoMixer = PLShortVideoMixer(this, VideoDirManager.getVideoPuzzleFilePath(this), if (mPlayMode == PLAY_MODE_TOGETHER) maxDuration else totalDuration)
        //设置视频编码参数
        val encodeSetting = PLVideoEncodeSetting(this)
        encodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_1088P_1) // 设置目标分辨率
        // 2000 * 1000 gives a target of 2,000,000 bits per second.
        encodeSetting.encodingBitrate = 2000 * 1000 // 设置编码码率
        encodeSetting.setHWCodecEnabled(true) // 是否开启硬编
        encodeSetting.setConstFrameRateEnabled(true) // 是否强制固定帧率编码
        shortVideoMixer.setVideoEncodeSetting(encodeSetting)
        showLoadingDialog("", false)
        // Mix items are added in puzzle order, so each one keeps the rect and startTimeMs set by
        // addVideo and by the chosen mode.
        shortVideoMixer.mix(LinkedList<PLVideoMixItem>().apply {
            puzzles.forEach {
                add(it.videoMixItem)
            }
        }, object : PLVideoSaveListener {
            override fun onSaveVideoCanceled() {
                runOnUiThread {
                    hideLoadingDialog()
                }
            }

            override fun onProgressUpdate(percentage: Float) {
                runOnUiThread {
                    // The listener's callbacks are wrapped in runOnUiThread before they touch the
                    // dialog; a fraction of 0.42 is shown as 42.
                    updateLoadingDialogTip("" + (percentage * 100).toInt())
                }
            }

            override fun onSaveVideoSuccess(destFile: String) {
                runOnUiThread {
                    hideLoadingDialog()
                    VideoEditActivity.startActivity(this@VideoPuzzleActivity, mutableListOf(destFile))
                    MainWorksFragment.reloadProduction(this@VideoPuzzleActivity)
                    finish()
                }
            }

            override fun onSaveVideoFailed(errorCode: Int) {
                runOnUiThread {
                    hideLoadingDialog()
                    val errorMsg = "" + errorCode
                    // Error code 10 gets a parameter-error message, and any other code is shown as
                    // its number.
                    ToastUtil.showMessage("拼接拼图失败: ${when(errorCode) {
                        10 -> {
                            "参数错误！"
                        }
                        else -> {
                            errorMsg
                        }
                    }}")
                }
            }

        })
    }


    private fun getAVOptions(): AVOptions {
        val options = AVOptions()

        // the unit of timeout is ms
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000)

        // 1 -> hw codec enable, 0 -> disable
        val codec: Int = AVOptions.MEDIA_CODEC_SW_DECODE
        options.setInteger(AVOptions.KEY_MEDIACODEC, codec)

        // The log level is 5 unless the launching intent sets disable-log to false, in which case
        // it is 0.
        val disableLog: Boolean = intent.getBooleanExtra("disable-log", true)
        options.setInteger(AVOptions.KEY_LOG_LEVEL, if (disableLog) 5 else 0)

        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 0)
        return options
    }

    private fun getFirstFrame(path: String): Bitmap? {
        val plMediaFile = PLMediaFile(path)
        // The media file is released before the frame is converted; null comes back when no frame
        // is read at time 0.
        val videoFrame = plMediaFile.getVideoFrameByTime(0, true)
        plMediaFile.release()
        if (videoFrame != null) {
            return videoFrame.toBitmap()
        }
        return null
    }

    /**
     * Every player is paused and flagged, so in one-by-one mode checkToPlay restarts any puzzle
     * whose offset has already passed on the first tick after resume.
     */
    override fun onPause() {
        super.onPause()
        if (isVideoReady()) {
            puzzles.forEach {
                it.playView.pause()
                it.isPlayPause = true
            }
        }
        mTimerPause = true
    }

    override fun onResume() {
        super.onResume()
        if (isVideoReady()) {
            // The first player always resumes; in one-by-one mode the others are left to
            // checkToPlay.
            puzzles.first().playView.start()
            if (mPlayMode == PLAY_MODE_TOGETHER) {
                puzzles.forEachIndexed { index, videoPuzzle ->
                    if (index != 0) {
                        videoPuzzle.playView.start()
                    }
                }
            }
        }
        mTimerPause = false
    }

    /**
     * False when the list is empty or any puzzle still lacks a mix item; it gates the mode
     * switches and the pause and resume handling.
     */
    private fun isVideoReady(): Boolean {
        if (puzzles.isEmpty()) {
            return false
        }
        puzzles.forEach {
            if (it.videoMixItem == null) {
                return false
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer and its task are cancelled and any queued ticks are removed, so no pending
        // message touches the views after destroy.
        mTimer.cancel()
        mTimer.purge()
        mTimerTask?.cancel()
        mTimerTask = null
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_MEDIA && resultCode == Activity.RESULT_OK) {
            val videoPaths = Matisse.obtainPathResult(data)
            if (videoPaths.isEmpty()) return
            val selectedNum = puzzles.count { it.videoMixItem != null }
            // Adds at most the number of free slots: with one slot already filled and two paths
            // returned, only the first path is added.
            for (index in 0.until(Math.min(maxPuzzleNum - selectedNum, videoPaths.size))) {
                addVideo(videoPaths[index])
            }
        }
    }

    override fun isFullScreenAndHasStatusBar(): Boolean {
        return true
    }
}
