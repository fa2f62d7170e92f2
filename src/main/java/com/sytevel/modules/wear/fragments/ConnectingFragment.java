package com.sytevel.modules.wear.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytevel.modules.wear.R;

/**
 * Shown in the record-session frame while the Trace device and the phone are looked for.
 */
public class ConnectingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connecting, container, false);
        viewInited = true;

        return view;
    }
}
