/*
 * Shared selection frame and gesture handling for the sticker views, each of which owns one and
 * forwards layout, drawing and touches to it. apply turns the center, scale and degree it holds
 * into the view's translation, scale and rotation. The views also write scale and degree directly
 * and then call apply. A touch down picks a mode from where it lands and records the starting
 * center, scale, degree, distance and angle. The moves that follow update the placement from that
 * snapshot, and the up fires delete or edit.
 */
package com.syvovan.main.module.edit.widget.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 贴纸共用的选中框和手势：选中时画边框，左上角删除、右上角编辑、右下角缩放旋转；
 * 按住贴纸拖动移动。中心点是父布局里的坐标，缩放、旋转绕中心点。
 */
class StickerOperator {
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;
    private static final int MODE_DELETE = 3;
    private static final int MODE_EDIT = 4;

    private final View view;
    private final boolean hasEdit;
    /**
     * 12 dp in pixels; it serves as the frame inset, the handle size and the hit radius, and the
     * views pad by it.
     */
    final int handleRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PointF center;
    float scale = 1f;
    float degree = 0f;
    OnStickerOperateListener listener;

    private int mode = MODE_NONE;
    private float downX, downY, downScale, downDegree, downDistance, downAngle;
    private PointF downCenter;

    StickerOperator(View view, boolean hasEdit) {
        this.view = view;
        this.hasEdit = hasEdit;
        handleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                view.getResources().getDisplayMetrics());
        // 没有布局参数时按内容大小摆放，放进 FrameLayout 也不会铺满
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    PointF getCenter() {
        if (center == null) {
            // Before a center is set, this is the view's layout center without translation. A copy
            // is always returned, so callers cannot change the stored point.
            return new PointF(view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f);
        }
        return new PointF(center.x, center.y);
    }

    void setCenter(PointF point) {
        center = new PointF(point.x, point.y);
        apply();
    }

    /**
     * 按中心点、缩放、角度摆放贴纸；没设过中心点时放在父布局中间
     */
    void apply() {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // The center is taken from the parent only once the parent has been laid out with a width
        // above 0; until then the view stays at its layout position.
        if (center == null && parent != null && parent.getWidth() > 0) {
            center = new PointF(parent.getWidth() / 2f, parent.getHeight() / 2f);
        }
        if (center != null) {
            // Translation covers the gap from the layout center to the wanted center: a 100 px
            // wide view at left 0 with center x 300 gets 300 - 0 - 50 = 250. Scale and rotation
            // use the default pivot at the view center, so the center stays put.
            view.setTranslationX(center.x - view.getLeft() - view.getWidth() / 2f);
            view.setTranslationY(center.y - view.getTop() - view.getHeight() / 2f);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation(degree);
        view.invalidate();
    }

    void drawFrame(Canvas canvas) {
        if (!view.isSelected()) return;
        float r = handleRadius;
        // Handle centers are inset by one radius, so each circle just fits inside the view bounds.
        float right = view.getWidth() - r;
        float bottom = view.getHeight() - r;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 6);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, r, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // Red top-left for delete, blue top-right for edit when hasEdit, white bottom-right for
        // scale and rotate.
        canvas.drawCircle(r, r, r, paint);
        if (hasEdit) {
            paint.setColor(Color.BLUE);
            canvas.drawCircle(right, r, r, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(right, bottom, r, paint);
    }

    boolean onTouchEvent(MotionEvent event) {
        // 触点换算到父布局坐标，贴纸自身的移动、缩放、旋转不影响计算
        float[] point = {event.getX(), event.getY()};
        view.getMatrix().mapPoints(point);
        float x = point[0] + view.getLeft();
        float y = point[1] + view.getTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Move is the default. A handle can override it only while the view is selected,
                // checked in the order delete, edit, rotate, so where areas overlap delete wins.
                mode = MODE_MOVE;
                if (view.isSelected()) {
                    float right = view.getWidth() - handleRadius;
                    float bottom = view.getHeight() - handleRadius;
                    if (isOn(event, handleRadius, handleRadius)) {
                        mode = MODE_DELETE;
                    } else if (hasEdit && isOn(event, right, handleRadius)) {
                        mode = MODE_EDIT;
                    } else if (isOn(event, right, bottom)) {
                        mode = MODE_ROTATE;
                    }
                }
                downX = x;
                downY = y;
                downCenter = getCenter();
                downScale = scale;
                downDegree = degree;
                // This distance and angle of the down from the center are the base that later
                // rotate moves compare against.
                downDistance = (float) Math.hypot(x - downCenter.x, y - downCenter.y);
                downAngle = (float) Math.atan2(y - downCenter.y, x - downCenter.x);
                // Only a press that starts a move reports selection; a press on a handle does not.
                if (mode == MODE_MOVE && listener != null) {
                    listener.onStickerSelected();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // The center follows the finger by its offset since the down: with the down at
                    // (100,100) and the center at (300,300), a finger at (130,90) gives a center
                    // of (330,290).
                    setCenter(new PointF(downCenter.x + x - downX, downCenter.y + y - downY));
                } else if (mode == MODE_ROTATE && downDistance > 0) {
                    // Scale follows the distance from the center and degree follows the change in
                    // angle: a down 100 px away at scale 1, now 150 px away with an angle 90
                    // degrees larger, gives scale 1.5 and degree + 90. A down exactly on the
                    // center gives downDistance 0 and leaves this gesture inert.
                    scale = downScale * (float) Math.hypot(x - downCenter.x, y - downCenter.y) / downDistance;
                    degree = downDegree + (float) Math.toDegrees(
                            Math.atan2(y - downCenter.y, x - downCenter.x) - downAngle);
                    apply();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Delete and edit fire on release, wherever the finger is lifted.
                if (listener != null && mode == MODE_DELETE) {
                    listener.onDeleteClicked();
                } else if (listener != null && mode == MODE_EDIT) {
                    listener.onEditClicked();
                }
                mode = MODE_NONE;
                return true;
            default:
                // Any other action, such as a cancel or a second pointer going down, ends the
                // gesture, and later moves do nothing.
                mode = MODE_NONE;
                return true;
        }
    }

    private boolean isOn(MotionEvent event, float cx, float cy) {
        // The raw event position is tested in the view's own unrotated coordinates, the same space
        // drawFrame uses.
        return Math.hypot(event.getX() - cx, event.getY() - cy) <= handleRadius;
    }
}
