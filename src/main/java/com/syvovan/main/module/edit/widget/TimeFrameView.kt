/*
 * Draws a horizontal time ruler that scrolls with offsetX: one slot every frameWidth pixels, even
 * slots labelled mm:ss and odd slots marked with a dot. updateOffsetX clamps the offset to the
 * range from zero down to minus the scrollable width (callback maxWidth, or totalWidth without a
 * callback, less the view width), then redraws and forwards the new offset to the callback. Height
 * is twice the text line height, and onDraw draws only the slots near the visible window.
 */
package com.syvovan.main.module.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TimeFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var callback: VideoFrameCallback? = null
    private var frameTimeTextSize = 10f
    private var frameTimeTextColor = Color.WHITE
    private var frameWidth = 300
    private val timeTextPaint by lazy {
        TextPaint().apply {
            textSize = frameTimeTextSize
            color = frameTimeTextColor
            textAlign = Paint.Align.CENTER
        }
    }
    private val timeSb = StringBuilder()
    private var offsetX = 0
    private var totalWidth = 0

    init {
        // Converts the dip size to pixels here, before the lazy timeTextPaint is first read in
        // onMeasure or onDraw, so the paint is built with the pixel size.
        frameTimeTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, frameTimeTextSize,
            resources.displayMetrics
        )
    }

    /**
     * Example: with scrollable width 2000 and view width 500, 100 becomes 0 and -1800 becomes
     * -1500.
     */
    private fun setOffsetX(newValue: Int) {
        var fixOffset = newValue

        if (fixOffset > 0) {
            fixOffset = 0
        }

        if (fixOffset < -((callback?.maxWidth ?: totalWidth) - measuredWidth)) {
            fixOffset = -((callback?.maxWidth ?: totalWidth) - measuredWidth)
        }

        // Skipping unchanged values means a callback that echoes the same offset back does not
        // loop.
        if (fixOffset != offsetX) {

            this.offsetX = fixOffset

            invalidate()

            callback?.setOffsetX(fixOffset)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawFrameTime(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val textHeight = timeTextPaint.descent() - timeTextPaint.ascent()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), textHeight.toInt() * 2)
    }

    private fun drawFrameTime(canvas: Canvas) {
        val textHeight = timeTextPaint.descent() - timeTextPaint.ascent()
        val totalFrames = ((callback?.maxWidth ?: totalWidth) - measuredWidth) / frameWidth
        // Starts one slot left of the first fully scrolled slot; offsetX -650 with frameWidth 300
        // gives 650/300 - 1 = 1.
        val firstFrameVisibleIndex = max(abs(offsetX) / frameWidth - 1, 0)
        val endFrameVisibleIndex =
            min(firstFrameVisibleIndex + measuredWidth / frameWidth + 1, totalFrames)
        // At offset zero, slot 0 is centred horizontally in the view.
        var startX = measuredWidth / 2 + offsetX + firstFrameVisibleIndex * frameWidth
        // Even frames get a time label, odd frames a dot
        for (frame in firstFrameVisibleIndex..endFrameVisibleIndex) {
            if (frame % 2 == 0) {
                val timeText = getTime(frame)
                canvas.drawText(
                    timeText,
                    startX.toFloat(),
                    textHeight / 2 + abs(timeTextPaint.fontMetrics.descent + timeTextPaint.fontMetrics.ascent) / 2,
                    timeTextPaint
                )
            } else {
                canvas.drawCircle(startX.toFloat(), textHeight / 2, textHeight / 10, timeTextPaint)
            }

            startX += frameWidth
        }
    }

    private fun getTime(frame: Int): String {
        // The slot index is read as seconds: 75 gives 01:15.
        val minute = frame / 60
        val second = frame % 60
        timeSb.delete(0, timeSb.length)
        if (minute < 10)
            timeSb.append('0')

        timeSb.append(minute)
        timeSb.append(":")
        if (second < 10)
            timeSb.append('0')

        timeSb.append(second)
        return timeSb.toString()
    }

    fun updateOffsetX(offsetX: Int) {
        setOffsetX(offsetX)
    }

    fun setFrameWidth(frameWidth: Int) {
        this.frameWidth = frameWidth
        requestLayout()
    }
}
