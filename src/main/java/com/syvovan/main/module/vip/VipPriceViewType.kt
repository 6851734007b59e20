/*
 * Renders VIP price options and keeps one of them selected by adapter position, highlighting it
 * with a stroked background. Choosing a row, by a click or a direct call to choose, refreshes the
 * old and new rows and tells the Callback which price is now chosen. getChoosePrice returns that
 * pick, or null if none is chosen.
 */
package com.syvovan.main.module.vip

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.syvovan.main.R
import com.syvovan.main.service.response.OrderPrice
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

class VipPriceViewType(val callback: Callback) : EasyViewType<OrderPrice>() {
    private var choosePosition = -1

    override fun convert(position: Int, bean: OrderPrice, holder: EasyViewHolder, isChoose: Boolean) {
        holder.setText(R.id.tvTitle, bean.ptitle)
        holder.setText(R.id.tvDescription, bean.taginfo)
        // Prices are treated as cents: a saleprice of 1990 shows as ￥19.9.
        holder.setText(R.id.tvPrice, "￥${bean.saleprice / 100f}")
        holder.setText(R.id.tvOriginPrice, "原价 ￥${bean.price / 100f}")

        // A price of 0 hides the original-price text while keeping its space.
        holder.setVisible(R.id.tvOriginPrice, if (bean.price == 0) View.INVISIBLE else View.VISIBLE)

        //添加中横线
        (holder.getView(R.id.tvOriginPrice) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        holder.getView(R.id.llAll).setBackgroundResource(
            if (position == choosePosition) R.drawable.main_shape_corner_7_202632_stroke_f4d290 else R.drawable.main_shape_corner_7_202632
        )
    }

    override fun getLayoutId() = R.layout.main_adapter_vip_price

    override fun onClickItem(bean: OrderPrice) {
        super.onClickItem(bean)
        choose(adapter.data.indexOf(bean))
    }

    fun choose(position: Int) {
        val oldChoosePosition = choosePosition
        choosePosition = position

        if (oldChoosePosition != -1) {
            adapter.notifyItemChanged(oldChoosePosition)
        }

        if (choosePosition != -1) {
            adapter.notifyItemChanged(choosePosition)
        }

        // The callback fires only for a position inside the data, so choose(-1) clears the
        // highlight without notifying.
        if (choosePosition >= 0 && choosePosition < adapter.data.size) {
            callback.chooseChange(adapter.data[choosePosition] as OrderPrice)
        }
    }

    fun getChoosePrice(): OrderPrice? {
        return if (choosePosition >= 0 && choosePosition < adapter.data.size) {
            adapter.data.get(choosePosition) as OrderPrice
        } else {
            null
        }
    }

    interface Callback {
        fun chooseChange(bean: OrderPrice)
    }
}
