/*
 * A playerbase cover shown over ad playback. It displays the remaining time in whole seconds,
 * shows a skip button once five seconds have played, optionally shows a full-screen toggle, and
 * opens the ad URL in a web page when the cover is tapped. The view comes from onCreateCoverView.
 * onReceiverBind looks up its children and registers a group-value listener, and onReceiverUnBind
 * removes that listener. Both the timer callback and private event -201 feed updateUI. Button
 * clicks do not change state here; they send receiver events -104 and -105 for other receivers to
 * handle.
 */
package com.valrivel.commonmodel.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovan.commonlib.util.app.AppInfoUtils;
import com.syvovan.commonlib.util.ex.ViewExtensionKt;
import com.syvovan.componentlib.manager.ServiceManager;
import com.valrivel.commonmodel.R;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

public class AdControlCover extends BaseCover implements OnTimerUpdateListener, View.OnClickListener {

    /**
     * Only the three-argument constructor can set this to true. Otherwise the full-screen toggle
     * is hidden.
     */
    private boolean isNeedSwitchFullScreen = false;

    private TextView tvLeaveTime;

    private ImageView ivSwitchFullScreen;

    private TextView tvJumpAd;

    /**
     * Null when the one-argument constructor is used, in which case tapping the cover does
     * nothing.
     */
    private String adJumpUrl;

    private ViewGroup flAdControllerCoverAll;

    public AdControlCover(Context context) {
        super(context);
    }

    public AdControlCover(Context context, String adJumpUrl) {
        this(context);
        this.adJumpUrl = adJumpUrl;
    }

    public AdControlCover(Context context, String adJumpUrl, boolean isNeedSwitchFullScreen) {
        this(context, adJumpUrl);
        this.isNeedSwitchFullScreen = isNeedSwitchFullScreen;
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();

        // The views must be found before the listener is registered, because an isLandscape update
        // calls setSwitchScreenIcon, which uses flAdControllerCoverAll and ivSwitchFullScreen.
        initView();

        getGroupValue().registerOnGroupValueUpdateListener(mOnGroupValueUpdateListener);

    }

    private void initView() {
        tvLeaveTime = getView().findViewById(R.id.tvAdLeaveTime);
        flAdControllerCoverAll = getView().findViewById(R.id.flAdControllerCoverAll);
        tvJumpAd = getView().findViewById(R.id.tvJumpAd);
        flAdControllerCoverAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty treats both null and "" as empty, so neither opens a web page.
                if (!TextUtils.isEmpty(adJumpUrl))
                    ServiceManager.Companion.getInstance().getWebService().goToWebActivity(getContext(), adJumpUrl);
            }
        });

        ivSwitchFullScreen = getView().findViewById(R.id.ivSwitchFullScreen);
        // INVISIBLE keeps the icon's layout space, so the other controls do not shift.
        if (!isNeedSwitchFullScreen)
            ivSwitchFullScreen.setVisibility(View.INVISIBLE);
        ivSwitchFullScreen.setOnClickListener(this);
        tvJumpAd.setOnClickListener(this);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        // Pairs with the registration in onReceiverBind, so the group stops notifying this cover
        // once it is unbound.
        getGroupValue().unregisterOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
    }


    private IReceiverGroup.OnGroupValueUpdateListener mOnGroupValueUpdateListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            // Only updates for these keys reach onValueUpdate. Of them, only isLandscape changes
            // the view.
            return new String[]{
                    "complete_show",
                    "timer_update_enable",
                    "data_source",
                    "isLandscape",
                    "controller_top_enable"
            };
        }


        @Override
        public void onValueUpdate(String key, Object value) {
            if (key.equals("complete_show")) {
                boolean isComplete = (boolean) value;
            } else if (key.equals("data_source")) {
                DataSource dataSource = (DataSource) value;
            } else if (key.equals("isLandscape")) {
                // The value must be a Boolean. A null value would throw when it is unboxed.
                setSwitchScreenIcon((boolean) value);
            }
        }
    };


    private void setSwitchScreenIcon(boolean isFullScreen) {
        // In landscape, the top padding equals the status bar height. Switching back sets it to 0,
        // so padding does not build up across toggles.
        if (isFullScreen) {
            ViewExtensionKt.setPaddingTop(flAdControllerCoverAll, AppInfoUtils.getStatusBarHeight(getContext()));
        } else {
            ViewExtensionKt.setPaddingTop(flAdControllerCoverAll,0);
        }
        // The icon shows the action now available: "exit full screen" while in full screen, "full
        // screen" otherwise.
        ivSwitchFullScreen.setImageResource(isFullScreen ? R.drawable.model_player_icon_exit_full_screen : R.drawable.model_player_icon_full_screen);
    }


    @Override
    public void onTimerUpdate(int currentTime, int duration, int bufferPercentage) {
        // bufferPercentage is ignored; only the position and duration matter to this cover.
        updateUI(currentTime, duration);
    }

    private void updateUI(int currentTime, int duration) {
        // remaining seconds, rounded up
        int time = duration - currentTime;
        // Any leftover part of a second rounds the count up. For example, duration 15000 and
        // current 3200 give 11800, which is 11 whole seconds plus 800, so it shows "12S". Exactly
        // 3000 remaining shows "3S".
        int extraTime = (time % 1000);
        time = time / 1000;
        if (extraTime != 0)
            time = time + 1;
        tvLeaveTime.setText(time + "S");
        // Uses whole elapsed seconds. At 4999 ms the skip button is hidden (4); at 5000 ms it is
        // shown (5).
        if (currentTime / 1000 >= 5) {
            tvJumpAd.setVisibility(View.VISIBLE);
        } else {
            tvJumpAd.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99031:
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                // Resets the display for the new source: it shows "0S" and hides the skip button.
                updateUI(0, 0);
                DataSource dataSource = (DataSource) bundle.getSerializable("serializable_data");
                // Publishing the source under "data_source" passes it to the other receivers in
                // the group, and to this cover's own listener.
                getGroupValue().putObject("data_source", dataSource);
                break;
        }
    }


    /**
     * 事件 -201 携带播放位置和总时长
     */
    @Override
    public Bundle onPrivateEvent(int code, Bundle bundle) {
        if (code == -201) {
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, so a bundle without these arguments
                // is treated as position 0 and duration 0.
                int position = bundle.getInt("int_arg1");
                int duration = bundle.getInt("int_arg2");
                updateUI(position, duration);
            }
        }
        // Returns no reply to the sender of the private event.
        return null;
    }


    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }


    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }


    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.model_player_layout_ad_controller_cover, null);
    }


    @Override
    public int getCoverLevel() {
        return levelLow(1);
    }

    @Override
    public void onClick(View view) {
        // Both events are sent with no bundle. This cover relies on whichever receiver handles
        // -104 or -105 to toggle the screen or skip the ad.
        if (view.getId() == R.id.ivSwitchFullScreen) {
            //切换全屏
            notifyReceiverEvent(-104, null);
        } else if (view.getId() == R.id.tvJumpAd) {
            //跳过广告
            notifyReceiverEvent(-105, null);
        }
    }
}
