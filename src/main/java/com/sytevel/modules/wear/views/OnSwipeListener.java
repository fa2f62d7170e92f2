/*
 * Callbacks for a swipe direction, a double tap and a tapped point.
 */
package com.sytevel.modules.wear.views;

public interface OnSwipeListener
{
    void onSwipe(OnSwipeGestureListener.Direction direction);
    void onDoubleTap();
    void onSingleTap(int x, int y);
}
