/*
 * Exposes the app's backend calls through a Retrofit-generated MainInterface built from
 * RetrofitManager.instance. Callers pass a request object to one of the seven methods, which
 * forwards it unchanged and returns the DirectCall the interface produced. Nothing here runs,
 * retries or inspects that call, so running it and handling its errors are left to whoever
 * receives it. The only shared state is the lazily created interface.
 */
package com.syvovan.main.repository

import com.syvovan.main.service.MainInterface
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
import com.valrivel.commonmodel.network.retrofit.RetrofitManager
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse
import com.valrivel.commonmodel.network.retrofit.bean.DirectCall

class MainRepository {

    /**
     * The interface is built on the first method call, not when the repository is constructed, so
     * RetrofitManager only has to be ready by then. Kotlin's default lazy is synchronized, so
     * concurrent first calls get one instance.
     */
    private val mainInterface: MainInterface by lazy {
        RetrofitManager.instance.create(MainInterface::class.java)
    }

    /**
     * Returns the device-code call as it is; the request class has no fields, so the caller adds
     * no data to the body.
     */
    fun getDeviceCode(request: GetDeviceCodeRequest): DirectCall<ApiResponse<BaseResponse<DeviceCodeBean>>> {
        return mainInterface.getDeviceCode(request)
    }

    fun getUserInfo(request: GetUserInfoRequest): DirectCall<ApiResponse<BaseResponse<User>>> {
        return mainInterface.getUserInfo(request)
    }

    fun getOrderPrice(request: GetOrderPriceRequest): DirectCall<ApiResponse<BaseResponse<OrderBean>>> {
        return mainInterface.getOrderPrice(request)
    }

    fun createOrder(request: CreateOrderRequest): DirectCall<ApiResponse<BaseResponse<OrderPayInfoBean>>> {
        return mainInterface.createOrder(request)
    }

    fun checkPayResult(request: CheckPayResultRequest): DirectCall<ApiResponse<BaseResponse<PayResultBean>>> {
        return mainInterface.checkPayResult(request)
    }

    fun getImageStickerList(request: GetImageStickerListRequest): DirectCall<ApiResponse<BaseResponse<ImageSticker>>> {
        return mainInterface.getImageStickerList(request)
    }

    fun weChatLogin(request: WeChatLoginRequest): DirectCall<ApiResponse<BaseResponse<WeChatLoginResult>>> {
        return mainInterface.weChatLogin(request)
    }
}
