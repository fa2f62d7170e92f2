/*
 * Handles a swipe-to-unlock gesture on a lock overlay inside a layout that already exists, and
 * calls the presenter to unlock when the swipe is long, fast and level enough. The constructor
 * finds the overlay and label views and sizes the thresholds from the display width. onTouch then
 * tracks each gesture from down to up or cancel, fading the label as the finger moves. A
 * VelocityTracker is obtained on ACTION_DOWN and released on ACTION_UP or ACTION_CANCEL, so MOVE
 * and UP depend on a DOWN having come first.
 */
package com.sytevel.modules.wear.fragments;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;

public class UnlockSessionScreen implements View.OnTouchListener {

    private Context context;
    private RecordSessionPresenter presenter;

    private View unlockView;
    private View labelLayout;

    private VelocityTracker velocityTracker;

    /**
     * Both thresholds are in pixels and are computed in onCreateView.
     */
    private int maxDeltaY;
    private int minDeltaX;

    private int startSwipeX;
    private int startSwipeY;



    public static UnlockSessionScreen createInstance( RecordSessionPresenter presenter, Context context,
                                                      View baseLayout)
    {

        return new UnlockSessionScreen(presenter, context, baseLayout);
    }

    private UnlockSessionScreen( RecordSessionPresenter presenter, Context context,
                                 View baseLayout)
    {
        this.context = context;
        this.presenter = presenter;

        onCreateView(baseLayout);
    }

    private void onCreateView(View baseLayout) {

        // The helper registers itself as the overlay's touch listener, so gestures reach onTouch
        // as soon as it is built.
        this.unlockView = baseLayout.findViewById(R.id.swipe_lock_layout);
        this.unlockView.setOnTouchListener(this);
        this.labelLayout = baseLayout.findViewById(R.id.swipe_label_layout);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point dispSize = new Point();
        display.getSize(dispSize);
        // unlock swipe must cover 40% of the screen width and stay within 15% vertically
        this.minDeltaX = dispSize.x * 40 / 100;
        this.maxDeltaY = dispSize.x * 15 / 100;

    }

    public void show() {
        // Resets any fade left over from an earlier gesture before the overlay appears.
        labelLayout.setAlpha(1);
        unlockView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        unlockView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int stopX = 0;
        int stopY = 0;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
            	this.startSwipeX = (int) event.getX();
                this.startSwipeY = (int) event.getY();

                // A fresh tracker is taken per gesture and released in the UP or CANCEL branch.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.clear();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                stopX = (int) event.getX();
                stopY = (int) event.getY();

                // fade the label out as the swipe progresses
                if(Math.abs(stopY-startSwipeY)<maxDeltaY) {
                    // The rightward distance is turned into a percentage of minDeltaX and clamped
                    // to 0 to 100. For example, dx = 64 with minDeltaX = 128 gives 50, so alpha is
                    // 0.5. Leftward moves clamp to 0, which keeps alpha at 1.
                    int percent = 100 - Math.min(Math.max((stopX - startSwipeX) * 100 / minDeltaX, 0), 100);
                    labelLayout.setAlpha(percent / 100.0F);
                }
                
            	velocityTracker.addMovement(event);

                break;
            }
            case MotionEvent.ACTION_UP: {

                stopX = (int) event.getX();
                stopY = (int) event.getY();

                velocityTracker.addMovement(event);
                // With units of 1000, the velocity is in pixels per second. The unlock then needs
                // more than 300 px/s to the right, a distance of at least minDeltaX, and a
                // vertical drift under maxDeltaY.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();

                Log.d("UNLOCK", "Velocity=" + velocity);

                if (velocity > 300.0f && (stopX - startSwipeX) >= minDeltaX && Math.abs(stopY - startSwipeY) < maxDeltaY){
                    presenter.doUnlock();
                } else {
                    // On a failed swipe, the label is made fully visible again.
                    labelLayout.setAlpha(1);
                }

                velocityTracker.recycle();
                velocityTracker = null;

                break;
            }
            case MotionEvent.ACTION_CANCEL: {

                labelLayout.setAlpha(1);

                velocityTracker.recycle();
                velocityTracker = null;

                break;
            }
        }

        // Returning true keeps this view receiving the whole gesture, from down to up.
        return true;
    }
}
