/*
 * Runs an endless vertical flip between exactly two child views. Child 0 is shown first and child
 * 1 waits one view height below it. startSwitch posts a runnable that plays firstAnim, waits
 * waitTime, plays secAnim, waits again, and repeats. Each animation's end listener reports the
 * index now on screen to switchListener and schedules the next step on viewHandle. stopSwitch,
 * which also runs on detach, clears the pending steps and resets both children.
 */
package com.syvovan.commonlib.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import kotlin.math.max

class SwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Shared by every scheduled step, so stopSwitch can clear all of them with a single
     * removeCallbacksAndMessages(null).
     */
    internal var viewHandle = Handler(Looper.getMainLooper())

    /**
     * Milliseconds a child stays still between animations; duration is the length of each slide.
     */
    internal val waitTime = 2000L
    internal val duration = 1000L

    interface SwitchListener {
        fun onSwitch(currentShowIndex: Int)
    }

    /**
     * Called with 0 when the cycle starts and whenever child 0 is back in view, and with 1 after
     * the first slide.
     */
    var switchListener: SwitchListener? = null

    // Moves both children up by one view height: child 0 leaves, child 1 comes into view
    private val firstAnim: ValueAnimator by lazy {
        ValueAnimator()
            .apply {
                setFloatValues(0f, 1f)
                interpolator = LinearInterpolator()
                duration = this@SwitchView.duration
                addUpdateListener {
                    (it.animatedValue as? Float)?.let { value ->
                        getChildAt(0).translationY = -measuredHeight * value
                        getChildAt(1).translationY = -measuredHeight * value
                    }
                }
            }
    }

    // Child 0 comes back in from below while child 1 leaves upward
    private val secAnim: ValueAnimator by lazy {
        ValueAnimator()
            .apply {
                setFloatValues(0f, 1f)
                interpolator = LinearInterpolator()
                duration = this@SwitchView.duration
                addUpdateListener {
                    (it.animatedValue as? Float)?.let { value ->
                        getChildAt(0).translationY = measuredHeight - measuredHeight * value
                        // With measuredHeight 100 at value 0.5, child 0 sits at 50 and child 1 at
                        // -150, so child 1 ends fully above the view at -200.
                        getChildAt(1).translationY = -measuredHeight - measuredHeight * value
                    }
                }
            }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Children are measured with the parent's own specs; the view then takes the larger
        // child's size, clamped by resolveSize.
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        var maxWidth = 0
        var maxHeight = 0

        (0 until childCount).forEach {
            maxWidth = max(getChildAt(it).measuredWidth, maxWidth)
            maxHeight = max(getChildAt(it).measuredHeight, maxHeight)
        }

        setMeasuredDimension(
            resolveSize(maxWidth, widthMeasureSpec),
            resolveSize(maxHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        (0 until childCount).forEach {
            val child = getChildAt(it)
            // Each child is centred, e.g. measuredHeight 100 and a child 80 tall gives top 10.
            val left = (measuredWidth - child.measuredWidth) / 2
            val top = (measuredHeight - child.measuredHeight) / 2

            if (it == 0) {
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            } else {
                // Every child after the first is placed exactly one parent height lower (110..190
                // in the example), off screen until firstAnim lifts it.
                child.layout(
                    left,
                    top + measuredHeight,
                    left + child.measuredWidth,
                    top + measuredHeight + child.measuredHeight
                )
            }
        }
    }

    fun startSwitch() {
        // Clears any cycle already running, so calling this twice never leaves two loops
        // scheduling each other.
        stopSwitch()
        switchListener?.onSwitch(0)
        viewHandle.post(startFirstRunnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopSwitch()
    }

    fun stopSwitch() {
        viewHandle.removeCallbacksAndMessages(null)
        // Listeners are removed before end() because end() fires onAnimationEnd, which would
        // otherwise post the next step again.
        firstAnim.removeAllListeners()
        firstAnim.end()
        secAnim.removeAllListeners()
        secAnim.end()
        (0 until childCount).forEach {
            getChildAt(it).translationY = 0f
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The animators and layout address children 0 and 1 directly, so any other child count is
        // rejected as soon as inflation finishes.
        if (childCount != 2) {
            throw IllegalArgumentException("switch view 必须有两个子view")
        }
    }

    private val startFirstRunnable = Runnable {
        stopSwitch()
        startFirstAnim()
    }

    internal fun startFirstAnim() {
        // Clearing first keeps a single end listener on the animator, since this method runs again
        // on every cycle.
        firstAnim.removeAllListeners()
        firstAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                switchListener?.onSwitch(1)
                viewHandle.postDelayed({
                    startSecondAnim()
                }, waitTime)
            }
        })
        firstAnim.start()
    }

    internal fun startSecondAnim() {
        secAnim.removeAllListeners()
        secAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                switchListener?.onSwitch(0)
                viewHandle.postDelayed({
                    startFirstAnim()
                }, waitTime)
            }
        })
        secAnim.start()
    }
}
