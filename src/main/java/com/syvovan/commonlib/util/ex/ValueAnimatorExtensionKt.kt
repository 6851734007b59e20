/*
 * Detaches all listeners before ending, so this end() fires no end or update callbacks.
 */
package com.syvovan.commonlib.util.ex

import android.animation.ValueAnimator

/**
 * 安全停止方法,防止内存泄漏
 */
fun ValueAnimator.endSafe() {
    this.removeAllListeners()
    this.removeAllUpdateListeners()
    this.end()
}
