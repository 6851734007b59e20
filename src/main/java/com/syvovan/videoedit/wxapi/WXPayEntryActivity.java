/*
 * Receives WeChat payment results after the WeChat app returns to this process. onCreate and
 * onNewIntent each pass the delivered intent to an IWXAPI built with the pay app ID, and the SDK
 * then calls back into onReq or onResp. A pay-type response shows a toast and logs the code. On
 * success it also marks the user as VIP and sends a local ACTION_PAY_SUCCESS broadcast before the
 * activity finishes.
 */
package com.syvovan.videoedit.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvovan.commonlib.util.log.LogUtil;
import com.syvovan.main.module.vip.WeChatPayHelper;
import com.valrivel.commonmodel.manager.UserManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Action of the in-process broadcast that listeners register for to learn that a payment
     * succeeded.
     */
    public static final String ACTION_PAY_SUCCESS = "ACTION_PAY_SUCCESS";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The false argument turns off the SDK's signature check. The api field must be set here
        // before onNewIntent can use it.
        api = WXAPIFactory.createWXAPI(this, WeChatPayHelper.Companion.getAPP_ID(), false);

        // If the intent cannot be parsed, the exception is only printed and the activity stays
        // open, because finish is never reached.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer intent rather
        // than the one from the first launch.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; this activity only handles responses.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A null response has nothing to report, so the activity closes at once.
        if (resp == null) {
            finish();
            return;
        }

        // Responses of any other type leave the activity open without a toast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            weChatPayFinish(resp);
        }
    }

    private void weChatPayFinish(BaseResp resp) {
        // The cast relies on onResp forwarding only pay-type responses.
        PayResp payResp = (PayResp) resp;
        // This text is kept for codes -1, -3 and -5 and for any code not listed. For example, an
        // errCode of -3 ends with the toast 支付失败.
        String result = "支付失败";
        switch (resp.errCode) {
            case 0:
                // 支付成功
                weChatPaySuccess(payResp);
                result = "支付成功";
                break;
            case -1:
                // 支付失败
                break;
            case -2:
                // 已取消
                result = "取消支付";
                break;
            case -3:
                // 发送失败
                break;
            case -4:
                // 授权被拒绝
                result = "支付被拒绝";
                break;
            case -5:
                // 不支持
                break;
            default:

        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        // The log holds the raw SDK error string and code, so each failure case can be told apart
        // even though several share one toast.
        LogUtil.d(resp.errStr + "---------" + resp.errCode, "-----------wechat pay");
        // The activity closes whatever the outcome, returning the user to the screen that started
        // the payment.
        finish();
    }

    private void weChatPaySuccess(PayResp payResp) {
        // The user becomes VIP before the broadcast goes out, so receivers that read the user
        // state already see the change.
        UserManager.Companion.getInstance().becomeVip();
        sendPaySuccessBroad(this);
    }

    /**
     * Static, so it can be called without this activity. A LocalBroadcastManager broadcast is
     * delivered only to receivers inside this app.
     */
    public static void sendPaySuccessBroad(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PAY_SUCCESS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
