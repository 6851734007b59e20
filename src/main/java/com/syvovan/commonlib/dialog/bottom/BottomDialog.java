/*
 * Shows a list of BottomBean rows in a full-width dialog along the bottom of the window and
 * reports which row was tapped. Builder gathers the content rows, an optional title, the cancel
 * row and the listener, and create() turns them into a shown dialog. A tap goes from
 * BottomDialogViewType through its Callback to clickItem, which closes the dialog. clickItem then
 * calls onClick with the row's index among the non-title rows, or onClickCancel.
 */
package com.syvovan.commonlib.dialog.bottom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvovan.commonlib.R;
import com.syvovan.commonlib.widget.recyclerview.IvyRecyclerView;
import com.syvovan.commonlib.widget.recyclerview.divide.LineDivide;
import com.ivy.adapter.EasyAdapter;
import com.ivy.adapter.EasyItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BottomDialog extends Dialog {

    /**
     * Title rows trigger neither method; onClick receives a position that skips title rows.
     */
    public interface OnBottomDialogListener {
        void onClick(int index);

        void onClickCancel();
    }

    private IvyRecyclerView mRecyclerView;
    private EasyAdapter mAdapter;
    private OnBottomDialogListener mOnBottomDialogListener;

    public BottomDialog(@NonNull Context context) {
        this(context, R.style.dialog_dim);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_bottom);
        // Full width, wrapped height and bottom gravity make the window sit as a strip on the
        // bottom edge; the attributes only take effect at the setAttributes call.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().setAttributes(lp);

        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter has a single view type, and its callback is the only way taps reach
        // clickItem.
        mAdapter = new EasyAdapter(getContext()).addType(new BottomDialogViewType(new BottomDialogViewType.Callback() {
            @Override
            public void onClickItem(BottomBean bean) {
                clickItem(bean);
            }
        }));
        mRecyclerView.addItemDecoration(new LineDivide(getContext().getResources().getDimensionPixelSize(R.dimen.space_1), ContextCompat.getColor(getContext(), R.color.color_eeeeee)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new EasyItemClickListener());

    }


    /**
     * The dialog is dismissed before any listener check, so every tap closes it, even a tap on the
     * title row or one made while no listener is set.
     */
    private void clickItem(BottomBean bean) {
        dismiss();
        if (mOnBottomDialogListener == null)
            return;
        switch (bean.getType()) {
            case BottomBean.TYPE_TITLE:
                break;
            case BottomBean.TYPE_CANCEL:
                mOnBottomDialogListener.onClickCancel();
                break;
            case BottomBean.TYPE_CONTENT:
                // Title rows are excluded from the index reported to the listener
                int count = 0;
                for (Object object : mAdapter.getData()) {
                    if (object instanceof BottomBean && ((BottomBean) object).getType() == BottomBean.TYPE_TITLE) {
                        count++;
                    }
                }
                // The count covers every title row in the list, wherever it sits. For example,
                // with rows [title, A, B, cancel], tapping B gives adapter position 2 minus 1
                // title, so onClick(1) is called.
                mOnBottomDialogListener.onClick(mAdapter.getPositionByObject(bean) - count);
                break;
        }
    }

    /**
     * The listener is read at click time, so setting it after the dialog is shown still works; the
     * dialog is returned so calls can be chained.
     */
    public BottomDialog setOnBottomDialogListener(OnBottomDialogListener onBottomDialogListener) {
        mOnBottomDialogListener = onBottomDialogListener;
        return this;
    }

    /**
     * mAdapter is only assigned in onCreate, so this works only once the dialog has been created.
     */
    private void setData(List<BottomBean> data) {
        mAdapter.resetData(data);
    }

    public static class Builder {
        private BottomBean mTitleBean;
        private BottomBean mCancelBean;

        public Context mContext;
        private OnBottomDialogListener mOnBottomDialogListener;

        /**
         * setData copies the caller's elements into this list, so later changes to the caller's
         * list do not reach the builder; a null list makes addAll throw NullPointerException.
         */
        private List<BottomBean> data = new ArrayList<>();

        public Builder(Context context) {
            this.mContext = context;
            // The cancel bean is made here and never cleared, so every dialog from this builder
            // ends with a cancel row; the public getCancelBean lets callers restyle it.
            getCancelBean().setText("取消");
        }


        public Builder setTitle(String title) {
            getTitleBean().setText(title);
            return this;
        }

        /**
         * Created lazily, so a title row appears only if setTitle was called.
         */
        private BottomBean getTitleBean() {
            if (mTitleBean == null)
                mTitleBean = new BottomBean(BottomBean.TYPE_TITLE);
            return mTitleBean;
        }

        public BottomBean getCancelBean() {
            if (mCancelBean == null)
                mCancelBean = new BottomBean(BottomBean.TYPE_CANCEL);
            return mCancelBean;
        }

        public Builder setData(List<BottomBean> data) {
            this.data.clear();
            this.data.addAll(data);
            return this;
        }

        public Builder setOnBottomDialogListener(OnBottomDialogListener onBottomDialogListener) {
            mOnBottomDialogListener = onBottomDialogListener;
            return this;
        }

        public BottomDialog create() {
            BottomDialog dialog = new BottomDialog(mContext);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // show() must come before setData, because show() runs onCreate, which creates the
            // adapter that setData fills.
            dialog.show();
            dialog.setOnBottomDialogListener(mOnBottomDialogListener);
            // Title and cancel are added to a copy of the builder's list, so calling create twice
            // on one builder shows them once each time.
            List<BottomBean> items = new ArrayList<>(data);
            // The title goes to index 0 and the cancel row to the end; data [A, B] with a title
            // becomes [title, A, B, cancel].
            if (mTitleBean != null)
                items.add(0, mTitleBean);
            if (mCancelBean != null)
                items.add(mCancelBean);
            dialog.setData(items);
            return dialog;
        }

    }
}
