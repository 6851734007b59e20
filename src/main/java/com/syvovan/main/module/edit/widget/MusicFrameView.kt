/*
 * Draws rows of music items on a horizontally scrolling timeline and lets the user pick one and
 * drag its edges. Each item is placed at beginTime × frameWidth, shifted right by half the view
 * width and by offsetX. Touches go from onTouchEvent to the gesture listener. A tap selects or
 * deselects an item, and a drag pans the view or, while an edge handle is held, resizes the
 * selected item through editFrameMove. When a handle is dragged into either side zone,
 * edgeScroller acts as a timer and computeScroll keeps panning and resizing until the finger
 * lifts. Offset changes are clamped in setOffsetX and passed on to callback, which can also supply
 * the horizontal bound.
 */
package com.syvovan.main.module.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MusicFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Holds maxEndTime × frameWidth plus one view width, so the last end time can still be
     * scrolled to the centre. For example, end 4.0, frameWidth 300 and width 1080 give 2280.
     */
    var totalWidth = 0
        private set//总宽度
    private var totalHeight = 0//总高度
    /**
     * Each inner list is one row. addData keeps each row sorted by beginTime and free of overlaps.
     */
    private val mutableData: MutableList<MutableList<MusicInfo>> = ArrayList()
    /**
     * Returns the same list object, so edits made through it skip requestLayout and the index
     * bookkeeping.
     */
    val data: MutableList<MutableList<MusicInfo>>
        get() = mutableData

    /**
     * Kept in the range from minus (bound − measuredWidth) to 0 by setOffsetX, so abs(offsetX)
     * equals −offsetX.
     */
    private var offsetX = 0//x轴偏移量
    private var offsetY = 0//y轴偏移量
    /**
     * Scales item times into pixels. Every position and hit test multiplies a time by this value.
     */
    private var frameWidth = 300//每帧的宽度(像素)
    private val bgColor = Color.parseColor("#9A9A9A")
    /**
     * One Rect is reused for every shape in onDraw and changed before each use.
     */
    private val frameRect = Rect()
    private val musicItemHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics)
            .toInt()//每一帧的高度(dp)
    private val musicItemDivide =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics)
            .toInt()//每帧之间的间隔(dp)

    private val textPadding =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)
            .toInt()//文本距离左端的边距

    private var editMarkWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
            .toInt()//编辑标记宽度
    private var editMarkInnerWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
            .toInt()//编辑标记内部分割线宽度
    private var editMarkInnerHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.displayMetrics)
            .toInt()//编辑标记内部分割线高度
    private val paint by lazy {//画笔
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE//空心
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                10f,
                resources.displayMetrics
            )
        }
    }
    private val scroller: Scroller = Scroller(context)
    /**
     * Set once when a handle drag first enters a side zone. Cleared only by stopAutoScrollerFrame.
     */
    private var lastEdgeValue = -1//是否处于边界拖动：0 左边，1右边，-1 不在边界
    private var editMusicIndex = -1//编辑的音乐索引
    private var editMusicInfo: MusicInfo? = null//编辑的音乐
    /**
     * Its scroll position is never read. computeScrollOffset only says whether another auto-scroll
     * step should run.
     */
    private var edgeScroller: Scroller = Scroller(context)//边界滑动动画
    /**
     * Chosen on the first onScroll of a gesture and reset on ACTION_UP or ACTION_CANCEL, so one
     * drag never mixes both axes.
     */
    private var moveDirection = 0 //移动方向：1是左右 2是上下
    var onOperationListener: OnOperationListener? = null//每一个操作元素之间的变换监听
    private val gesture = GestureDetector(
        context,
        object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                // Must run on ACTION_DOWN so the handle state is set before the first onScroll
                // checks it.
                judgeIsTouchEdit(e) //判断是否按住编辑边界
                // Returning true consumes the down event, so later events of the gesture still
                // arrive.
                return true
            }

            override fun onShowPress(e: MotionEvent) {}
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (data.isEmpty()) {
                    callback?.closeEdit()
                    return false
                }
                // Converts the touch into content coordinates, with x measured from the start of
                // the left padding.
                val x = e.x + abs(offsetX)
                val y = e.y + abs(offsetY)
                // The first and last half view widths hold no items, so taps there only close
                // editing.
                if (x < measuredWidth / 2) {//点击前面空白区域
                    callback?.closeEdit()
                    return true
                }
                if (x > totalWidth - measuredWidth / 2) {//点击后面空白区域
                    callback?.closeEdit()
                    return true
                }
                // Subtracts the left padding so x is on the same scale as beginTime × frameWidth.
                var info = getMusicByDistance(x - measuredWidth / 2, y)
                if (info == null) {
                    callback?.closeEdit()
                    return true
                }
                println("--------------点击：${info.text}")
                // Tapping the selected item again deselects it.
                if (info.isEdit) {
                    closeEdit()
                } else {
                    // The old selection is cleared both in callback and locally before the new
                    // item is opened and its row index stored.
                    callback?.closeEdit()
                    closeEdit()
                    info.openEdit()
                    editMusicInfo = info
                    editMusicIndex = getMusicIndex(info)
                    callback?.onChooseMusic(info)
                }
                invalidate()
                return true
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                var distanceX = distanceX
                // The larger of the two first deltas picks the axis. A tie counts as horizontal.
                if (moveDirection == MOVE_DIRECTION_NO) {
                    moveDirection = if (abs(distanceY) > abs(distanceX)) {//垂直移动
                        MOVE_DIRECTION_Y
                    } else {//水平移动
                        MOVE_DIRECTION_X
                    }
                }
                if (moveDirection == MOVE_DIRECTION_X) {
                    if (editMusicInfo?.isOpenEditMoveLeft == true || editMusicInfo?.isOpenEditMoveRight == true) {//处于边界拖动状态
                        // In the left zone, only the part of the move made before the finger
                        // entered the zone is kept. With edge 100, a move from x=130 to x=90 has
                        // distanceX 40, which becomes 40 − (100 − 90) = 30. A move to the right,
                        // or one that started inside the zone, becomes 0.
                        if (e2.x < getEditEdgeValue()) {//边界拖动
                            distanceX =
                                if (distanceX < 0 || distanceX + e2.x < getEditEdgeValue()) 0f else distanceX - (getEditEdgeValue() - e2.x)
                        } else if (e2.x > measuredWidth - getEditEdgeValue()) {//边界拖动
                            distanceX =
                                if (distanceX > 0 || distanceX + e2.x > measuredWidth - getEditEdgeValue()) 0f else distanceX + e2.x - (measuredWidth - getEditEdgeValue())
                        }
                        editFrameMove(distanceX)
                        if (e2.x > measuredWidth - getEditEdgeValue()) {//边界拖动
                            // The timer starts only on entry, so scroll events inside the zone do
                            // not restart it. computeScroll then keeps it running.
                            if (lastEdgeValue == -1) {
                                lastEdgeValue = KEY_RIGHT_EDGE
                                edgeScroller.startScroll(0, 0, 100, 0, (maxEndTime * 50).toInt())
                            }
                        } else if (e2.x < getEditEdgeValue()) {
                            if (lastEdgeValue == -1) {
                                lastEdgeValue = KEY_LEFT_EDGE
                                edgeScroller.startScroll(0, 0, 100, 0, (maxEndTime * 50).toInt())
                            }
                        } else {
                            stopAutoScrollerFrame()
                        }
                    } else {//左右滑动控件，同时滑动控件的位置
                        // distanceX is the previous x minus the new x, so subtracting it moves the
                        // content with the finger.
                        setOffsetX(offsetX - distanceX.toInt())
                    }
                } else {//垂直滑动控件
                    offsetY -= distanceY.toInt()
                    validateOffsetY()
                }
                invalidate()
                return true
            }

            override fun onLongPress(e: MotionEvent) {}
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Only mostly horizontal flings animate. The x range is the same as in setOffsetX
                // and y stays fixed at 0.
                if (abs(velocityX) > abs(velocityY)) {
                    callback?.stopScroller()
                    scroller.fling(
                        offsetX,
                        0,
                        velocityX.toInt(),
                        velocityY.toInt(),
                        -((callback?.maxWidth ?: totalWidth) - measuredWidth),
                        0,
                        0,
                        0
                    )
                }
                invalidate()
                return true
            }
        }
    )

    /**
     * When set, its maxWidth replaces totalWidth as the horizontal scroll bound, and each offset
     * change is forwarded to it.
     */
    var callback: VideoFrameCallback? = null

    /**
     * Checks the upper limit of 0 first, then the lower limit. With no callback, totalWidth is at
     * least measuredWidth, so the lower limit is at most 0. Only a real change redraws and calls
     * callback.setOffsetX, so pushing back the current value through updateOffsetX calls nothing.
     */
    private fun setOffsetX(newOffsetX: Int) {
        var newOffsetX = newOffsetX
        if (newOffsetX > 0) {
            newOffsetX = 0
        }
        if (newOffsetX < -((callback?.maxWidth ?: totalWidth) - measuredWidth)) {
            newOffsetX = -((callback?.maxWidth ?: totalWidth) - measuredWidth)
        }
        if (newOffsetX != offsetX) {
            offsetX = newOffsetX
            invalidate()
            callback?.setOffsetX(newOffsetX)
        }
    }

    /**
     * Returns the index of the row that holds the item, not its position in that row. Items are
     * matched with ==, and a null or missing item gives -1.
     */
    private fun getMusicIndex(musicInfo: MusicInfo?): Int {
        if (musicInfo == null) {
            return -1
        }
        var index = 0
        for (ms in data) {
            for (m in ms) {
                if (m == musicInfo) {
                    return index
                }
            }
            index++
        }
        return -1
    }

    fun closeEdit() {
        editMusicInfo?.closeEdit()
        editMusicInfo = null
        editMusicIndex = -1
        invalidate()
    }

    /**
     * x and y are content coordinates with the left padding already removed. Both ranges include
     * their ends, so a boundary shared by neighbours goes to the earlier item in its row.
     */
    private fun getMusicByDistance(x: Float, y: Float): MusicInfo? {
        var dy = 0f
        for (ms in data) {
            for (m in ms) {
                val begin = m.beginTime * frameWidth
                val end = m.endTime * frameWidth
                val bottom = dy + musicItemHeight
                if (x in begin..end && y in dy..bottom) {
                    return m
                }
            }
            // Each row starts one item height plus one gap below the previous one, the same step
            // onDraw uses.
            dy += musicItemHeight + musicItemDivide
        }
        return null
    }

    /**
     * 验证边界（y轴）
     */
    private fun validateOffsetY() {
        if (offsetY > 0) {
            offsetY = 0
        }
        // If the content is shorter than the view, this bound is positive and offsetY stays 0.
        if (offsetY < -(totalHeight - measuredHeight)) {
            offsetY = min(0, -(totalHeight - measuredHeight))
        }
    }

    /**
     * 结束画面自动滑动
     */
    private fun stopAutoScrollerFrame() {
        lastEdgeValue = -1
        edgeScroller.abortAnimation()
    }

    /**
     * Both branches use the same steps. The item's neighbours in its row limit its times: the
     * previous item's endTime, or 0 for the first item, and the next item's beginTime, or no limit
     * for the last. This relies on editMusicIndex matching the row that holds editMusicInfo.
     */
    private fun editFrameMove(distanceX: Float) {
        if (editMusicInfo?.isOpenEditMoveLeft == true && editMusicIndex != -1) {
            var position = 0
            var minTime = 0f
            var maxTime = Float.MAX_VALUE
            val list = data[editMusicIndex]
            for (ms in list) {
                if (ms == editMusicInfo) {
                    break
                }
                position++
            }
            if (position != 0) {
                minTime = list[position - 1].endTime
            }
            if (position == list.size - 1) {
                maxTime = Float.MAX_VALUE
            } else {
                maxTime = list[position + 1].beginTime
            }
            // The drag delta is negated before being passed with frameWidth and the neighbour
            // limits.
            editMusicInfo?.deleteFrameByDistance(
                -distanceX.toInt(),
                frameWidth,
                minTime,
                maxTime
            )
            // Recomputes totalWidth right away, so setOffsetX in the same frame clamps against the
            // new end time.
            updateTotalWidthAndHeight()
        } else if (editMusicInfo?.isOpenEditMoveRight == true && editMusicIndex != -1) {
            var position = 0
            var minTime = 0f
            var maxTime = Float.MAX_VALUE
            val list = data[editMusicIndex]
            for (ms in list) {
                if (ms == editMusicInfo) {
                    break
                }
                position++
            }
            if (position != 0) {
                minTime = list[position - 1].endTime
            }
            if (position == list.size - 1) {
                maxTime = Float.MAX_VALUE
            } else {
                maxTime = list[position + 1].beginTime
            }
            editMusicInfo?.deleteFrameByDistance(
                -distanceX.toInt(),
                frameWidth,
                minTime,
                maxTime
            )
            updateTotalWidthAndHeight()
        }
    }

    /**
     * 判断点击是否在编辑窗口边界
     */
    private fun judgeIsTouchEdit(e: MotionEvent) {
        // Handles exist only for a selected item.
        if (editMusicInfo == null) return
        val x = e.x + abs(offsetX)
        val y = e.y + abs(offsetY)
        var top = 0
        for (ms in data) {
            for (m in ms) {
                if (m == editMusicInfo) {
                    val left = measuredWidth / 2 + m.beginTime * frameWidth
                    val right = measuredWidth / 2 + m.endTime * frameWidth
                    val bottom = top + musicItemHeight
                    if (y >= top && y <= bottom) {//可编辑区域
                        // Each handle is editMarkWidth wide and sits just outside the item. Both
                        // ends are excluded, so a touch on the item's own edge opens neither.
                        if (x < left && x > left - editMarkWidth) {
                            println("----------------:touch 编辑左边")
                            m.openEditMove(true)
                        } else if (x > right && x < right + editMarkWidth) {
                            println("----------------:touch 编辑右边")
                            m.openEditMove(false)
                        }
                    } else {
                        // A touch outside the selected item's row opens no handle.
                        return
                    }
                }
            }
            top += musicItemHeight + musicItemDivide
        }
    }

    /**
     * 边界值
     */
    private fun getEditEdgeValue(): Int {
        // With a width of 700, the side zones are the outer 100 pixels on each side.
        return measuredWidth / 7
    }

    /**
     * ACTION_UP (or ACTION_CANCEL, when a parent takes the touch) resets the direction lock and
     * the edge auto-scroll. If a handle drag was active, it reports the final item before the
     * handle state is cleared. The event is still passed to the gesture detector afterwards.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveDirection = MOVE_DIRECTION_NO
                stopAutoScrollerFrame()
                if (editMusicInfo != null) {
                    if (editMusicInfo!!.isOpenEditMoveLeft || editMusicInfo!!.isOpenEditMoveRight) {
                        // Reported before closeEditMove clears the flags that this check reads.
                        onOperationListener?.onEditMoveStop(editMusicInfo!!)
                    }
                }
                editMusicInfo?.closeEditMove()
                invalidate()
            }
        }
        // Every event, including up and cancel, still goes to the gesture detector.
        return gesture.onTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateTotalWidthAndHeight()
        // Width is always the spec size. Height is totalHeight limited by the spec.
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = resolveSize(totalHeight, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
        // Clamps both offsets again against the new size, since the scroll range depends on it.
        updateOffsetX(offsetX)
        validateOffsetY()
    }

    private val maxEndTime: Float
        get() {
            // Gives 0 when there is no data, so totalWidth is then just one view width.
            var max = 0f
            for (ms in data) {
                for (m in ms) {
                    max = max(m.endTime, max)
                }
            }
            return max
        }

    private fun updateTotalWidthAndHeight() {
        totalWidth = (maxEndTime * frameWidth + measuredWidth).toInt()
        // Gaps are counted only between rows: 3 rows of 30dp with 5dp gaps give 3×30 + 2×5 =
        // 100dp. max(…, 0) keeps an empty list at 0.
        totalHeight = data.size * musicItemHeight + max(data.size - 1, 0) * musicItemDivide
    }

    fun setData(data: List<MutableList<MusicInfo>>) {
        mutableData.clear()
        mutableData.addAll(data)
        // The new rows may hold the item being edited at another index.
        editMusicIndex = getMusicIndex(editMusicInfo)
        requestLayout()
    }

    /**
     * Puts the item in the first row where it overlaps nothing, or in a new bottom row. Items that
     * only touch at one end do not overlap. For a row holding [0,2] and [4,6], the item [2,4] fits
     * and goes in at index 1, the first item starting at or after 4. The item [1,3] moves on to
     * the next row.
     */
    fun addData(musicInfo: MusicInfo) {
        forEachIn@ for (list in data) {
            var isExist = false
            for (it in list) {
                if ((musicInfo.beginTime <= it.beginTime && musicInfo.endTime > it.beginTime) ||//左侧覆盖
                    (musicInfo.beginTime < it.endTime && musicInfo.endTime >= it.endTime) || //右侧覆盖
                    (musicInfo.beginTime >= it.beginTime && musicInfo.endTime <= it.endTime)
                ) { //被包含
                    isExist = true
                }
            }
            if (isExist) {
                continue
            }
            var index =
                list.indexOfFirst { it.beginTime >= musicInfo.endTime }
            if (index == -1) {
                list.add(musicInfo)
            } else {
                list.add(index, musicInfo)
            }
            requestLayout()
            return
        }
        val muList: MutableList<MusicInfo> = ArrayList()
        muList.add(musicInfo)
        mutableData.add(muList)
        requestLayout()
    }

    /**
     * Changes only the first row that holds the item. An emptied row is removed, which moves the
     * rows below it up, so the edit index is looked up again.
     */
    fun removeData(musicInfo: MusicInfo) {
        forEachIn@ for (list in data) {
            if (list.remove(musicInfo)) {
                if (editMusicInfo == musicInfo) {
                    editMusicInfo = null
                }
                if (list.isEmpty()) {
                    mutableData.remove(list)
                }
                editMusicIndex = getMusicIndex(editMusicInfo)
                requestLayout()
                return
            }
        }
    }

    /**
     * requestLayout recomputes the sizes and clamps the offsets again against empty content.
     */
    fun clearData() {
        mutableData.clear()
        requestLayout()
    }

    override fun computeScroll() {
        super.computeScroll()
        // Applies the fling position through the same clamping as touch scrolling.
        if (scroller.computeScrollOffset()) {
            setOffsetX(scroller.currX)
            invalidate()
        }
        if (edgeScroller.computeScrollOffset()) {
            // Each step moves a fixed amount, not the scroller's value. A width of 1080 gives 27
            // pixels per frame, which pans the view and resizes the item by the same distance.
            var distance = measuredWidth.toFloat() / 40//每次移动的距离
            // The left zone raises offsetX, showing earlier times. Any other value lowers it.
            if (lastEdgeValue != KEY_LEFT_EDGE) { //向右侧滑动
                distance = -distance
            }
            setOffsetX(offsetX + distance.toInt())
            editFrameMove(distance)
            invalidate()
        } else if (lastEdgeValue != -1) {
            edgeScroller.startScroll(0, 0, 100, 0, (maxEndTime * 50).toInt())
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.clipRect(0, 0, measuredWidth, measuredHeight)
        paint.style = Paint.Style.FILL
        // First pass: every item is drawn as a grey filled block with white text clipped to it.
        var top = offsetY
        for (ms in data) {
            for (m in ms) {
                val left = offsetX + m.beginTime * frameWidth + measuredWidth / 2
                val right = left + (m.endTime - m.beginTime) * frameWidth
                val bottom = top + musicItemHeight
                // Kotlin's indexed-set syntax calls Rect.set(left, top, right, bottom).
                frameRect[left.toInt(), top, right.toInt()] = bottom
                paint.color = bgColor
                canvas.drawRect(frameRect, paint)
                paint.color = Color.WHITE
                canvas.save()
                canvas.clipRect(frameRect)
                canvas.drawText(
                    m.text,
                    left + textPadding,
                    top + musicItemHeight / 2f + abs(paint.fontMetrics.descent + paint.fontMetrics.ascent) / 2,
                    paint
                )
                canvas.restore()
            }
            top += musicItemHeight + musicItemDivide
        }
        // Second pass: only the first selected item found gets a white outline and two handles,
        // drawn over the first pass.
        top = offsetY
        for (ms in data) {
            for (m in ms) {
                if (m.isEdit) {
                    val left = offsetX + measuredWidth / 2 + m.beginTime * frameWidth
                    val right = left + (m.endTime - m.beginTime) * frameWidth
                    val bottom = top + musicItemHeight
                    //绘制边框
                    paint.color = Color.WHITE
                    paint.strokeWidth = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        resources.displayMetrics
                    )
                    paint.style = Paint.Style.STROKE
                    // Moves top and bottom in by half the stroke, so the outline stays inside the
                    // row.
                    frameRect.set(
                        left.toInt(),
                        (top + paint.strokeWidth / 2).toInt(),
                        right.toInt(),
                        (bottom - paint.strokeWidth / 2).toInt()
                    )
                    canvas.drawRect(frameRect, paint)
                    paint.style = Paint.Style.FILL
                    //绘制边框互动区域
                    frameRect.set(
                        (left - editMarkWidth).toInt(),
                        top,
                        left.toInt(),
                        bottom
                    )
                    canvas.drawRect(frameRect, paint)
                    frameRect.set(
                        right.toInt(),
                        top,
                        (right + editMarkWidth).toInt(),
                        bottom
                    )
                    canvas.drawRect(frameRect, paint)
                    //绘制边框里面的辅助任务
                    paint.color = Color.BLACK
                    // A black bar, editMarkInnerWidth by editMarkInnerHeight, is centred in each
                    // handle.
                    frameRect.set(
                        (left - editMarkWidth / 2 - editMarkInnerWidth / 2).toInt(),
                        top + musicItemHeight / 2 - editMarkInnerHeight / 2,
                        (left - editMarkWidth / 2 + editMarkInnerWidth / 2).toInt(),
                        top + musicItemHeight / 2 + editMarkInnerHeight / 2
                    )
                    canvas.drawRect(frameRect, paint)
                    frameRect.set(
                        (right + editMarkWidth / 2 - editMarkInnerWidth / 2).toInt(),
                        top + musicItemHeight / 2 - editMarkInnerHeight / 2,
                        (right + editMarkWidth / 2 + editMarkInnerWidth / 2).toInt(),
                        top + musicItemHeight / 2 + editMarkInnerHeight / 2
                    )
                    canvas.drawRect(frameRect, paint)
                    // This restore matches the save at the start of onDraw, because the return
                    // skips the one below.
                    canvas.restore()
                    return
                }
            }
            top += musicItemHeight + musicItemDivide
        }
        canvas.restore()
    }

    /**
     * Entry point for outside scroll positions. It is clamped like a touch scroll.
     */
    fun updateOffsetX(offsetX: Int) { //外部更新X轴的偏移量
        setOffsetX(offsetX)
    }

    fun stopScroller() {
        scroller.abortAnimation()
    }

    /**
     * requestLayout makes onMeasure recompute totalWidth for the new scale.
     */
    fun setFrameWidth(frameWidth: Int) {
        this.frameWidth = frameWidth
        requestLayout()
    }

    interface OnOperationListener {
        /**
         * Called when a handle drag ends, with the item it changed.
         */
        fun onEditMoveStop(musicInfo: MusicInfo)
    }

    companion object {
        private const val MOVE_DIRECTION_NO = 0
        private const val MOVE_DIRECTION_X = 1
        private const val MOVE_DIRECTION_Y = 2
        /**
         * lastEdgeValue uses these two keys, or -1 when no side zone is active.
         */
        private const val KEY_LEFT_EDGE = 0//左边界
        private const val KEY_RIGHT_EDGE = 1//右边界
    }
}
