/*
 * Puts a StatusLayout into the parent at the content view's index, pushing the content one place
 * later, and leaves the content view attached where it is.
 */
package com.syvovan.commonlib.widget.status.parse

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.syvovan.commonlib.widget.status.StatusLayout

class RelativeParse(contentView: View, contentParent: ViewGroup, context: Context) : BaseParse(contentView, contentParent, context){
    override fun createStatusLayout(): StatusLayout {
        val index = contentParent.indexOfChild(contentView)

        val statusLayout = StatusLayout(context)

        // The same params object is shared, so the wrapper gets the content's size and positioning
        // rules.
        statusLayout.layoutParams = contentView.layoutParams
        contentParent.addView(statusLayout, index)

        statusLayout.setContentView(contentView, false)
        statusLayout.showContentLayout()

        return statusLayout
    }
}
