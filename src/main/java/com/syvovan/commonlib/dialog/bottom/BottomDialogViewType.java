/*
 * Binds each BottomBean to the common_adapter_bottom row layout inside an EasyAdapter and forwards
 * row clicks to a Callback. The text color is first picked by row type, then replaced by the
 * bean's own color when that is non-zero. The divider view is shown only on the cancel row, and
 * the left drawable is set or cleared on every bind.
 */
package com.syvovan.commonlib.dialog.bottom;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvovan.commonlib.R;
import com.ivy.adapter.EasyViewHolder;
import com.ivy.adapter.EasyViewType;

public class BottomDialogViewType extends EasyViewType<BottomBean> {
    /**
     * These are defaults; initViewHolder replaces the title color with the colorAccent resource
     * each time a holder is set up.
     */
    private int mTitleColor = Color.parseColor("#999999");
    private int mContentColor = Color.parseColor("#666666");
    private int mCancelColor = Color.parseColor("#666666");
    private Callback callback;

    BottomDialogViewType(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void initViewHolder(EasyViewHolder holder) {
        super.initViewHolder(holder);
        mTitleColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
    }

    @Override
    public void convert(int position, BottomBean item, EasyViewHolder holder, boolean isSelected) {
        switch (item.getType()) {
            case BottomBean.TYPE_TITLE:
                holder.setTextColor(R.id.tv, mTitleColor);
                break;
            case BottomBean.TYPE_CONTENT:
                holder.setTextColor(R.id.tv, mContentColor);
                break;
            case BottomBean.TYPE_CANCEL:
                holder.setTextColor(R.id.tv, mCancelColor);
                break;
        }
        // Only the cancel row shows view_divide, which separates it from the rows above.
        holder.getView(R.id.view_divide).setVisibility(item.getType() == BottomBean.TYPE_CANCEL ? View.VISIBLE : View.GONE);

        // Zero means "no custom color", so a bean color of 0 can never override the type color.
        if (item.getTextColor() != 0)
            holder.setTextColor(R.id.tv, item.getTextColor());

        // Row views are reused, so the else branch clears any drawable left over from an earlier
        // bean.
        if (item.getDrawableResLeft() != BottomBean.NO_RESOURCE) {
            ((TextView) holder.getView(R.id.tv)).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), item.getDrawableResLeft()), null, null, null);
        } else {
            ((TextView) holder.getView(R.id.tv)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // With null or empty text, the TextView keeps whatever text it already had.
        if (!TextUtils.isEmpty(item.getText())) {
            holder.setText(R.id.tv, item.getText());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_adapter_bottom;
    }

    /**
     * The base handling runs first; with a null callback nothing reaches the dialog.
     */
    @Override
    public void onClickItem(BottomBean item) {
        super.onClickItem(item);
        if (callback != null)
            callback.onClickItem(item);
    }

    interface Callback {
        void onClickItem(BottomBean bean);
    }
}
