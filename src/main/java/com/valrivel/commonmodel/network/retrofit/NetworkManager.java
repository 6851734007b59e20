package com.valrivel.commonmodel.network.retrofit;

import android.app.Application;

/**
 * Holds the host app's network settings (base URL, OkHttpClient) for RetrofitManager and BaseRetrofit.
 */
public class NetworkManager {
    /**
     * Null until init runs; RetrofitManager reads it for every base URL.
     */
    public static OnNetworkNoticeListener onNetworkNoticeListener;

    /**
     * Call this before the first RetrofitManager.getBaseURL, or that read fails.
     */
    public static void init(Application application, OnNetworkNoticeListener listener) {
        onNetworkNoticeListener = listener;
    }
}
