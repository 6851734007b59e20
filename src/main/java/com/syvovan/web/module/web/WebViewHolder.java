/*
 * Looks up the WebView and progress bar once from an inflated layout and exposes them as public
 * fields.
 */
package com.syvovan.web.module.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syvovan.web.R;

public class WebViewHolder {

    public WebView webView;
    public ProgressBar proBar;

    public WebViewHolder(View view) {
        webView = view.findViewById(R.id.web_view);
        proBar = view.findViewById(R.id.pro_bar);
    }

}
