/*
 * Static helpers that put the WebView layout into a container, tear a WebView down, and build a
 * user agent string in the same format WebViewBuilder uses by default.
 */
package com.syvovan.web.module.web;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvovan.commonlib.util.app.AppInfoUtils;
import com.syvovan.web.R;

/**
 * 添加、移除WebView
 */
public class WebViewHelper {
    public static WebViewHolder addWebView(Activity activity, ViewGroup root_web_view) {
        // Because a root is passed, the layout is attached to it and the root itself is returned,
        // so the holder finds its views within the container.
        View view = View.inflate(activity, R.layout.web_include_web_view, root_web_view);
        return new WebViewHolder(view);
    }

    public static void removeWebView(ViewGroup root_web_view, WebView webView) {
        // Listeners and clients are removed before destroy, so late callbacks cannot reach the
        // fragment after teardown.
        webView.setOnTouchListener(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
        // The container is emptied after destroy, so the destroyed WebView is no longer in the
        // layout.
        root_web_view.removeAllViews();
    }

    /**
     * UA
     */
    public static String getUserAgentString(WebView webView, String appName) {
        // An empty app name keeps the default product token.
        return String.format("%s %s/%s/%s", webView.getSettings().getUserAgentString(), TextUtils.isEmpty(appName) ? "PeanutMap_Android" : appName,
                AppInfoUtils.getVersionName(webView.getContext()), AppInfoUtils.getVersionCode(webView.getContext()));
    }

}
