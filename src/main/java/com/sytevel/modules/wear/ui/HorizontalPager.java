package com.sytevel.modules.wear.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-size screens side by side, one per child that is not GONE, in child order; GONE children
 * take no place and are not counted as screens. A horizontal drag follows the finger. On release
 * the pager settles on the nearest screen, or on the next one in the fling's direction when the
 * fling is fast. The listener hears each screen the pager settles on, after a drag or through
 * setCurrentScreen.
 */
public class HorizontalPager extends ViewGroup {
    private static final int SNAP_VELOCITY_DIP = 400;
    private static final int SNAP_DURATION = 300;

    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mSnapVelocity;
    private VelocityTracker mVelocityTracker;
    private OnScreenSwitchListener mOnScreenSwitchListener;
    private int mCurrentScreen;
    private boolean mIsBeingDragged;
    private float mDownX;
    private float mDownY;
    private float mLastX;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            } else {
                notifyScreenSwitched();
            }
        }
    };

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSnapVelocity = (int) (SNAP_VELOCITY_DIP * getResources().getDisplayMetrics().density);
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mOnScreenSwitchListener = listener;
    }

    /**
     * Without animation the pager jumps and the listener hears the screen at once; with animation
     * it hears it when the scroll ends.
     */
    public void setCurrentScreen(int screen, boolean animate) {
        if (animate) {
            snapToScreen(screen);
        } else {
            removeCallbacks(mScrollStep);
            mScroller.abortAnimation();
            mCurrentScreen = clampScreen(screen);
            scrollTo(mCurrentScreen * getWidth(), 0);
            notifyScreenSwitched();
        }
    }

    private void snapToScreen(int screen) {
        mCurrentScreen = clampScreen(screen);
        int dx = mCurrentScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    private void notifyScreenSwitched() {
        if (mOnScreenSwitchListener != null) {
            mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
        }
    }

    private int getScreenCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    private int clampScreen(int screen) {
        return Math.max(0, Math.min(screen, getScreenCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(left, 0, left + width, b - t);
                left += width;
            }
        }
        // Screens may have been hidden, and a screen set before the first layout had no width.
        mCurrentScreen = clampScreen(mCurrentScreen);
        if (!mIsBeingDragged && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (mIsBeingDragged) {
                    float x = ev.getX();
                    int maxScroll = Math.max(0, (getScreenCount() - 1) * getWidth());
                    scrollTo((int) Math.max(0, Math.min(maxScroll, getScrollX() + mLastX - x)), 0);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int width = getWidth();
                if (mIsBeingDragged || getScrollX() != mCurrentScreen * width) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int screen;
                    if (velocity > mSnapVelocity) {
                        // A fast fling to the right shows the screen on the left.
                        screen = getScrollX() / width;
                    } else if (velocity < -mSnapVelocity) {
                        screen = getScrollX() / width + 1;
                    } else {
                        screen = (getScrollX() + width / 2) / width;
                    }
                    snapToScreen(screen);
                }
                endGesture();
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * A touch during a snap stops it and takes the gesture, so the pager never stays between two
     * screens.
     */
    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mIsBeingDragged = !mScroller.isFinished();
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mIsBeingDragged && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mIsBeingDragged = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void endGesture() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
