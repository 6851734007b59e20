package com.syvovan.componentlib.service

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * News component entry points; other modules obtain the fragment without depending on the module
 * directly.
 */
interface NewsService {
    /**
     * 获取资讯页面
     * @return Fragment
     */
    fun getNewsFragment(): Fragment

    /**
     * 上报广告点击记录
     * @param activity FragmentActivity
     */
    fun reportAdClickRecord(activity:FragmentActivity)
}
