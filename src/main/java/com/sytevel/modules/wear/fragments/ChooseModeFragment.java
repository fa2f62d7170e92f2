/*
 * Shows the three recording-mode choices and passes a tap on each to the RecordSessionPresenter as
 * trace, phone or watch mode. The presenter arrives through createInstance or setPresenter. It
 * must be set before any tap, because each listener calls it directly.
 */
package com.sytevel.modules.wear.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;

public class ChooseModeFragment extends BaseFragment {
    private RecordSessionPresenter presenter;

    /**
     * Builds the fragment around a presenter passed in. The other fragments' factories create
     * their own presenter instead.
     */
    public static ChooseModeFragment createInstance(RecordSessionPresenter presenter) {
        ChooseModeFragment fragment = new ChooseModeFragment();
        fragment.setPresenter(presenter);
        return fragment;
    }

    public void setPresenter(RecordSessionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_mode, container, false);

        View traceLayout = view.findViewById(R.id.trace_layout);
        traceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setTraceMode();
            }
        });

        View phoneLayout = view.findViewById(R.id.phone_layout);
        // The phone option stays visible only when the app_sport_string resource equals "snow",
        // ignoring case. For any other value it is GONE, though its click listener is still
        // attached below.
        if (!"snow".equalsIgnoreCase(getActivity().getResources().getString(R.string.app_sport_string))) {
            phoneLayout.setVisibility(View.GONE);
        }
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setPhoneMode();
            }
        });

        View watchLayout = view.findViewById(R.id.watch_layout);
        watchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setWatchMode();
            }
        });


        return view;
    }
}
