/*
 * Fills the view with a grid of repeated text marks and centres the grid inside the view's bounds.
 * onMeasure takes the size from the parent specs and then calls updateTextInfo. That method
 * measures the text at a fixed size and works out the row and column counts and margins that draw
 * uses. draw saves the canvas, rotates it by angle around each cell, draws the text and restores
 * it.
 */
package com.syvovan.commonlib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class TextWaterMarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var text: String = "我是水印"

    private var textWidth: Float = 0f
    private var textHeight: Float = 0f
    private var textAscent: Float = 0f

    private var waterMarkRowMargin: Int = 0
    private var waterMarkRowPadding: Int = 20

    private var waterMarkColMargin: Int = 0
    private var waterMarkColPadding: Int = 20

    private var textColor: Int = Color.BLACK

    private var rowNum: Int = 0
    private var colNum: Int = 0

    private var angle: Float = 0f

    private val textPaint: TextPaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
            isDither = true
        }
    }

    // Computes how many marks fit per row/column and the margins that center the grid
    private fun updateTextInfo() {
        textPaint.textSize = 60f
        textHeight = abs(textPaint.fontMetrics.ascent) + abs(textPaint.fontMetrics.descent)
        textAscent = abs(textPaint.fontMetrics.ascent)

        textWidth = textPaint.measureText(text)

        // For width 1080, textWidth 240 and padding 20: rowNum is 1060 / 260 = 4 and the margin is
        // (1060 - 1040) / 2 + 20 = 30, leaving 30 px free on each side.
        rowNum = ((measuredWidth - waterMarkRowPadding) / (textWidth + waterMarkRowPadding)).toInt()
        waterMarkRowMargin =
            ((measuredWidth - waterMarkRowPadding - (textWidth + waterMarkRowPadding) * rowNum) / 2f).toInt() + waterMarkRowPadding

        // Same formula vertically; if the size is smaller than one padding the count is 0 or less
        // and draw paints nothing.
        colNum =
            ((measuredHeight - waterMarkColPadding) / (textHeight + waterMarkColPadding)).toInt()
        waterMarkColMargin =
            ((measuredHeight - waterMarkColPadding - (textHeight + waterMarkColPadding) * colNum) / 2f).toInt() + waterMarkColPadding
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // resolveSize(0, …) gives the spec size only for EXACTLY, while AT_MOST and UNSPECIFIED
        // give 0, so the view needs a fixed or match_parent size to show marks.
        setMeasuredDimension(
            resolveSize(0, widthMeasureSpec),
            resolveSize(0, heightMeasureSpec)
        )

        // The grid depends on the measured size, so it is rebuilt on every measure pass.
        updateTextInfo()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        textPaint.color = textColor

        (0 until rowNum).forEach { row ->
            (0 until colNum).forEach { col ->

                canvas.save()

                canvas.rotate(
                    angle,
                    waterMarkRowMargin + row * (textWidth + waterMarkRowPadding) + textWidth / 2f,
                    textAscent + waterMarkColMargin + col * (textHeight + waterMarkColPadding) + textHeight / 2f
                )

                canvas.drawText(
                    text,
                    waterMarkRowMargin + row * (textWidth + waterMarkRowPadding),
                    textAscent + waterMarkColMargin + col * (textHeight + waterMarkColPadding),
                    textPaint
                )

                canvas.restore()
            }
        }
    }

}
