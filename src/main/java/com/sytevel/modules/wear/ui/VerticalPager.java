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
 * Full-size pages stacked top to bottom, one per child that is not GONE, in child order. A
 * vertical drag follows the finger. On release the pager settles on the nearest page, or on the
 * next one in the fling's direction when the fling is fast.
 */
public class VerticalPager extends ViewGroup {
    private static final int SNAP_VELOCITY_DIP = 400;
    private static final int SNAP_DURATION = 300;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mSnapVelocity;
    private VelocityTracker mVelocityTracker;
    private int mCurrentPage;
    private boolean mIsBeingDragged;
    private float mDownX;
    private float mDownY;
    private float mLastY;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    public VerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSnapVelocity = (int) (SNAP_VELOCITY_DIP * getResources().getDisplayMetrics().density);
    }

    private void snapToPage(int page) {
        mCurrentPage = clampPage(page);
        int dy = mCurrentPage * getHeight() - getScrollY();
        mScroller.startScroll(0, getScrollY(), 0, dy, SNAP_DURATION);
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    private int getPageCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    private int clampPage(int page) {
        return Math.max(0, Math.min(page, getPageCount() - 1));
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
        int height = b - t;
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, top, r - l, top + height);
                top += height;
            }
        }
        // Pages may have been hidden since the last layout.
        mCurrentPage = clampPage(mCurrentPage);
        if (!mIsBeingDragged && mScroller.isFinished()) {
            scrollTo(0, mCurrentPage * height);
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
                    float y = ev.getY();
                    int maxScroll = Math.max(0, (getPageCount() - 1) * getHeight());
                    scrollTo(0, (int) Math.max(0, Math.min(maxScroll, getScrollY() + mLastY - y)));
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int height = getHeight();
                if (mIsBeingDragged || getScrollY() != mCurrentPage * height) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getYVelocity();
                    int page;
                    if (velocity > mSnapVelocity) {
                        // A fast fling downwards shows the page above.
                        page = getScrollY() / height;
                    } else if (velocity < -mSnapVelocity) {
                        page = getScrollY() / height + 1;
                    } else {
                        page = (getScrollY() + height / 2) / height;
                    }
                    snapToPage(page);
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
     * pages.
     */
    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastY = mDownY;
        mIsBeingDragged = !mScroller.isFinished();
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
    }

    private void checkDragStart(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - mDownY);
        if (!mIsBeingDragged && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
            mIsBeingDragged = true;
            mLastY = ev.getY();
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
