/*
 * Draws a horizontal strip of video frame thumbnails, one run of frames per item in mediaList with
 * a gap between items, plus an add-video button at the right and an optional mute icon. The
 * content is scrolled by offsetX so that the view's horizontal centre marks the current position.
 * Touches go through a GestureDetector: taps select an item or hit a button, drags either scroll
 * or, when onDown landed on an edit handle, trim the selected item through editFrameMove, and
 * flings run a Scroller that computeScroll applies. Every change to offsetX goes through its
 * clamping setter, which redraws and reports to callback and onScrollListener. totalWidth is
 * recomputed from frame counts, trim offsets and gaps whenever the list or a trim changes, and the
 * offset clamp depends on it.
 */
package com.syvovan.main.module.edit.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller
import com.syvovan.main.R
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max

class VideoFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Width in pixels of one thumbnail slot; every position in the strip is counted in these
     * units. Only setFrameWidth changes it, and that method also recomputes the sizes derived from
     * it.
     */
    var frameWidth = 300
        private set
    /**
     * Height follows a 16:9 ratio with integer division, e.g. 300 * 9 / 16 = 168. It is also the
     * measured height whenever the list is non-empty.
     */
    private var frameHeight = frameWidth * 9 / 16
    private var frameBeginY = 0
    /**
     * Side length of the square add-video button, kept equal to frameHeight.
     */
    private var addVideoLength = frameHeight
    /**
     * Gap between the add button and the view's right edge, and between the mute icon area and the
     * start of the strip.
     */
    private var addVideoDivide =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
    private var frameEndY = frameBeginY + frameHeight
    /**
     * Width of the handle drawn just outside each side of the selected item, and of the touch zone
     * that grabs that handle.
     */
    private var editMarkWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
    private var editMarkInnerWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
    private var editMarkInnerHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.displayMetrics).toInt()
    /**
     * Gap between two consecutive items. It is counted in totalWidth and in every position walk,
     * and a merge icon is drawn centred in it.
     */
    val mediaDivide =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
    /**
     * Reused for every rectangle drawn, so its value is only meaningful right after the last set
     * call.
     */
    private val frameRect = Rect()
    /**
     * Set once a drawn frame's right edge passes measuredWidth, so drawFrame skips the remaining
     * items.
     */
    private var isDrawFinish = false

    /**
     * Scroll offset, always 0 or negative; a screen x maps to content x as e.x + abs(offsetX).
     */
    var offsetX = 0
        set(value) {
            var updateValue = value
            if (updateValue > 0) {
                updateValue = 0
            }
            // Lower bound is -(content width - view width). With maxWidth 2000 and measuredWidth
            // 1080, any value below -920 becomes -920.
            if (updateValue < 0 - ((callback?.maxWidth ?: totalWidth) - measuredWidth)) {
                updateValue =
                    0 - ((callback?.maxWidth ?: totalWidth) - measuredWidth)
            }
            // Only an actual change redraws, pushes the value to callback.setOffsetX and, when
            // isUpdateScrollEnable is set, reports the current item and time.
            if (updateValue != field) {
                field = updateValue
                invalidate()
                callback?.setOffsetX(updateValue)
                if (isUpdateScrollEnable) {
                    updateScrollListener()
                }
            }
        }
    /**
     * Sum of all visible frame widths and gaps, plus one measuredWidth of padding; drawing starts
     * at measuredWidth / 2, so half of that padding sits before the first frame.
     */
    var totalWidth = 0
        private set

    /**
     * Extra shift applied to the draw origin while a left handle is dragged. It is clamped to
     * [leftLimitEdgeOffsetX, rightLimitEdgeOffsetX], folded into offsetX on finger up, and then
     * reset to 0.
     */
    private var editOffsetX = 0
    private var leftLimitEdgeOffsetX = 0
    private var rightLimitEdgeOffsetX = 0

    /**
     * Gates both the drawing of the mute icon and its tap zone in onSingleTapUp.
     */
    private var isUseMute = false
    /**
     * The setter redraws so the icon switches between the mute and open bitmaps.
     */
    var isMuteAudio: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * The currently selected item. Selecting another item first closes this one, so at most one
     * item is held here.
     */
    private var editMediaInfo: MediaInfo? = null
    /**
     * When false, changes to offsetX still redraw and reach callback, but
     * onScrollListener.onScroll is not called.
     */
    var isUpdateScrollEnable = true

    /**
     * Returns mediaList itself typed as a read-only List, so callers see later changes.
     */
    val data: List<MediaInfo>
        get() = mediaList
    private val mediaList = mutableListOf<MediaInfo>()
    /**
     * The bitmaps are decoded on first use, which is the first draw that needs them.
     */
    private val mergeVideoBitmap by lazy {
        BitmapFactory.decodeResource(
            resources,
            R.drawable.main_pic_merge_video_icon,
            null
        )
    }

    private val muteAudioBitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.main_pic_video_mute_audio)
    }

    private val openAudioBitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.main_pic_video_open_audio)
    }

    var onScrollListener: OnScrollListener? = null
    var callback: VideoFrameCallback? = null

    /**
     * Drives flings; computeScroll reads its current x into offsetX.
     */
    private val scroller = Scroller(context)
    /**
     * Auto-scroll state while a handle is held near a screen edge: -1 none, 1 right edge zone, 0
     * left edge zone.
     */
    private var lastEdgeValue = -1
    /**
     * Used only as a running timer: while it runs, computeScroll trims by one step on each frame.
     */
    private var edgeScroller = Scroller(context)

    /**
     * Shared by every draw step. Shader, colour, style and stroke are changed from step to step,
     * so each step sets what it needs before drawing.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.STROKE
            textSize = 30f
        }
    }

    /**
     * The helper only receives a WeakReference to this view.
     */
    private val frameBitmapHelper: GetFrameBitmapHelper by lazy {
        GetFrameBitmapHelper(WeakReference(this))
    }


    private val gestureListener: GestureDetector.OnGestureListener =
        object : GestureDetector.OnGestureListener {
            // Checks for a handle grab before any scroll events arrive. Returning true lets the
            // detector keep delivering the rest of the gesture.
            override fun onDown(e: MotionEvent): Boolean {
                judgeIsTouchEdit(e)
                return true
            }

            override fun onShowPress(e: MotionEvent) {}

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Content x. With offsetX -500, a tap at screen x 300 gives x = 800.
                val x = e.x + abs(offsetX)
                // The left half-view of padding before the first frame; only the mute zone can be
                // hit there, and any tap there clears the selection.
                if (x < measuredWidth / 2) {
                    if (isUseMute && x >= measuredWidth / 2 - addVideoDivide - frameHeight && x <= measuredWidth / 2 - addVideoDivide) {
                        isMuteAudio = !isMuteAudio
                        onScrollListener?.onChangeMuteAudioStatus(isMuteAudio)
                    }
                    //非编辑状态
                    callback?.closeEdit()
                    return true
                }
                // Uses screen x because the button does not scroll. With measuredWidth 1080,
                // addVideoDivide 30 and addVideoLength 168, taps strictly between 882 and 1050 hit
                // it. This test runs before the frame hit test, so the button wins over frames
                // drawn under it.
                if ((e.x < measuredWidth - addVideoDivide && e.x > measuredWidth - addVideoDivide - addVideoLength)) {
                    onScrollListener?.addVideo()
                    callback?.closeEdit()
                    return true
                } else if (x > totalWidth - measuredWidth / 2) {
                    callback?.closeEdit()
                    return true
                }
                // 1-based frame position counted from the first item, or -1 when x lies past every
                // item.
                val frameCount = getFrameCountByDistance(x)
                if (frameCount == -1f) {
                    callback?.closeEdit()
                    return true
                }
                // toInt drops the fractional part before the position is mapped to an item.
                val mediaInfo = getMediaByFrameCount(frameCount.toInt())
                // Tapping the selected item deselects it. Otherwise callback.closeEdit and
                // closeEdit clear any old selection, then the tapped item is opened and reported.
                if (mediaInfo.isEdit) {
                    closeEdit()
                } else {
                    callback?.closeEdit()
                    closeEdit()
                    mediaInfo.openEdit()
                    editMediaInfo = mediaInfo
                    callback?.onChooseVideo(mediaInfo)
                }
                invalidate()
                return true
            }

            // distanceX is the previous x minus the current x, so it is positive when the finger
            // moves left.
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                var moveMatchX = distanceX
                // While a handle is grabbed, the drag trims the item instead of scrolling.
                if (editMediaInfo?.isOpenEditMoveLeft == true || editMediaInfo?.isOpenEditMoveRight == true) {
                    // Edge zones are measuredWidth / 7 wide (154 px at 1080). Inside the left
                    // zone, a move is dropped unless it came from outside, and then only the part
                    // outside is kept. Example: previous x 170, current x 150, distance 20 becomes
                    // 20 - (154 - 150) = 16.
                    if (e2.x < getEditEdgeValue()) {
                        if ((moveMatchX < 0) || (moveMatchX > 0 && e2.x + moveMatchX <= getEditEdgeValue())) {
                            moveMatchX = 0f
                        } else if (moveMatchX > 0) {
                            moveMatchX -= (getEditEdgeValue() - e2.x)
                        }
                    } else if (e2.x > measuredWidth - getEditEdgeValue()) {
                        // Mirror case for the right zone, whose boundary at 1080 is 926. Previous
                        // x 910, current x 935 gives distance -25, which becomes 910 - 926 = -16.
                        if ((moveMatchX > 0) || (moveMatchX < 0 && e2.x + moveMatchX >= measuredWidth - getEditEdgeValue())) {
                            moveMatchX = 0f
                        } else if (moveMatchX < 0) {
                            moveMatchX = e2.x + moveMatchX - (measuredWidth - getEditEdgeValue())
                        }
                    }
                    // The manual trim is applied first; then entering an edge zone starts
                    // auto-trim and leaving it stops auto-trim.
                    editFrameMove(moveMatchX)
                    if (e2.x > measuredWidth - getEditEdgeValue()) {
                        // The -1 guard starts edgeScroller only once per entry into the zone.
                        // computeScroll restarts it while lastEdgeValue stays set, so auto-trim
                        // lasts until the finger leaves the zone or lifts.
                        if (lastEdgeValue == -1) {
                            lastEdgeValue = 1
                            edgeScroller.startScroll(0, 0, 100, 0, getFrameCount() * 50)
                        }
                    } else if (e2.x < getEditEdgeValue()) {
                        if (lastEdgeValue == -1) {
                            lastEdgeValue = 0
                            edgeScroller.startScroll(0, 0, 100, 0, getFrameCount() * 50)
                        }
                    } else {
                        stopAutoScrollerFrame()
                    }

                } else {
                    // A finger moving left (positive distance) makes offsetX more negative, so the
                    // content moves left.
                    updateOffsetX(offsetX - moveMatchX.toInt())
                }
                invalidate()
                return true
            }

            override fun onLongPress(e: MotionEvent) {

            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // The callback's scroller is stopped first; then only x is flung, between the same
                // minimum the setter uses and 0. computeScroll applies the result.
                callback?.stopScroller()
                scroller.fling(
                    offsetX, 0, velocityX.toInt(), velocityY.toInt(),
                    -((callback?.maxWidth ?: totalWidth) - measuredWidth), 0, 0, 0
                )
                invalidate()
                return true
            }
        }
    private val gesture: GestureDetector = object : GestureDetector(context, gestureListener) {

    }

    /**
     * Sums frameCount over all items; trim offsets are not subtracted.
     */
    fun getFrameCount(): Int {
        var count = 0
        mediaList.forEach {
            count += it.frameCount
        }
        return count
    }

    /**
     * Walks the items, subtracting each one's visible width and gap until distance falls inside
     * one. The first frame is only frameWidth - leftFrameOffset wide. Example: frameWidth 100,
     * offsets 30 and 20, 5 frames (visible 450): distance 50 gives 1; distance 200 gives 1 + (200
     * - 70) / 100 + 1 = 3.3, i.e. the third frame spanning 170 to 270.
     */
    private fun getFrameCountByDistance(x: Float): Float {
        var distance = (x - measuredWidth / 2)
        var count = 0f
        mediaList.forEach {
            if (distance <= (it.frameCount * frameWidth - it.leftFrameOffset - it.rightFrameOffset)) {
                if (distance <= frameWidth - it.leftFrameOffset) {
                    count++
                } else if (distance >= (it.frameCount * frameWidth) - it.leftFrameOffset) {
                    count += it.frameCount
                } else {
                    count += (if (it.leftFrameOffset == 0) 0 else 1) + (distance - (frameWidth - it.leftFrameOffset)) / frameWidth
                    count++
                }
                // The count includes every frame of earlier items, so getMediaByFrameCount can map
                // it back to an item.
                return count
            }
            count += it.frameCount
            distance -= (it.frameCount * frameWidth - it.leftFrameOffset - it.rightFrameOffset)
            // A distance that lands in a gap becomes negative here and then counts as the next
            // item's first frame.
            distance -= mediaDivide
        }
        return -1f
    }

    /**
     * onSingleTapUp calls this both to toggle an item off and to clear the old selection before
     * opening a new one.
     */
    public fun closeEdit() {
        editMediaInfo?.closeEdit()
        editMediaInfo = null
        invalidate()
    }

    private fun stopAutoScrollerFrame() {
        // Resetting to -1 keeps computeScroll from restarting the timer.
        lastEdgeValue = -1
        edgeScroller.abortAnimation()
    }

    /**
     * Left handle: -distanceX goes to deleteFrameByDistance, and editOffsetX moves by the same
     * amount. The clamp applies only to editOffsetX, not to the amount passed on. Right handle:
     * the item is trimmed, and the strip also scrolls, but only during auto-trim.
     */
    private fun editFrameMove(distanceX: Float) {
        if (editMediaInfo?.isOpenEditMoveLeft == true) {
            editMediaInfo?.deleteFrameByDistance(-distanceX.toInt(), frameWidth)
            editOffsetX -= distanceX.toInt()
            if (editOffsetX < leftLimitEdgeOffsetX) {
                editOffsetX = leftLimitEdgeOffsetX
            } else if (editOffsetX > rightLimitEdgeOffsetX) {
                editOffsetX = rightLimitEdgeOffsetX
            }
            // Recomputed after every trim so the offset clamp and layout use the new width.
            updateTotalWidth()
        } else if (editMediaInfo?.isOpenEditMoveRight == true) {
            editMediaInfo?.deleteFrameByDistance(-distanceX.toInt(), frameWidth)
            updateTotalWidth()
            if (lastEdgeValue != -1) {
                updateOffsetX(offsetX + distanceX.toInt())
            }
        }
    }

    /**
     * Locates the selected item's left and right content edges by summing earlier visible widths
     * and gaps from measuredWidth / 2. A touch within editMarkWidth outside either edge
     * (exclusive) opens that side's edit move and sets the editOffsetX limits.
     */
    private fun judgeIsTouchEdit(e: MotionEvent) {
        if (editMediaInfo == null) {
            return
        }
        var beginEdge = 0
        val x = e.x + abs(offsetX)
        mediaList.forEach {
            if (it == editMediaInfo) {
                val currentLocationLeft = measuredWidth / 2 + beginEdge
                val currentLocationRight = currentLocationLeft + it.frameCount * frameWidth -
                    it.leftFrameOffset - it.rightFrameOffset
                if (x < currentLocationLeft && x > currentLocationLeft - editMarkWidth) {
                    println("----------------:touch 编辑左边")
                    // Converts content x back to screen x. With offsetX -500 and a left edge at
                    // 800, this gives 300; the modulo leaves any value in [0, measuredWidth)
                    // unchanged.
                    val edgeScreenX = (offsetX + currentLocationLeft) % measuredWidth
                    // Limits keep the handle out of the edge zones. At measuredWidth 1080 (zone
                    // 154), editMarkWidth 42 and edge 300, this gives left -104 (the handle's
                    // outer side reaches 154) and right 1080 - 154 - 300 = 626.
                    if (edgeScreenX - editMarkWidth < getEditEdgeValue()) {
                        leftLimitEdgeOffsetX = 0
                    } else {
                        leftLimitEdgeOffsetX = getEditEdgeValue() - (edgeScreenX - editMarkWidth)
                    }
                    rightLimitEdgeOffsetX = measuredWidth - getEditEdgeValue() - edgeScreenX
                    it.openEditMove(true)
                } else if (x > currentLocationRight && x < currentLocationRight + editMarkWidth) {
                    println("----------------:touch 编辑右边")
                    val edgeScreenX = (offsetX + currentLocationRight) % measuredWidth
                    leftLimitEdgeOffsetX = getEditEdgeValue() - edgeScreenX
                    if (edgeScreenX + editMarkWidth > measuredWidth - getEditEdgeValue()) {
                        rightLimitEdgeOffsetX = 0
                    } else {
                        rightLimitEdgeOffsetX =
                            measuredWidth - getEditEdgeValue() - (edgeScreenX + editMarkWidth)
                    }
                    it.openEditMove(false)
                }
                // Acts like continue. Later items never equal editMediaInfo, so nothing more
                // happens.
                return@forEach
            }
            beginEdge += it.frameCount * frameWidth - it.leftFrameOffset - it.rightFrameOffset
            beginEdge += mediaDivide
        }
    }

    private fun getEditEdgeValue(): Int {
        // Edge zone width, one seventh of the view width; e.g. 1080 / 7 = 154.
        return measuredWidth / 7
    }

    /**
     * Returns the first item whose running frame total reaches frameCount. Counts 5 and 8 with
     * frameCount 6 give the second item; 0 or less gives the first; above the total gives the
     * last. last() throws on an empty list, but onSingleTapUp only calls this after
     * getFrameCountByDistance has found an item.
     */
    private fun getMediaByFrameCount(frameCount: Int): MediaInfo {
        var count = 0
        mediaList.forEach {
            count += it.frameCount
            if (count >= frameCount) {
                return it
            }
        }
        return mediaList.last()
    }

    /**
     * ACTION_UP, or ACTION_CANCEL when a parent takes the touch, is handled before the detector
     * sees the event. The pending editOffsetX is applied to the scroll offset and reset to 0, and
     * the edit-move state is closed so the next gesture starts clean.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            // The pending shift is kept only after a left-handle drag or right-edge auto-trim, and
            // never when the edited item is the first one.
            if ((editMediaInfo?.isOpenEditMoveLeft == true || lastEdgeValue == 1) && mediaList.size > 0 && editMediaInfo != mediaList.first()) {
                updateOffsetX(offsetX + editOffsetX)
            }
            if (editMediaInfo != null && (editMediaInfo?.isOpenEditMoveLeft == true || editMediaInfo?.isOpenEditMoveRight == true)) {
                // The listener hears about the stop only when a handle drag was actually in
                // progress.
                onScrollListener?.onEditMoveStop(editMediaInfo!!)
            }
            editMediaInfo?.closeEditMove()
            editOffsetX = 0
            stopAutoScrollerFrame()
            invalidate()
        }
        // The detector still receives every event, including the up or cancel handled above.
        return gesture.onTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the measuredWidth set by super.onMeasure. updateOffsetX afterwards re-clamps the
        // offset against the new totalWidth.
        updateTotalWidth()
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(
            width, if (mediaList.isEmpty()) {
                0
            } else {
                frameHeight
            }
        )
        updateOffsetX(offsetX)
    }

    private fun updateTotalWidth() {
        // Example: frames 5 and 8, frameWidth 100, offsets summing to 50, measuredWidth 1080,
        // mediaDivide 5 gives 1300 + 1080 - 50 + 5 = 2335. max(0, …) covers an empty list, where
        // size - 1 is -1.
        totalWidth =
            getFrameCount() * frameWidth + measuredWidth - getFrameOffset() + max(
                0,
                (mediaList.size - 1) * mediaDivide
            )
    }

    private fun getFrameOffset(): Int {
        var offset = 0
        mediaList.forEach {
            offset += it.leftFrameOffset + it.rightFrameOffset
        }
        return offset
    }

    /**
     * Replaces the whole list; requestLayout leads to onMeasure, which recomputes totalWidth and
     * re-clamps the offset.
     */
    fun setData(data: List<MediaInfo>) {
        mediaList.clear()
        mediaList.addAll(data)
        requestLayout()
    }

    /**
     * With a reference item, isFirst inserts before it and otherwise after it. With no reference,
     * or one not in the list, isFirst inserts at the head and otherwise at the tail. The
     * empty-list branch also updates totalWidth at once.
     */
    fun addData(mediaInfo: MediaInfo, isFirst: Boolean, referMediaInfo: MediaInfo? = null) {
        if (mediaList.isEmpty()) {
            mediaList.add(mediaInfo)
            updateTotalWidth()
            requestLayout()
            return
        }
        if (referMediaInfo == null) {
            if (isFirst) {
                mediaList.add(0, mediaInfo)
            } else {
                mediaList.add(mediaInfo)
            }
            requestLayout()
            return
        }
        var positionIndex = mediaList.indexOfFirst {
            it == referMediaInfo
        }
        if (positionIndex == -1) {
            if (isFirst) {
                mediaList.add(0, mediaInfo)
            } else {
                mediaList.add(mediaInfo)
            }
        } else if (isFirst) {
            mediaList.add(positionIndex, mediaInfo)
        } else {
            if (positionIndex == mediaList.size - 1) {
                mediaList.add(mediaInfo)
            } else {
                mediaList.add(positionIndex + 1, mediaInfo)
            }
        }
        requestLayout()
    }

    fun removeData(mediaInfo: MediaInfo?) {
        if (mediaInfo == null) {
            return
        }
        mediaList.remove(mediaInfo)
        if (editMediaInfo == mediaInfo) {
            editMediaInfo = null
        }
        // Re-clamps using the current totalWidth; the later measure pass recomputes the width and
        // clamps again.
        updateOffsetX(offsetX)
        requestLayout()
    }

    /**
     * Fling progress is applied first. Then, while edgeScroller runs, each frame trims by
     * measuredWidth / 40 (27 px at 1080): -step in the right zone and +step in the left zone,
     * matching the sign of a finger drag. When the timer ends but lastEdgeValue is still set, it
     * is restarted; invalidate keeps these calls coming.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            updateOffsetX(scroller.currX)
            invalidate()
        }
        val edgeStep = measuredWidth / 40f
        if (edgeScroller.computeScrollOffset()) {
            editFrameMove(
                if (lastEdgeValue != 0) {
                    -edgeStep
                } else {
                    edgeStep
                }
            )
            invalidate()
        } else if (lastEdgeValue != -1) {
            edgeScroller.startScroll(0, 0, 100, 0, getFrameCount() * 50)
            invalidate()
        }
    }

    // The frames' media files are opened again if the view comes back.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        frameBitmapHelper.release()
    }

    override fun onDraw(canvas: Canvas) {
        // Frames are drawn first, so the button, mute icon and merge icons appear on top.
        super.onDraw(canvas)
        drawFrame(canvas)
        drawAddVideo(canvas)
    }

    private val linearShader by lazy {
        // Built once, at first use, with the frameWidth of that moment. It spans x 0 to frameWidth
        // of the translated canvas used for the button.
        LinearGradient(
            0f,
            0f,
            frameWidth.toFloat(),
            0f,
            intArrayOf(Color.parseColor("#60C4FF"), Color.parseColor("#7446FF")),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    private fun drawAddVideo(canvas: Canvas) {
        // Fixed screen position: the button ignores offsetX.
        val start = measuredWidth - addVideoDivide - addVideoLength
        paint.shader = linearShader
        paint.style = Paint.Style.FILL
        canvas.save()
        canvas.translate(start.toFloat(), frameBeginY.toFloat())
        canvas.drawRoundRect(
            0f,
            0f,
            addVideoLength.toFloat(),
            addVideoLength.toFloat(),
            (2 * editMarkInnerWidth).toFloat(),
            (2 * editMarkInnerWidth).toFloat(),
            paint
        )

        // The shader is cleared so later fills use solid colours.
        paint.shader = null

        //+号
        paint.color = Color.WHITE
        paint.strokeWidth = editMarkInnerWidth.toFloat()
        // Both strokes of the plus run from one quarter to three quarters of the button side.
        canvas.drawLine(
            (addVideoLength / 2).toFloat(),
            (addVideoLength / 4).toFloat(),
            (addVideoLength / 2).toFloat(),
            (addVideoLength / 4 * 3).toFloat(),
            paint
        )
        canvas.drawLine(
            (addVideoLength / 4).toFloat(),
            (addVideoLength / 2).toFloat(),
            (addVideoLength / 4 * 3).toFloat(),
            (addVideoLength / 4 * 2).toFloat(),
            paint
        )
        canvas.restore()


        if (isUseMute) {
            //静音按钮
            canvas.save()
            // The icon scrolls with the content. It is centred in a frameHeight-wide square ending
            // addVideoDivide before the strip start, the same area the tap test in onSingleTapUp
            // checks.
            canvas.translate((offsetX + editOffsetX).toFloat(), frameBeginY.toFloat())
            frameRect.set(
                measuredWidth / 2 - addVideoDivide - frameHeight / 2 - muteAudioBitmap.width / 2,
                frameHeight / 2 - muteAudioBitmap.height / 2,
                measuredWidth / 2 - addVideoDivide - frameHeight / 2 + muteAudioBitmap.width / 2,
                frameHeight / 2 + muteAudioBitmap.height / 2
            )
            canvas.drawBitmap(
                if (isMuteAudio) muteAudioBitmap else openAudioBitmap,
                null,
                frameRect,
                paint
            )
            canvas.restore()
        }

        //分割图标
        var beginEdge = measuredWidth / 2 + offsetX + editOffsetX
        // An icon is drawn centred in each gap, so none is drawn after the last item.
        mediaList.forEachIndexed { index, mediaInfo ->
            if (index != mediaList.size - 1) {
                beginEdge += mediaInfo.frameCount * frameWidth - mediaInfo.leftFrameOffset - mediaInfo.rightFrameOffset
                val currentBeginEdge = beginEdge + mediaDivide / 2
                canvas.drawBitmap(
                    mergeVideoBitmap,
                    (currentBeginEdge - mergeVideoBitmap.width / 2).toFloat(),
                    (frameBeginY + (frameHeight - mergeVideoBitmap.height) / 2).toFloat(),
                    paint
                )
                beginEdge += mediaDivide
            }
        }
    }

    /**
     * 绘制帧布局
     */
    private fun drawFrame(canvas: Canvas) {
        isDrawFinish = false
        // The first item starts at the screen centre, shifted by the scroll and by any pending
        // left-handle shift.
        var beginEdge = measuredWidth / 2 + offsetX + editOffsetX
        var startIndexOffset: Int//记住起始offset后 要绘制左边缘
        paint.strokeWidth = 1f
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        mediaList.forEach { mediaInfo ->
            if (isDrawFinish) {
                return@forEach
            }
            // Items lying wholly left of the screen are skipped; their width and gap are still
            // added.
            if (beginEdge + mediaInfo.frameCount * frameWidth - mediaInfo.leftFrameOffset - mediaInfo.rightFrameOffset < 0) {
                beginEdge += mediaInfo.frameCount * frameWidth - mediaInfo.leftFrameOffset - mediaInfo.rightFrameOffset
                beginEdge += mediaDivide
                return@forEach
            }
            // Skips frames wholly off the left edge, keeping one as a margin. Example: frameWidth
            // 100, leftFrameOffset 0, beginEdge -750 gives (750 - 100) / 100 - 1 = 5; beginEdge
            // becomes -250, and frame 7 is the first to reach the screen.
            startIndexOffset =
                if (beginEdge + frameWidth - mediaInfo.leftFrameOffset >= 0) 0 else max(
                    0,
                    (0 - beginEdge - (frameWidth - mediaInfo.leftFrameOffset)) / frameWidth - 1
                )
            if (startIndexOffset > 0) {
                // When leftFrameOffset is non-zero, the first skipped frame is only frameWidth -
                // leftFrameOffset wide.
                beginEdge += if (mediaInfo.leftFrameOffset == 0) {
                    frameWidth * startIndexOffset
                } else {
                    frameWidth - mediaInfo.leftFrameOffset + (startIndexOffset - 1) * frameWidth
                }
            }
            // Each frame falls into one of four cases: cropped on the left, cropped on both sides
            // (one-frame item), cropped on the right, or full.
            for (index in startIndexOffset..<mediaInfo.frameCount) {
                canvas.save()
                // The clip keeps the visible width, and the bitmap is placed leftFrameOffset
                // further left so its hidden part falls outside the clip. Example: frameWidth 100,
                // offset 30, beginEdge 200 gives a clip of 200 to 270 and a bitmap at 170 to 270.
                if (index == 0 && mediaInfo.leftFrameOffset != 0) {
                    if (index == mediaInfo.frameCount - 1 && mediaInfo.rightFrameOffset != 0) {
                        frameRect.set(
                            beginEdge,
                            frameBeginY,
                            beginEdge + frameWidth - mediaInfo.leftFrameOffset - mediaInfo.rightFrameOffset,
                            frameEndY
                        )
                        canvas.clipRect(frameRect)
                        frameRect.set(
                            beginEdge - mediaInfo.leftFrameOffset, frameBeginY,
                            beginEdge + frameWidth - mediaInfo.leftFrameOffset,
                            frameEndY
                        )
                        beginEdge += frameWidth
                        beginEdge -= mediaInfo.leftFrameOffset
                        beginEdge -= mediaInfo.rightFrameOffset
                    } else {
                        frameRect.set(
                            beginEdge, frameBeginY,
                            beginEdge + frameWidth - mediaInfo.leftFrameOffset, frameEndY
                        )
                        canvas.clipRect(frameRect)
                        frameRect.set(
                            beginEdge - mediaInfo.leftFrameOffset, frameBeginY,
                            beginEdge + frameWidth - mediaInfo.leftFrameOffset, frameEndY
                        )
                        beginEdge += frameWidth
                        beginEdge -= mediaInfo.leftFrameOffset
                    }
                } else if (index == mediaInfo.frameCount - 1 && mediaInfo.rightFrameOffset != 0) {
                    // The bitmap keeps its full width, and the clip hides its last
                    // rightFrameOffset pixels.
                    frameRect.set(
                        beginEdge,
                        frameBeginY,
                        beginEdge + frameWidth - mediaInfo.rightFrameOffset,
                        frameEndY
                    )
                    canvas.clipRect(frameRect)
                    frameRect.set(
                        beginEdge,
                        frameBeginY,
                        beginEdge + frameWidth,
                        frameEndY
                    )
                    beginEdge += frameWidth
                    beginEdge -= mediaInfo.rightFrameOffset
                } else {
                    frameRect.set(
                        beginEdge,
                        frameBeginY,
                        beginEdge + frameWidth,
                        frameEndY
                    )
                    beginEdge += frameWidth
                }
                // Passes (beginFrame + index) * 1000 as the first argument, e.g. beginFrame 3 and
                // index 2 give 5000. This matches updateScrollListener, where one frameWidth
                // stands for 1000 time units.
                val bitmap = frameBitmapHelper.getBitmap(
                    (mediaInfo.beginFrame + index) * 1000L, mediaInfo,
                    frameRect.width(), frameRect.height()
                )
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, frameRect, paint)
                } else {
                    // With no bitmap, a white rectangle fills the slot; paint was set to white
                    // fill at the start.
                    canvas.drawRect(frameRect, paint)
                }
                canvas.restore()
                // Once a frame passes the right edge, isDrawFinish makes the outer loop skip every
                // remaining item.
                if (beginEdge > measuredWidth) {
                    isDrawFinish = true
                    break
                }
            }
            beginEdge += mediaDivide
        }
        //绘制边框
        paint.style = Paint.Style.FILL
        // Second pass: finds the first item flagged isEdit and draws its handles and outline over
        // the frames.
        beginEdge = measuredWidth / 2 + offsetX + editOffsetX
        mediaList.forEach { mediaInfo ->
            if (mediaInfo.isEdit) {
                canvas.save()
                // Clips to the view bounds, since the handles can extend past them.
                canvas.clipRect(0, 0, measuredWidth, measuredHeight)//裁切边框
                paint.color = Color.WHITE
                // Left handle: editMarkWidth pixels just before the item's start.
                canvas.drawRect(
                    (beginEdge - editMarkWidth).toFloat(),
                    frameBeginY.toFloat(),
                    beginEdge.toFloat(),
                    frameEndY.toFloat(),
                    paint
                )
                paint.color = Color.BLACK
                canvas.drawRect(
                    (beginEdge - (editMarkWidth / 2 - editMarkInnerWidth / 2)).toFloat(),
                    (frameBeginY + (frameHeight - editMarkInnerHeight) / 2).toFloat(),
                    (beginEdge - (editMarkWidth / 2 + editMarkInnerWidth / 2)).toFloat(),
                    (frameEndY - (frameHeight - editMarkInnerHeight) / 2).toFloat(),
                    paint
                )
                // Moves to the item's right edge, where the right handle begins.
                beginEdge =
                    beginEdge + mediaInfo.frameCount * frameWidth - mediaInfo.leftFrameOffset - mediaInfo.rightFrameOffset
                paint.color = Color.WHITE
                canvas.drawRect(
                    beginEdge.toFloat(),
                    frameBeginY.toFloat(),
                    (beginEdge + editMarkWidth).toFloat(),
                    frameEndY.toFloat(),
                    paint
                )
                paint.color = Color.BLACK
                canvas.drawRect(
                    (beginEdge + (editMarkWidth / 2 - editMarkInnerWidth / 2)).toFloat(),
                    (frameBeginY + (frameHeight - editMarkInnerHeight) / 2).toFloat(),
                    (beginEdge + (editMarkWidth / 2 + editMarkInnerWidth / 2)).toFloat(),
                    (frameEndY - (frameHeight - editMarkInnerHeight) / 2).toFloat(),
                    paint
                )
                //绘制编辑白线边框
                paint.color = Color.WHITE
                paint.style = Paint.Style.STROKE
                paint.strokeWidth =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
                // Recovers the item's left edge by subtracting the visible width again.
                val startX =
                    (beginEdge - (mediaInfo.frameCount * frameWidth - mediaInfo.leftFrameOffset - mediaInfo.rightFrameOffset))
                val endX = beginEdge
                canvas.drawRect(
                    startX.toFloat(),
                    frameBeginY.toFloat(),
                    endX.toFloat(),
                    frameEndY.toFloat(), paint
                )
                canvas.restore()
                // A non-local return from the inline forEach: it ends drawFrame, so only one item
                // gets an outline.
                return
            }
            beginEdge += mediaInfo.frameCount * frameWidth - mediaInfo.leftFrameOffset - mediaInfo.rightFrameOffset
            beginEdge += mediaDivide
        }
    }

    fun updateOffsetX(offsetX: Int) {
        // Goes through the clamping setter, so outside callers get the same limits and
        // notifications.
        this.offsetX = offsetX
    }

    fun stopScroller(){
        // Stops only the fling scroller; onFling calls callback.stopScroller in the same way.
        scroller.abortAnimation()
    }

    /**
     * Routes scroll events delivered from outside through the same handling as drags on this view.
     */
    fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return gestureListener.onScroll(e1, e2, distanceX, distanceY)
    }

    fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return gestureListener.onFling(e1, e2, velocityX, velocityY)
    }

    fun setFrameWidth(width: Int) {
        // Height, button size and frameEndY all follow the new width; requestLayout then
        // remeasures.
        frameWidth = width
        frameHeight = frameWidth * 9 / 16
        addVideoLength = frameHeight
        frameEndY = frameBeginY + frameHeight
        requestLayout()
    }

    /**
     * Finds the item under the centre and subtracts the widths and gaps of earlier items from
     * abs(offsetX), using the total* fields rather than those used for drawing. Example:
     * frameWidth 100, 250 px left over and totalLeftFrameOffset 30 give (250 + 30) / 100 * 1000 =
     * 2800.
     */
    private fun updateScrollListener() {
        val currentMediaInfo = getCurrentVideo() ?: return
        val currentIndex = mediaList.indexOfFirst {
            it == currentMediaInfo
        }
        if (currentIndex < 0) {
            return
        }
        var offset = abs(offsetX)
        for (i in 0..<currentIndex) {
            val mediaInfo = data[i]
            offset -= mediaInfo.totalFrame * frameWidth - mediaInfo.totalLeftFrameOffset - mediaInfo.totalRightFrameOffset + mediaDivide
        }
        val currentTime =
            ((1f * offset + currentMediaInfo.totalLeftFrameOffset) / frameWidth * 1000).toLong()
        onScrollListener?.onScroll(currentMediaInfo, currentTime)
    }

    /**
     * abs(offsetX) is the centre's distance from the first item's start. The result is null when
     * the list is empty or the centre sits in a gap. isContainDivide widens each item's range by
     * mediaDivide + frameWidth / 4, e.g. 5 + 25 = 30 px.
     */
    fun getCurrentVideo(
        isContainCurrentEdit: Boolean = false,
        isContainDivide: Boolean = false
    ): MediaInfo? {
        if (mediaList.isEmpty()) {
            return null
        }
        if (isContainCurrentEdit && editMediaInfo != null) {
            return editMediaInfo
        }
        var currentOffset = abs(offsetX)
        mediaList.forEach {
            if (currentOffset <= (it.totalFrame * frameWidth - it.totalLeftFrameOffset - it.totalRightFrameOffset + if (isContainDivide) mediaDivide + frameWidth / 4 else 0)) {
                return it
            }
            currentOffset -= (it.totalFrame * frameWidth - it.totalLeftFrameOffset - it.totalRightFrameOffset)
            if (currentOffset < mediaDivide) {
                return null
            }
            currentOffset -= mediaDivide
        }
        return null
    }

    /**
     * Mirrors the trimmed range within totalFrame: with total 10, begin 2 and end 7 become begin 3
     * and end 8. Both pairs of left and right offsets are swapped.
     */
    fun reverse(mediaInfo: MediaInfo) {
        var temp = mediaInfo.beginFrame
        mediaInfo.beginFrame = mediaInfo.totalFrame - mediaInfo.endFrame
        mediaInfo.endFrame = mediaInfo.totalFrame - temp

        temp = mediaInfo.leftFrameOffset
        mediaInfo.leftFrameOffset = mediaInfo.rightFrameOffset
        mediaInfo.rightFrameOffset = temp

        temp = mediaInfo.totalLeftFrameOffset
        mediaInfo.totalLeftFrameOffset = mediaInfo.totalRightFrameOffset
        mediaInfo.totalRightFrameOffset = temp
        updateTotalWidth()
        invalidate()
    }

    /**
     * Pixel distance of the centre into the current item, plus that item's totalLeftFrameOffset.
     * It is 0 when the list is empty or the centre lies past every item.
     */
    val currentFrameLocation: Float get() {
        if (mediaList.isEmpty()) {
            return 0f
        }
        var currentOffset = abs(offsetX)
        mediaList.forEach {
            if (currentOffset <= (it.frameCount * frameWidth - it.leftFrameOffset - it.rightFrameOffset)) {
                return currentOffset + it.totalLeftFrameOffset.toFloat()
            }
            currentOffset -= (it.frameCount * frameWidth - it.leftFrameOffset - it.rightFrameOffset)
            currentOffset -= mediaDivide
        }
        return 0f
    }

    /**
     * Pixel range of the item measured from the first item's start, using the total* fields. When
     * the item is absent, the result is the summed width of all items, paired with 0.
     */
    fun getMediaInfoCurrentSection(media: MediaInfo): Pair<Int, Int> {
        var begin = 0
        var end = 0
        data.forEach {
            if (it == media) {
                end = begin + frameWidth * it.totalFrame - it.totalLeftFrameOffset - it.totalRightFrameOffset
                return Pair<Int, Int>(begin, end)
            }
            begin += it.totalFrame * frameWidth - it.totalLeftFrameOffset - it.totalRightFrameOffset + mediaDivide
        }
        return Pair(begin, end)
    }

    /**
     * onScroll carries the value from updateScrollListener, addVideo fires on a tap on the add
     * button, onEditMoveStop fires on finger up after a handle drag, and onChangeMuteAudioStatus
     * fires on a tap on the mute icon.
     */
    interface OnScrollListener {
        fun onScroll(currentPlayMedia: MediaInfo, currentPlayMediaValue: Long)
        fun addVideo()
        fun onEditMoveStop(editMediaInfo: MediaInfo)
        fun onChangeMuteAudioStatus(isMuteAudio: Boolean)
    }

}
