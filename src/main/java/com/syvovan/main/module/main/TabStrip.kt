/*
 * setViewPager rebuilds the row from the adapter's titles, with count tabs sharing the width
 * equally. It then marks the current page's tab and keeps following page changes through a
 * listener. A selector color list turns each tab's selected state into its text color.
 */
package com.syvovan.main.module.main

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.syvovan.main.R

/**
 * The tab row over a ViewPager: one tab per page title; the current page's tab is selected and a
 * tap on a tab shows its page.
 */
class TabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun setViewPager(viewPager: ViewPager, count: Int) {
        removeAllViews()
        // count is used as given; a null adapter leaves the tab titles empty.
        for (i in 0 until count) {
            addView(TextView(context).apply {
                text = viewPager.adapter?.getPageTitle(i)
                gravity = Gravity.CENTER
                textSize = 16f
                setTextColor(ContextCompat.getColorStateList(context, R.color.main_selector_home_tab_text))
                setOnClickListener { viewPager.currentItem = i }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        select(viewPager.currentItem)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            // Selects exactly the tab at position and clears the rest; a position with no tab
            // leaves none selected.
            getChildAt(i).isSelected = i == position
        }
    }
}
