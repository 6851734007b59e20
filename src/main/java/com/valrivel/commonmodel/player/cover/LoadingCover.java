/*
 * Loading spinner overlay: a centred ProgressBar in a frame that starts hidden, driven only by
 * player and error events, with no receiver events sent or handled.
 */
package com.valrivel.commonmodel.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * Spinner from a new data source until the picture starts, or the play ends or fails.
 */
public class LoadingCover extends BaseCover {

    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layout.setVisibility(View.GONE);
        return layout;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Example: setting a data source shows the spinner and render start then hides it; events
        // not listed, such as pause, leave its visibility as it was.
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET://数据源设置
                setCoverVisibility(View.VISIBLE);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START://开始渲染
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE://播放完成
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP://停止
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESET://重置
                setCoverVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // Any error code hides it, so the spinner does not keep turning behind ErrorCover.
        setCoverVisibility(View.GONE);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        // Medium level 1 keeps it under CompleteCover's medium level 2.
        return levelMedium(1);
    }
}
