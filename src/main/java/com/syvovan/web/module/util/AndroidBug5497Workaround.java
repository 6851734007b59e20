package com.syvovan.web.module.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets a full-screen page shrink its content above the soft keyboard, which SOFT_INPUT_ADJUST_RESIZE
 * alone does not do for full-screen windows (Android issue 5497): on each layout pass the content's
 * height follows the visible part of the window.
 */
public class AndroidBug5497Workaround {

    /**
     * The listener added in the constructor keeps the instance reachable, so the caller need not
     * hold it. Call this after setContentView: content must already have a first child, or the
     * constructor throws.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private int mUsableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        // The visible frame's bottom is used rather than its height, so a status bar at the top
        // does not shrink the usable height.
        int usableHeight = visible.bottom;
        // Layout passes with an unchanged bottom stop here, so the requestLayout below does not
        // trigger itself in a loop.
        if (usableHeight == mUsableHeightPrevious) {
            return;
        }
        mUsableHeightPrevious = usableHeight;
        int totalHeight = mChildOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        // The keyboard counts as shown when over a quarter of the root is hidden. On a 2000 px
        // root that means more than 500 px; smaller gaps, such as a navigation bar, restore
        // MATCH_PARENT.
        if (totalHeight - usableHeight > totalHeight / 4) {
            // The keyboard covers the lower part: end the content where the visible part ends.
            int[] location = new int[2];
            mChildOfContent.getLocationOnScreen(location);
            // The content's top on screen is subtracted so that it ends at the visible bottom:
            // bottom 1200 and top 80 give 1120.
            params.height = usableHeight - location[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
    }
}
