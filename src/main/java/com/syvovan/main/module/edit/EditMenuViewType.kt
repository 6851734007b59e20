/*
 * Binds EditMenuBean rows into a list item with a label, an icon and content text, and runs the
 * bean's action when a row is clicked.
 */
package com.syvovan.main.module.edit

import android.view.View
import android.widget.ImageView

import com.syvovan.main.R
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

/**
 * 编辑菜单项
 */
class EditMenuViewType : EasyViewType<EditMenuBean>() {
    override fun convert(
        position: Int,
        bean: EditMenuBean,
        holder: EasyViewHolder,
        isChoose: Boolean
    ) {
        holder.setText(R.id.tv, bean.name)
        // A value of -1 marks a row with no icon; INVISIBLE hides it but keeps its layout space.
        when (bean.res) {
            -1 -> holder.setVisible(R.id.iv, View.INVISIBLE)
            else -> holder.getView<ImageView>(R.id.iv).setImageResource(bean.res)
                .also {
                    // Visibility is reset here because a recycled holder may have been hidden by
                    // an earlier -1 row.
                    holder.setVisible(R.id.iv, View.VISIBLE)
                }
        }
        holder.setText(R.id.tvContent, bean.text)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_adapter_edit_menu
    }

    override fun onClickItem(bean: EditMenuBean) {
        super.onClickItem(bean)
        // The bean's action runs after the base click handling.
        bean.deal()
    }
}
