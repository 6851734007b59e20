/*
 * Logs each outgoing request's URL and body text, then passes the request on unchanged to the rest
 * of the chain. logInfo returns the same request object it receives.
 */
package com.syvovan.videoedit.network.intercept

import com.syvovan.commonlib.util.log.LogUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.nio.charset.Charset

/**
 * HTTP请求拦截器
 */
class HttpRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        request = logInfo(request)
        return chain.proceed(request)
    }

    /**
     * 请求日志
     */
    private fun logInfo(request: Request): Request {
        // The body is copied into this temporary buffer and decoded as UTF-8. With no body, an
        // empty string is logged. Any exception during logging is dropped, so the request still
        // proceeds.
        val buffer = Buffer()
        try {
            LogUtil.d("----------http url:" + request.url, "http")
            val requestBody = request.body
            requestBody?.writeTo(buffer)
            LogUtil.d("----------http request:" + buffer.readString(Charset.forName("utf-8")), "http")
        } catch (e: Exception) {
        } finally {
            buffer.close()
        }
        return request
    }
}
