/*
 * Starts a WeChat payment from order fields supplied by the server. It creates the API object for
 * the bean's app id and stops with a toast if WeChat is missing or reports an API level below the
 * required threshold. Otherwise it registers the app and sends a PayReq with the signed fields
 * copied over.
 */
package com.syvovan.main.module.vip

import android.content.Context
import android.widget.Toast
import com.syvovan.main.service.response.WeChatPay
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatPayHelper {
    fun pay(context: Context, bean: WeChatPay) {
        payWeChat(context, bean)
    }

    private fun payWeChat(context: Context, bean: WeChatPay) {
        // The app id is also stored in the public companion APP_ID, so other code can read the id
        // used by the latest payment.
        APP_ID = bean.appid
        val api = WXAPIFactory.createWXAPI(context, APP_ID)
        if (!isSupportPay(context, api)) {
            return
        }
        api.registerApp(bean.appid)

        val request = PayReq()
        request.appId = bean.appid
        request.partnerId = bean.partnerid
        request.prepayId = bean.prepayid
        request.packageValue = bean.pkgnameval
        request.nonceStr = bean.noncestr
        request.timeStamp = bean.timestamp
        request.sign = bean.sign

        api.sendReq(request)
    }

    private fun isSupportPay(context: Context, api: IWXAPI): Boolean {
        return if (api.isWXAppInstalled && api.wxAppSupportAPI >= 0x22000001) true
        else {
            Toast.makeText(context, "请安装最新版微信", Toast.LENGTH_SHORT).show()
            false
        }
    }

    companion object {
        var APP_ID = ""
    }
}
