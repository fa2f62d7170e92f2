/*
 * Lays out its visible children as pages and moves between them with one Scroller. onMeasure and
 * onLayout give every page the pager's full size and place page k at k times that size along the
 * axis. One onTouch serves both onInterceptTouchEvent and onTouchEvent: it detects a drag, scrolls
 * with the finger, and on release picks a page for setCurrentPage. mScrollStep then animates frame
 * by frame and reports the page through onPageSettled. mCurrentPage is shared by all these steps
 * and is kept within 0..pageCount-1.
 */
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
 * Full-size pages in a row along one axis, one per child that is not GONE, in child order; GONE
 * children take no place and are not counted. A drag along the axis follows the finger. On release
 * the pager settles on the nearest page, or on the next one in the fling's direction when the
 * fling is fast. onPageSettled hears each page it settles on.
 */
public abstract class SnapPager extends ViewGroup {
    /**
     * In dp per second. The constructor scales it by screen density to pixels per second, the unit
     * computeCurrentVelocity(1000) yields; at density 2 it becomes 800 px/s.
     */
    private static final int SNAP_VELOCITY_DIP = 400;
    /**
     * Duration in milliseconds of every animated snap.
     */
    private static final int SNAP_DURATION = 300;

    private final boolean mVertical;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mSnapVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Index among the non-GONE children only.
     */
    private int mCurrentPage;
    private boolean mIsBeingDragged;
    private float mDownAlong;
    /**
     * mDownAlong and mDownAcross hold where the gesture began on each axis; mLast holds the
     * previous along-axis position, so each move scrolls by its own step.
     */
    private float mDownAcross;
    private float mLast;

    /**
     * Reposts itself every animation frame while the scroller runs, then calls onPageSettled once.
     * setCurrentPage and ACTION_DOWN remove it first, so two loops never run together and an
     * interrupted snap reports nothing.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            } else {
                onPageSettled(mCurrentPage);
            }
        }
    };

    protected SnapPager(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        mVertical = vertical;
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSnapVelocity = (int) (SNAP_VELOCITY_DIP * getResources().getDisplayMetrics().density);
    }

    protected void onPageSettled(int page) {
    }

    /** Without animation the pager jumps and settles at once; with it, when the scroll ends. */
    protected void setCurrentPage(int page, boolean animate) {
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
        mCurrentPage = clampPage(page);
        if (animate) {
            // Distance from the current scroll to the target page, applied to whichever axis is
            // active; for page 2, width 400 and scrollX 500 it is 300.
            int dx = mCurrentPage * pageSize() - scrollAlong();
            mScroller.startScroll(getScrollX(), getScrollY(), mVertical ? 0 : dx, mVertical ? dx : 0, SNAP_DURATION);
            postOnAnimation(mScrollStep);
        } else {
            scrollAlong(mCurrentPage * pageSize());
            onPageSettled(mCurrentPage);
        }
    }

    private int pageSize() {
        return mVertical ? getHeight() : getWidth();
    }

    private int scrollAlong() {
        return mVertical ? getScrollY() : getScrollX();
    }

    private void scrollAlong(int position) {
        scrollTo(mVertical ? 0 : position, mVertical ? position : 0);
    }

    private float along(MotionEvent ev) {
        return mVertical ? ev.getY() : ev.getX();
    }

    private float across(MotionEvent ev) {
        return mVertical ? ev.getX() : ev.getY();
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
        // With no visible page, min gives -1 and max lifts it to 0.
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the spec sizes whatever their mode, and each visible child is measured
        // to exactly that size.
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
        int height = b - t;
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (mVertical) {
                    child.layout(0, offset, width, offset + height);
                } else {
                    child.layout(offset, 0, offset + width, height);
                }
                offset += mVertical ? height : width;
            }
        }
        // Pages may have been hidden, and a page set before the first layout had no size.
        mCurrentPage = clampPage(mCurrentPage);
        // Leaves the position alone during a drag or a running snap, so a relayout does not jump
        // away from them.
        if (!mIsBeingDragged && mScroller.isFinished()) {
            scrollAlong(mCurrentPage * pageSize());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouch(ev);
        // Once a drag starts the pager takes the gesture from its children; later events then
        // arrive through onTouchEvent, which calls the same onTouch.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onTouch(ev);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private void onTouch(MotionEvent ev) {
        // The tracker lives for one gesture: it is created here and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a snap stops it and takes the gesture, so the pager never stays
                // between two pages.
                mDownAlong = along(ev);
                mDownAcross = across(ev);
                mLast = mDownAlong;
                mIsBeingDragged = !mScroller.isFinished();
                removeCallbacks(mScrollStep);
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = Math.abs(along(ev) - mDownAlong);
                // A drag needs more movement than the touch slop along the axis, and more along it
                // than across. With a slop of 16, moving 20 along and 5 across starts one.
                if (!mIsBeingDragged && distance > mTouchSlop && distance > Math.abs(across(ev) - mDownAcross)) {
                    mIsBeingDragged = true;
                    mLast = along(ev);
                    if (getParent() != null) {
                        // Stops ancestors, such as a pager on the other axis, from taking the
                        // gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mIsBeingDragged) {
                    // With 3 pages 400 px wide, scrolling stays within 0..800. Moving the finger
                    // towards the start raises the scroll position.
                    int maxScroll = Math.max(0, (getPageCount() - 1) * pageSize());
                    scrollAlong((int) Math.max(0, Math.min(maxScroll, scrollAlong() + mLast - along(ev))));
                    mLast = along(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int size = pageSize();
                // Snaps only after a drag or when left between pages; a tap on a settled page
                // changes nothing.
                if (mIsBeingDragged || scrollAlong() != mCurrentPage * size) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
                    int page;
                    if (velocity > mSnapVelocity) {
                        // A fast fling towards the end shows the page before.
                        page = scrollAlong() / size;
                    } else if (velocity < -mSnapVelocity) {
                        // For scroll 450 and size 400, a fast fling towards the start gives page 2
                        // and one towards the end gives page 1; setCurrentPage clamps a page past
                        // the last.
                        page = scrollAlong() / size + 1;
                    } else {
                        // Rounds to the nearest page: (450 + 200) / 400 = 1.
                        page = (scrollAlong() + size / 2) / size;
                    }
                    setCurrentPage(page, true);
                }
                mIsBeingDragged = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
    }
}
