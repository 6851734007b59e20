/*
 * Renders payment-method rows and keeps a single selection by adapter position, marking the chosen
 * row through the selected state of ivChoose. Clicks and outside calls both go through choose, and
 * getChoosePayType reads the current pick back.
 */
package com.syvovan.main.module.vip

import com.syvovan.main.R
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

/**
 * @description: 支付方式
 */
class VipPayViewType : EasyViewType<VipPay>() {
    /**
     * -1 means nothing is chosen.
     */
    private var choosePosition = -1

    override fun convert(position: Int, bean: VipPay, holder: EasyViewHolder, isChoose: Boolean) {
        holder.setImageResource(R.id.iv, bean.pic)
        holder.setText(R.id.tv, bean.name)
        holder.getView(R.id.ivChoose).isSelected = position == choosePosition
    }

    override fun getLayoutId() = R.layout.main_adapter_vip_pay

    override fun onClickItem(bean: VipPay) {
        super.onClickItem(bean)
        // indexOf returns -1 if the bean is not in the adapter data, which clears the choice.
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
    }

    fun getChoosePayType(): VipPay? {
        return if (choosePosition >= 0 && choosePosition < adapter.data.size) {
            adapter.data.get(choosePosition) as VipPay
        } else {
            null
        }
    }
}
