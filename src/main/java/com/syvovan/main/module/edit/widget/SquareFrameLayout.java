/*
 * Frame layout that measures itself square, using the smaller of the two sizes its parent offers.
 */
package com.syvovan.main.module.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    private static final String TAG = "SquareGLSurfaceView";

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // super.onMeasure has already measured the children with the original specs; only this
        // view's size is replaced, so 1080 by 1500 becomes 1080 by 1080.
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
    }
}
