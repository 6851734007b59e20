/*
 * Handles Retrofit methods declared as LiveData<ApiResponse<R>>. get validates the nested type and
 * reports R as the body type. adapt wraps each Call in a LiveData that enqueues the call at most
 * once. The begin marker is set directly in onActive, and the result arrives from Retrofit's
 * callback through postValue.
 */
package com.valrivel.commonmodel.network.retrofit

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * For methods returning LiveData<ApiResponse<R>>: the request starts when the LiveData gets its first
 * active observer, which sees ApiBeginRequest and then the result.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java) return null
        val apiType = getParameterUpperBound(0, returnType as ParameterizedType)
        require(getRawType(apiType) == ApiResponse::class.java) { "type must be ApiResponse" }
        val bodyType = getParameterUpperBound(0, apiType as ParameterizedType)
        return object : CallAdapter<Any, LiveData<ApiResponse<Any>>> {
            override fun responseType(): Type = bodyType

            override fun adapt(call: Call<Any>): LiveData<ApiResponse<Any>> {
                return object : LiveData<ApiResponse<Any>>() {
                    /**
                     * onActive fires again each time an observer returns after all observers left;
                     * compareAndSet lets only the first activation enqueue the call.
                     */
                    private val started = AtomicBoolean(false)

                    override fun onActive() {
                        if (!started.compareAndSet(false, true)) return
                        // setValue is used because onActive runs on the main thread, so observers
                        // see ApiBeginRequest before any posted result.
                        value = ApiBeginRequest()
                        call.enqueue(object : Callback<Any> {
                            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                                // postValue is used because the callback may not run on the main
                                // thread. An HTTP error status also arrives here and becomes an
                                // ApiErrorResponse.
                                postValue(ApiResponse.create(response))
                            }

                            override fun onFailure(call: Call<Any>, t: Throwable) {
                                postValue(ApiResponse.create(t))
                            }
                        })
                    }
                }
            }
        }
    }
}
