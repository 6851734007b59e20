/*
 * Contract for screens that show and hide a loading dialog and expose their input bundle.
 */
package com.syvovan.commonlib.base

import android.os.Bundle

interface BaseView {
    /**
     * 关闭LoadingDialog
     */
    fun hideLoadingDialog()

    /**
     * 提供加载提示窗
     */
    fun showLoadingDialog(tips: String, backDismiss: Boolean)

    /**
     * 获取意图数据
     */
    fun getBundle(): Bundle
}
