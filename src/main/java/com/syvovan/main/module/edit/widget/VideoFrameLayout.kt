/*
 * Stacks a time ruler, a video strip and optional text, music and recording strips in one
 * scrolling timeline and keeps their horizontal offsets in sync. Each strip gets this layout as
 * its VideoFrameCallback, and setOffsetX sends one offset to all five strips. Touch scrolls and
 * flings go through a GestureDetector to videoFrameView, and taps close editing on the strips.
 * Selections from the strips are passed on to the outer Callback. A white vertical line at the
 * horizontal center marks the current position, and the video offset converts to milliseconds at
 * FRAME_WIDTH pixels per second.
 */
package com.syvovan.main.module.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.syvovan.main.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 视频相关的布局对象
 */
class VideoFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), VideoFrameCallback {

    /**
     * Stays null until set; while null, chooseVideo, chooseText and chooseMusic events are
     * dropped.
     */
    var callback: Callback? = null

    interface Callback {

        //选择视频
        fun chooseVideo(mediaInfo: MediaInfo)

        fun chooseText(textInfo: TextInfo)

        fun chooseMusic(musicInfo: MusicInfo)

    }

    init {
        // Clears willNotDraw so that draw, which paints the center line, runs for this ViewGroup.
        setWillNotDraw(false)
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_202632))
    }

    /**
     * Vertical gap in pixels, 5dp, added after every visible child in both measuring and stacked
     * layout.
     */
    private val viewDivide = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            resources.displayMetrics
    ).toInt()

    /**
     * Pixels that stand for one second of timeline, 85dp, so 85px at density 1 or 170px at density
     * 2.
     */
    private val FRAME_WIDTH: Int by lazy {
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                85f,
                resources.displayMetrics
        ).toInt()
    }

    /**
     * Placeholder only; onMeasure replaces it with 2dp, which is used as the stroke width.
     */
    private var lineHalfWidth = 10
    /**
     * Placeholder only; onMeasure sets it to a sixth of the measured height.
     */
    private var linePadding = 10

    private val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }

    /**
     * 时间轴
     */
    val timeFrameView: TimeFrameView by lazy {
        // The lazy strips are first built when onFinishInflate adds them, so they exist only for a
        // layout inflated from XML.
        TimeFrameView(context).apply {
            callback = this@VideoFrameLayout
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * 关键帧View
     */
    val videoFrameView: VideoFrameView by lazy {
        VideoFrameView(context).apply {
            callback = this@VideoFrameLayout
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * 文本View
     */
    val textFrameView: TextFrameView by lazy {
        TextFrameView(context).apply {
            callback = this@VideoFrameLayout
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )

            // Text, music and recording strips start GONE, which keeps onLayout in its two-child
            // overlay mode until one is shown.
            visibility = View.GONE
        }
    }


    /**
     * 音频View
     */
    val musicFrameView: MusicFrameView by lazy {
        MusicFrameView(context).apply {
            callback = this@VideoFrameLayout
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )

            visibility = View.GONE
        }
    }

    /**
     * 录音View
     */
    val musicRecordFrameView: MusicFrameView by lazy {
        MusicFrameView(context).apply {
            callback = this@VideoFrameLayout
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )

            visibility = View.GONE
        }
    }

    /**
     * 当前的时长
     */
    fun getCurrentFrameTime(): Long {
        // Offset is taken as an absolute value, so an offset of -170 with FRAME_WIDTH 85 gives 2
        // seconds, which is 2000 ms.
        return (abs(videoFrameView.offsetX) * 1f / FRAME_WIDTH * 1000).toLong()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var totalHeight = 0

        var availableHeight = heightSize
        var maxWidth = 0
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            // Every child, GONE ones included, is measured against the height left after the
            // children above it, and against 0 once that runs out. Only visible children use up
            // height and add to the total, and each one also takes a viewDivide gap.
            measureChild(
                    childAt,
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(max(availableHeight, 0), MeasureSpec.AT_MOST)
            )
            if (childAt.visibility != View.GONE) {
                maxWidth = max(maxWidth, childAt.measuredWidth)
                availableHeight -= (childAt.measuredHeight + viewDivide)
                totalHeight += (childAt.measuredHeight + viewDivide)
            }
        }
        // Width is the widest visible child; when not EXACTLY, height is the summed total, capped
        // at the given size, and it includes one trailing gap after the last visible child.
        setMeasuredDimension(
                maxWidth,
                if (heightMode != MeasureSpec.EXACTLY)
                    min(totalHeight, heightSize) else heightSize
        )

        lineHalfWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                context.resources.displayMetrics
        ).toInt()
        // Keeps the center line on the middle two thirds: a height of 300 gives a line from y=50
        // to y=250.
        linePadding = measuredHeight / 6
        paint.strokeWidth = lineHalfWidth.toFloat()

        // Pushes FRAME_WIDTH to every strip on each measure pass, before any of them is laid out.
        updateFrameViewWidth()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Add order fixes child indexes: 0 time, 1 video, 2 text, 3 music, 4 recording; onLayout's
        // overlay branch depends on 0 and 1.
        addView(timeFrameView)
        addView(videoFrameView)
        addView(textFrameView)
        addView(musicFrameView)
        addView(musicRecordFrameView)
    }

    override fun onLayout(
            changed: Boolean,
            l: Int,
            t: Int,
            r: Int,
            b: Int
    ) {

        // Stacked mode is used only when one of the three optional strips is visible; otherwise
        // they are all GONE.
        if (judgeIsShowMusicFrame() ||
                judgeIsShowTextFrame() || judgeIsShowMusicRecordFrame()
        ) {
            var offsetY = 0

            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // GONE children take no space, so the visible strips close up with only viewDivide
                // between them.
                if (child.visibility == View.GONE) continue
                child.layout(
                        0, offsetY, child.measuredWidth,
                        offsetY + child.measuredHeight
                )
                offsetY += (child.measuredHeight + viewDivide)
            }

        } else {
            if (childCount > 1) {

                val firstChildView = getChildAt(0)
                // Overlay mode: the time ruler fills the whole view and only the video strip is
                // drawn over it.
                firstChildView.layout(
                        0,
                        0,
                        measuredWidth,
                        measuredHeight
                )

                val secondChildView = getChildAt(1)
                // Centers the video strip and then shifts it down by viewDivide; with height 300,
                // strip 100 and gap 5, its top is 105.
                val offsetY =
                        (measuredHeight - secondChildView.measuredHeight) / 2 + viewDivide
                secondChildView.layout(
                        0,
                        offsetY,
                        measuredWidth,
                        offsetY + secondChildView.measuredHeight
                )


            }
        }
    }

    private val gesture =
        object : GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onScroll(
                            e1: MotionEvent?,
                            e2: MotionEvent,
                            distanceX: Float,
                            distanceY: Float
                    ): Boolean {
                        // Scroll and fling are handled only by videoFrameView; the other strips
                        // move only through setOffsetX.
                        return videoFrameView.onScroll(e1, e2, distanceX, distanceY)

                    }

                    override fun onFling(
                            e1: MotionEvent?,
                            e2: MotionEvent,
                            velocityX: Float,
                            velocityY: Float
                    ): Boolean {
                        return videoFrameView.onFling(e1, e2, velocityX, velocityY)

                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        closeEdit()
                        return true
                    }
                }
        ) {}

    /**
     * Always returning true claims the whole gesture, so the move and up events still reach the
     * detector after ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gesture.onTouchEvent(event)
        return true
    }

    fun updateFrameViewWidth() {
        timeFrameView.setFrameWidth(FRAME_WIDTH)
        videoFrameView.setFrameWidth(FRAME_WIDTH)
        musicFrameView.setFrameWidth(FRAME_WIDTH)
        textFrameView.setFrameWidth(FRAME_WIDTH)
        musicRecordFrameView.setFrameWidth(FRAME_WIDTH)
    }

    /**
     * Only the video, text and music strips count toward the widest extent; the ruler and the
     * recording strip are left out.
     */
    override val maxWidth: Int get() {
        return max(
                max(videoFrameView.totalWidth, textFrameView.totalWidth),
                musicFrameView.totalWidth
        )
    }

    /**
     * The ruler and recording strip are not told to close editing.
     */
    override fun closeEdit() {
        videoFrameView.closeEdit()
        textFrameView.closeEdit()
        musicFrameView.closeEdit()
    }

    override fun setOffsetX(offsetX: Int) {
        videoFrameView.updateOffsetX(offsetX)
        textFrameView.updateOffsetX(offsetX)
        musicFrameView.updateOffsetX(offsetX)

        // Unlike closeEdit and stopScroller, the offset reaches all five strips, so the ruler and
        // recording strip stay aligned.
        timeFrameView.updateOffsetX(offsetX)
        musicRecordFrameView.updateOffsetX(offsetX)
    }

    fun moveX(offsetX: Int) {
        // Relative move from the video strip's current offset: an offset of -100 and moveX(20)
        // give -120 on every strip.
        setOffsetX(videoFrameView.offsetX - offsetX)
    }

    override fun stopScroller() {
        videoFrameView.stopScroller()
        textFrameView.stopScroller()
        musicFrameView.stopScroller()
    }

    override fun onChooseVideo(mediaInfo: MediaInfo) {
        callback?.chooseVideo(mediaInfo)
    }

    override fun onChooseMusic(musicInfo: MusicInfo) {
        callback?.chooseMusic(musicInfo)
    }

    override fun onChooseText(textInfo: TextInfo) {
        callback?.chooseText(textInfo)
    }

    override fun draw(canvas: Canvas) {
        // Painting after super.draw puts the center line over the children.
        super.draw(canvas)

        canvas.drawLine(
                (measuredWidth / 2).toFloat(),
                linePadding.toFloat(),
                (measuredWidth / 2).toFloat(),
                (measuredHeight - linePadding).toFloat(),
                paint
        )
    }

    /**
     * 显示录音界面
     */
    fun showMusicRecordFrame() {
        // Switches to the recording strip without a transition, and hides music and text so that
        // only it shows below the video.
        musicRecordFrameView.visibility = View.VISIBLE
        musicFrameView.visibility = View.GONE
        textFrameView.visibility = View.GONE
        requestLayout()
    }

    fun hideMusicRecordFrame() {
        musicRecordFrameView.visibility = View.GONE
        // Leaving recording brings back the music strip, which also hides the text strip.
        showMusicFrame()
    }

    /**
     * 显示音频布局，
     * 影藏文本布局
     */
    fun showMusicFrame() {
        // The transition is started before the visibility change so the change animates.
        TransitionManager.beginDelayedTransition(this)
        musicFrameView.visibility = View.VISIBLE
        // Music and text strips are shown one at a time: showing one hides the other.
        hideTextFrame()
    }

    fun hideMusicFrame() {
        // The early return skips a transition and relayout when there is nothing to hide.
        if (musicFrameView.visibility == View.GONE) return
        TransitionManager.beginDelayedTransition(this)
        musicFrameView.visibility = View.GONE
        requestLayout()
    }

    /**
     * 显示文本布局，
     * 影藏音频布局，
     */
    fun showTextFrame() {
        TransitionManager.beginDelayedTransition(this)
        textFrameView.visibility = View.VISIBLE
        hideMusicFrame()
    }

    fun hideTextFrame() {
        if (textFrameView.visibility == View.GONE) return
        TransitionManager.beginDelayedTransition(this)
        textFrameView.visibility = View.GONE
        requestLayout()
    }

    private fun judgeIsShowMusicRecordFrame(): Boolean {
        return musicRecordFrameView.visibility == View.VISIBLE
    }

    private fun judgeIsShowMusicFrame(): Boolean {
        return musicFrameView.visibility == View.VISIBLE
    }

    fun judgeIsShowTextFrame(): Boolean {
        return textFrameView.visibility == View.VISIBLE
    }

    fun addText(textInfo: TextInfo) {
        // The text strip is made visible before the data is added, so new text is not added to a
        // hidden strip.
        showTextFrame()
        textFrameView.addData(textInfo)
    }

    /**
     * 更新滚动坐标 ，
     * 视频的总和>定位的时间
     */
    fun updateFrameOffset(currentMediaInfo: MediaInfo, time: Int) {
        // Finds the first clip equal to currentMediaInfo; if none matches, the method returns and
        // the offset stays unchanged.
        var index = -1
        videoFrameView.data.forEachIndexed { i, it ->
            if (index < 0 && currentMediaInfo == it) {
                index = i
            }
        }
        if (index < 0 || index > videoFrameView.data.size - 1) {
            return
        }
        val videoInfo = videoFrameView.data[index]
        var sumOffsetX = 0
        for (i in 0 until index) {
            val data = videoFrameView.data[i]
            // Each earlier clip adds its trimmed width plus the clip gap: totalFrame 4,
            // FRAME_WIDTH 85, trims 10 and 0, gap 5 gives -335.
            sumOffsetX -= FRAME_WIDTH * data.totalFrame -
                    data.totalLeftFrameOffset -
                    data.totalRightFrameOffset +
                    videoFrameView.mediaDivide
        }
        val sumTime = time / 1000f
        // Time in ms becomes seconds, capped at the clip's totalFrame, so 9000 ms in a 4-frame
        // clip is treated as 4.
        val validTime =
                if (sumTime > videoInfo.totalFrame) videoInfo.totalFrame.toFloat() else sumTime
        videoFrameView.isUpdateScrollEnable = false
        // Continuing the example: 1500 ms with left trim 20 gives -(127.5-20) truncated to -107,
        // plus -335, which is -442.
        videoFrameView.offsetX =
                -(FRAME_WIDTH * validTime - videoInfo.totalLeftFrameOffset).toInt() +
                        sumOffsetX
        // The flag is always left true afterward, whatever its value was before the call.
        videoFrameView.isUpdateScrollEnable = true
    }

    fun addMusic(musicInfo: MusicInfo) {
        showMusicFrame()
        musicFrameView.addData(musicInfo)
    }

    fun reverse(mediaInfo: MediaInfo) {
        videoFrameView.reverse(mediaInfo)
        // Redraws this layout after the video strip reverses the clip.
        invalidate()
    }
}
