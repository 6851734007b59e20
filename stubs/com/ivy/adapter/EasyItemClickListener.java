// Stand-in for the com.ivy.adapter library (not served by any registry here): a touch listener for a
// RecyclerView with an EasyAdapter that hands a tapped row to its view type's onClickItem.
package com.ivy.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EasyItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(@NonNull final RecyclerView recyclerView, @NonNull MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && recyclerView.getAdapter() instanceof EasyAdapter) {
                        ((EasyAdapter) recyclerView.getAdapter()).clickItem(recyclerView.getChildAdapterPosition(child));
                    }
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(event);
        // The touch still goes on to the row's own views.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
