/*
 * Lets the rest of the chain run first, then logs the body of successful responses and returns the
 * response itself to the caller.
 */
package com.syvovan.videoedit.network.intercept

import com.syvovan.commonlib.util.log.LogUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.nio.charset.Charset

/**
 * HTTP应答拦截器
 */
class HttpResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val response: Response = chain.proceed(request)
        logInfo(response)
        return response
    }

    /**
     * 应答日志
     */
    private fun logInfo(response: Response) {
        try {
            if (response.isSuccessful) {
                val responseBody: ResponseBody? = response.body
                val source = responseBody?.source()
                // Buffers the whole body inside the source, so it can be read for the log.
                source?.request(Long.MAX_VALUE)
                val buffer = source?.buffer
                var charset = Charset.defaultCharset()
                val contentType = responseBody?.contentType()
                if (contentType != null) {
                    charset = contentType.charset(charset)
                }
                // Reading a clone leaves the source's buffer untouched, so the caller can still
                // read the body. The charset comes from Content-Type and falls back to the
                // platform default.
                val json = buffer?.clone()?.readString(charset) ?: ""
                LogUtil.d("-------------http response:$json", "http")
            }
        } catch (e: Exception) {
        }
    }
}
