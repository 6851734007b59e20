// Stand-in for Alipay's pay SDK (com.alipay.sdk:alipaysdk-android). The served SDK can't run here: with
// no Alipay app it opens its H5 pay page and talks to Alipay's servers, and payV2 waits on that page.
// This one hands the order to no one, so no payment is ever completed: payV2 answers resultStatus 6001
// (not completed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未安装支付宝");
        return result;
    }
}
