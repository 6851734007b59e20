/*
 * Error overlay: an opaque black label that starts hidden, shows on any error event and is hidden
 * again only by the data-source-set player event.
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
 * Shown when the player reports an error, until a new data source is set.
 */
public class ErrorCover extends BaseCover {

    public ErrorCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        TextView view = new TextView(context);
        view.setText("视频播放出错");
        view.setTextColor(Color.WHITE);
        // Opaque, unlike CompleteCover's translucent background, so the failed video is fully
        // hidden.
        view.setBackgroundColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {//数据源设置
            setCoverVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // Every error code shows it; neither the code nor the bundle is read.
        setCoverVisibility(View.VISIBLE);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        // High level 1 is the highest level of these player covers, so it sits over the loading
        // and complete overlays.
        return levelHigh(1);
    }
}
