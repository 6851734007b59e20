/*
 * Draws a horizontal ruler of evenly spaced SpeedBean stops with labels and lets the user pick one
 * with a circular thumb. Layout values are set in onMeasure and feed drawing, hit tests and the
 * offset math. offset is the thumb's distance in pixels from the first stop. Dragging starts in
 * onDown only near the current stop and moves offset in onScroll. Every ACTION_UP starts a
 * Scroller snap to the nearest stop, which computeScroll plays out before reporting the stop to
 * callback; a tap on a stop instead jumps there at once.
 */
package com.syvovan.main.module.edit.speed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Scroller
import kotlin.math.min

class SpeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    private val lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics)
    internal val lineMarkHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics)
    private val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, context.resources.displayMetrics)
    private val textLinePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics)
    private var lineColor = Color.parseColor("#999999")

    private var lineTextHeight = 0f
    /**
     * Thumb position measured from linePadding, so stop i sits at i * lineItemWidth.
     */
    internal var offset = 0f
    /**
     * Set only by onDown when the press lands on the selected stop; onScroll ignores drags while
     * it is false.
     */
    internal var isMove: Boolean = false
    internal var lineItemWidth: Float = 0f
    internal var linePadding: Float = 0f
    private val scroller: Scroller = Scroller(context)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP -> {
                isMove = false
                var index = -1
                var minDistance = Int.MAX_VALUE
                for (i in data.indices) {
                    // Nearest-stop search: with lineItemWidth 100 and offset 130 the distances are
                    // 130, 30 and 70, so index 1 wins and the snap moves by -30.
                    val distance = Math.abs(Math.abs(offset) - lineItemWidth * i)
                    if (distance < minDistance) {
                        minDistance = distance.toInt()
                        index = i
                    }
                }
                println("-------------target index :$index")
                // The target index is carried in the scroller's Y coordinate
                scroller.startScroll(offset.toInt(), index, (index * lineItemWidth - offset).toInt(), 0, 200)
                invalidate()
            }
        }
        gesture.onTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        super.computeScroll()
        // Runs on every frame while the snap started on ACTION_UP is still animating.
        if (scroller.computeScrollOffset()) {
            offset = scroller.currX.toFloat()
            if (scroller.isFinished) {
                // currY equals the stop index, because dy was 0, so offset lands exactly on the
                // stop instead of on a rounded currX.
                offset = scroller.currY * lineItemWidth
                callback?.onChange(data[selectionItemIndex])
                println("-------------完成")
            }
            invalidate()
        }
    }

    interface Callback {
        fun onChange(speedBean: SpeedBean)
    }

    var callback: Callback? = null

    private val gesture: GestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Hit zone half-width is the smaller of half the stop spacing and 20dp, which
                // keeps the zones of neighbouring stops from overlapping.
                val hitHalfWidth = min(lineItemWidth / 2, lineMarkHeight * 2)
                data.forEachIndexed { index, _ ->
                    if (e.x < linePadding + lineItemWidth * index + hitHalfWidth
                            && e.x > linePadding + lineItemWidth * index - hitHalfWidth) {
                        // The snap started on ACTION_UP would carry the thumb back to the old stop.
                        scroller.forceFinished(true)
                        offset = index * lineItemWidth
                        invalidate()
                        callback?.onChange(data[index])
                        return true
                    }
                }
                return true
            }

            override fun onDown(e: MotionEvent): Boolean {
                val hitHalfWidth = min(lineItemWidth / 2, lineMarkHeight * 2)
                val selectedIndex = selectionItemIndex

                // The hit test uses the stop derived from offset, not the thumb's exact pixel
                // position.
                if (e.x < linePadding + lineItemWidth * selectedIndex + hitHalfWidth
                        && e.x > linePadding + lineItemWidth * selectedIndex - hitHalfWidth) {
                    isMove = true
                    return true
                }
                return super.onDown(e)
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                if (isMove) {
                    // distanceX is the previous minus the current x, so subtracting it moves the
                    // thumb with the finger.
                    offset -= distanceX
                    invalidate()
                }
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        })
    }
    private val paint: Paint by lazy {
        val p = Paint()
        p.isAntiAlias = true
        p.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        return@lazy p
    }
    private val textPaint: TextPaint by lazy {
        val p = TextPaint()
        p.textSize = textSize
        p.isAntiAlias = true
        p.color = Color.WHITE
        p.textAlign = Paint.Align.CENTER
        return@lazy p
    }

    internal val data: MutableList<SpeedBean> = ArrayList()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        lineTextHeight = Math.abs(textPaint.fontMetrics.ascent) + Math.abs(textPaint.fontMetrics.descent)
        // Height stacks the mark band, one line of label text and the gap between them.
        setMeasuredDimension(measuredWidth, (lineMarkHeight + lineTextHeight + textLinePadding).toInt())
        if (data.size > 0) {
            // Padding is half of the wider end label, but at least the thumb radius, so the end
            // labels and the thumb stay inside the view.
            linePadding = Math.max(Math.max(textPaint.measureText(data[0].text),
                    textPaint.measureText(data[data.size - 1].text)) / 2, lineMarkHeight / 2)
        }
        // With an empty list the divisor is -1 and the max clamps the spacing to 0. These values
        // change only on the next measure, not in setData.
        lineItemWidth = Math.max((measuredWidth - linePadding * 2) / (data.size - 1), 0f)
    }

    fun setData(data: List<SpeedBean>) {
        this.data.clear()
        this.data.addAll(data)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.size == 0) return
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = lineColor
        paint.style = Paint.Style.FILL

        // Each gap between stops gets 10 subdivisions, so n stops give (n - 1) * 10 + 1 ticks.
        for (i in 0..(data.size - 1) * 10) {
            if (i % 10 == 0) {
                // Major tick on each stop: 8dp tall, centred in the 10dp band, running from 1dp to
                // 9dp.
                canvas.drawLine(linePadding + lineItemWidth / 10 * i, (lineMarkHeight - lineHeight) / 2,
                        (linePadding + i * (lineItemWidth / 10)), lineMarkHeight - (lineMarkHeight - lineHeight) / 2,
                        paint)
            } else {
                // Minor ticks are half as tall, running from 3dp to 7dp.
                canvas.drawLine(linePadding + lineItemWidth / 10 * i, (lineMarkHeight - lineHeight / 2) / 2,
                        (linePadding + i * (lineItemWidth / 10)), lineMarkHeight - (lineMarkHeight - lineHeight / 2) / 2,
                        paint)
            }
        }
        data.forEachIndexed { index, _ ->
            canvas.drawText(data[index].text, linePadding + index * lineItemWidth,
                    measuredHeight.toFloat() - lineTextHeight / 2 - (textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent) / 2, textPaint)
        }

        paint.color = Color.WHITE
        // White disc the height of the band, with a smaller disc of the tick colour at a quarter
        // of the band height on top of it.
        canvas.drawCircle(linePadding + offset, lineMarkHeight / 2, lineMarkHeight / 2, paint)
        paint.color = lineColor
        canvas.drawCircle(linePadding + offset, lineMarkHeight / 2, lineMarkHeight / 2 / 2, paint)
    }

    val selectionItem
        get() = data[selectionItemIndex]

    val selectionItemIndex
        get() = (offset / lineItemWidth).toInt()

    fun setSelectItem(position: Int) {
        // lineItemWidth is only known after measuring, so the offset is set in a one-shot pre-draw
        // listener. The listener removes itself on first use and does not call callback.
        this.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                this@SpeedView.viewTreeObserver.removeOnPreDrawListener(this)
                offset = position * lineItemWidth
                this@SpeedView.invalidate()
                return true
            }
        })
        invalidate()
    }
}
