/*
 * Implements a hold-to-talk recording panel: touch events on a separate button start, stop or
 * discard a VoiceRecorder, and this view shows the hint, elapsed time, countdown and a spinning
 * circle while it runs. The recorder posts messages to micImageHandler, which picks the mic level
 * image from msg.what, advances recordTime by 100 per message and stops the recording itself once
 * maxRecordTime is reached. Results, failures and time updates go to one shared
 * VoiceRecorderCallback, which startRecording and the handler call without a null check, so it
 * must be set first. A screen-dim wake lock is acquired on start and released by stop, discard and
 * start failure.
 */
package com.syvovan.main.module.edit.volumn;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovan.commonlib.util.toast.ToastUtil;
import com.syvovan.main.R;

/** 按住说话UI 和录音保存管理 **/
public class VoiceRecorderView extends RelativeLayout {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Eight level images; a handler message's what value indexes this array, so it has to lie in
     * 0..7.
     */
    protected Drawable[] micImages;

    protected TextView tvRecordHint;
    protected TextView tvTime;
    protected TextView tvCountDown;
    protected PowerManager.WakeLock wakeLock;

    protected ImageView ivVoiceMic;
    protected ImageView ivVoiceCircle;

    protected VoiceRecorder voiceRecorder;

    private ObjectAnimator mObjectAnimator;
    /**
     * Set while the finger is above the button; the handler then leaves the mic image unchanged.
     */
    private boolean isWantCancel = false;

    /**
     * Maximum length in milliseconds, 60000 by default; when recordTime reaches it the handler
     * stops and saves the recording.
     */
    private long maxRecordTime = 1 * 60 * 1000;
    private long recordTime;
    /**
     * Remaining time in ms below which the countdown text is shown.
     */
    private final int noticeRecordTimeLess = 10 * 1000;

    /**
     * Set by an automatic stop at the time limit so the rest of that gesture's move and up events
     * are ignored; reset on each ACTION_DOWN.
     */
    private boolean isRecordMaxTime = false;

    private VoiceRecorderCallback mVoiceRecorderCallback;

    public VoiceRecorderView(Context context) {
        super(context);
        init(context);

    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setMaxRecordTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.main_view_voice_recorder, this);

        ivVoiceMic = findViewById(R.id.widget_voice_recorder_ivvoice);
        ivVoiceCircle = findViewById(R.id.widget_voice_recorder_ivvoice_circle);

        tvRecordHint = findViewById(R.id.widget_voice_recorder_tvhint);
        tvTime = findViewById(R.id.widget_voice_recorder_tvtime);
        tvCountDown = findViewById(R.id.widget_voice_recorder_tv_count_down);
        voiceRecorder = new VoiceRecorder(micImageHandler);
        micImages = new Drawable[]{getResources().getDrawable(R.drawable.main_pic_chat_voice_ing1),
                getResources().getDrawable(R.drawable.main_pic_chat_voice_ing2),
                getResources().getDrawable(R.drawable.main_pic_chat_voice_ing3),
                getResources().getDrawable(R.drawable.main_pic_chat_voice_ing4),
                getResources().getDrawable(R.drawable.main_pic_chat_voice_ing5),
                getResources().getDrawable(R.drawable.main_pic_chat_voice_ing6),
                getResources().getDrawable(R.drawable.main_pic_chat_voice_ing7),
                getResources().getDrawable(R.drawable.main_pic_chat_voice_ing8),};
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "palm_metro:record");

    }
    public void setVoiceRecordCallback(VoiceRecorderCallback mVoiceRecorderCallback){
        this.mVoiceRecorderCallback = mVoiceRecorderCallback;
    }

    /**
     * 按住录音按钮
     * @param v View
     * @param event MotionEvent
     * @return 状态
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, VoiceRecorderCallback audioRecorderCallback) {
        // Replaces any callback set earlier, so the latest caller of this method receives the
        // results.
        this.mVoiceRecorderCallback = audioRecorderCallback;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRecordMaxTime = false;
                try {
                    v.setPressed(true);
                    startRecording();
                } catch (Exception e) {
                    v.setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isRecordMaxTime) {
                    return true;
                }
                // Y is relative to the touched button, so a negative value means the finger has
                // moved above its top edge.
                if (event.getY() < 0) {
                    showReleaseToCancelHint();
                } else {
                    showMoveUpToCancelHint();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The limit already stopped and saved the recording, so a late release must not
                // stop or discard it again.
                if (isRecordMaxTime) {
                    return true;
                }
                v.setPressed(false);
                if (event.getY() < 0) {
                    // discard the recorded audio.
                    discardRecording();
                } else {
                    // stop recording and save the audio.
                    stopRecordAndSaveVoiceFile();
                }
                return true;
            default:
                // Any other action, such as a cancel, throws the recording away and reports the
                // event as unhandled.
                discardRecording();
                return false;
        }
    }

    /**
     * 停止录音，录音文件保存
     */
    public void stopRecordAndSaveVoiceFile() {

        try {
            // A length of zero or less counts as too short and goes to the failure branch instead
            // of onVoiceRecordComplete.
            int length = stopRecoding();
            if (length > 0) {
                if (mVoiceRecorderCallback != null){
                    mVoiceRecorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
                }
            } else {
                ToastUtil.showMessage("录音时间太短");
                mVoiceRecorderCallback.onVoiceRecordFailure();
            }

        } catch (Exception e) {
            e.printStackTrace();
            mVoiceRecorderCallback.onVoiceRecordFailure();
            // recordTime is the handler's count in ms, so a failure under half a second is shown
            // as a too-short recording rather than an error.
            if (recordTime < 500) {
                Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "录音发生异常，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isWantCancel) {
                ivVoiceMic.setImageDrawable(micImages[msg.what]);
            }
            // Each message counts as 100 ms. Because startRecording sets recordTime to -100, the
            // first message brings it to 0.
            recordTime = recordTime + 100;
            mVoiceRecorderCallback.updateRecordTime(recordTime);
            // Whole seconds by integer division, e.g. 1500 shows as 1.
            tvTime.setText(recordTime / 1000 + "”");
            if (maxRecordTime - recordTime < noticeRecordTimeLess) {
                tvCountDown.setVisibility(VISIBLE);
                // Rounds remaining seconds up. With the 60000 default, at 50100 the remainder 9900
                // shows 10, at 59900 it shows 1, and at 60000 it shows 1 just before the stop
                // below.
                tvCountDown.setText((((maxRecordTime - recordTime) / 1000) + 1) + "");
            } else {
                tvCountDown.setVisibility(INVISIBLE);
            }
            if (recordTime >= maxRecordTime) {
                isRecordMaxTime = true;
                stopRecordAndSaveVoiceFile();
            }
        }
    };

    public void startRecording() {

        // The begin callback runs before anything else, so it fires even when the start then fails
        // and onVoiceRecordFailure follows.
        mVoiceRecorderCallback.onVoiceRecordBegin();
        try {
            // A stop, discard or failure hides the view, so each recording shows it again.
            setVisibility(View.VISIBLE);
            startRecordAnim();
            wakeLock.acquire();
            tvRecordHint.setText("上滑取消");
            tvRecordHint.setBackgroundColor(Color.TRANSPARENT);
            tvTime.setText("0“");
            // Starts one step below zero so the first handler message shows 0 ms.
            recordTime =  - 100;
            voiceRecorder.startRecording(context);
        } catch (Exception e) {
            // Undoes each step of the try block that may have run: animation, wake lock, recorder
            // and visibility.
            stopRecordAnim();
            System.out.println("---------record error:" + e.toString());
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (voiceRecorder != null) {
                voiceRecorder.discardRecording();
            }
            setVisibility(View.INVISIBLE);
            ToastUtil.showMessage("录音失败，请重试");
            mVoiceRecorderCallback.onVoiceRecordFailure();
        }
    }

    public void showReleaseToCancelHint() {
        isWantCancel = true;
        tvRecordHint.setText("松开取消");
    }

    public void showMoveUpToCancelHint() {
        isWantCancel = false;
        tvRecordHint.setText("上滑取消");
    }

    public void discardRecording() {
        // The wake lock is released before the recorder is touched, so a throwing recorder cannot
        // leave the screen held on.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            // Only an active recording is discarded, so calling this when idle, e.g. from the
            // default touch case, just hides the view.
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
            }
        } catch (Exception e) {
        } finally {
            // Runs even if the recorder throws, so the panel is always hidden and the circle
            // stopped.
            setVisibility(View.INVISIBLE);
            stopRecordAnim();
        }
    }

    private void startRecordAnim() {
        if (mObjectAnimator == null) {
            // Created once and reused, turning the circle 360 degrees per second; a repeat count
            // of -1 makes it repeat until ended.
            mObjectAnimator = ObjectAnimator.ofFloat(ivVoiceCircle, "rotation", 0f, 360f);
            mObjectAnimator.setDuration(1000);
            mObjectAnimator.setInterpolator(new LinearInterpolator());
            mObjectAnimator.setRepeatCount(-1);
        }
        mObjectAnimator.start();
    }

    private void stopRecordAnim() {
        if (mObjectAnimator != null) {
            // end() jumps the rotation to its final value, which equals the starting angle.
            mObjectAnimator.end();
        }
    }

    public int stopRecoding() {
        // Hides the panel and frees the wake lock before stopping the recorder, so both happen
        // even if the recorder call throws.
        setVisibility(View.INVISIBLE);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The returned length goes to onVoiceRecordComplete as the voice length, documented there
        // in milliseconds.
        return voiceRecorder.stopRecoding();
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    public String getVoiceFileName() {
        return voiceRecorder.getVoiceFileName();
    }

    public boolean isRecording() {
        return voiceRecorder.isRecording();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending level messages so the handler does not update views or fire callbacks
        // after the view is detached.
        micImageHandler.removeCallbacksAndMessages(null);
        stopRecordAnim();
    }

    /**
     * Receives begin, completion, failure and per-message time updates, all sent through this
     * view's single stored callback.
     */
    public interface VoiceRecorderCallback {
        /***
         * 按下按钮时调用
         */
        void onVoiceRecordBegin();

        /**
         * 录音已结束是调用
         *
         * @param voiceFilePath
         *            录音文件存放路径
         * @param voiceTimeLength
         *            语音时间长度，单位：ms
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);

        /**
         * 录音失败
         */
        void onVoiceRecordFailure();

        /***
         * 录音时间变化回调
         */
        void updateRecordTime(long recordTime);
    }
}
