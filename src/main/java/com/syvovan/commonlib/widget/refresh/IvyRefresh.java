package com.syvovan.commonlib.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The project's pull-to-refresh / load-more layout, a SmartRefreshLayout used by name in layouts.
 */
public class IvyRefresh extends SmartRefreshLayout {
    /**
     * Only constructors; all behaviour is SmartRefreshLayout's.
     */
    public IvyRefresh(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; the attributes go to SmartRefreshLayout.
     */
    public IvyRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
