/*
 * Supplies NetworkManager with the app context, an empty extra-header map, a base URL read from
 * string resources and a configured OkHttpClient. Each getOkHttpClient call builds a new client.
 * Its interceptors run in the order they are added, so a request passes through them from top to
 * bottom and the response comes back through them in reverse.
 */
package com.syvovan.videoedit.network

import android.app.Application
import android.content.Context
import com.syvovan.main.R
import com.syvovan.main.app.MainApp
import com.syvovan.videoedit.network.intercept.ApiRequestInterceptor
import com.syvovan.videoedit.network.intercept.ApiResponseInterceptor
import com.syvovan.videoedit.network.intercept.HeadInterceptor
import com.syvovan.videoedit.network.intercept.HttpRequestInterceptor
import com.syvovan.videoedit.network.intercept.HttpResponseInterceptor
import com.valrivel.commonmodel.network.retrofit.OnNetworkNoticeListener
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OnNetworkNoticeListenerImpl(val application: Application) : OnNetworkNoticeListener {
    override fun getHttpHeader(): MutableMap<String, String> {
        return mutableMapOf()
    }

    override fun getContext(): Context {
        return application
    }

    override fun getOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(HeadInterceptor(application))
        builder.addInterceptor(HttpRequestInterceptor())
        builder.addInterceptor(HttpResponseInterceptor())

        builder.addInterceptor(HeadInterceptor(application))
        // Uses MainApp.getApplication() rather than this listener's application, so MainApp must be
        // initialized before the first request.
        builder.addInterceptor(ApiRequestInterceptor(MainApp.getApplication()))
        builder.addInterceptor(ApiResponseInterceptor())

        // A connection attempt fails after 10 seconds, and each read or write may stall for at
        // most 20 seconds. OkHttp may retry the request after a connection failure.
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(20, TimeUnit.SECONDS)
        builder.writeTimeout(20, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)

        return builder.build()
    }

    override fun getBaseURL(): String {
        return application.getString(R.string.base_url)
    }
}
