/*
 * Reserves the line's space as item offsets and then paints those offset strips in the chosen
 * colour. getItemOffsets decides per adapter position, and onDraw recomputes the same offsets for
 * each visible child, so the painted strips match the reserved space. Only a LinearLayoutManager
 * set to horizontal counts as horizontal; any other manager is treated as vertical.
 */
package com.syvovan.commonlib.widget.recyclerview.divide;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of sizePx between the rows of a LinearLayoutManager list (across its orientation), drawn
 * in color; optionally also before the first and after the last row.
 */
public class LineDivide extends RecyclerView.ItemDecoration {
    private final int size;
    private final boolean includeStart;
    private final boolean includeEnd;
    private final Paint paint = new Paint();

    public LineDivide(int size, int color) {
        this(size, color, false, false);
    }

    public LineDivide(int size, int color, boolean includeStart, boolean includeEnd) {
        this.size = size;
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
        paint.setColor(color);
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Every row but the first gets the line before it; the first gets it only with
        // includeStart. For size 2 and three vertical rows, the tops are 0, 2 and 2.
        int before = position == 0 ? (includeStart ? size : 0) : size;
        // Only the last row can have space after it, and only with includeEnd, so in that example
        // row 2 gets a 2 px bottom and every other row gets 0.
        int after = position == state.getItemCount() - 1 && includeEnd ? size : 0;
        if (isHorizontal(parent)) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A colour of 0 is fully transparent, so drawing is skipped while the offsets are still
        // reserved.
        if (paint.getColor() == 0) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            // Recomputed here because onDraw receives no offsets from RecyclerView.
            getItemOffsets(offsets, child, parent, state);
            if (horizontal) {
                canvas.drawRect(child.getLeft() - offsets.left, child.getTop(), child.getLeft(), child.getBottom(), paint);
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + offsets.right, child.getBottom(), paint);
            } else {
                canvas.drawRect(child.getLeft(), child.getTop() - offsets.top, child.getRight(), child.getTop(), paint);
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + offsets.bottom, paint);
            }
        }
    }
}
