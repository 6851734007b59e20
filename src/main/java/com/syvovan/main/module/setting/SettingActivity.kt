/*
 * Shows the settings page as a vertical RecyclerView. It builds a list of SettingBean rows, each
 * with an icon, a title and a click action, and binds the list through EasyAdapter using one
 * SettingViewType. Help and feedback open web pages through the web service from ServiceManager,
 * and about opens AboutUsActivity. A logout row is appended only when UserManager reports a WeChat
 * login.
 */
package com.syvovan.main.module.setting

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ivy.adapter.EasyAdapter
import com.ivy.adapter.EasyItemClickListener
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper
import com.syvovan.main.module.setting.about.AboutUsActivity
import com.valrivel.commonmodel.manager.UserManager

/**
 * 设置：使用帮助、意见反馈、关于我们，已登录时可退出登录
 */
class SettingActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            SmartIntent(context)
                .setClass(SettingActivity::class.java)
                .go()
        }
    }

    override fun getLayoutId() = R.layout.main_activity_setting

    override fun setUpView(savedInstanceState: Bundle?) {
        // The safe call skips the title when the base class has no toolbar helper.
        mToolbarHelper?.showNavCenter("设置")
        val settings = arrayListOf(
            SettingBean(R.drawable.main_pic_setting_help, "使用帮助", {
                ServiceManager.instance.getWebService().goToWebActivity(this, H5Helper.getHelpUrl())
            }),
            SettingBean(R.drawable.main_pic_setting_feedback, "意见反馈", {
                ServiceManager.instance.getWebService().goToWebActivity(this, H5Helper.getFeedBackUrl())
            }),
            SettingBean(R.drawable.main_pic_setting_about, "关于我们", {
                AboutUsActivity.startActivity(this)
            })
        )
        // The list is built once in setUpView and this class never rebuilds it, so the logout row
        // matches the login state at the moment the page was set up.
        if (UserManager.instance.judgeIsLoginByWeChat()) {
            settings.add(SettingBean(0, "退出登录", { UserManager.instance.exit() }, true))
        }
        findViewById<RecyclerView>(R.id.rvSetting).run {
            layoutManager = LinearLayoutManager(this@SettingActivity)
            // apply fills the adapter with the rows before the adapter is attached to the
            // RecyclerView.
            adapter = EasyAdapter(this@SettingActivity).addType(SettingViewType()).apply { resetData(settings) }
            addOnItemTouchListener(EasyItemClickListener())
        }
    }

    override fun setListener(savedInstanceState: Bundle?) {
    }
}
