/*
 * Looks up the toolbar's views once, by resource id under a root view, and exposes them as final
 * public fields that ToolbarHelper reads and changes. findViewById returns null for an id that
 * root's layout lacks, and such a field stays null for the holder's whole life. The root must
 * therefore be the inflated toolbar layout, or a parent of it, before this constructor runs.
 */
package com.syvovan.commonlib.widget.toolbar;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syvovan.commonlib.R;
import com.syvovan.commonlib.widget.radio.SegmentControl;

public class ToolbarViewHolder {
    public final RelativeLayout rlToolbar;
    public final Toolbar toolbar;
    public final TextView tvNavLeft;
    public final TextView tvNavCenter;
    public final TextView tvNavRight;
    public final SegmentControl segment;
    public final RadioButton rbLeft;
    public final RadioButton rbRight;
    public final TextView tvNavRightSecond;
    public final View viewToolbarLine;

    public ToolbarViewHolder(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        tvNavLeft = root.findViewById(R.id.tv_nav_left);
        tvNavCenter = root.findViewById(R.id.tv_nav_center);
        tvNavRight = root.findViewById(R.id.tv_nav_right);
        segment = root.findViewById(R.id.segment);
        rbLeft = root.findViewById(R.id.rb_left);
        rbRight = root.findViewById(R.id.rb_right);
        viewToolbarLine = root.findViewById(R.id.viewToolbarLine);
        tvNavRightSecond = root.findViewById(R.id.tv_nav_right_sec);
        rlToolbar = root.findViewById(R.id.rlToolBar);
    }
}
