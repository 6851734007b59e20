/*
 * Web view client for a WebFragment that keeps navigation in-app. It sends phone and SMS links to
 * the system and reloads http(s) links through the fragment's view model with a Referer header.
 * Other schemes go to any app able to view them. It also switches the fragment between loading and
 * content as pages start and finish.
 */
package com.syvovan.web.module.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvovan.commonlib.util.system.SystemIntentUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 网页的WebViewClient，处理url跳转和页面加载状态
 */

public class MyWebViewClient extends WebViewClient {
    private boolean isFirstWebPageOpen = true;
    private WebFragment webFragment;
    /**
     * One map is reused on every navigation; its Referer entry is overwritten each time.
     */
    private Map<String, String> mHeader = new HashMap<>();

    public MyWebViewClient(String url, WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    /**
     * 重写此方法，可以让网页在加载的时候仍然显示本应用的“网页界面” 同时仍然使用同一个WebView实例
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every branch returns true, so the WebView never loads a URL by itself; each link goes
        // through one of these paths.
        if (url.startsWith("tel:") || url.startsWith("sms:")) {
            SystemIntentUtils.toUrl(webFragment.getCurrentActivity(), url);
        } else if (isNeedFilter(url) && (url.startsWith("https://") || url.startsWith("http://"))) {
            // The Referer is the page being left, taken before the new load begins.
            mHeader.put("Referer", view.getUrl());
            webFragment.getViewModel().load(url, mHeader);
        } else {
            Activity activity = webFragment.getCurrentActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A scheme that no installed app can open is dropped without any message.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
        return true;
    }

    /**
     * 判断拼装url时是否使用?
     */
    public String getSpilt(String url) {
        // For example, "a.html?x=1" gives "&" and "a.html" gives "?", so one more parameter can be
        // appended correctly.
        if (url.contains("?")) {
            return "&";
        }
        return "?";
    }

    /**
     * 判断网页协议是否被过滤
     */
    private boolean isNeedFilter(String url) {
        return true;
    }

    public String getSuffixUrl(String url) {
        return url;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The loading state is shown only for the first page; later navigations rely on the
        // progress bar instead.
        if (isFirstWebPageOpen) {
            isFirstWebPageOpen = false;
            webFragment.showLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The title and content state are updated on every finished page, including redirects and
        // in-app reloads.
        webFragment.setViewTitle(view.getTitle());
        webFragment.showContent();
    }
}
