package com.syvovan.main.module.puzzle;

import android.widget.ImageView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.qiniu.pili.droid.shortvideo.PLVideoMixItem;

/**
 * One slot of the puzzle: its play view and cover, the mix item once a video is chosen, the
 * video's duration and its play state.
 */
public class VideoPuzzle {
    private final PLVideoTextureView playView;
    private final ImageView coverView;
    /**
     * Null until a video is chosen for this slot.
     */
    private PLVideoMixItem videoMixItem;
    private long duration;
    /**
     * Set true by completion and left true until the owner resets it.
     */
    private boolean isPlayComplete;
    private boolean isPlayPause;

    public VideoPuzzle(PLVideoTextureView playView, ImageView coverView) {
        this.playView = playView;
        this.coverView = coverView;
        // The activity's timer restarts the clips once every slot has played to its end.
        playView.setOnCompletionListener(() -> isPlayComplete = true);
    }

    public PLVideoTextureView getPlayView() {
        return playView;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public PLVideoMixItem getVideoMixItem() {
        return videoMixItem;
    }

    public void setVideoMixItem(PLVideoMixItem videoMixItem) {
        this.videoMixItem = videoMixItem;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPlayComplete() {
        return isPlayComplete;
    }

    public void setPlayComplete(boolean playComplete) {
        isPlayComplete = playComplete;
    }

    public boolean isPlayPause() {
        return isPlayPause;
    }

    public void setPlayPause(boolean playPause) {
        isPlayPause = playPause;
    }
}
