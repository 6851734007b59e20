package com.syvovan.componentlib.service

import android.app.Activity
import android.content.Intent

import com.syvovan.componentlib.helper.umeng.OnUMengLoginListener

import java.util.HashMap

/**
 * Analytics and third-party login or share operations exposed by the analyze component.
 */
interface AnalyzeService {
    /**
     * 统计
     * @param id String
     * @param params HashMap<String, String>?
     */
    fun statistics(id:String,params:HashMap<String,String>? = null)
    /**
     * 登录
     * @param activity Activity
     * @param loginListener OnUMengLoginListener
     */
    fun login(activity: Activity, loginListener: OnUMengLoginListener)

    /**
     * 登录及分享返回通知
     * @param activity Activity
     * @param requestCode Int
     * @param responseCode Int
     * @param data Intent?
     */
    fun onActivityResultByLoginOrShare(activity: Activity, requestCode: Int, responseCode: Int, data: Intent?)

    /**
     * 释放登录及分享
     * @param activity Activity
     */
    fun releaseLoginOrShare(activity: Activity)

    /**
     * 获取渠道
     * @return String
     */
    val channelName: String

    /**
     * 是否是开发者设备
     * @return Boolean
     */
    fun isDeveloperDevice(): Boolean
}
