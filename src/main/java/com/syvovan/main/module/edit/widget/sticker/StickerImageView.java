/*
 * An image sticker that hands its placement, touches and selection frame to a StickerOperator. The
 * operator holds the center, scale and rotation and applies them as view translation, scale and
 * rotation after each layout and each setter call. It draws its frame after the image and consumes
 * every touch. Padding of one handle radius on each side keeps the image clear of the corner
 * handles. setGifFile decodes the whole file into a drawable, startGifPlaying starts it only when
 * that drawable is animated, and the start and end times are only stored for the caller.
 */
package com.syvovan.main.module.edit.widget.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qiniu.pili.droid.shortvideo.PLImageView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * 图片贴纸：静态图片或 GIF 文件，选中后可拖动、缩放旋转、删除
 */
public class StickerImageView extends PLImageView {
    /**
     * false: no edit handle is drawn or hit-tested, so the top-right corner acts as a plain move.
     */
    private final StickerOperator operator = new StickerOperator(this, false);

    private String gifPath;
    private long startTime;
    private long endTime;

    public StickerImageView(Context context) {
        super(context);
        init();
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The handle radius is known only after the operator field is initialised, which runs
        // before this constructor body.
        int padding = operator.handleRadius;
        setPadding(padding, padding, padding, padding);
    }

    public void setGifFile(String gifPath) {
        this.gifPath = gifPath;
        try {
            // ImageDecoder gives an animated drawable for a GIF and a plain one for a still image;
            // a read or decode failure is only logged and keeps the current drawable.
            setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(
                    ByteBuffer.wrap(Files.readAllBytes(new File(gifPath).toPath())))));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startGifPlaying() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public String getGifPath() {
        return gifPath;
    }

    /**
     * GIF 在视频里显示的时间段，单位毫秒
     */
    public void setTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getImageWidth() {
        // 0 when no drawable is set, which puts getViewX at the center.
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
    }

    public int getImageHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
    }

    /**
     * 缩放后图片左上角在父布局里的横坐标
     */
    public float getViewX() {
        // Half the scaled image width is taken off the center: a 200 px wide image at scale 1.5
        // centered at x 500 gives 500 - 150 = 350. Padding is not counted, and rotation is
        // ignored.
        return getCenterX() - getImageWidth() * getImageScale() / 2;
    }

    public float getViewY() {
        return getCenterY() - getImageHeight() * getImageScale() / 2;
    }

    public float getCenterX() {
        return operator.getCenter().x;
    }

    public float getCenterY() {
        return operator.getCenter().y;
    }

    public void setCenterPoint(PointF centerPoint) {
        operator.setCenter(centerPoint);
    }

    public float getImageScale() {
        return operator.scale;
    }

    public void setImageScale(float scale) {
        // Fields are written directly and then applied at once, so the view's scale changes right
        // away.
        operator.scale = scale;
        operator.apply();
    }

    public float getImageDegree() {
        return operator.degree;
    }

    public void setImageDegree(float degree) {
        operator.degree = degree;
        operator.apply();
    }

    public void setOnStickerOperateListener(OnStickerOperateListener listener) {
        operator.listener = listener;
    }

    public void setVisibilityAuto(int visibility) {
        setVisibility(visibility);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Translation is measured from the view's layout position, so it is recomputed each time
        // layout moves the view.
        operator.apply();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        operator.drawFrame(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The operator returns true for every action, so every touch on this view is consumed,
        // handles or not.
        return operator.onTouchEvent(event);
    }
}
