package com.valrivel.commonmodel.network.retrofit;

import android.content.Context;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 网络请求通知
 */
public interface OnNetworkNoticeListener {
    /**
     * 请求地址Url
     */
    String getBaseURL();

    /**
     * 请求头
     */
    Map<String, String> getHttpHeader();

    /**
     * 上下文
     */
    Context getContext();

    /**
     * 自定义OkHttpClient
     */
    OkHttpClient getOkHttpClient();
}
