/*
 * Drives the VIP purchase flow through MainRepository: it loads the price options, creates an
 * order for a chosen price and pay type, and later checks whether that order was paid. Results go
 * out through LiveData posted from inside safeRequest. getPayOrderInfo stores the returned order
 * number that checkIsNeedCheckPayStatus depends on, so it must succeed first or the check does
 * nothing.
 */
package com.syvovan.main.module.vip

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.syvovan.main.base.SafeViewModel
import com.syvovan.main.repository.MainRepository
import com.syvovan.main.service.request.CheckPayResultRequest
import com.syvovan.main.service.request.CreateOrderRequest
import com.syvovan.main.service.request.GetOrderPriceRequest
import com.syvovan.main.service.response.OrderBean
import com.syvovan.main.service.response.OrderPayInfoBean
import com.syvovan.main.service.response.OrderPrice
import com.syvovan.main.service.response.PayResultBean
import com.valrivel.commonmodel.network.retrofit.ApiResponse
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse
import com.valrivel.commonmodel.network.retrofit.bean.DirectCall

class PurchaseVipViewModel(application: Application) : SafeViewModel(application) {
    private val mainRepository by lazy {
        MainRepository()
    }

    /**
     * Empty until an order is created successfully; it keeps the latest order number and is never
     * cleared here.
     */
    private var orderNo = ""

    val orderInfoLiveData = MutableLiveData<ApiResponse<BaseResponse<OrderBean>>>()

    val orderPayInfoLiveData = MutableLiveData<ApiResponse<BaseResponse<OrderPayInfoBean>>>()

    val paySuccessLiveData = MutableLiveData<Boolean>()

    fun getPriceInfo() {
        safeRequest {
            orderInfoLiveData.postValue(
                mainRepository.getOrderPrice(
                    GetOrderPriceRequest()
                ).result
            )
        }
    }

    fun getPayOrderInfo(orderPrice: OrderPrice, orderPayType: VipPay) {
        safeRequest {
            val request = CreateOrderRequest(orderPrice.proid.toString(), orderPayType.type.toString())
            val bean = mainRepository.createOrder(request)
            // orderNo is only replaced on success, so a failed create keeps any earlier number
            // while the failed result is still posted.
            if (bean.isResponseSuccess()) {
                val data = bean.getBusinessData<OrderPayInfoBean>()!!
                orderNo = data.orderno
            }
            orderPayInfoLiveData.postValue(bean.result)
        }
    }

    fun checkIsNeedCheckPayStatus() {
        if (TextUtils.isEmpty(orderNo).not()) {
            safeRequest {
                val bean = mainRepository.checkPayResult(
                    CheckPayResultRequest(
                        orderNo
                    )
                )
                // Only a confirmed payment posts true; an unpaid or failed check posts nothing, so
                // observers never receive false.
                if (bean.isResponseSuccess() && bean.getBusinessData<PayResultBean>()!!.judgeHasPay()) {
                    paySuccessLiveData.postValue(true)
                }
            }
        }
    }
}
