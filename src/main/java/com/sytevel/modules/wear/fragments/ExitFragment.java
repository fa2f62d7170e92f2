/*
 * Shows a delayed-confirmation countdown before leaving the activity. startWaiting runs a 3-second
 * timer. A tap during the countdown resets the timer and finishes the activity. Letting the timer
 * run out moves the activity's HorizontalPager to screen 1 instead. startWaiting and stopWaiting
 * use the view found in onCreateView, so that view must exist before either is called.
 */
package com.sytevel.modules.wear.fragments;

import android.os.Bundle;
import android.support.wearable.view.DelayedConfirmationView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.ui.HorizontalPager;

public class ExitFragment extends BaseFragment {
    DelayedConfirmationView delayedConfirmationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit, container, false);
        delayedConfirmationView = (DelayedConfirmationView) view.findViewById(R.id.delayed_confirm);
        delayedConfirmationView.setListener(new DelayedConfirmationView.DelayedConfirmationListener() {
            @Override
            public void onTimerFinished(View view) {
                // The pager is looked up by id in the host activity, so the host's layout must
                // contain hPager.
                HorizontalPager horizontalPager = (HorizontalPager) getActivity().findViewById(R.id.hPager);
                horizontalPager.setCurrentScreen(1, true);
            }

            @Override
            public void onTimerSelected(View view) {
                stopWaiting();
                getActivity().finish();
            }
        });
        viewInited = true;

        return view;
    }

    public void startWaiting() {
        Log.d("Exit", "Starting exit timer...");
        delayedConfirmationView.setTotalTimeMs(3000);
        delayedConfirmationView.start();
    }

    public void stopWaiting() {
        delayedConfirmationView.reset();
    }
}
