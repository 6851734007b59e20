package com.valrivel.commonmodel.network.retrofit

import retrofit2.Response

/**
 * What a request gave: the request began, a body, no body, or an error (network or HTTP status).
 */
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> {
            // When the message is null, the exception's toString keeps the error text non-empty.
            return ApiErrorResponse(error.message ?: error.toString())
        }

        fun <T> create(response: Response<T>): ApiResponse<T> {
            if (!response.isSuccessful) {
                // Non-2xx answers become errors, for example "404 Not Found".
                return ApiErrorResponse("${response.code()} ${response.message()}")
            }
            val body = response.body()
            // A successful answer with no body becomes ApiEmptyResponse, so
            // ApiSuccessResponse.body is never null.
            return if (body == null) ApiEmptyResponse() else ApiSuccessResponse(body)
        }
    }
}

class ApiBeginRequest<T> : ApiResponse<T>()

class ApiEmptyResponse<T> : ApiResponse<T>()

class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

class ApiErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()
