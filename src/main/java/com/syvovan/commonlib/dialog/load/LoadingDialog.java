/*
 * Shows a loading indicator: a frame animation with an optional tip line. onCreate starts the
 * animation, and the attach and detach callbacks start and stop it around each showing. The
 * Builder shows the dialog before it sets the tip because the views exist only after the first
 * show() has run onCreate.
 */
package com.syvovan.commonlib.dialog.load;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovan.commonlib.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {
    private TextView tvTips;
    private ImageView iv;
    private AnimationDrawable animationDrawable;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    protected LoadingDialog (Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_loading);
        iv = findViewById(R.id.dialog_loading_iv);
        tvTips = findViewById(R.id.dialog_loading_tvtips);
        // The layout's image must have an AnimationDrawable background, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) iv.getBackground();
        animationDrawable.start();
    }

    /**
     * 设置显示信息
     */
    public void setTips(String tips) {
        // tvTips is set only in onCreate, so this must follow the first show(); null or empty text
        // also hides the view.
        tvTips.setText(tips);
        if (TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the frame animation again when a dismissed dialog is shown again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check covers an attach before onCreate has assigned the field.
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationDrawable != null) {
            // Stopping here keeps the frames from cycling while the dialog is off screen.
            animationDrawable.stop();
        }
    }

    public static class Builder {
        /**
         * Defaults: a non-dimming theme, cancelable by the back key, not by an outside touch.
         */
        private int mTheme = R.style.dialog_not_dim;
        private Context mContext;
        private String text;
        private boolean isCancelable = true;
        private boolean isCanceledOnTouchOutside = false;
        private OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder(Context context, int theme) {
            this.mContext = context;
            this.mTheme = theme;
        }

        public Builder(Context context, int theme, OnCancelListener onCancelListener) {
            this.mContext = context;
            this.mTheme = theme;
            this.mOnCancelListener = onCancelListener;
        }


        public Builder setTextTips(String text) {
            this.text = text;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

        /**
         * Sets whether this dialog is canceled when touched outside the window's
         * bounds. If setting to true, the dialog is set to be cancelable if not
         * already set.
         *
         * @param canceledOnTouchOutside
         *            Whether the dialog should be canceled when touched outside
         *            the window.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(mContext, mTheme);
            // Shown first so onCreate assigns tvTips before setTips uses it; the caller gets a
            // dialog that is already visible.
            dialog.show();
            dialog.setTips(text);
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            if (mOnCancelListener != null) {
                dialog.setOnCancelListener(mOnCancelListener);
            }
            return dialog;
        }
    }
}
