/*
 * Changes the toolbar views held in a ToolbarViewHolder, with each call setting the visibility,
 * text, icon or color of one view. The left and right buttons are hidden with INVISIBLE, while the
 * whole toolbar and the divider line are hidden with GONE. The center area switches between a
 * title and a segment control: showSegment hides the title, and the resource-id showNavCenter
 * brings it back. Every show method makes its view visible before setting its content.
 */
package com.syvovan.commonlib.widget.toolbar;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ToolbarHelper {

    /**
     * Methods use the holder's views without null checks, so a null holder, or a view missing from
     * the holder, throws NullPointerException on the first call that touches it.
     */
    private ToolbarViewHolder mHolder;

    public ToolbarHelper(ToolbarViewHolder holder) {
        mHolder = holder;
    }

    public ToolbarViewHolder getHolder() {
        return mHolder;
    }

    /**
     * 显示左侧按钮
     */
    public void setNavLeftVisible(boolean visible) {
        // INVISIBLE keeps the button's layout space, so neighbouring views do not move when it is
        // hidden.
        mHolder.tvNavLeft.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 显示右侧按钮
     */
    public void setNavRightVisible(boolean visible) {
        mHolder.tvNavRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setToolbarVisible(boolean visible) {
        // GONE removes the toolbar from layout entirely, so views placed below it move up.
        mHolder.toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示左侧按钮文本
     */
    public void showNavLeftText(@StringRes int id) {
        showNavLRText(id, mHolder.tvNavLeft);
    }

    /**
     * 显示右侧按钮文本
     */
    public void showNavRightText(@StringRes int id) {
        showNavLRText(id, mHolder.tvNavRight);
    }

    /**
     * 显示左侧按钮图标
     */
    public void showNavLeftIcon(@DrawableRes int id) {
        showNavLRIcon(id, mHolder.tvNavLeft);
    }

    /**
     * 显示右侧按钮图标
     */
    public void showNavRightIcon(@DrawableRes int id) {
        showNavLRIcon(id, mHolder.tvNavRight);
    }

    /**
     * 显示右侧第二按钮图标
     */
    public void showNavRightSecIcon(@DrawableRes int id) {
        mHolder.tvNavRightSecond.setVisibility(View.VISIBLE);
        // The icon goes in the start slot, and the zeros clear any drawable in the other three
        // slots; any text already set stays beside the icon.
        mHolder.tvNavRightSecond.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    /**
     * 显示右侧第二按钮文本
     */
    public void showNavRightSecText(@StringRes int id) {
        mHolder.tvNavRightSecond.setVisibility(View.VISIBLE);
        mHolder.tvNavRightSecond.setText(id);
    }

    /**
     * 显示中间标题
     */
    public void showNavCenter(@StringRes int id) {
        // Hides the segment and shows the title again, which showSegment() hid.
        mHolder.tvNavCenter.setText(id);
        mHolder.tvNavCenter.setVisibility(View.VISIBLE);
        mHolder.segment.setVisibility(View.GONE);
    }


    /**
     * 显示segment
     */
    public void showSegment() {
        mHolder.tvNavCenter.setVisibility(View.GONE);
        mHolder.segment.setVisibility(View.VISIBLE);
    }

    /**
     * 显示中间标题
     */
    public void showNavCenter(CharSequence cs) {
        // Unlike the resource-id overload, this leaves visibility unchanged, so after
        // showSegment() the new text stays hidden.
        mHolder.tvNavCenter.setText(cs);
    }

    /**
     * Shared by the left and right text methods: the view is made visible first, because setting
     * text alone does not reveal an INVISIBLE button.
     */
    private void showNavLRText(@StringRes int id, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(id);
    }

    private void showNavLRIcon(@DrawableRes int id, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        // Passing 0 as id clears the start drawable while the view stays visible.
        tv.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    public void setNavLeftTextColor(@ColorInt int color) {
        mHolder.tvNavLeft.setTextColor(color);
    }

    public void setNavCenterTextColor(@ColorInt int color) {
        mHolder.tvNavCenter.setTextColor(color);
    }

    public void setNavRightTextColor(@ColorInt int color) {
        mHolder.tvNavRight.setTextColor(color);
    }

    public void setToolbarBackground(@ColorInt int color) {
        mHolder.toolbar.setBackgroundColor(color);
    }

    public void showToolBarLine() {
        mHolder.viewToolbarLine.setVisibility(View.VISIBLE);
    }

    public void showToolBarLine(@ColorInt int color) {
        // Makes the line visible before setting its color, so a line hidden by hideToolBarLine
        // also reappears.
        showToolBarLine();
        mHolder.viewToolbarLine.setBackgroundColor(color);
    }

    public void hideToolBarLine() {
        mHolder.viewToolbarLine.setVisibility(View.GONE);
    }


}
