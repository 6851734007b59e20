/*
 * Wraps a content view in a StatusLayout that takes the content's place and index in its parent,
 * then shows the content layout; unlike the other parsers, the content view moves inside the
 * wrapper.
 */
package com.syvovan.commonlib.widget.status.parse

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.syvovan.commonlib.widget.status.StatusLayout

class CommonParse(contentView: View, contentParent: ViewGroup, context: Context) : BaseParse(contentView, contentParent, context){
    override fun createStatusLayout(): StatusLayout {
        //获取ContentView在contentParent的index
        val index = contentParent.indexOfChild(contentView)

        val statusLayout = StatusLayout(context)

        // If contentView is not a child of contentParent (index -1), the StatusLayout is returned
        // unattached, without content.
        if (index != -1) {

            // The wrapper takes over the content's original params so it fills the same slot, and
            // the content then fills the wrapper.
            statusLayout.layoutParams = contentView.layoutParams
            //重置contentView的布局参数
            contentView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            contentParent.removeView(contentView)
            statusLayout.setContentView(contentView)
            //把StatusLayout加入到contentParent
            contentParent.addView(statusLayout, index)
            statusLayout.showContentLayout()
        }

        return statusLayout
    }
}
