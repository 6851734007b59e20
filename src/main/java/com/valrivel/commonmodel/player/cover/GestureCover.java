/*
 * Transparent full-size view whose touches go to a GestureDetector; a double tap reads the group's
 * "screen_switch_enable" flag at that moment and only then emits receiver event -104.
 */
package com.valrivel.commonmodel.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * The gesture layer under the controls: a double tap asks for the full-screen toggle (-104) while
 * "screen_switch_enable" is true.
 */
public class GestureCover extends BaseCover {

    public GestureCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        View view = new View(context);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector only sees the rest of a gesture when onDown returns true;
                // returning false here would stop double taps from being detected.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getGroupValue().getBoolean("screen_switch_enable")) {
                    notifyReceiverEvent(-104, null);
                }
                // Consumes the double tap even when switching is disabled.
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        return view;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        // Low level 0, the lowest cover level used here, keeps it beneath ControllerCover's
        // buttons.
        return levelLow(0);
    }
}
