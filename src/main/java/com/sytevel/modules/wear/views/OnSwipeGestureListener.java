package com.sytevel.modules.wear.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a GestureDetector's flings and taps into OnSwipeListener calls. A fling's direction is
 * the one its velocity points at on screen: up for angles from 45 to 135 degrees above the
 * horizontal, down for the same below it, and left or right otherwise.
 */
public class OnSwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public enum Direction
    {
        up, down, left, right
    }

    private OnSwipeListener swipeListener;

    public void setSwipeListener(OnSwipeListener swipeListener)
    {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Screen y grows downwards, so it is negated to measure the angle upwards.
        double angle = Math.toDegrees(Math.atan2(-velocityY, velocityX));
        Direction direction;
        if (angle > 45 && angle <= 135)
            direction = Direction.up;
        else if (angle < -45 && angle >= -135)
            direction = Direction.down;
        else if (Math.abs(angle) > 135)
            direction = Direction.left;
        else
            direction = Direction.right;

        if (swipeListener != null)
            swipeListener.onSwipe(direction);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        if (swipeListener != null)
            swipeListener.onDoubleTap();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        if (swipeListener != null)
            swipeListener.onSingleTap((int) e.getX(), (int) e.getY());
        return true;
    }
}
