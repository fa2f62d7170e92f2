package com.sytevel.modules.wear.ui;

import android.content.Context;
import android.util.AttributeSet;

/** Pages stacked top to bottom, swiped up and down. */
public class VerticalPager extends SnapPager {

    public VerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
