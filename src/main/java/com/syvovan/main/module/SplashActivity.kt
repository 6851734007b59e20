/*
 * Splash screen that either forwards VIP users to the main screen after 500 ms or loads a splash
 * ad into the flAd container. The ad is requested with AD_TIME_OUT as its load timeout. Load
 * errors, timeouts, a missing container or view, a skip, and the end of the countdown all lead to
 * goMainActivity, which opens MainActivity and finishes this screen. mForceGoMain is set in
 * onStop. On return, onResume then navigates instead, and the countdown callback does not navigate
 * on its own while that flag is set.
 */
package com.syvovan.main.module

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.app.AppInfoUtils
import com.syvovan.commonlib.util.ex.getScreenHeight
import com.syvovan.commonlib.util.ex.getScreenWidth
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.log.LogUtil
import com.syvovan.main.R
import com.syvovan.main.module.main.MainActivity
import com.valrivel.commonmodel.manager.UserManager

class SplashActivity : BaseActivity(), View.OnClickListener {
    /**
     * Load timeout passed to loadSplashAd; when it expires, onTimeout goes to the main screen.
     */
    private val AD_TIME_OUT = 3000
    /**
     * Kept unless the intent extra splash_rit is non-empty.
     */
    private var mCodeId = "YOUR_SPLASH_CODE_ID"
    private var mIsExpress = false //是否请求模板广告
    /**
     * Set in onStop, and read in onResume and onAdTimeOver.
     */
    private var mForceGoMain = false //是否强制跳转到主页面


    override fun getLayoutId(): Int = R.layout.main_activity_splash

    /**
     * Created once, on first use.
     */
    private val adNative: TTAdNative by lazy {
        // Lazy, so VIP users, who never load an ad, never create the ad object.
        TTAdSdk.getAdManager().createAdNative(this)
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        // VIP users skip the ad entirely.
        if (UserManager.instance.judgeIsVip()) {
            // The short delay keeps the splash layout visible before navigating.
            Handler().postDelayed({
                goMainActivity()
            }, 500)
        } else {
            loadSplashAd()
        }
    }

    private fun getExtraInfo() {
        val intent = this.intent
        if (intent != null) {
            val codeId = intent.getStringExtra(
                "splash_rit"
            )
            if (!TextUtils.isEmpty(codeId)) {
                mCodeId = codeId ?: "YOUR_SPLASH_CODE_ID"
            }
            // A missing is_express extra means a non-template slot.
            mIsExpress = intent.getBooleanExtra(
                "is_express",
                false
            )
        }
    }

    private fun loadSplashAd() {
        // The intent extras choose the code id and the template kind of the slot built below.
        getExtraInfo()
        val screenWidth =
            getScreenWidth(this)
        val screenHeight =
            getScreenHeight(this)
        // The ad area is the screen height minus what dp2px returns for 120. If that is 360, a
        // 1920-pixel screen leaves 1560.
        val height = screenHeight - AppInfoUtils.dp2px(this, 120F)
        var adSlot: AdSlot
        // Template slots also pass the expected view width and height as floats. Both kinds accept
        // images of screenWidth by the reduced height.
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高
            adSlot = AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(screenWidth, height)
                .setExpressViewAcceptedSize(screenWidth.toFloat(), height.toFloat())
                .build()
        } else {
            adSlot = AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(screenWidth, height)
                .build()
        }
        //加载开屏广告
        adNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            // Any load error falls through to the main screen so the user is not left on the
            // splash.
            override fun onError(code: Int, message: String?) {
                LogUtil.d("----------${message}")
                goMainActivity()
            }

            override fun onTimeout() {
                LogUtil.d("------------开屏广告加载超时")
                goMainActivity()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                LogUtil.d("----------开屏广告请求成功")
                if (ad == null) {
                    return
                }
                //获取SplashView
                val splashView: View? = ad.splashView
                // The ad view is shown only if it exists, the container is found and the activity
                // is not finishing; removeAllViews clears earlier content first.
                if (null != splashView && null != findViewById<FrameLayout>(R.id.flAd) && !isFinishing) {
                    findViewById<FrameLayout>(R.id.flAd).removeAllViews()
                    //把SplashView 添加到ViewGroup中
                    findViewById<FrameLayout>(R.id.flAd).addView(splashView)
                } else {
                    // Without a place to show the ad, the app goes on at once.
                    goMainActivity()
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        LogUtil.d("----------onAdClicked")
                    }

                    override fun onAdShow(view: View, type: Int) {
                        LogUtil.d("---------onAdShow")
                    }

                    override fun onAdSkip() {
                        LogUtil.d("------onAdSkip")
                        goMainActivity()
                    }

                    override fun onAdTimeOver() {
                        LogUtil.d("---------onAdTimeOver 开屏广告倒计时结束")
                        // If the activity was stopped, for example after an ad click opened
                        // another screen, onResume does the navigation on return.
                        if (!mForceGoMain) {
                            goMainActivity()
                        }
                    }

                })
                // 下载类广告
                if (ad.interactionType == 4) {
                    // Attached only for the interaction type checked above; its callbacks only
                    // log.
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        // Makes the in-progress message log once per listener rather than on every
                        // progress callback.
                        var hasShow = false

                        override fun onIdle() {

                        }

                        override fun onDownloadActive(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {
                            if (!hasShow) {
                                LogUtil.d("---------下载中...")
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {
                            LogUtil.d("-------------下载暂停...")
                        }

                        override fun onDownloadFailed(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {
                            LogUtil.d("----------下载失败...")
                        }

                        override fun onDownloadFinished(
                            totalBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {
                            LogUtil.d("---------下载完成...")
                        }

                        override fun onInstalled(fileName: String?, appName: String?) {
                            LogUtil.d("---------安装完成...")
                        }
                    })
                }
            }
        }, AD_TIME_OUT)
    }

    override fun onResume() {
        // Set by onStop, so coming back to this screen goes straight to the main screen.
        if (mForceGoMain) {
            goMainActivity()
        }
        super.onResume()
    }

    override fun setListener(savedInstanceState: Bundle?) {

    }

    override fun onClick(v: View?) {

    }

    override fun onStop() {
        super.onStop()
        // Marks that the activity has left the foreground, which changes how onResume and
        // onAdTimeOver behave.
        mForceGoMain = true
    }

    fun goMainActivity() {
        MainActivity.startActivity(this)
        // Finishing removes the splash from the back stack, so back from the main screen does not
        // return here.
        finish()
    }

    companion object {
        fun startActivity(context: Context) {
            SmartIntent(context).setClass(SplashActivity::class.java).go()
        }
    }
}
