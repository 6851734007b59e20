/*
 * Declares the POST endpoints that Retrofit turns into the calls MainRepository hands out, and
 * each method sends its request object as the body through the configured converter. The paths
 * have no leading slash, so Retrofit resolves them relative to the base URL's path. Every method
 * returns DirectCall wrapping ApiResponse and BaseResponse instead of Retrofit's Call, which works
 * only if a matching call adapter factory is registered.
 */
package com.syvovan.main.service

import com.syvovan.main.service.request.CheckPayResultRequest
import com.syvovan.main.service.request.CreateOrderRequest
import com.syvovan.main.service.request.GetDeviceCodeRequest
import com.syvovan.main.service.request.GetImageStickerListRequest
import com.syvovan.main.service.request.GetOrderPriceRequest
import com.syvovan.main.service.request.GetUserInfoRequest
import com.syvovan.main.service.request.WeChatLoginRequest
import com.syvovan.main.service.response.DeviceCodeBean
import com.syvovan.main.service.response.ImageSticker
import com.syvovan.main.service.response.OrderBean
import com.syvovan.main.service.response.OrderPayInfoBean
import com.syvovan.main.service.response.PayResultBean
import com.syvovan.main.service.response.WeChatLoginResult
import com.valrivel.commonmodel.database.bean.User
import com.valrivel.commonmodel.network.retrofit.ApiResponse
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse
import com.valrivel.commonmodel.network.retrofit.bean.DirectCall
import retrofit2.http.Body
import retrofit2.http.POST

interface MainInterface {

    @POST("api/user/initdevcode")
    fun getDeviceCode(@Body request: GetDeviceCodeRequest): DirectCall<ApiResponse<BaseResponse<DeviceCodeBean>>>

    @POST("api/user/getuinfo")
    fun getUserInfo(@Body request: GetUserInfoRequest): DirectCall<ApiResponse<BaseResponse<User>>>

    @POST("api/uorder/getpricelist")
    fun getOrderPrice(@Body request: GetOrderPriceRequest): DirectCall<ApiResponse<BaseResponse<OrderBean>>>

    @POST("api/uorder/createorderpay")
    fun createOrder(@Body request: CreateOrderRequest): DirectCall<ApiResponse<BaseResponse<OrderPayInfoBean>>>

    @POST("api/uorder/checkpay")
    fun checkPayResult(@Body request: CheckPayResultRequest): DirectCall<ApiResponse<BaseResponse<PayResultBean>>>

    /**
     * This call uses a path under api/vedit instead of api/user or api/uorder, and its response
     * type is a single ImageSticker, not a list.
     */
    @POST("api/vedit/loadconf")
    fun getImageStickerList(@Body request: GetImageStickerListRequest): DirectCall<ApiResponse<BaseResponse<ImageSticker>>>

    /**
     * Sends the profile fields from WeChatLoginRequest and returns WeChatLoginResult, not the User
     * that getUserInfo returns.
     */
    @POST("api/user/oauthlogin")
    fun weChatLogin(@Body request: WeChatLoginRequest): DirectCall<ApiResponse<BaseResponse<WeChatLoginResult>>>

}
