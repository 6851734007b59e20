package com.syvovan.commonlib.widget.status.parse

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.syvovan.commonlib.widget.status.StatusLayout

/***
 * 父布局解析父类
 */
abstract class BaseParse(
        /**
         * 展示内容布局的view
         */
        val contentView: View,

        /**
         * contentView的父控件
         */
        val contentParent: ViewGroup,

        /**
         * 上下文
         */
        val context: Context
) {
    /**
     * 创建StatusLayout
     */
    abstract fun createStatusLayout(): StatusLayout
}
