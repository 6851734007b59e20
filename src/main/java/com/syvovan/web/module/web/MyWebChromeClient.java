/*
 * Chrome client for a WebFragment. It drives the progress bar and the fragment's content state
 * from load progress, and it serves page file inputs. Each file request stores the page's
 * callback, opens a system chooser through the fragment, and waits for the fragment to pass the
 * activity result into onActivityResult. That result is delivered to whichever callback matches
 * the SDK level, and the stored callback is then cleared.
 */
package com.syvovan.web.module.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syvovan.web.module.util.GetPathFromUri4kitkat;

import java.io.File;

/**
 * Description: 网页的WebChromeClient，处理加载进度和文件选择
 */

public class MyWebChromeClient extends WebChromeClient {
    private WebFragment mFragment;  // 用于切换加载状态和启动文件选择
    /**
     * Single-URI upload callback, used by the openFileChooser overloads on older WebViews.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI callback from onShowFileChooser; it holds a value only while a chooser is open.
     */
    private ValueCallback<Uri[]> mUploadMessageLollipop;
    private static final int FILE_CHOOSER_RESULT_CODE = 4104;
    private boolean isFirstWebPageOpen = false;
    private ProgressBar mProgressBar;

    public MyWebChromeClient(WebFragment webFragment, ProgressBar progressBar) {
        this.mProgressBar = progressBar;
        this.mFragment = webFragment;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * At 100 the page counts as loaded: content is shown, the bar is hidden, and the view model
     * decides on the toolbar from the WebView's original URL.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            mFragment.showContent();
            mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            mFragment.getViewModel().judgeToolbarShowStatus(mFragment.getWebView().getOriginalUrl());

        } else {
            // The bar is shown again because a new load can start after an earlier one hid it at
            // 100.
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mProgressBar.setProgress(newProgress);//设置进度值
            if (isFirstWebPageOpen) {
                isFirstWebPageOpen = false;
                mFragment.showLoading();
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    /**
     * 选择文件
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        openChooseFileIntent();
    }

    /**
     * All three overloads store the same single-URI callback and open the same chooser; acceptType
     * and capture are not used.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        openChooseFileIntent();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        openChooseFileIntent();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // A callback left from an earlier request gets null first, so the page stops waiting for
        // it before the new one replaces it.
        if (mUploadMessageLollipop != null) {
            mUploadMessageLollipop.onReceiveValue(null);
            mUploadMessageLollipop = null;
        }
        mUploadMessageLollipop = filePathCallback;
        openChooseFileIntent();

        // Returning true tells the WebView this client now owns filePathCallback and will call it.
        return true;
    }

    /**
     * Opens any openable file type inside a titled chooser. The fragment starts the activity, so
     * the result goes to the fragment and reaches this class only through onActivityResult.
     */
    public void openChooseFileIntent() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        mFragment.startActivityForResult(chooser, FILE_CHOOSER_RESULT_CODE);
    }

    private Intent createCameraIntent() {
        return null;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
        return chooser;
    }

    /**
     * 回调，上传文件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other requests started by the same fragment are ignored.
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return;
        }

        // The callback checked matches the SDK branch used below; with no pending callback there
        // is nothing to answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == mUploadMessageLollipop) {
                return;
            }
        } else {
            if (null == mUploadMessage) {
                return;
            }
        }
        // A cancelled pick or a missing intent both leave result as null.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Lollipop callback always gets an array, empty when nothing was picked, so the
            // page's file input is released in every case.
            if (resultCode == Activity.RESULT_OK) {
                if (result != null) {
                    mUploadMessageLollipop.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessageLollipop.onReceiveValue(new Uri[]{});
                }
            } else {
                mUploadMessageLollipop.onReceiveValue(new Uri[]{});
            }
            // Clearing the field lets the next chooser start without the null cancel above.
            mUploadMessageLollipop = null;
        } else {
            /*将文件uri转为file格式*/
            if (result != null) {
                // Tries to turn a content URI into a file URI. If no path is found or the file
                // does not exist, the original URI is passed on unchanged.
                String path = GetPathFromUri4kitkat.getRealPath(mFragment.getActivity(), result);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                    }
                }
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
