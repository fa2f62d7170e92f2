package com.sytevel.modules.wear.fragments;

import android.app.Fragment;

/**
 * Base of the app's fragments. Each fragment sets viewInited at the end of onCreateView, once its
 * views have been looked up, so that setters called earlier only store their values.
 */
public class BaseFragment extends Fragment {
    protected boolean viewInited;
}
