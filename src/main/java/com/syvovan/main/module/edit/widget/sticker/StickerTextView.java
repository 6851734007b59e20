/*
 * A text sticker with an optional outline that hands placement, touches and the selection frame to
 * a StickerOperator with the edit handle on. With a width set, onDraw first draws the text with a
 * stroked paint in the frame color, then the normal text over it, then the frame. Padding of one
 * handle radius plus the outline width keeps the handles and the outline clear of the text.
 * setFrameWidth only redraws, so the padding follows a new width once adjustLayout runs again.
 */
package com.syvovan.main.module.edit.widget.sticker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qiniu.pili.droid.shortvideo.PLTextView;

/**
 * 文字贴纸：可描边的文字，选中后可拖动、缩放旋转、删除、编辑
 */
public class StickerTextView extends PLTextView {
    private final StickerOperator operator = new StickerOperator(this, true);

    // 描边宽度，单位 px
    private int frameWidth;
    private int frameColor = Color.BLACK;
    private boolean isDrawingFrame;

    public StickerTextView(Context context) {
        super(context);
        adjustLayout();
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adjustLayout();
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adjustLayout();
    }

    /**
     * @param frameWidth 描边宽度，单位 dp
     */
    public void setFrameWidth(int frameWidth) {
        // Stored in px: 2 dp at density 2.75 gives round(5.5) = 6.
        this.frameWidth = Math.round(frameWidth * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /**
     * @return 描边宽度，单位 px
     */
    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        invalidate();
    }

    public int getFrameColor() {
        return frameColor;
    }

    public float getScale() {
        return operator.scale;
    }

    public void setScale(float scale) {
        operator.scale = scale;
        operator.apply();
    }

    public float getDegree() {
        return operator.degree;
    }

    public void setDegree(float degree) {
        operator.degree = degree;
        operator.apply();
    }

    public PointF getCenterPoint() {
        return operator.getCenter();
    }

    public void setCenterPoint(PointF centerPoint) {
        operator.setCenter(centerPoint);
    }

    public void setOnStickerOperateListener(OnStickerOperateListener listener) {
        operator.listener = listener;
    }

    public void setVisibilityAuto(int visibility) {
        setVisibility(visibility);
    }

    /**
     * 按当前的中心点、缩放、角度重新摆放和绘制
     */
    public void transformDraw() {
        operator.apply();
    }

    /**
     * 留出按钮和描边的位置
     */
    public void adjustLayout() {
        // During construction frameWidth is still 0, so the padding is the handle radius alone.
        int padding = operator.handleRadius + frameWidth;
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        operator.apply();
    }

    @Override
    public void invalidate() {
        // 画描边时临时换文字颜色，不再触发重绘
        if (!isDrawingFrame) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameWidth > 0) {
            // The color list is kept whole, so the colors for each state come back after the
            // outline pass.
            ColorStateList textColors = getTextColors();
            TextPaint paint = getPaint();
            isDrawingFrame = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(frameWidth);
            setTextColor(frameColor);
            super.onDraw(canvas);
            // Fill is restored before the normal pass; the stroke width stays set but does not
            // affect filled text.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            isDrawingFrame = false;
        }
        super.onDraw(canvas);
        operator.drawFrame(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The operator returns true for every action, so all touches are consumed here and none
        // reach the text view's own handling.
        return operator.onTouchEvent(event);
    }
}
