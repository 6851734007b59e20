// Stand-in for PhotoView 2 (com.github.chrisbanes.photoview), a zoomable ImageView: pinch zooms the
// picture (1x to 3x) about the fingers, a drag moves it while zoomed, a single tap is a click.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch zoom is held between 1x and 3x. This stub has no double-tap zoom, unlike
                // PhotoView, which steps through its medium (1.75x) and maximum scales on double
                // tap.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scale == 1f) {
                    zoom.reset();
                }
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Drags are not kept within the picture's bounds here, unlike PhotoView, which
                    // clamps the matrix so that the image edges stay on the view.
                    zoom.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void applyZoom() {
        setScaleType(scale == 1f ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
        if (scale != 1f) {
            Matrix matrix = new Matrix();
            if (getDrawable() != null && getWidth() > 0 && getDrawable().getIntrinsicWidth() > 0) {
                float fit = Math.min((float) getWidth() / getDrawable().getIntrinsicWidth(),
                        (float) getHeight() / getDrawable().getIntrinsicHeight());
                matrix.setScale(fit, fit);
                matrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * fit) / 2,
                        (getHeight() - getDrawable().getIntrinsicHeight() * fit) / 2);
            }
            matrix.postConcat(zoom);
            setImageMatrix(matrix);
        }
    }
}
