/*
 * A timeline view that draws each TextInfo as a boxed row spanning beginTime to endTime, scaled by
 * frameWidth, with rows stacked downward and the content pannable on both axes. A tap selects a
 * row for editing, and dragging one of its side handles resizes it. Touches pass through
 * onTouchEvent to a GestureDetector: onDown checks for a handle hit, onScroll pans or resizes, and
 * onFling starts scroller, which computeScroll reads each frame. offsetX and offsetY are
 * non-positive pan offsets shared by drawing and hit tests, and setOffsetX reports each change to
 * callback. While a resize drag sits in a side band, computeScroll keeps restarting edgeScroller
 * so the view auto-pans and keeps resizing.
 */
package com.syvovan.main.module.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TextSingleFrameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    /**
     * Its maxWidth, when non-null, replaces totalWidth as the horizontal scroll limit; it is also
     * told to closeEdit, stopScroller and setOffsetX.
     */
    var callback: VideoFrameCallback? = null

    private val data = mutableListOf<TextInfo>() //TextInfo的list
    /**
     * Includes half the view width of padding on each side, so time 0 and the last end time can
     * reach the center; e.g. endTime 10, frameWidth 300, width 1080 gives 4080.
     */
    var totalWidth = 0  //文本frame右边到边的宽度
        private set
    private var totalHeight = 0

    /**
     * The row currently in edit mode; a tap on another row closes this one first, so at most one
     * is set here.
     */
    private var editTextInfo: TextInfo? = null

    //===============测绘===================
    private var offsetX = 0 //时间轴X偏移
    private var offsetY = 0
    /**
     * Pixels per unit of beginTime/endTime.
     */
    private var frameWidth = 300  //每秒时间单位
    private val frameRect = Rect()
    private val textItemHeight = 100 //文本高度
    private val textItemDivide = 20 //文本上下间距

    //==============自动滑动===========================
    private var editMarkWidth = 100
    private val scroller = Scroller(context) //Fling的触发生成器
    /**
     * 0 = undecided, 1 = horizontal, 2 = vertical; fixed on the first onScroll of a gesture and
     * reset on ACTION_UP/CANCEL.
     */
    private var moveDirection = 0

    private val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.STROKE
            textSize = 30f
        }
    }

    /**
     * -1 = no edge auto-scroll, 1 = right band, 0 = left band.
     */
    private var lastEdgeValue = -1
    /**
     * Its positions are never read; only whether it is still running drives the per-frame steps in
     * computeScroll.
     */
    private var edgeScroller = Scroller(context)

    private val gesture = object : GestureDetector(context, object : GestureDetector.OnGestureListener {
        override fun onShowPress(e: MotionEvent) {
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (data.isEmpty()) {
                callback?.closeEdit()
                return false
            }

            // Converts to content coordinates; offsets are never positive, so abs adds the panned
            // distance.
            val x = e.x + abs(offsetX)

            val y = e.y + abs(offsetY)

            // Taps in the leading or trailing half-width padding close editing.
            if (x < measuredWidth / 2) {
                callback?.closeEdit()
                return true
            }

            if (x > totalWidth - measuredWidth / 2) {
                callback?.closeEdit()
                return true
            }

            // Removes the leading padding so downX is in the same units as beginTime * frameWidth.
            val downX = x - measuredWidth / 2

            val textInfo = getTextByDistance(downX, y)

            if (textInfo == null) {
                //点击到空白区域
                callback?.closeEdit()
                return true
            }

            println("--------------点击：${textInfo.text}")

            // Tapping the edited row toggles it off; otherwise every other edit is closed before
            // this row opens.
            if (textInfo.isEdit) {
                closeEdit()
            } else {
                callback?.closeEdit()
                closeEdit()
                textInfo.openEdit()
                editTextInfo = textInfo
            }

            invalidate()

            return true
        }

        override fun onDown(e: MotionEvent): Boolean {

            judgeIsTouchEdit(e)

            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Only the dominant axis gets velocity; the bounds match setOffsetX and
            // validateOffsetY.
            if (abs(velocityX) > abs(velocityY)) {
                callback?.stopScroller()
                scroller.fling(offsetX, offsetY, velocityX.toInt(), 0,
                        -((callback?.maxWidth
                                ?: totalWidth) - measuredWidth), 0,
                        -(totalHeight - measuredHeight), 0)
            } else {
                callback?.stopScroller()
                scroller.fling(offsetX, offsetY, 0, velocityY.toInt(),
                        -((callback?.maxWidth
                                ?: totalWidth) - measuredWidth), 0,
                        -(totalHeight - measuredHeight), 0)
            }
            invalidate()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {


            var dx = distanceX

            if (moveDirection == 0) {
                if (abs(distanceY) > abs(dx)) {
                    moveDirection = 2
                } else {
                    moveDirection = 1
                }
            }

            if (moveDirection == 1) {

                // Resize mode is on only when onDown landed on a handle of the edited row.
                if (editTextInfo?.isOpenEditMoveLeft == true || editTextInfo?.isOpenEditMoveRight == true) {
                    // Only the part of the move made outside the edge band is applied; inside it,
                    // auto-scroll does the work. E.g. band 154, previous x 200, current 140: dx 60
                    // becomes 46.
                    if (e2.x < getEditEdgeValue()) {
                        dx = if (dx < 0 || e2.x + dx <= getEditEdgeValue()) {
                            0F
                        } else {
                            dx - (getEditEdgeValue() - e2.x)
                        }
                    } else if (e2.x > measuredWidth - getEditEdgeValue()) {
                        dx = if (dx > 0 || e2.x + dx >= measuredWidth - getEditEdgeValue()) {
                            0F
                        } else {
                            e2.x + dx - (measuredWidth - getEditEdgeValue())
                        }
                    }

                    editFrameMove(dx)

                    // lastEdgeValue makes the edge timer start once per entry into a band; leaving
                    // both bands stops it.
                    if (e2.x > measuredWidth - getEditEdgeValue()) {
                        if (lastEdgeValue == -1) {
                            lastEdgeValue = 1
                            edgeScroller.startScroll(0, 0, 100, 0, (getMaxEndTime() * 50).toInt())
                        }
                    } else if (e2.x < getEditEdgeValue()) {
                        if (lastEdgeValue == -1) {
                            lastEdgeValue = 0
                            edgeScroller.startScroll(0, 0, 100, 0, (getMaxEndTime() * 50).toInt())
                        }
                    } else {
                        stopAutoScrollerFrame()
                    }
                } else {
                    // distanceX is positive when the finger moves left, which reveals later times,
                    // so the offset becomes more negative.
                    setOffsetX(offsetX - dx.toInt())
                }
            } else {
                offsetY -= distanceY.toInt()

                validateOffsetY()
            }

            invalidate()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
        }

    }) {

    }

    /**
     * Edge band width is one seventh of the view, e.g. 154 px on a 1080 px view.
     */
    private fun getEditEdgeValue(): Int {
        return measuredWidth / 7
    }

    /**
     * Negated so a rightward move gives a positive distance; totals are recomputed because the
     * row's times may change.
     */
    private fun editFrameMove(distanceX: Float) {
        if (editTextInfo?.isOpenEditMoveLeft == true) {
            editTextInfo?.deleteFrameByDistance(-distanceX.toInt(), frameWidth)
            updateTotalWidthAndHeight()
        } else if (editTextInfo?.isOpenEditMoveRight == true) {
            editTextInfo?.deleteFrameByDistance(-distanceX.toInt(), frameWidth)
            updateTotalWidthAndHeight()
        }
    }

    /**
     * Walks the rows, adding up tops, to find the edited row's box in content coordinates; the
     * handle zones sit editMarkWidth wide just outside its left and right edges.
     */
    private fun judgeIsTouchEdit(e: MotionEvent) {
        if (editTextInfo == null) {
            return
        }

        val x = e.x + abs(offsetX)
        val y = e.y + abs(offsetY)

        var top = 0
        data.forEach {
            if (it == editTextInfo) {
                val left = measuredWidth / 2 + it.beginTime * frameWidth
                val right = measuredWidth / 2 + it.endTime * frameWidth

                val bottom = top + textItemHeight
                if (y < top || y > bottom) {
                    // A touch outside the edited row's height ends the whole check, so no handle
                    // opens.
                    return
                }

                if (x < left && x > left - editMarkWidth) {
                    println("----------------:touch 编辑左边")
                    it.openEditMove(true)
                    return@forEach
                }
                if (x > right && x < right + editMarkWidth) {
                    println("----------------:touch 编辑右边")
                    it.openEditMove(false)
                }
                return@forEach
            }

            top += textItemHeight + textItemDivide
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // ACTION_UP (or ACTION_CANCEL, when a parent takes the touch) is handled before the
        // detector because GestureDetector has no callback for finger release after a scroll. This
        // resets the drag axis, edge scrolling and resize mode.
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            // Releasing the finger ends the axis lock, edge auto-scroll and resize mode, so the
            // next gesture starts fresh.
            moveDirection = 0
            stopAutoScrollerFrame()
            editTextInfo?.closeEditMove()
            invalidate()
        }

        // onDown returns true, so the detector receives the rest of the gesture.
        return gesture.onTouchEvent(event)
    }

    fun closeEdit() {
        editTextInfo?.closeEdit()
        editTextInfo = null
        invalidate()
    }

    private fun stopAutoScrollerFrame() {
        lastEdgeValue = -1
        edgeScroller.abortAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        updateTotalWidthAndHeight()

        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Width comes straight from the spec; height is fitted to the stacked rows.
        setMeasuredDimension(width, resolveSize(totalHeight, heightMeasureSpec))
    }

    private fun getMaxEndTime(): Float {
        var max = 0F
        data.forEach {
            max = max(it.endTime, max)
        }
        return max
    }

    /**
     * 获取文本高度，宽度
     */
    private fun updateTotalWidthAndHeight() {
        //measurWidth / 2是左右刚好到中心点
        totalWidth = (getMaxEndTime() * frameWidth + measuredWidth).toInt()
        // Dividers sit only between rows, e.g. 3 rows give 300 + 40 = 340.
        totalHeight = data.size * textItemHeight + max(data.size - 1, 0) * textItemDivide
    }

    /**
     * Copies the list; requestLayout leads to onMeasure, which recomputes totals.
     */
    fun setData(data: MutableList<TextInfo>) {
        this.data.clear()
        this.data.addAll(data)
        requestLayout()
    }

    /**
     * Clamps to [-(maxWidth - width), 0] and redraws and notifies only when the value changes.
     */
    private fun setOffsetX(offsetX: Int) {
        var newOffsetX = offsetX
        if (newOffsetX > 0) {
            newOffsetX = 0
        }

        if (newOffsetX < -((callback?.maxWidth ?: totalWidth) - measuredWidth)) {
            newOffsetX = -((callback?.maxWidth ?: totalWidth) - measuredWidth)
        }
        if (newOffsetX != this.offsetX) {
            this.offsetX = newOffsetX
            invalidate()
            callback?.setOffsetX(newOffsetX)
        }
    }

    private fun validateOffsetY() {
        if (offsetY > 0) {
            offsetY = 0
        }
        // When the content is shorter than the view, this bound is positive and offsetY stays 0.
        if (offsetY < -(totalHeight - measuredHeight)) {
            // When the content is shorter than the view, min keeps the offset at 0 instead of
            // moving it positive.
            offsetY = min(0, -(totalHeight - measuredHeight))
        }
    }

    override fun computeScroll() {
        super.computeScroll()

        if (scroller.computeScrollOffset()) {
            setOffsetX(scroller.currX)
            // The fling's y range is inverted when the content is shorter than the view, so the
            // result is clamped again.
            offsetY = scroller.currY
            validateOffsetY()
            invalidate()
        }

        if (edgeScroller.computeScrollOffset()) {
            // Each frame steps one fortieth of the width, e.g. 27 px at 1080; the left band (0)
            // pans toward earlier times, the right band pans toward later ones.
            var dx = (measuredWidth.toFloat() / 40)

            if (lastEdgeValue != 0) {
                dx = -dx
            }
            setOffsetX(offsetX + dx.toInt())
            // Resizes by the same step as the pan, so the dragged edge follows the finger held in
            // the band.
            editFrameMove(dx)
            invalidate()
        } else {
            // The timer has run out while the finger is still in a band, so it restarts to keep
            // auto-scrolling.
            if (lastEdgeValue != -1) {
                edgeScroller.startScroll(0, 0, 100, 0, (getMaxEndTime() * 50).toInt())
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()

        canvas.clipRect(0, 0, measuredWidth, measuredHeight)

        paint.style = Paint.Style.FILL
        paint.style = Paint.Style.STROKE
        // Resets to red because the handle pass leaves the paint green.
        paint.color = Color.RED


        //画文本框
        var top = offsetY
        data.forEach {
            val left = measuredWidth / 2 + offsetX + it.beginTime * frameWidth
            val right = left + (it.endTime - it.beginTime) * frameWidth

            // Text is drawn at the box's left with its baseline at the row's vertical middle.
            frameRect.set(left.toInt(), top, right.toInt(), top + textItemHeight)
            canvas.drawRect(frameRect, paint)

            val textX = left
            val textY = (top + textItemHeight / 2).toFloat()

            canvas.drawText(it.text, textX, textY, paint)

            top += textItemHeight + textItemDivide
        }

        //画编辑标滑动图标
        top = offsetY
        // Draws handles and a green outline only for the first edited row, then restores the
        // canvas before returning, so the single save stays balanced.
        data.forEach {
            if (it.isEdit) {
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.color = Color.GREEN
                val left = (measuredWidth / 2 + offsetX + it.beginTime * frameWidth).toInt()
                val right = (measuredWidth / 2 + offsetX + it.endTime * frameWidth).toInt()

                frameRect.set(left - editMarkWidth, top, left, top + textItemHeight)
                canvas.drawRect(frameRect, paint)
                frameRect.set(right, top, right + editMarkWidth, top + textItemHeight)
                canvas.drawRect(frameRect, paint)

                paint.style = Paint.Style.STROKE
                frameRect.set(left, top, right, top + textItemHeight)
                canvas.drawRect(frameRect, paint)
                canvas.restore()
                return
            }

            top += textItemHeight + textItemDivide
        }

        canvas.restore()
    }

    /**
     * downX excludes the leading padding and y is in content coordinates; bounds are inclusive and
     * the first matching row wins.
     */
    private fun getTextByDistance(downX: Float, y: Float): TextInfo? {
        var top = 0
        data.forEachIndexed { _, textInfo ->

            val left = textInfo.beginTime * frameWidth
            val right = textInfo.endTime * frameWidth

            val bottom = top + textItemHeight

            if (downX >= left && downX <= right && y >= top && y <= bottom) {

                return textInfo
            }
            top += textItemHeight + textItemDivide
        }

        return null
    }

    /**
     * Public entry for syncing from outside; it applies the same clamping and callback as a drag.
     */
    fun updateOffsetX(offsetX: Int) {
        setOffsetX(offsetX)
    }

    /**
     * Stops only the fling; edge auto-scroll has its own timer.
     */
    fun stopScroller() {
        scroller.abortAnimation()
    }
}
