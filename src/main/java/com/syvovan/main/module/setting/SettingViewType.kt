/*
 * Binds a SettingBean to one settings list row and runs its deal action when the row is tapped. A
 * logout row is drawn with a centred label and a hidden icon and arrow.
 */
package com.syvovan.main.module.setting

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.syvovan.main.R
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

class SettingViewType : EasyViewType<SettingBean>() {
    override fun convert(position: Int, bean: SettingBean, holder: EasyViewHolder, isChoose: Boolean) {
        holder.setText(R.id.tv, bean.name)
        holder.setImageResource(R.id.iv, bean.pic)

        // Both branches set gravity, so a row never keeps the gravity set for a different bean.
        if (bean.isLoginOut) {
            (holder.getView(R.id.tv) as TextView).gravity = Gravity.CENTER
        } else {
            (holder.getView(R.id.tv) as TextView).gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        // INVISIBLE rather than GONE keeps the hidden views' space, so the label's position does
        // not shift.
        holder.setVisible(R.id.iv, if (bean.isLoginOut) View.INVISIBLE else View.VISIBLE)
        holder.setVisible(R.id.ivArrow, if (bean.isLoginOut.not()) View.VISIBLE else View.INVISIBLE)
    }

    override fun getLayoutId() = R.layout.main_adapter_setting

    override fun onClickItem(bean: SettingBean) {
        super.onClickItem(bean)
        bean.deal()
    }
}
