/*
 * Binds each ImageStickerBean to a row by showing its url image and calling the shared
 * StickerHelper's downloadSticker with that url. Clicks run the base handling and then pass the
 * bean to the callback. In StickerDialog that callback checks for a local path first.
 */
package com.syvovan.main.module.edit.sticker

import android.widget.ImageView
import com.syvovan.commonlib.util.image.ImageUtils
import com.syvovan.main.R
import com.syvovan.main.service.response.ImageStickerBean
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

class StickerViewType(val stickerHelper: StickerHelper, val callback: StickerDialog.Callback) :
    EasyViewType<ImageStickerBean>() {

    companion object {
        /**
         * StickerDialog prefixes asset paths with this.
         */
        const val asset_prefix = "file:///android_asset/"
    }

    override fun getLayoutId(): Int {
        return R.layout.main_adapter_filter
    }

    override fun convert(position: Int, bean: ImageStickerBean, holder: EasyViewHolder, isChoose: Boolean) {
        val iv: ImageView = holder.getView<ImageView>(R.id.iv)
        ImageUtils.getInstance().with(context).display(bean.url).into(iv)
        // Runs on every bind, so the same url can be requested again when a row is rebound.
        stickerHelper.downloadSticker(bean.url)
    }

    override fun onClickItem(bean: ImageStickerBean) {
        super.onClickItem(bean)
        callback.onClickSticker(bean)
    }

}
