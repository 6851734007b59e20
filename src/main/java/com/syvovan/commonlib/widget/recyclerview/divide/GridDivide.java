/*
 * Gives each grid cell left, right, top and bottom offsets based on its column, so every column
 * ends up the same width while each gap stays equal to space.
 */
package com.syvovan.commonlib.widget.recyclerview.divide;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing of space px between the cells of a grid of spanCount columns; with includeEdge the
 * same space also runs round the outside.
 */
public class GridDivide extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int space;
    private final boolean includeEdge;

    public GridDivide(int spanCount, int space, boolean includeEdge) {
        this.spanCount = spanCount;
        this.space = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The column comes from the adapter position, so every item is taken to fill one span.
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and space 30, the columns get left/right offsets of 30/10, 20/20
            // and 10/30, so each inner gap is 10 + 20 = 30.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            if (position < spanCount) {
                outRect.top = space;
            }
            outRect.bottom = space;
        } else {
            // Without edges, the same three columns get 0/20, 10/10 and 20/0, and only rows after
            // the first get a top gap.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            if (position >= spanCount) {
                outRect.top = space;
            }
        }
    }
}
