/*
 * Draws recording progress as a fill scaled so that totalTime spans the full width. The fill ends
 * at the last break point, plus, while START, the uptime since setCurrentState times the speed. In
 * PAUSE the fill falls back to the last break point. While START each draw asks for the next
 * animation frame, so the fill keeps moving with no further calls.
 */
package com.syvovan.main.module.record

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import java.util.LinkedList

/**
 * Recording progress over the total time: the recorded sections, the one being recorded (advancing
 * at the record speed while START), a gap at each section's end and a mark at the first point time.
 */
class SectionProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    enum class State { START, PAUSE }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val breakPoints = LinkedList<Long>()
    private var totalTime = 0L
    private var firstPointTime = 0L
    private var speed = 1.0
    private var state = State.PAUSE
    private var startUptime = 0L

    fun setFirstPointTime(time: Long) {
        firstPointTime = time
        invalidate()
    }

    fun setProceedingSpeed(speed: Double) {
        this.speed = speed
    }

    fun setTotalTime(context: Context, time: Long) {
        totalTime = time
        invalidate()
    }

    fun setCurrentState(state: State) {
        this.state = state
        startUptime = SystemClock.uptimeMillis()
        invalidate()
    }

    fun addBreakPointTime(time: Long) {
        breakPoints.add(time)
        invalidate()
    }

    fun removeLastBreakPoint() {
        if (breakPoints.isNotEmpty()) {
            breakPoints.removeLast()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (totalTime <= 0) return
        // A 1000 px bar over 15000 ms gives about 0.0667 px per ms, so 6000 ms fills 400 px.
        val pxPerMs = width.toFloat() / totalTime
        val recorded = breakPoints.lastOrNull() ?: 0L
        var current = recorded
        if (state == State.START) {
            // At speed 2, 1500 ms of real time adds 3000 ms of recorded time.
            current += ((SystemClock.uptimeMillis() - startUptime) * speed).toLong()
        }
        paint.color = Color.parseColor("#7446FF")
        // The fill is capped at the full width once progress passes totalTime.
        canvas.drawRect(0f, 0f, Math.min(current, totalTime) * pxPerMs, height.toFloat(), paint)
        paint.color = Color.WHITE
        breakPoints.forEach {
            val x = it * pxPerMs
            // Each break point gets a 2 px white gap that ends at its position.
            canvas.drawRect(x - 2, 0f, x, height.toFloat(), paint)
        }
        // The first-point mark is drawn only for a time in 1..totalTime, and only until progress
        // reaches it.
        if (firstPointTime in 1..totalTime && current < firstPointTime) {
            val x = firstPointTime * pxPerMs
            canvas.drawRect(x, 0f, x + 2, height.toFloat(), paint)
        }
        if (state == State.START) {
            postInvalidateOnAnimation()
        }
    }
}
