/*
 * End-of-playback overlay: it starts hidden, onPlayerEvent shows it when playback completes and
 * hides it when a new data source is set, and a tap hides it and passes receiver event -111
 * through the group via notifyReceiverEvent.
 */
package com.valrivel.commonmodel.player.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * Shown when the play completes; a tap asks for a replay (-111).
 */
public class CompleteCover extends BaseCover {

    public CompleteCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        TextView view = new TextView(context);
        view.setText("重播");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        view.setGravity(Gravity.CENTER);
        // Hidden from creation, so nothing covers the video before the first completion.
        view.setVisibility(View.GONE);
        view.setOnClickListener(v -> {
            // Hides itself before notifying, so the overlay is already gone whatever a receiver
            // does with the event.
            setCoverVisibility(View.GONE);
            notifyReceiverEvent(-111, null);
        });
        return view;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE) {//播放完成
            setCoverVisibility(View.VISIBLE);
        } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {//数据源设置
            setCoverVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        // Medium level 2 ranks it above LoadingCover's medium 1 and below ErrorCover's high level.
        return levelMedium(2);
    }
}
