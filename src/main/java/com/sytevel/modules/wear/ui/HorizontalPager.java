package com.sytevel.modules.wear.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Screens side by side; the listener hears each screen the pager settles on, after a drag or
 * through setCurrentScreen.
 */
public class HorizontalPager extends SnapPager {

    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    private OnScreenSwitchListener mOnScreenSwitchListener;

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mOnScreenSwitchListener = listener;
    }

    public void setCurrentScreen(int screen, boolean animate) {
        setCurrentPage(screen, animate);
    }

    @Override
    protected void onPageSettled(int screen) {
        if (mOnScreenSwitchListener != null) {
            mOnScreenSwitchListener.onScreenSwitched(screen);
        }
    }
}
