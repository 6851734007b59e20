/*
 * Shows a two-button choice dialog with an optional title and plain, HTML or spanned content. The
 * views are looked up only in onCreate, which the first show() runs, so the Builder's create()
 * shows the dialog before it fills in the title, content and buttons. Both buttons start hidden
 * and appear only once given a label and callback. A click passes the dialog to that callback and
 * then dismisses it when autoDismiss is set. Callbacks are dropped when the window detaches.
 */
package com.syvovan.commonlib.dialog.choose;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syvovan.commonlib.R;
import com.syvovan.commonlib.util.ex.ScreenExtension;

/**
 * 二选择dialog
 */
public class ChooseDialog extends Dialog implements View.OnClickListener {

    private TextView tvContent;
    private TextView tvTitle;
    private Button btLeft;
    private Button btRight;
    /**
     * Either callback may be null; a click on that button then does nothing beyond the optional
     * dismiss.
     */
    private OnChooseDialogInterface leftInterface;
    private OnChooseDialogInterface rightInterface;
    private Activity activity;
    /**
     * Java's default makes this false for a dialog built directly, while the Builder defaults it
     * to true.
     */
    private boolean autoDismiss;

    public Activity getActivity() {
        return activity;
    }

    public ChooseDialog(Activity activity) {
        this(activity, R.style.dialog_dim);
        this.activity = activity;
    }

    public ChooseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    protected ChooseDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_choose);
        findView();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Takes the smaller of the two values ScreenExtension reports, so 1080 and 2340 give a
        // width of 1080 whichever way the screen is turned.
        params.width = Math.min(ScreenExtension.Companion.getScreenWidth(getContext()), ScreenExtension.Companion.getScreenHeight(getContext()));
        params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    public void findView() {
        tvTitle = findViewById(R.id.dialog_choose_tvtitle);
        tvContent = findViewById(R.id.dialog_choose_tvcontent);
        btLeft = findViewById(R.id.dialog_choose_btn_left);
        btRight = findViewById(R.id.dialog_choose_btn_right);
        btLeft.setOnClickListener(this);
        // Only setLeftButton and setRightButton make the buttons visible again.
        btLeft.setVisibility(View.GONE);
        btRight.setOnClickListener(this);
        btRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The callback runs before dismiss(), so it still gets a showing dialog it can read or
        // change.
        if (id == R.id.dialog_choose_btn_left) { //左按钮
            if (leftInterface != null) {
                leftInterface.onClick(this);
            }
            if (autoDismiss) {
                dismiss();
            }
        } else if (id == R.id.dialog_choose_btn_right) { //右按钮
            if (rightInterface != null) {
                rightInterface.onClick(this);
            }
            if (autoDismiss) {
                dismiss();
            }
        }
    }


    /**
     * 可用html
     */
    public ChooseDialog setContent(String content) {
        // A null or empty string leaves the current text unchanged rather than clearing it; other
        // text is parsed as HTML, so "<b>Delete</b>" shows Delete in bold.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(Html.fromHtml(content));
        }
        return this;
    }

    /**
     * A String argument binds to the overload above, so this one receives spans such as a
     * SpannableString.
     */
    public ChooseDialog setContent(CharSequence content) {
        if (!TextUtils.isEmpty(content)) {
            // LinkMovementMethod makes clickable spans in the text respond to taps.
            tvContent.setMovementMethod(new LinkMovementMethod());
            tvContent.setText(content);
        }
        return this;
    }

    public TextView getContentView() {
        return tvContent;
    }

    public ChooseDialog setTitle(String title) {
        // A null or empty title hides the title view instead of showing a blank line.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * btLeft is set only in onCreate, so calling this before the first show() throws a
     * NullPointerException.
     */
    public ChooseDialog setLeftButton(OnChooseDialogInterface leftInterface, String text) {
        btLeft.setText(text);
        this.leftInterface = leftInterface;
        btLeft.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same precondition as setLeftButton: the dialog must have been shown once.
     */
    public ChooseDialog setRightButton(OnChooseDialogInterface rightInterface, String text) {
        btRight.setText(text);
        this.rightInterface = rightInterface;
        btRight.setVisibility(View.VISIBLE);
        return this;
    }

    public interface OnChooseDialogInterface {
        void onClick(ChooseDialog dialog);
    }

    @Override
    public void onDetachedFromWindow() {
        // Leaving the window drops both callbacks so the dialog stops referencing them; if the
        // same instance is shown again, its buttons stay visible but call nothing until they are
        // set again.
        this.leftInterface = null;
        this.rightInterface = null;
        super.onDetachedFromWindow();
    }

    public static class Builder {
        private String btnLeftText;
        private String btnRightText;
        private String content;
        /**
         * When set, this span takes priority over the plain content string in create().
         */
        private CharSequence contentSpan;
        private OnKeyListener mOnKeyListener;
        private OnChooseDialogInterface leftInterface;
        private OnChooseDialogInterface rightInterface;
        private int mTheme = R.style.dialog_dim;
        private boolean isCancelable = true;
        private boolean isCanceledOnTouchOutside = false;
        private Activity mContext;
        private String title;
        private OnCancelListener mOnCancelListener;
        /**
         * Defaults: cancelable by the back key, not by an outside touch, and dismissed after any
         * button click.
         */
        private boolean autoDismiss = true;

        public Builder(Activity context) {
            this.mContext = context;
        }

        public Builder(Activity context, int theme) {
            this.mContext = context;
            this.mTheme = theme;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.contentSpan = content;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            this.mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setBtnLeftText(String btnText, OnChooseDialogInterface onClickListener) {
            this.btnLeftText = btnText;
            this.leftInterface = onClickListener;
            return this;
        }

        public Builder setBtnRightText(String btnText, OnChooseDialogInterface onClickListener) {
            this.btnRightText = btnText;
            this.rightInterface = onClickListener;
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
         * @param isCanceledOnTouchOutside 是否允许点击外部取消
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public ChooseDialog create() {
            ChooseDialog dialog = new ChooseDialog(mContext, mTheme);
            // show() runs onCreate first, which assigns the view fields the setters below need;
            // the returned dialog is therefore already on screen.
            dialog.show();
            dialog.setTitle(title);
            // A non-null span wins; otherwise the string goes through the HTML overload, and null
            // there leaves the content empty.
            if (contentSpan == null) {
                dialog.setContent(content);
            } else {
                dialog.setContent(contentSpan);
            }
            dialog.setCancelable(isCancelable);
            // Because this runs after setCancelable, the Dialog rule described in the Javadoc
            // above lets a true value override isCancelable = false.
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            dialog.autoDismiss = autoDismiss;
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            if (mOnCancelListener != null) {
                dialog.setOnCancelListener(mOnCancelListener);
            }
            // A button with a null or empty label stays hidden, even if a callback was given.
            if (!TextUtils.isEmpty(btnLeftText)) {
                dialog.setLeftButton(leftInterface, btnLeftText);
            }
            if (!TextUtils.isEmpty(btnRightText)) {
                dialog.setRightButton(rightInterface, btnRightText);
            }
            return dialog;
        }
    }

    /**
     * 设置点击后直接关闭
     */
    public void setAutoDismiss(boolean autoDismiss) {
        // The new value applies to the next button click.
        this.autoDismiss = autoDismiss;
    }
}
