/*
 * ViewPager that catches an IllegalArgumentException thrown while intercepting touches. It logs
 * the exception and returns false, so the event goes on to the child view instead of crashing.
 */
package com.valrivel.commonmodel.module.photo

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HackyViewPager(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }
}
