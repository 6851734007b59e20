package com.syvovan.main.service.response;

import java.util.Map;

/**
 * Alipay's payV2 answer; resultStatus "9000" means paid. A null map leaves it null.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            // A map without "resultStatus" also leaves the status null.
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
