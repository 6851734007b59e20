/*
 * Shows a bottom dialog that records one voice clip and reports its timing to a host Callback. A
 * tap on the record button moves from STATE_IDLE to STATE_PREPARE and starts VoiceRecorderView.
 * The view's events then switch to STATE_RECORDING, build a MusicInfo at the host's begin time,
 * stream elapsed times into it, and return to STATE_IDLE on completion or failure. The confirm
 * button passes the saved path and MusicInfo to recordFinish before dismissing, and the other taps
 * only dismiss. The callback is set only through newInstance, and every call on it is null-safe.
 */
package com.syvovan.main.module.edit.volumn

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.main.R
import com.syvovan.main.module.edit.widget.MusicInfo

class RecordDialog : BaseDialogFragment() {

    /**
     * Every use goes through ?., so without a callback the host notifications are skipped and the
     * fallbacks (0f begin time, 60000 ms limit) apply.
     */
    private var callback: Callback? = null

    companion object {
        const val STATE_IDLE = 0      //空闲
        const val STATE_RECORDING = 1 //正在录制
        /**
         * Covers the gap between startRecording and onVoiceRecordBegin, during which taps on
         * ivRecord are ignored.
         */
        const val STATE_PREPARE = 2   //准备录制
        fun newInstance(callback: Callback): RecordDialog {
            val fragment = RecordDialog()
            fragment.callback = callback
            // The arguments bundle stays empty, and the callback is held only in the field.
            fragment.arguments = Bundle()
            return fragment
        }
    }


    /**
     * lastRecordTime is the last elapsed time in ms from the recorder, and recordOffset is the gap
     * between two consecutive reports; both are reset when a take begins.
     */
    private var lastRecordTime = 0L
    private var recordOffset = 0L
    private var recordStatus = STATE_IDLE
    /**
     * Empty means no saved clip. onVoiceRecordComplete sets it, each new take clears it, and the
     * confirm button reads it.
     */
    private var voiceFilePath = ""
    private var musicInfo = MusicInfo()


    override fun initView(view: View) {
    }

    override fun setListener(view: View) {
        // With no saved file yet, confirming while recording stops the recorder first; the stop
        // reports the saved path or, for a take too short to keep, removes the clip, and
        // recordFinish is called only when a path was saved.
        this.view!!.findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            if (TextUtils.isEmpty(voiceFilePath)) {
                if (recordStatus == STATE_RECORDING) {
                    this.view!!.findViewById<VoiceRecorderView>(R.id.voiceRecorderView).stopRecordAndSaveVoiceFile()
                    // The path is read right after the stop call, so recordFinish runs here only
                    // if onVoiceRecordComplete has already set it by then.
                    if (!TextUtils.isEmpty(voiceFilePath)) callback?.recordFinish(voiceFilePath, musicInfo)
                }
            } else {
                callback?.recordFinish(voiceFilePath, musicInfo)
            }
            dismiss()
        }
        this.view!!.findViewById<FrameLayout>(R.id.flVoice).setOnClickListener {
            dismiss()
        }
        this.view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        this.view!!.findViewById<VoiceRecorderView>(R.id.voiceRecorderView)
                .setVoiceRecordCallback(voiceCallback)
        this.view!!.findViewById<ImageView>(R.id.ivRecord).setOnClickListener {
            // There is no branch for STATE_PREPARE, so repeated taps while the recorder starts do
            // nothing.
            when (recordStatus) {
                STATE_IDLE -> {
                    recordStatus = RecordDialog.STATE_PREPARE
                    this.view!!.findViewById<VoiceRecorderView>(R.id.voiceRecorderView)
                            .setMaxRecordTime(callback?.getMaxRecordTime() ?: 60000L)
                    this.view!!.findViewById<VoiceRecorderView>(R.id.voiceRecorderView).startRecording()
                }
                STATE_RECORDING -> {
                    this.view!!.findViewById<VoiceRecorderView>(R.id.voiceRecorderView).stopRecordAndSaveVoiceFile()
                }
            }
        }
    }

    /**
     * Replaces musicInfo with a fresh object at the host's current begin time, so later updates,
     * the removal and the finish all refer to the object announced by recordBegin.
     */
    private fun begin() {
        val beginTime = callback?.getCurrentRecordBeginTime() ?: 0f
        musicInfo = MusicInfo(beginTime, beginTime, 0f, "录音", "", null)
        callback?.recordBegin(musicInfo)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a take that is still running when the view goes away, then lets the host clean up
        // through destroy.
        view!!.findViewById<VoiceRecorderView>(R.id.voiceRecorderView).stopRecoding()
        callback?.destroy()
    }

    override fun getLayout(): Int = R.layout.main_dialog_record

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getWindowAnim(): Int = R.style.AnimBottom

    override fun isWindowMatchParentWidth(): Boolean = true

    override fun getIdentifyTag(): String = "RecordDialog"

    override fun isOpenDim(): Boolean = false

    private val voiceCallback = object : VoiceRecorderView.VoiceRecorderCallback {

        override fun onVoiceRecordBegin() {
            // Because these are reset per take, the first update's offset equals its full elapsed
            // time.
            recordOffset = 0L
            lastRecordTime = 0L
            voiceFilePath = ""
            recordStatus = RecordDialog.STATE_RECORDING
            view!!.findViewById<TextView>(R.id.tvTip).text = "点击完成"
            view!!.findViewById<ImageView>(R.id.ivRecord).setImageResource(R.drawable.main_pic_record_pause)
            begin()
        }

        override fun onVoiceRecordFailure() {
            recordStatus = RecordDialog.STATE_IDLE
            view!!.findViewById<TextView>(R.id.tvTip).text = "点击录音"
            view!!.findViewById<ImageView>(R.id.ivRecord).setImageResource(R.drawable.main_pic_record)
            // Passes the MusicInfo built in begin, or the initial empty one if no take has begun.
            callback?.recordRemove(musicInfo)
        }

        // For example, with beginTime 2.0 and reports of 1000 then 1500 ms, the second call gives
        // offset 500, totalTime 1.5 s, and both end times 3.5 s.
        override fun updateRecordTime(recordTime: Long) {
            recordOffset = recordTime - lastRecordTime
            lastRecordTime = recordTime
            musicInfo.totalTime = recordTime / 1000f
            musicInfo.originEndTime =  musicInfo.beginTime + musicInfo.totalTime
            musicInfo.endTime =  musicInfo.originEndTime
            callback?.updateRecordTime(musicInfo, recordOffset)
        }

        override fun onVoiceRecordComplete(voiceFilePath: String, voiceTimeLength: Int) {
            recordStatus = RecordDialog.STATE_IDLE
            view!!.findViewById<TextView>(R.id.tvTip).text = "点击录音"
            view!!.findViewById<ImageView>(R.id.ivRecord).setImageResource(R.drawable.main_pic_record)
            // Qualified because the parameter shadows the field of the same name.
            this@RecordDialog.voiceFilePath = voiceFilePath
        }
    }


    interface Callback {
        fun getCurrentRecordBeginTime(): Float
        fun getMaxRecordTime(): Long
        fun recordBegin(musicInfo: MusicInfo)
        /**
         * offsetTime is the time since the previous update, not the total.
         */
        fun updateRecordTime(musicInfo: MusicInfo, offsetTime: Long)  //单位毫秒
        fun recordFinish(path: String, musicInfo: MusicInfo)
        fun recordRemove(musicInfo: MusicInfo)
        fun destroy()
    }

}
