/*
 * Renders single-choice rows and tracks the chosen position itself instead of using the isChoose
 * flag. Clicking a row selects it, refreshes the new and old rows, and then runs the bean's
 * action.
 */
package com.syvovan.main.module.edit

import android.widget.TextView

import com.syvovan.main.R
import com.ivy.adapter.EasyViewHolder
import com.ivy.adapter.EasyViewType

/**
 * 编辑类型单选列表
 */
class EditTypeViewType : EasyViewType<EditTypeBean>() {
    /**
     * A value of -1 means no row is chosen.
     */
    private var chooseIndex = -1
    override fun convert(
        position: Int,
        bean: EditTypeBean,
        holder: EasyViewHolder,
        isChoose: Boolean
    ) {
        holder.setText(R.id.tv, bean.text)
        holder.getView<TextView>(R.id.tv).isSelected = chooseIndex == position
    }

    override fun getLayoutId(): Int {
        return R.layout.main_adapter_edit_type
    }

    override fun onClickItem(bean: EditTypeBean) {
        super.onClickItem(bean)
        // Beans compare by identity, since EditTypeBean defines no equals. A bean that is not in
        // the data gives -1, which clears the choice.
        val position = adapter.getData().indexOfFirst { it == bean }
        choose(position)
        bean.deal()
    }

    /**
     * Can also be called from outside to preselect a row. For example, choose(2) after choose(0)
     * refreshes row 2 and then row 0, while choose(-1) clears the choice and refreshes only the
     * old row.
     */
    fun choose(index: Int) {
        val previousIndex = chooseIndex
        chooseIndex = index
        if (chooseIndex != -1)
            adapter.notifyItemChanged(chooseIndex)
        if (previousIndex != -1)
            adapter.notifyItemChanged(previousIndex)
    }
}
