/*
 * Lets a Retrofit interface method declared as DirectCall<ApiResponse<R>> run its request
 * synchronously. get checks the declared type and reports R as the body type to parse. adapt then
 * executes the call and wraps the ApiResponse built from either the response or the exception.
 */
package com.valrivel.commonmodel.network.retrofit

import com.valrivel.commonmodel.network.retrofit.bean.DirectCall
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * For methods returning DirectCall<ApiResponse<R>>: runs the request at once on the calling thread and
 * hands back its result.
 */
class DirectCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next factory for other return types.
        if (getRawType(returnType) != DirectCall::class.java) return null
        val apiType = getParameterUpperBound(0, returnType as ParameterizedType)
        // A DirectCall of anything other than ApiResponse fails at setup with
        // IllegalArgumentException.
        require(getRawType(apiType) == ApiResponse::class.java) { "type must be ApiResponse" }
        val bodyType = getParameterUpperBound(0, apiType as ParameterizedType)
        return object : CallAdapter<Any, DirectCall<ApiResponse<Any>>> {
            override fun responseType(): Type = bodyType

            override fun adapt(call: Call<Any>): DirectCall<ApiResponse<Any>> {
                val result = try {
                    ApiResponse.create(call.execute())
                } catch (e: Exception) {
                    ApiResponse.create<Any>(e)
                }
                return DirectCall(result)
            }
        }
    }
}
