/*
 * Control layer for the player: onCreateCoverView builds a frame holding a back label and a
 * full-screen icon, and both only emit receiver events (-100, -104) for other receivers to act on.
 * The icon's field is shared with a group-value listener that is registered on bind and
 * unregistered on unbind; the listener reacts to two keys, one setting the icon's visibility and
 * one choosing which icon to show.
 */
package com.valrivel.commonmodel.player.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.valrivel.commonmodel.R;

/**
 * Back (-100) at the top left, full-screen toggle (-104) at the bottom right; the toggle shows only
 * while the group value "screen_switch_enable" is true.
 */
public class ControllerCover extends BaseCover {

    /**
     * Set in onCreateCoverView and written by the group-value listener, so the view must exist
     * before any value update arrives.
     */
    private ImageView ivSwitchScreen;

    public ControllerCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        TextView tvBack = new TextView(context);
        tvBack.setText("返回");
        tvBack.setTextColor(Color.WHITE);
        tvBack.setOnClickListener(v -> notifyReceiverEvent(-100, null));
        layout.addView(tvBack, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        ivSwitchScreen = new ImageView(context);
        ivSwitchScreen.setImageResource(R.drawable.model_player_icon_full_screen);
        ivSwitchScreen.setVisibility(View.GONE);
        ivSwitchScreen.setOnClickListener(v -> notifyReceiverEvent(-104, null));
        layout.addView(ivSwitchScreen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return layout;
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        getGroupValue().registerOnGroupValueUpdateListener(onGroupValueUpdateListener);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        // Unregistering keeps the group from calling into this cover's views after it leaves the
        // group.
        getGroupValue().unregisterOnGroupValueUpdateListener(onGroupValueUpdateListener);
    }

    private final IReceiverGroup.OnGroupValueUpdateListener onGroupValueUpdateListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            // Only these two keys reach onValueUpdate, which is why its else branch can treat
            // every other key as "isLandscape".
            return new String[]{"screen_switch_enable", "isLandscape"};
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            if (key.equals("screen_switch_enable")) {
                // The value is unboxed as boolean, so a non-Boolean value throws
                // ClassCastException and a null throws NullPointerException.
                ivSwitchScreen.setVisibility((boolean) value ? View.VISIBLE : View.GONE);
            } else {
                // Example: "isLandscape" set to true swaps in the exit-full-screen icon, and false
                // restores the full-screen one.
                ivSwitchScreen.setImageResource((boolean) value ? R.drawable.model_player_icon_exit_full_screen : R.drawable.model_player_icon_full_screen);
            }
        }
    };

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
        // Low level 1 places it above GestureCover at low level 0.
        return levelLow(1);
    }
}
