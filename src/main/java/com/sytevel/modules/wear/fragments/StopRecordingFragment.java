/*
 * Shows the paused-session screen, with one choice to resume and one to finish, both handed to the
 * presenter. When the view is built, the presenter's current state sets the reconnecting look
 * right away. Later changes come in through updateReconnecting, so the presenter from
 * createInstance must be set before the view is created.
 */
package com.sytevel.modules.wear.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;

public class StopRecordingFragment extends BaseFragment {

    private RecordSessionPresenter mPresenter;

    private View finishView;
    private TextView titleView;
    private View rlConnectingView;

    /**
     * Create a new instance of StopRecordingFragment bound to the given presenter.
     * @param presenter
     */
    public static StopRecordingFragment createInstance(RecordSessionPresenter presenter) {
        StopRecordingFragment fragment = new StopRecordingFragment();
        fragment.mPresenter = presenter;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Relies on mPresenter, both in the click handlers and in reading the state below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stopping, container, false);

        LinearLayout resumeLayout = (LinearLayout) view.findViewById(R.id.ll_resume_session);
        LinearLayout finishLayout = (LinearLayout) view.findViewById(R.id.ll_end_session);

        resumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.resumeRecording();
            }
        });

        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.finishSession();
            }
        });

        finishView = view.findViewById(R.id.sessionFinishView);
        titleView = (TextView) view.findViewById(R.id.sessionPauseTitle);
        rlConnectingView = view.findViewById(R.id.rl_reconnecting);

        // The state is read here so a screen created during a reconnect shows the red finish view
        // from the start, not only after the next update.
        RecordSessionInteractor.State state = mPresenter.getState();
        updateReconnecting(state.reconnecting);

        viewInited = true;

        return view;
    }

    /**
     * Reconnecting turns the finish area red, switches the title and shows the reconnect panel.
     * Otherwise the area is yellow with the stopping title. getActivity() is used, so the fragment
     * must be attached when this runs.
     */
    public void updateReconnecting(boolean isReconnecting) {
        if (isReconnecting) {
            finishView.setBackgroundColor(getActivity().getResources().getColor(R.color.wear_red));
            titleView.setText(R.string.no_trace_finish);
            rlConnectingView.setVisibility(View.VISIBLE);
        } else {
            finishView.setBackgroundColor(getActivity().getResources().getColor(R.color.trace_yellow));
            titleView.setText(R.string.session_stopping);

            // INVISIBLE keeps the panel's layout space, so the surrounding views do not shift when
            // it toggles.
            rlConnectingView.setVisibility(View.INVISIBLE);
        }
    }
}
