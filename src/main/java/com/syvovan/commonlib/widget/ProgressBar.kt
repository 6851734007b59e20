/*
 * Custom View that draws a horizontal bar: a rounded rectangle filling the view in the background
 * color, then a rounded rectangle from the left edge in the foreground color, its width the
 * fraction progress/totalProgress. Colors, radius, total and progress come from the
 * Simple_ProgressBar styleable in init. Each setter clamps its value and calls invalidate to
 * redraw.
 */
package com.syvovan.commonlib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.syvovan.commonlib.R

class ProgressBar @JvmOverloads constructor(context: Context, var attrs: AttributeSet? = null, var defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var fgColor: Int = Color.BLACK
    /**
     * One RectF is reused for both rectangles on every draw instead of allocating new ones.
     */
    private val rect: RectF
    private val paint by lazy {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint
    }
    private var progress: Int = 0
    private var bgColor: Int = 0
    private var radius: Int = 0
    private var totalProgress: Int = 100

    init {
        rect = RectF()
        val array = getContext().obtainStyledAttributes(this.attrs, R.styleable.Simple_ProgressBar)
        bgColor = array.getColor(R.styleable.Simple_ProgressBar_pb_background_color, 0)
        fgColor = array.getColor(R.styleable.Simple_ProgressBar_pb_foreground_color, Color.BLACK)
        radius = array.getDimensionPixelOffset(R.styleable.Simple_ProgressBar_pb_radius, 0)
        totalProgress = array.getInt(R.styleable.Simple_ProgressBar_pb_total_progress, 100)
        // The total is applied before the progress, so the progress from XML is clamped against
        // the XML total; for example, total 50 with progress 80 gives 50.
        setTotalProgress(totalProgress)
        progress = array.getInt(R.styleable.Simple_ProgressBar_pb_progress, 0);
        setProgress(progress)
        array.recycle()
    }

    /**
     * Clamps to the range 0 to totalProgress; for example, -5 becomes 0 and 150 with a total of
     * 100 becomes 100.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        if (this.progress < 0) {
            this.progress = 0
        } else if (this.progress > totalProgress) {
            this.progress = totalProgress
        }
        invalidate()
    }

    fun getProgress(): Int {
        return progress
    }

    /**
     * A negative total becomes 0, and progress is pulled down if it exceeds the new total; for
     * example, progress 80 with a total set to 60 becomes 60.
     */
    fun setTotalProgress(totalProgress: Int) {
        this.totalProgress = totalProgress
        if (this.totalProgress < 0) {
            this.totalProgress = 0
        }
        if (this.progress > this.totalProgress) {
            this.progress = this.totalProgress
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // resolveSize with a desired size of 0 returns the spec size only for EXACTLY; AT_MOST
        // (wrap_content) and UNSPECIFIED both give 0.
        val width = View.resolveSize(0, widthMeasureSpec)
        val height = View.resolveSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun draw(canvas: Canvas) {
        // super.draw paints the view's own background first, so the bar is drawn on top of it.
        super.draw(canvas)
        rect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        paint.color = bgColor
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        // Width is the measured width times the progress fraction; for example, a 300 px view at
        // progress 25 of 100 fills 75 px.
        rect.set(0f, 0f, measuredWidth * (progress * 1f / totalProgress), measuredHeight.toFloat())
        paint.color = fgColor
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
    }
}
