/*
 * Binds each built-in filter to a list item and passes item taps on to the dialog's Callback. On
 * each bind, other items decode a preview bitmap from the app assets at the filter's
 * assetFilePath.
 */
package com.syvovan.main.module.edit.filter

import android.graphics.BitmapFactory
import com.syvovan.main.R
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter

class FilterViewType(val callback: FilterDialog.Callback) : EasyViewType<PLBuiltinFilter>() {
    override fun onClickItem(bean: PLBuiltinFilter) {
        super.onClickItem(bean)
        callback.clickFilter(bean)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_adapter_filter
    }

    override fun convert(position: Int, bean: PLBuiltinFilter, holder: EasyViewHolder, isChoose: Boolean) {
        // Position 0 always shows the fixed "none" picture whatever its asset path, so the first
        // filter in the list is drawn as no filter.
        if (position == 0) {
            holder.setImageResource(R.id.iv, R.drawable.main_pic_filter_none)
        } else {
            val assetFilePath = bean.assetFilePath
            val bitmap = context.assets.open(assetFilePath).use { BitmapFactory.decodeStream(it) }
            holder.setImageBitmap(R.id.iv, bitmap)
        }
    }

}
