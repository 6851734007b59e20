/*
 * Fluent holder of a WebView and its settings. Setters store the clients, user agent and activity,
 * and create applies them to the WebView. Later setters do not reach the WebView unless create
 * runs again. setWebView must come before create, load or reload, since they use the field
 * directly. setActivity is needed for downloads, because the download listener reads the activity
 * when a download starts.
 */
package com.syvovan.web.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvovan.commonlib.util.app.AppInfoUtils;

import java.util.Map;

/**
 * Description:webview 构造器，所有关于Webview的属性集合在这个类里面
 */

public class WebViewBuilder {

    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * When null, create builds a default user agent; otherwise this string replaces the WebView's
     * own one completely.
     */
    private String userAgentString;
    private Activity activity;


    public String getUserAgentString() {
        return userAgentString;
    }

    public WebViewBuilder setUserAgentString(String userAgentString) {
        this.userAgentString = userAgentString;
        return this;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public WebViewBuilder setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebViewBuilder setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public WebViewBuilder setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        return this;
    }

    /**
     * Needs setWebView first, and normally create, so the page loads with the configured settings
     * and clients.
     */
    public WebViewBuilder load(String url) {
        this.webView.loadUrl(url);
        return this;
    }

    public WebViewBuilder load(String url, Map<String, String> additionalHttpHeaders) {
        this.webView.loadUrl(url,additionalHttpHeaders);
        return this;
    }

    public WebViewBuilder reload() {
        this.webView.reload();
        return this;
    }

    /**
     * Settings apply only to the WebView set at call time, and clients set later are not picked
     * up.
     */
    public WebViewBuilder create(Context context) {
        WebSettings setting = webView.getSettings();
        // webview支持js
        setting.setJavaScriptEnabled(true);
        // 调整webview显示到fit_screen
        setting.setUseWideViewPort(true);
        // Together with the wide viewport, this zooms the page out so its full width fits the
        // screen.
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);
        // 设置DownloadListener，下载链接交给外部应用打开
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        // userAgent
        String userAgentString = this.userAgentString;
        // The default keeps the WebView's own user agent and adds an app token, the version name
        // and the version code separated by slashes.
        if (userAgentString == null)
            userAgentString = String.format("%s PeanutMap_Android/%s/%s", webView.getSettings().getUserAgentString(),
                    AppInfoUtils.getVersionName(context), AppInfoUtils.getVersionCode(context));
        // The local copy means the builder field stays null, so a later create call builds the
        // default string again.
        webView.getSettings().setUserAgentString(userAgentString);
        // 设置WebChromeClient
        webView.setWebChromeClient(webChromeClient == null ? new WebChromeClient() : webChromeClient);
        // 设置WebViewClient
        webView.setWebViewClient(webViewClient == null ? new WebViewClient() : webViewClient);
        // Content debugging is switched off and the default cache mode is used only from KitKat
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        return this;
    }

    public WebViewBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Inner class, so it reads the builder's current activity when a download starts rather than
     * when the listener was created.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Without an activity, or with no app able to view the URL, the download is ignored.
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }

        }
    }
}
