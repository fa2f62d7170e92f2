// Stands in for the wearable support library's DelayedConfirmationView (the library is not
// served). It counts the total time down on the main looper; a tap meanwhile selects the timer.
package android.support.wearable.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * This stub only schedules onTimerFinished and draws nothing of the countdown, unlike the library
 * view, which extends CircledImageView and animates the elapsed time as a ring.
 */
public class DelayedConfirmationView extends ImageView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mCounting = false;
            if (mListener != null) {
                mListener.onTimerFinished(DelayedConfirmationView.this);
            }
        }
    };
    private DelayedConfirmationListener mListener;
    private long mTotalTimeMs;
    private boolean mCounting;

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setListener(DelayedConfirmationListener listener) {
        mListener = listener;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        mTotalTimeMs = totalTimeMs;
    }

    public void start() {
        mHandler.removeCallbacks(mFinish);
        mCounting = true;
        mHandler.postDelayed(mFinish, mTotalTimeMs);
    }

    public void reset() {
        mHandler.removeCallbacks(mFinish);
        mCounting = false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mCounting && mListener != null) {
            mListener.onTimerSelected(this);
        }
        return true;
    }

    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }
}
