/*
 * Extension helpers that change one side of a view's padding or margin and keep the other sides as
 * they are. They also read or set a TextView's compound drawables by relative position. Margin
 * setters act only on views whose layout params hold margins, then assign the params back.
 * Drawable helpers use the relative array, so "left" and "right" follow layout direction.
 */
@file:JvmName("ViewExtensionKt")

package com.syvovan.commonlib.util.ex

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

//========================父布局方法======================
fun View.setPaddingTop(padding: Int) {
    this.setPadding(this.paddingLeft, padding, this.paddingRight, this.paddingBottom)
}

fun View.setMarginTop(margin: Int) {
    // Returns without change when the layout params have no margins, such as plain
    // ViewGroup.LayoutParams.
    if (this.layoutParams !is ViewGroup.MarginLayoutParams) return
    val params = this.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = margin
    // Assigning the params back makes the view lay out again, so the new margin takes effect.
    this.layoutParams = params
}

fun View.setMargin(marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int) {
    if (this.layoutParams !is ViewGroup.MarginLayoutParams) return
    val params = this.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = marginTop
    params.leftMargin = marginLeft
    params.rightMargin = marginRight
    params.bottomMargin = marginBottom
    this.layoutParams = params
}

fun View.setMarginLeft(margin: Int) {
    if (this.layoutParams !is ViewGroup.MarginLayoutParams) return
    val params = this.layoutParams as ViewGroup.MarginLayoutParams
    // Writes marginStart, not leftMargin, so in right-to-left layouts this sets the right-hand
    // margin.
    params.marginStart = margin
    this.layoutParams = params
}

fun View.setPaddingBottom(padding: Int) {
    this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, padding)
}

fun View.setPaddingLeft(padding: Int) {
    this.setPadding(padding, this.paddingTop, this.paddingRight, this.paddingBottom)
}

/**
 * TextView兼容ltr/rtl
 * 根据 rtl或ltr属性来确定 left方向
 * @see TextView.setCompoundDrawables
 * @see TextView.setCompoundDrawablesRelativeWithIntrinsicBounds
 */
fun TextView.setDrawableRight(res: Int) {
    // Clears the start, top and bottom drawables, because 0 there means no drawable.
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, res, 0)
}


/**
 * compoundDrawablesRelative is ordered start, top, end, bottom, so index 0 is start and index 2 is
 * end.
 */
fun TextView.getDrawableLeft() = this.compoundDrawablesRelative[0]
fun TextView.getDrawableTop() = this.compoundDrawablesRelative[1]
fun TextView.getDrawableRight() = this.compoundDrawablesRelative[2]
fun TextView.getDrawableBottom() = this.compoundDrawablesRelative[3]

fun TextView.setDrawableLeft(drawable: Drawable?) {
    // Only the start drawable changes; the current top, end and bottom drawables are passed back
    // in.
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(
        drawable, this.getDrawableTop(), this.getDrawableRight(),
        this.getDrawableBottom()
    )
}
