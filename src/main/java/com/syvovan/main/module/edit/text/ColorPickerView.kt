/*
 * Draws a horizontal gradient bar with a ring-shaped thumb and maps touches to a position along
 * it. The bar and its gradient run from thumbRadius to width minus thumbRadius, the same span the
 * touch mapping uses. Because of this, the color getter's interpolation of the color array at the
 * thumb's fraction matches the color drawn under the thumb. Each touch event updates the fraction,
 * redraws, and reports start, change or stop to the listener.
 */
package com.syvovan.main.module.edit.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * 颜色条：沿着颜色条拖动选色，选中的颜色是手指所在位置的颜色
 */
class ColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    /**
     * Gradient stops, evenly spaced because no positions are passed; the color getter relies on
     * that spacing.
     */
    private val colors = intArrayOf(Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK)
    /**
     * 10dp in pixels. It also sets the bar's inset, the bar's height and the ring's stroke width.
     */
    private val thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics)
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = thumbRadius / 4
        color = Color.WHITE
    }

    // 手指在颜色条上的位置，0..1
    private var fraction = 0f
    private var listener: OnColorPickerChangeListener? = null

    val color: Int
        get() {
            // At fraction 0.5, position is 3.5, index 3 (green) and t 0.5, so the result is
            // halfway to cyan: rgb(0, 255, 127).
            val position = fraction * (colors.size - 1)
            // At fraction 1, position is 7; capping the index at 6 with t 1 returns the last stop,
            // black, instead of reading past the array.
            val index = position.toInt().coerceAtMost(colors.size - 2)
            val t = position - index
            val from = colors[index]
            val to = colors[index + 1]
            return Color.rgb(
                (Color.red(from) + (Color.red(to) - Color.red(from)) * t).toInt(),
                (Color.green(from) + (Color.green(to) - Color.green(from)) * t).toInt(),
                (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t).toInt()
            )
        }

    interface OnColorPickerChangeListener {
        fun onStartTrackingTouch(picker: ColorPickerView?)
        fun onColorChanged(picker: ColorPickerView?, color: Int)
        fun onStopTrackingTouch(picker: ColorPickerView)
    }

    fun setOnColorPickerChangeListener(listener: OnColorPickerChangeListener) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilt on every size change because the gradient's end points depend on the width.
        barPaint.shader = LinearGradient(thumbRadius, 0f, w - thumbRadius, 0f, colors, null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bar is thumbRadius tall and centred vertically.
        val barHalfHeight = thumbRadius / 2
        canvas.drawRect(thumbRadius, height / 2f - barHalfHeight, width - thumbRadius, height / 2f + barHalfHeight, barPaint)
        // The thumb's centre uses the same span as the touch mapping, so it sits under the finger.
        canvas.drawCircle(thumbRadius + fraction * (width - thumbRadius * 2), height / 2f, thumbRadius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Maps x to 0..1 over the bar's span and clamps touches beyond either end; an x at or left
        // of thumbRadius gives 0.
        fraction = ((event.x - thumbRadius) / (width - thumbRadius * 2)).coerceIn(0f, 1f)
        invalidate()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> listener?.onStartTrackingTouch(this)
            // Only moves report a color; a tap without a move reports just start and stop, and a
            // listener can read color at that point.
            MotionEvent.ACTION_MOVE -> listener?.onColorChanged(this, color)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onStopTrackingTouch(this)
        }
        // Always consumes the event, so the view keeps receiving the move and up events that
        // follow a down.
        return true
    }
}
