/*
 * Small helpers for WebView pages: they read query parameters from URL strings, move back through
 * page history or close the activity, and recognise a back key press.
 */
package com.syvovan.web.module.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewUtils {

    /**
     * 获取url中的全部查询参数
     */
    public static Map<String, String> getParams(String url) {
        // getQueryParameterNames only works on hierarchical URIs; an opaque URI such as mailto:x
        // throws UnsupportedOperationException.
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<>();
        java.util.Set<String> set = uri.getQueryParameterNames();
        for (String key : set) {
            // When a key repeats, as in ?a=1&a=2, getQueryParameter returns only the first value,
            // so the map holds a=1.
            params.put(key, getQueryParameter(uri, key));
        }
        return params;
    }

    /**
     * Both a missing key and an empty value give "", so callers never receive null.
     */
    public static String getParam(Map<String, String> params, String key) {
        String result = params.get(key);
        if (TextUtils.isEmpty(result)) {
            return "";
        } else {
            return result;
        }
    }

    public static String getQueryParameter(Uri uri, String paramName) {
        // getQueryParameter already decodes the value.
        return uri.getQueryParameter(paramName);
    }

    public static String getQueryParameter(String url, String paramName) {
        Uri uri = Uri.parse(url);
        return getQueryParameter(uri, paramName);
    }


    /**
     * Steps back through the WebView history while there is any, and closes the activity only when
     * the first page is showing.
     */
    public static void back(Activity activity, WebView webView) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    /**
     * Only the key-down half of a back press counts, so one press is not handled twice.
     */
    public boolean isBackPress(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN);
    }
}
