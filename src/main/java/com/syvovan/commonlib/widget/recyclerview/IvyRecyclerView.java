/*
 * A plain RecyclerView subclass that adds no behaviour. Its three constructors pass the context,
 * attributes and default style straight to RecyclerView; the two-argument one is the one layout
 * inflation calls.
 */
package com.syvovan.commonlib.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The project's RecyclerView, used by name in layouts.
 */
public class IvyRecyclerView extends RecyclerView {
    public IvyRecyclerView(@NonNull Context context) {
        super(context);
    }

    public IvyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IvyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
