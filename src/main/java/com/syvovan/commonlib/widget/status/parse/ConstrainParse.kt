/*
 * Overlays a StatusLayout on a content view inside a ConstraintLayout by adding it as a sibling
 * and pinning its four edges to the content's edges, so the content itself never moves.
 */
package com.syvovan.commonlib.widget.status.parse

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.syvovan.commonlib.widget.status.StatusLayout

class ConstrainParse(contentView: View, contentParent: ConstraintLayout, context: Context) : BaseParse(contentView, contentParent, context) {

    private val applyConstraintSet = ConstraintSet()

    override fun createStatusLayout(): StatusLayout {
        val statusLayout = StatusLayout(context)

        // ConstraintSet addresses views by id, so the wrapper needs one.
        statusLayout.id = View.generateViewId()

        val index = contentParent.indexOfChild(contentView)
        // A size of 0 means match-constraint, so the size comes from the edge constraints applied
        // below.
        statusLayout.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        // Going in right after contentView puts it above the content; an index of -1 gives
        // position 0.
        contentParent.addView(statusLayout, index + 1)

        statusLayout.setContentView(contentView, false)

        //约束
        applyConstraintSet.clone(contentParent as ConstraintLayout)
        // The ConstraintSet was cloned from the parent first, so the other children keep their
        // existing constraints.
        applyConstraintSet.connect(statusLayout.id, ConstraintSet.LEFT, contentView.id, ConstraintSet.LEFT)
        applyConstraintSet.connect(statusLayout.id, ConstraintSet.RIGHT, contentView.id, ConstraintSet.RIGHT)
        applyConstraintSet.connect(statusLayout.id, ConstraintSet.TOP, contentView.id, ConstraintSet.TOP)
        applyConstraintSet.connect(statusLayout.id, ConstraintSet.BOTTOM, contentView.id, ConstraintSet.BOTTOM)


        applyConstraintSet.applyTo(contentParent as ConstraintLayout)

        statusLayout.showContentLayout()
        return statusLayout;
    }
}
