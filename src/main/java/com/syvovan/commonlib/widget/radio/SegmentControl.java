package com.syvovan.commonlib.widget.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Two-way switch in the toolbar: a RadioGroup holding rb_left and rb_right.
 */
public class SegmentControl extends RadioGroup {
    /**
     * RadioGroup supplies all the behaviour; only the constructors are declared.
     */
    public SegmentControl(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this one.
     */
    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
