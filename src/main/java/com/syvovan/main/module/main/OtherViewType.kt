package com.syvovan.main.module.main

import android.widget.ImageView
import com.syvovan.commonlib.util.image.ImageUtils
import com.syvovan.main.R
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

/**
 * An entry of the second home grid: icon and name; a tap runs the entry's action.
 */
class OtherViewType : EasyViewType<MainItem>() {
    override fun getLayoutId(): Int = R.layout.main_adapter_main_category_other

    override fun convert(position: Int, bean: MainItem, holder: EasyViewHolder, isChoose: Boolean) {
        // The icon is loaded from pic by ImageUtils.
        ImageUtils.getInstance().with(context)
            .display(bean.pic)
            .into(holder.getView(R.id.iv) as ImageView)
        holder.setText(R.id.tv, bean.text)
    }

    override fun onClickItem(bean: MainItem) {
        super.onClickItem(bean)
        // The entry's action runs after the base click handling.
        bean.deal.invoke()
    }
}
