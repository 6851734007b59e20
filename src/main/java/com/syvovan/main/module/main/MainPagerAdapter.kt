/*
 * Supplies the main screen's two pager pages. Page 0 is a draft-mode MainWorksFragment titled 草稿,
 * and page 1 is a non-draft one titled 作品.
 */
package com.syvovan.main.module.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED.
 */
class MainPagerAdapter(fm: FragmentManager):FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        // Only position 0 passes true, so exactly one of the two pages is in draft mode.
        return MainWorksFragment.newInstance(position == 0)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if(position == 0) "草稿" else "作品"
    }

    override fun getCount(): Int {
        return 2
    }
}
