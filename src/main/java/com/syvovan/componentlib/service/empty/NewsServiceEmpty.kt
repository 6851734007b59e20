/*
 * Fallback NewsService; ad click reports are ignored.
 */
package com.syvovan.componentlib.service.empty

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.syvovan.componentlib.service.NewsService

class NewsServiceEmpty:NewsService {
    /**
     * Returns a blank Fragment so hosts always get a page to show.
     */
    override fun getNewsFragment(): Fragment {
        return Fragment()
    }

    override fun reportAdClickRecord(activity: FragmentActivity) {
    }

}
