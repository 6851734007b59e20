/*
 * Shows a web page in a WebView inside a fragment, with a toolbar and centre title driven by
 * WebViewModel LiveData. setupView attaches the WebView, registers the model's JS interfaces,
 * builds mWebViewBuilder and then asks the model to load the argument URL. The urlLiveData
 * observer set in setListener passes each URL through MyWebViewClient.getSuffixUrl before loading
 * it. Reload broadcasts, header visibility and operations such as closing the activity arrive
 * through the other observers. Observers reach the builder with ?.run, so URL events that arrive
 * while mWebViewBuilder is still null are dropped; that is why initWebViewSettings runs before
 * viewModel.load.
 */
package com.syvovan.web.module.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.syvovan.commonlib.base.BaseFragment
import com.syvovan.commonlib.widget.status.StatusLayout
import com.syvovan.web.R
import com.syvovan.web.module.util.WebViewUtils

class WebFragment : BaseFragment() {
    /**
     * Created lazily on first access and scoped to this fragment, so the observers and setupView
     * share one model instance.
     */
    val viewModel: WebViewModel by lazy {
        ViewModelProviders.of(this).get(WebViewModel::class.java)
    }

    companion object {
        fun newInstance(url: String, showHead: Boolean): WebFragment {
            val bundle = Bundle().apply {
                putString(EXTRA_KEY_WEB_URL, url)
                putBoolean(EXTRA_KEY_SHOW_HEAD, showHead)
            }
            return WebFragment().apply {
                arguments = bundle
            }
        }

        const val EXTRA_KEY_WEB_URL = "url"
        const val EXTRA_KEY_SHOW_HEAD = "show_head"
    }

    private lateinit var mViewHolder: ViewHolder
    private lateinit var mWebViewHolder: WebViewHolder
    /**
     * Null until initWebViewSettings runs; every observer checks it before use.
     */
    private var mWebViewBuilder: WebViewBuilder? = null


    override fun setListener(savedInstanceState: Bundle?, view: View) {

        // Null values are ignored; true or false toggles both the toolbar and the left nav button.
        viewModel.showHeadLiveData.observe(this, Observer {
            if (it != null) {
                showHeader(it)
            }
        })

        // Each value pairs a URL with optional request headers; a null pair or an empty URL loads
        // nothing.
        viewModel.urlLiveData.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            val url = it.first
            val headerMap = it.second
            if (!url.isNullOrEmpty()) {
                mWebViewBuilder?.run {
                    // The cast relies on initWebViewSettings having set a MyWebViewClient; any
                    // other client type would throw here.
                    val suffixUrl = (webViewClient as MyWebViewClient).getSuffixUrl(url)
                    this.load(suffixUrl, headerMap)
                }
            }
        })

        //WebView重新加载
        viewModel.refreshWebViewLiveData.observe(this, Observer {
            if (it) {
                mWebViewBuilder?.run {
                    // The reload goes back through viewModel.load, so toolbar visibility is judged
                    // again and urlLiveData performs the actual load.
                    val url = this.webView.originalUrl
                    viewModel.load((this.webViewClient as MyWebViewClient).getSuffixUrl(url))
                }
            }
        })

        //相关操作
        viewModel.operationLiveData.observe(this, Observer {
            when (it) {
                WebViewModel.OPERATION_ADD_TOOL_BAR -> {
                    // Stores the current page's original URL in the model's hide set, so later
                    // loads of exactly that URL hide the header.
                    viewModel.addHideToolBar(getWebView().originalUrl)
                }

                WebViewModel.OPERATION_LOGIN -> {

                }


                WebViewModel.OPERATION_CLOSE_ACTIVITY -> {
                    currentActivity.finish()
                }
            }
        })
    }


    override fun setupView(savedInstanceState: Bundle?, view: View) {
        val toolbarHelper = mToolbarHelper
        if (toolbarHelper != null) {
            // A long press closes the activity at once, while a plain click goes through
            // onNavLeftClick's WebView back handling.
            toolbarHelper.holder.tvNavLeft.setOnLongClickListener {
                requireActivity().finish()
                true
            }
        }

        mViewHolder = ViewHolder(view)

        // The returned holder supplies the WebView and progress bar used below; onDestroyView
        // removes the WebView again.
        mWebViewHolder = WebViewHelper.addWebView(activity as Activity, mViewHolder.flWebView)

        // This must run before the forEach below, or the interface map would still be empty.
        viewModel.addJsInterface()
        initHead()

        viewModel.mJsInterfaces.entries.forEach {
            // Interfaces are added before the first load, so the first page can reach them by
            // their map keys.
            mWebViewHolder.webView.addJavascriptInterface(it.value, it.key)
        }


        //加载页面
        val url = getBundle().getString(EXTRA_KEY_WEB_URL) ?: ""

        initWebViewSettings("")
        // Runs after the builder exists, so the posted URL is not dropped by the observer.
        viewModel.load(url)
    }

    private fun initWebViewSettings(headTitle: String) {
        mWebViewBuilder = WebViewBuilder()
            .setUserAgentString(WebViewHelper.getUserAgentString(getWebView(), ""))
            .setWebView(getWebView())
            .setActivity(currentActivity)
            .setWebChromeClient(object : MyWebChromeClient(this, mWebViewHolder.proBar) {
                // Each page title reported by the chrome client is passed to setViewTitle.
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    setViewTitle(title)
                }
            }).setWebViewClient(MyWebViewClient(headTitle, this))
            .create(currentActivity)
    }

    fun showLoading() {
        mViewHolder.statusLayout.showLoadingStatus()
    }

    fun showContent() {
        mViewHolder.statusLayout.showContentLayout()
    }


    private fun initHead() {
        val bundle = getBundle()

        // getBoolean returns false when the key is absent, so a fragment created without
        // newInstance starts with the header hidden.
        val showHead = bundle.getBoolean(EXTRA_KEY_SHOW_HEAD)
        viewModel.showHeadOrHide(showHead)
    }


    fun getWebView():WebView{
        return mWebViewHolder.webView
    }


    override fun onNavLeftClick(view: View) {
        WebViewUtils.back(currentActivity, mWebViewHolder.webView)
    }


    fun showHeader(show: Boolean) {
        val toolbarHelper = mToolbarHelper
        if (toolbarHelper != null) {
            toolbarHelper.setToolbarVisible(show)
            toolbarHelper.setNavLeftVisible(show)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chrome client gets the result first, and then the model forwards it to every JS
        // interface.
        if (mWebViewBuilder != null && mWebViewBuilder!!.webChromeClient is MyWebChromeClient) {
            (mWebViewBuilder!!.webChromeClient as MyWebChromeClient).onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the WebView that setupView added to flWebView.
        WebViewHelper.removeWebView(mViewHolder.flWebView, mWebViewHolder.webView)
    }

    fun setViewTitle(title: String?) {
        if (TextUtils.isEmpty(title)) {
            // An empty title hides the centre view; a later non-empty title shows it again.
            mViewHolder.mTvCenter.visibility = View.INVISIBLE
        } else {
            mViewHolder.mTvCenter.text = title
            mViewHolder.mTvCenter.visibility = View.VISIBLE
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.web_fragment_web
    }

    /**
     * 是否需要toolbar
     */
    override fun isNeedSetToolBar(): Boolean {
        return true
    }


    /**
     * 捕获返回键
     */
    fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        var isConsumed = false
        // Only the ACTION_DOWN of the back key is consumed; every other event returns false so the
        // caller can handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_DOWN) {
            isConsumed = true
            WebViewUtils.back(currentActivity, mWebViewHolder.webView)
        }
        return isConsumed
    }


    /**
     * Looks up the fragment's views once so other methods can reuse them.
     */
    class ViewHolder(mView: View) {
        val flWebView: FrameLayout = mView.findViewById(R.id.fl_web_view)


        val mTvCenter: TextView = mView.findViewById<TextView>(R.id.tv_nav_center)
        val statusLayout: StatusLayout = mView.findViewById<StatusLayout>(R.id.statusLayout)
    }
}
