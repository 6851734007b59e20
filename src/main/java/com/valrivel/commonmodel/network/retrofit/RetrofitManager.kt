package com.valrivel.commonmodel.network.retrofit

import com.valrivel.commonmodel.network.retrofit.base.BaseRetrofit

/**
 * Builds the app's service interfaces against the base URL the host app gives NetworkManager.
 */
class RetrofitManager : BaseRetrofit() {
    companion object {
        /**
         * Built once, on first use; Kotlin's lazy is synchronized by default.
         */
        val instance: RetrofitManager by lazy {
            RetrofitManager()
        }
    }

    override fun getBaseURL(): String {
        // Throws if NetworkManager.init has not run yet.
        return NetworkManager.onNetworkNoticeListener.baseURL
    }

    fun <T> create(service: Class<T>): T {
        return createRetrofit().create(service)
    }
}
