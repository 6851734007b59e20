// Stand-in for the Pangle ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk). No ad service
// here: init does nothing and the manager's ad requests answer that no ad is available.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
