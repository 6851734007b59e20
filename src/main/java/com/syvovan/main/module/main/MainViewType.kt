/*
 * Binds MainItem entries to list cells. convert loads each item's pic into the cell's R.id.iv
 * ImageView through ImageUtils. A click runs the base handling first, then the item's deal action.
 */
package com.syvovan.main.module.main

import android.widget.ImageView
import com.syvovan.commonlib.util.image.ImageUtils
import com.syvovan.main.R
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

class MainViewType: EasyViewType<MainItem>() {
    override fun getLayoutId(): Int = R.layout.main_adapter_main_category_main

    override fun convert(position: Int, bean: MainItem, holder: EasyViewHolder, isChoose: Boolean) {
        ImageUtils.getInstance().with(context)
            .display(bean.pic)
            .into(holder.getView(R.id.iv) as ImageView)
    }

    override fun onClickItem(bean: MainItem) {
        super.onClickItem(bean)
        bean.deal.invoke()
    }
}
