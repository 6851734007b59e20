/*
 * Shows the about screen: the version name together with the channel name from the analyze
 * service, plus two links that open the user-protocol and secret-protocol pages in the shared web
 * screen. getLayoutId supplies the layout, setUpView fills the version text and the toolbar title,
 * and setListener routes both links to onClick. The companion startActivity is how other screens
 * open it.
 */
package com.syvovan.main.module.setting.about

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.app.AppInfoUtils
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper

class AboutUsActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.main_activity_about_us

    override fun setUpView(savedInstanceState: Bundle?) {
        // Example: version name 1.2.0 on channel x gives 版本号：V1.2.0（x）.
        findViewById<TextView>(R.id.tvVersion).text =
                "版本号：V${AppInfoUtils.getVersionName(this)}" + "（${ServiceManager.instance.getAnalyzeService().channelName}）"
        mToolbarHelper?.showNavCenter("关于我们")
    }

    override fun setListener(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvUserProtocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSecretProtocol).setOnClickListener(this)
    }

    companion object {
        fun startActivity(context: Context) {
            SmartIntent(context)
                .setClass(AboutUsActivity::class.java)
                .go()
        }
    }

    override fun onClick(v: View?) {
        // v may be null; a null id matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.tvUserProtocol -> {
                ServiceManager.instance.getWebService().goToWebActivity(this, H5Helper.getUserProtocolUrl())
            }

            R.id.tvSecretProtocol -> {
                ServiceManager.instance.getWebService().goToWebActivity(this, H5Helper.getSecretProtocolUrl())
            }
        }
    }
}
