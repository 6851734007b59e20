/*
 * Draws a timeline of text and non-text items as coloured rounded bars in stacked rows. Each
 * item's begin and end times are multiplied by frameWidth to get pixel positions, and half the
 * view width is added as padding on both sides, so time 0 lines up with the view centre when
 * offsetX is 0. Touches go through onTouchEvent into the GestureDetector: a tap selects an item,
 * pressing a side handle and dragging resizes it, a horizontal drag or fling scrolls, and a
 * vertical drag scrolls the rows. offsetX, offsetY, moveDirection and the selected item
 * (editTextInfo with its row editTextIndex) are shared across the gesture callbacks, computeScroll
 * and onDraw. Horizontal offset changes are passed to callback so another view can follow.
 */
package com.syvovan.main.module.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TextFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Receives closeEdit, onChooseText, stopScroller and setOffsetX calls; when it is set, its
     * maxWidth replaces totalWidth as the horizontal scroll limit.
     */
    var callback: VideoFrameCallback? = null
    /**
     * Content width in pixels: the largest end time times frameWidth, plus one measuredWidth for
     * the two half-width paddings.
     */
    var totalWidth = 0
        private set
    /**
     * Horizontal content shift; setOffsetX keeps it between -(limit - measuredWidth) and 0, so
     * abs(offsetX) is how far the content has scrolled left.
     */
    private var offsetX = 0
    /**
     * Vertical content shift, kept between min(0, -(totalHeight - measuredHeight)) and 0 by
     * validateOffsetY.
     */
    private var offsetY = 0
    private var totalHeight = 0

    private val textBg = Color.parseColor("#6CA0FF")
    private val imgBg = Color.parseColor("#FFDE5C")

    private val round = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4f,
        context.resources.displayMetrics
    )

    /**
     * One inner list per row; addData keeps each row free of overlapping items and ordered by
     * time, and a row's top is its index times (textItemHeight + textItemDivide).
     */
    private val data: MutableList<MutableList<TextInfo>> = mutableListOf()

    /**
     * Pixels per time unit; changing it through setFrameWidth rescales every bar after the next
     * measure.
     */
    private var frameWidth = 300
    private val frameRect = RectF()
    private val textItemHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        30f,
        context.resources.displayMetrics
    ).toInt()

    private val textItemDivide = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        5f,
        context.resources.displayMetrics
    ).toInt()

    /**
     * Width of each grab handle drawn outside the selected bar, and of the touch zone
     * judgeIsTouchEdit checks on each side.
     */
    private var editMarkWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        16f,
        context.resources.displayMetrics
    ).toInt()

    private var editMarkInnerWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        2f,
        context.resources.displayMetrics
    ).toInt()

    private var editMarkInnerHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        14f,
        context.resources.displayMetrics
    ).toInt()

    private val scroller = Scroller(context)
    /**
     * Edge auto-scroll state: -1 means off, 0 means the finger is in the left edge zone, 1 means
     * the right edge zone.
     */
    private var lastEdgeValue = -1
    private var editTextInfo: TextInfo? = null
    /**
     * Row index of editTextInfo in data, or -1; editFrameMove uses it to find the item's
     * neighbours.
     */
    private var editTextIndex = -1

    /**
     * Used only as a repeating timer for edge auto-scroll; computeScroll reads whether it is
     * running and never its position.
     */
    private var edgeScroller: Scroller = Scroller(context)
    var onOperationListener: OnOperationListener? = null
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.STROKE
            textSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10F, resources.displayMetrics)
        }
    }
    /**
     * Axis locked for the current gesture: 0 not decided, 1 horizontal, 2 vertical; onTouchEvent
     * resets it on up or cancel.
     */
    private var moveDirection = 0

    private val gesture: GestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
        override fun onShowPress(e: MotionEvent) {
        }


        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (data.isEmpty()) {
                callback?.closeEdit()
                return false
            }

            // offsetX and offsetY are never positive, so adding their absolute values turns view
            // coordinates into content coordinates.
            val touchX = e.x + abs(offsetX)
            val touchY = e.y + abs(offsetY)
            // Taps in the left or right padding, where no item can be, close editing.
            if (touchX < measuredWidth / 2) {
                callback?.closeEdit()
                return true
            }
            if (touchX > totalWidth - measuredWidth / 2) {
                callback?.closeEdit()
                return true
            }

            // Removing the padding gives x in the same units as beginTime * frameWidth.
            val realTouchX = touchX - measuredWidth / 2

            // getTextByDistance works on content x with the padding removed and y measured from
            // the top of the first row.
            val info = getTextByDistance(realTouchX, touchY)
            if (info == null) {
                callback?.closeEdit()
                return true
            }
            println("--------------点击：${info.text}")
            // Tapping the item already being edited closes editing; tapping another item moves the
            // selection to it and reports it to callback.
            if (info.isEdit) {
                closeEdit()
            } else {
                callback?.closeEdit()
                closeEdit()
                info.openEdit()
                editTextInfo = info
                editTextIndex = getEditIndex(info)
                callback?.onChooseText(info)
            }
            invalidate()
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            judgeIsTouchEdit(e)
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Only mostly horizontal flings move the timeline; the fling runs from -(limit -
            // measuredWidth) to 0 and is stepped in computeScroll.
            if (abs(velocityX) > abs(velocityY)) {
                callback?.stopScroller()
                scroller.fling(
                    offsetX, 0, velocityX.toInt(), velocityY.toInt(), -((callback?.maxWidth
                        ?: totalWidth) - measuredWidth), 0, 0, 0
                )
            }
            invalidate()
            return true
        }

        override fun onLongPress(e: MotionEvent) {

        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            @Suppress("NAME_SHADOWING") var distanceX = distanceX
            // The axis is chosen on the first scroll event of a gesture and kept until the finger
            // lifts, so a diagonal drag never moves both ways.
            if (moveDirection == 0) {
                if (abs(distanceY) > abs(distanceX)) {
                    moveDirection = 2
                } else {
                    moveDirection = 1
                }
            }
            if (moveDirection == 1) {
                // 水平
                if ((editTextInfo?.isOpenEditMoveLeft == true)
                    || (editTextInfo?.isOpenEditMoveRight == true)
                ) {
                    // The edge zone is measuredWidth / 7 wide on each side, and only the part of a
                    // step taken before entering it resizes the item. For example, with width 700
                    // the zone is 100; a move from x 110 to 80 gives distanceX 30, and 30 - (100 -
                    // 80) = 10 is kept.
                    if (e2.x < getEditEdgeValue()) {
                        // 向左赶到边缘
                        if (distanceX >= 0) {
                            // 手指向左
                            if (e2.x + distanceX > getEditEdgeValue()) {
                                distanceX -= getEditEdgeValue() - e2.x
                            } else {
                                distanceX = 0f
                            }
                        } else {
                            distanceX = 0f
                        }
                    } else if (e2.x > measuredWidth - getEditEdgeValue()) {
                        // 向右赶到边缘
                        if (distanceX <= 0) {
                            // 手指向右
                            if (e2.x + distanceX < measuredWidth - getEditEdgeValue()) {
                                // Mirror case: with width 700, a move from 590 to 620 gives
                                // distanceX -30, and 620 - 30 - 600 = -10 is kept.
                                distanceX = e2.x + distanceX - (measuredWidth - getEditEdgeValue())
                            } else {
                                distanceX = 0f
                            }
                        } else {
                            distanceX = 0f
                        }
                    }
                    editFrameMove(distanceX)
                    // Inside an edge zone, auto-scroll starts once and is kept running by
                    // computeScroll until the finger leaves the zone or lifts.
                    if (e2.x > measuredWidth - getEditEdgeValue()) {
                        // offset 向左滑动
                        if (lastEdgeValue == -1) {
                            lastEdgeValue = 1
                            edgeScroller.startScroll(
                                0, 0, 100, 0, (getMaxEndTime() * 50).toInt()
                            )
                        }
                    } else if (e2.x < getEditEdgeValue()) {
                        if (lastEdgeValue == -1) {
                            lastEdgeValue = 0
                            edgeScroller.startScroll(
                                0, 0, 100, 0, (getMaxEndTime() * 50).toInt()
                            )
                        }
                    } else {
                        stopAutoScrollerFrame()
                    }
                } else {
                    // With no handle grabbed, a horizontal drag scrolls the timeline; distanceX is
                    // the previous x minus the current x, so it is subtracted.
                    setOffsetX(offsetX - distanceX.toInt())
                    invalidate()
                    return true
                }
            } else {
                // Vertical scroll subtracts distanceY the same way and then clamps.
                offsetY -= distanceY.toInt()
                validateOffsetY()
            }
            invalidate()
            return true
        }
    })

    private fun stopAutoScrollerFrame() {
        lastEdgeValue = -1
        edgeScroller.abortAnimation()
    }

    private fun validateOffsetY() {
        // When the content is shorter than the view, the lower bound is positive and offsetY stays
        // 0.
        if (offsetY > 0) {
            offsetY = 0
        }
        // For example, totalHeight 400 in a 300 pixel view allows offsetY from -100 to 0.
        if (offsetY < -(totalHeight - measuredHeight)) {
            offsetY = min(0, -(totalHeight - measuredHeight))
        }
    }

    private fun judgeIsTouchEdit(e: MotionEvent) {
        if (editTextInfo == null) return
        var offY = 0
        val touchX = e.x + abs(offsetX)
        val touchY = e.y + abs(offsetY)
        for (textInfos in data) {
            for (info in textInfos) {
                if (info == editTextInfo) {
                    // Handles sit just outside the bar, each editMarkWidth wide; offsetX is not
                    // added because touchX is already in content coordinates.
                    val leftX = info.beginTime * frameWidth + measuredWidth / 2
                    val rightX = info.endTime * frameWidth + measuredWidth / 2
                    val top = offY
                    val bottom = top + textItemHeight
                    // Only the selected item's row is checked; a touch above or below it leaves
                    // move mode off.
                    if (touchY < top || touchY > bottom) return
                    if (touchX < leftX && touchX > leftX - editMarkWidth) {
                        println("----------------:touch 编辑左边")
                        info.openEditMove(true)
                    } else if (touchX > rightX && touchX < rightX + editMarkWidth) {
                        println("----------------:touch 编辑右边")
                        info.openEditMove(false)
                    }
                }
            }
            // Row tops advance by one row height plus the gap, matching onDraw and
            // getTextByDistance.
            offY += textItemHeight + textItemDivide
        }
    }

    private fun editFrameMove(distance: Float) {
        // The item's neighbours in its row bound the change: the previous item's end (or 0 for the
        // first item) and the next item's begin (or no limit for the last item).
        if (editTextInfo?.isOpenEditMoveLeft == true && editTextInfo != null && editTextIndex != -1) {
            val list = data[editTextIndex]
            var index = -1
            var i = 0
            for (info in list) {
                if (info == editTextInfo) {
                    index = i
                    break
                }
                i++
            }
            val minTime = if (index == 0) 0f else list[index - 1].endTime
            val maxTime = if (index == list.size - 1) {
                Float.MAX_VALUE
            } else {
                list[index + 1].beginTime
            }
            // The distance is negated, so a finger moving right (negative distanceX) passes a
            // positive pixel change; totals are recomputed right after because the largest end
            // time can change.
            editTextInfo?.deleteFrameByDistance(
                -distance.toInt(), frameWidth, minTime, maxTime
            )
            updateTotalWidthAndHeight()
        } else if (editTextInfo?.isOpenEditMoveRight == true && editTextInfo != null && editTextIndex != -1) {
            val list = data[editTextIndex]
            var index = -1
            var i = 0
            for (info in list) {
                if (info == editTextInfo) {
                    index = i
                    break
                }
                i++
            }
            val minTime = if (index == 0) 0f else list[index - 1].endTime
            val maxTime = if (index == list.size - 1) {
                Float.MAX_VALUE
            } else {
                list[index + 1].beginTime
            }
            editTextInfo?.deleteFrameByDistance(
                -distance.toInt(), frameWidth, minTime, maxTime
            )
            updateTotalWidthAndHeight()
        }
    }

    /**
     * Largest end time over all rows, 0 when there are no items; it sets totalWidth and the
     * auto-scroll timer length.
     */
    private fun getMaxEndTime(): Float {
        var endTime = 0f
        for (list in this.data) {
            for (textInfo in list) {
                endTime = max(textInfo.endTime, endTime)
            }
        }
        return endTime
    }

    /**
     * Returns the row index holding the item, compared with ==, or -1 when it is null or not
     * found.
     */
    private fun getEditIndex(editTextFrameData: TextInfo?): Int {
        if (editTextFrameData == null) {
            return -1
        }
        var i = 0
        for (list in data) {
            for (textInfo in list) {
                if (textInfo == editTextFrameData) {
                    return i
                }
            }
            i++
        }
        return -1
    }

    /**
     * Width of each edge zone that triggers auto-scroll while resizing.
     */
    private fun getEditEdgeValue(): Int {
        return measuredWidth / 7
    }

    /**
     * ACTION_UP, or ACTION_CANCEL when a parent takes the touch, ends a gesture. It unlocks the
     * scroll axis, stops auto-scroll, reports a finished resize, and drops the item out of move
     * mode. This happens before the event goes to the detector.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            moveDirection = 0
            stopAutoScrollerFrame()
            if ((editTextInfo != null)
                && (editTextInfo!!.isOpenEditMoveLeft || editTextInfo!!.isOpenEditMoveRight)
            ) {
                onOperationListener?.onEditMoveStop(editTextInfo)
            }
            editTextInfo?.closeEditMove()
            invalidate()
        }
        // onDown always returns true, so the detector keeps receiving the rest of the gesture.
        return gesture.onTouchEvent(event)
    }

    fun setFrameWidth(frameWidth: Int) {
        this.frameWidth = frameWidth
        // The new width only changes positions after onMeasure recomputes totalWidth and re-clamps
        // offsetX.
        requestLayout()
    }

    private fun setOffsetX(value: Int) {
        var offset = value
        if (offset > 0) {
            offset = 0
        }
        // The limit is -(maxWidth - measuredWidth). For example, maxWidth 1500 and width 700 allow
        // offsetX from -800 to 0.
        if (offset < -((callback?.maxWidth ?: totalWidth) - measuredWidth)) {
            offset = -((callback?.maxWidth ?: totalWidth) - measuredWidth)
        }
        // Unchanged values skip the redraw and the callback notice.
        if (offset != offsetX) {
            offsetX = offset
            invalidate()
            callback?.setOffsetX(offsetX)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This runs after super.onMeasure, so measuredWidth already holds the new width when
        // totalWidth is computed.
        updateTotalWidthAndHeight()
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height is the rows' total height, limited by the parent's height spec.
        val height = resolveSize(totalHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        validateOffsetY()

        updateOffsetX(offsetX)
    }

    private fun updateTotalWidthAndHeight() {
        // For example, a largest end time of 10, frameWidth 100 and width 720 give 10 * 100 + 720
        // = 1720.
        totalWidth = (getMaxEndTime() * frameWidth + measuredWidth).toInt()
        // For example, 3 rows of 30 dp with 2 gaps of 5 dp take 100 dp; no rows give 0.
        totalHeight = data.size * textItemHeight + max(data.size - 1, 0) * textItemDivide
    }

    /**
     * Replaces all rows by copying the given row lists into data, so each inner list is still
     * shared with the caller.
     */
    fun setData(data: List<MutableList<TextInfo>>) {
        this.data.clear()
        this.data.addAll(data)
        requestLayout()
    }

    fun addData(textInfo: TextInfo) {
        // 判断文本应该在那一条数据上
        for (list in data) {

            // Touching ends do not count as overlap. For example, against an item 2..5, a new item
            // 5..7 fits in the same row, while 1..3 overlaps because it begins at or before 2 and
            // ends after 2.
            var isOverlap = false
            for (item in list) {
                if (((textInfo.beginTime <= item.beginTime) && (textInfo.endTime > item.beginTime)) ||
                    ((textInfo.beginTime < item.endTime) && (textInfo.endTime >= item.endTime)) ||
                    ((textInfo.beginTime >= item.beginTime)) && (textInfo.endTime <= item.endTime)
                ) {
                    isOverlap = true
                    break
                }
            }
            if (!isOverlap) {
                // Inserts before the first item that begins at or after the new item's end, which
                // keeps the row in time order; otherwise appends.
                var index = -1
                var pos = 0
                for (item in list) {
                    if (item.beginTime >= textInfo.endTime) {
                        index = pos
                        break
                    }
                    pos++
                }
                if (index == -1) {
                    list.add(textInfo)
                } else {
                    list.add(index, textInfo)
                }
                requestLayout()
                return
            }
        }
        // No row has room, so the item starts a new bottom row.
        val list = mutableListOf<TextInfo>()
        list.add(textInfo)
        data.add(list)
        requestLayout()
    }

    fun removeData(textInfo: TextInfo) {
        run loop@{
            data.forEachIndexed { index, list ->
                if (list.remove(textInfo)) {
                    // Only the first matching item is removed; removing the selected item also
                    // clears the selection.
                    if (editTextInfo == textInfo) {
                        editTextInfo = null
                    }
                    // An emptied row is dropped, which moves later rows up one index, so
                    // editTextIndex is looked up again.
                    if (list.isEmpty()) {
                        data.removeAt(index)
                    }

                    editTextIndex = getEditIndex(editTextInfo)
                    requestLayout()
                    return@loop
                }
            }
        }
    }

    /**
     * Removes the first item whose relationView is this view by delegating to
     * removeData(TextInfo).
     */
    fun removeData(view: View) {
        run loop@{
            data.forEach { list ->
                list.forEach {
                    if (it.relationView == view) {
                        removeData(it)
                        return@loop
                    }
                }
            }
        }
    }

    fun getData(): List<MutableList<TextInfo>> {
        // Returns the live list, so changes made by the caller change what is drawn.
        return data
    }

    override fun computeScroll() {
        super.computeScroll()
        // Steps a running fling through setOffsetX, which clamps and notifies callback.
        if (scroller.computeScrollOffset()) {
            setOffsetX(scroller.currX)
            invalidate()
        }
        if (edgeScroller.computeScrollOffset()) {
            // Each frame while auto-scrolling moves the timeline by measuredWidth / 40 (18 px for
            // 720) and resizes the item by the same amount; at the left edge offsetX grows,
            // showing earlier times, and at the right edge it shrinks.
            var add = measuredWidth.toFloat() / 40
            if (lastEdgeValue != 0) {
                add = -add
            }
            setOffsetX(offsetX + add.toInt())
            editFrameMove(add)
            invalidate()
        } else if (lastEdgeValue != -1) {
            edgeScroller.startScroll(
                0, 0, 100, 0, (getMaxEndTime() * 50).toInt()
            )
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.clipRect(0, 0, measuredWidth, measuredHeight)
        paint.style = Paint.Style.FILL
        // First pass: every item's bar and label, with rows starting at offsetY.
        var offY = offsetY
        for (list in data) {
            for (info in list) {
                val leftX = offsetX + info.beginTime * frameWidth + measuredWidth / 2
                val rightX = leftX + (info.endTime - info.beginTime) * frameWidth
                val top = offY
                val bottom = top + textItemHeight
                frameRect.set(
                    leftX,
                    top.toFloat(),
                    rightX,
                    bottom.toFloat()
                )
                paint.color = if (info.type == TextInfo.TYPE_TEXT) {
                    textBg
                } else {
                    imgBg
                }
                // TYPE_TEXT is drawn as text on textBg. Any other type gets imgBg and a fixed
                // label.
                canvas.drawRoundRect(
                    frameRect,
                    round,
                    round,
                    paint
                )
                paint.color = Color.WHITE
                canvas.save()
                canvas.clipRect(frameRect)
                val txt = if (info.type == TextInfo.TYPE_TEXT) {
                    info.text
                } else {
                    "贴图"
                }
                // The label starts two corner radii inside the bar, and its baseline is placed so
                // the text is vertically centred in the row.
                canvas.drawText(
                    txt, leftX + round * 2,
                    top + textItemHeight / 2f + abs(paint.fontMetrics.run { ascent + descent }) / 2,
                    paint
                )
                canvas.restore()
            }
            offY += textItemHeight + textItemDivide
        }

        // Second pass: the selection frame, drawn over all bars; only the first item with isEdit
        // is framed before the method returns.
        offY = offsetY
        for (list in data) {
            for (info in list) {
                if (info.isEdit) {
                    val leftX = offsetX + measuredWidth / 2 + info.beginTime * frameWidth
                    val rightX = leftX + (info.endTime - info.beginTime) * frameWidth
                    val top = offY
                    val bottom = top + textItemHeight
                    paint.style = Paint.Style.FILL
                    paint.color = Color.WHITE
                    frameRect.set(
                        leftX - editMarkWidth,
                        top.toFloat(),
                        rightX + editMarkWidth,
                        bottom.toFloat()
                    )
                    // An offscreen layer the size of the bar plus both handles lets DST_OUT cut a
                    // hole without erasing the bars already drawn below.
                    val saveCount = canvas.saveLayer(frameRect, paint)
                    frameRect.set(
                        leftX - editMarkWidth,
                        top.toFloat(),
                        rightX + editMarkWidth,
                        bottom.toFloat()
                    )
                    canvas.drawRoundRect(frameRect, round, round, paint)
                    // DST_OUT removes the inner rectangle (the bar span, inset vertically by
                    // editMarkInnerWidth), leaving a white border with solid handles on both
                    // sides.
                    paint.xfermode = xfermode
                    frameRect.set(
                        leftX,
                        (top + editMarkInnerWidth).toFloat(),
                        rightX,
                        (bottom - editMarkInnerWidth).toFloat()
                    )
                    canvas.drawRoundRect(frameRect, round, round, paint)
                    paint.xfermode = null
                    canvas.restoreToCount(saveCount)

                    paint.color = Color.BLACK
                    // Black grip lines, editMarkInnerWidth wide and editMarkInnerHeight tall,
                    // centred in each handle.
                    frameRect.set(
                        leftX - editMarkWidth / 2 - editMarkInnerWidth / 2,
                        (top + textItemHeight / 2) - (editMarkInnerHeight / 2f),
                        leftX - editMarkWidth / 2 + editMarkInnerWidth / 2,
                        (top + textItemHeight / 2) + (editMarkInnerHeight / 2f)
                    )
                    canvas.drawRect(frameRect, paint)

                    frameRect.set(
                        rightX + editMarkWidth / 2 - editMarkInnerWidth / 2,
                        (top + textItemHeight / 2) - (editMarkInnerHeight / 2f),
                        rightX + editMarkWidth / 2 + editMarkInnerWidth / 2,
                        (top + textItemHeight / 2) + (editMarkInnerHeight / 2f)
                    )
                    canvas.drawRect(frameRect, paint)
                    canvas.restore()
                    return
                }
            }
            offY += textItemHeight + textItemDivide
        }
        canvas.restore()
    }

    fun updateOffsetX(offsetX: Int) {
        setOffsetX(offsetX)
    }

    fun getOffsetX() = offsetX

    /**
     * Used by onDraw to punch the inside out of the selection frame.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    fun stopScroller() {
        scroller.abortAnimation()
    }

    fun closeEdit() {
        // Takes the item out of edit mode and clears the selection; move mode is cleared
        // separately in onTouchEvent.
        editTextInfo?.closeEdit()
        editTextInfo = null
        editTextIndex = -1
        invalidate()
    }

    private fun getTextByDistance(x: Float, y: Float): TextInfo? {
        var top = 0f
        for (list in data) {
            for (info in list) {
                // The bounds are inclusive, and the first item found in row order is returned when
                // bars share an edge.
                val begin = info.beginTime * frameWidth
                val end = info.endTime * frameWidth
                val bottom = top + textItemHeight
                if ((x >= begin && x <= end) && (y >= top && y <= bottom)) {
                    return info
                }
            }
            top += textItemHeight + textItemDivide
        }
        return null
    }

    interface OnOperationListener {
        fun onEditMoveStop(textInfo: TextInfo?)
    }
}
