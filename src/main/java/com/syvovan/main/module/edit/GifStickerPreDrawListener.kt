/*
 * Places a sticker image view at the draft's saved center point on the first pre-draw pass, once
 * the view has been measured.
 */
package com.syvovan.main.module.edit

import android.graphics.PointF
import android.view.ViewTreeObserver
import com.syvovan.main.module.edit.draft.TextDraft
import com.syvovan.main.module.edit.widget.sticker.StickerImageView

class GifStickerPreDrawListener(private val stickerImageView: StickerImageView, private val textDraft: TextDraft) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Unregistering first makes the centering run once, not on every later pre-draw pass.
        stickerImageView.viewTreeObserver.removeOnPreDrawListener(this)

        stickerImageView.setCenterPoint(PointF(textDraft.x, textDraft.y))

        return true
    }

}
