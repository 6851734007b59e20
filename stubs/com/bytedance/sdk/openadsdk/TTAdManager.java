// Stand-in for the Pangle ad SDK's TTAdManager: makes ad loaders that have no ad to give.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    /** Error code and message a splash request gets: there is no ad service behind this stand-in. */
    static final int NO_AD = -1;
    static final String NO_AD_MESSAGE = "no ad available";

    public TTAdNative createAdNative(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // timeoutMs is ignored; onTimeout never fires.
        return (adSlot, listener, timeoutMs) ->
                mainHandler.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }
}
