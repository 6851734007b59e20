/*
 * Shows a login screen where one button starts third-party login through the analyze service, and
 * two text links open the user and privacy protocol pages in the web service. The login callbacks
 * go to a nested listener that holds the activity only weakly. That listener shows or hides a
 * loading dialog, toasts errors, and passes a successful user to the view model. The activity then
 * observes the view model's result: it hides the dialog, and it finishes only when login
 * succeeded. Activity results are forwarded to the analyze service, and the login or share state
 * is released when the activity is destroyed.
 */
package com.syvovan.main.module.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.componentlib.helper.umeng.OnUMengLoginListener
import com.syvovan.componentlib.helper.umeng.UMengUser
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper
import java.lang.ref.WeakReference

/**
 * 登录
 */
class LoginActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Opens this screen with only the target class set, and no extras.
         */
        fun startActivity(context: Context) {
            SmartIntent(context)
                    .setClass(LoginActivity::class.java)
                    .go()
        }
    }

    /**
     * The provider returns the same instance across configuration changes, so a login still
     * running keeps posting to the same live data.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_login_wechat
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        mToolbarHelper?.run {
            setToolbarBackground(ContextCompat.getColor(this@LoginActivity, R.color.color_181C24))
            hideToolBarLine()
        }
        window?.run {
            statusBarColor = ContextCompat.getColor(this@LoginActivity, R.color.color_181C24)
        }
    }

    override fun setListener(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.btnLoginByWeChat).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUserProtocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSecretProtocol).setOnClickListener(this)
        // This hides the dialog that onStart opened, whatever the outcome; a false result leaves
        // the user here to try again.
        viewModel.loginSuccessLiveData.observe(this, Observer {
            hideLoadingDialog()
            if (it) {
                finish()
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val id = v?.id
        when {
            id == R.id.btnLoginByWeChat -> {
                loginByWeChat()
            }
            id == R.id.tvUserProtocol -> {
                ServiceManager.instance.getWebService().goToWebActivity(this, H5Helper.getUserProtocolUrl())
            }
            id == R.id.tvSecretProtocol -> {
                ServiceManager.instance.getWebService().goToWebActivity(this, H5Helper.getSecretProtocolUrl())
            }
        }
    }

    /**
     * 使用微信登录
     */
    private fun loginByWeChat() {
        // A weak reference lets the activity be collected even while the login callback is still
        // held elsewhere.
        ServiceManager.instance.getAnalyzeService().login(this, MyUMengLoginListener(WeakReference(this)))
    }

    /**
     * 开放平台授权成功
     */
    private fun oAuthLoginSuccess(user: UMengUser) {
        viewModel.loginByWeChat(user)
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceManager.instance.getAnalyzeService().releaseLoginOrShare(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded unfiltered, without checking requestCode.
        ServiceManager.instance.getAnalyzeService().onActivityResultByLoginOrShare(this, requestCode, resultCode, data)
    }

    /**
     * A nested rather than inner class, so it has no hidden reference to the activity. Each
     * callback checks isActivityExist and still dereferences with ?., because the referent may be
     * cleared between the two get calls.
     */
    class MyUMengLoginListener(private val activityReference: WeakReference<LoginActivity>) : OnUMengLoginListener {
        override fun onCancel() {
            if (isActivityExist()) {
                activityReference.get()?.hideLoadingDialog()
            }
        }

        override fun onError(error: String) {
            if (isActivityExist()) {
                activityReference.get()?.run {
                    hideLoadingDialog()
                    ToastUtil.showMessage("第三方登录失败（$error）")
                }
            }
        }

        /**
         * The type argument is ignored; every success goes to the view model.
         */
        override fun onSuccess(user: UMengUser, type: Int) {
            if (isActivityExist()) {
                activityReference.get()?.oAuthLoginSuccess(user)
            }
        }

        override fun onStart() {
            if (isActivityExist()) {
                activityReference.get()?.showLoadingDialog("", false)
            }
        }

        /**
         * True only when the activity is still referenced and not yet destroyed.
         */
        private fun isActivityExist(): Boolean {
            return if (activityReference.get() != null) {
                !activityReference.get()!!.isDestroyed
            } else {
                false
            }
        }
    }
}
