package com.syvovan.commonlib.widget.web;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

/**
 * WebView that, on Android 5.x only, builds on a context made from a fresh, empty Configuration
 * instead of the caller's context.
 */
public class LollipopFixedWebView extends WebView {


    public LollipopFixedWebView(Context context) {
        // The wrapped context is passed to super, so getContext() returns it rather than the
        // original one.
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * 使用更新Configuration之后的Context
     */
    public static Context getFixedContext(Context context) {
        // From Android 6 the caller's context is kept, so pop-ups and dialogs have its window and
        // theme. On 5.x a new empty Configuration is applied on top of the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context;
        }
        return context.createConfigurationContext(new Configuration());
    }
}
