/*
 * Shows progression statistics in a StatisticSummaryView, or a no-data message when there are
 * none. createInstance creates a ProgressionStatsPresenter and a ProgressionStatsInteractor,
 * giving the interactor the presenter and the TRCPhoneMsgManager instance, and points the
 * presenter at this fragment. The presenter then calls setStatData, possibly before the view
 * exists. setStatData keeps its arguments in fields so that onCreateView can apply them once the
 * views are found.
 */
package com.sytevel.modules.wear.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytevel.models.wear.ProgressionData;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.ProgressionStatsInteractor;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.ProgressionStatsPresenter;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;
import com.sytevel.modules.wear.views.StatisticSummaryView;

public class ProgressionStatsFragment extends BaseFragment {

    private static final String TAG = "ProgStatsFragment";
    /**
     * The last data given to setStatData, kept so a view created later can show it. Null means
     * there is no data.
     */
    private ProgressionData statData;
    private StatisticSummaryView statsView;
    private String title;
    private LinearLayout noDataLayout;
    private TextView noDataTextView;
    private ProgressionStatsPresenter presenter;

    public static ProgressionStatsFragment createInstance(Context c) {
        ProgressionStatsFragment instance = new ProgressionStatsFragment();
        ProgressionStatsPresenter presenter = new ProgressionStatsPresenter(c);
        ProgressionStatsInteractor interactor = new ProgressionStatsInteractor(presenter, TRCPhoneMsgManager.getInstance(c));
        presenter.setInteractor(interactor);
        presenter.setFragment(instance);
        instance.setPresenter(presenter);
        return instance;
    }

    public ProgressionStatsPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ProgressionStatsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stats_summary, container, false);
        statsView = (StatisticSummaryView) v.findViewById(R.id.stvStatsView);
        noDataLayout = (LinearLayout) v.findViewById(R.id.progression_nodata);
        noDataTextView = (TextView) v.findViewById(R.id.progression_nodata_text);
        viewInited = true;

        // In case stat data, or its absence, was set before the view have been inflated.
        if (title != null) {
            // Whether this replay happens depends on title alone. Data stored with a null title
            // before inflation is not shown here.
            setStatData(title, statData);
        }

        return v;
    }

    /**
     * The arguments are always stored, but the views are touched only when viewInited is true. A
     * null statData clears the summary list and shows the no-data layout. Its wording depends on
     * whether Settings records that a phone has been connected before.
     */
    public void setStatData(String title, ProgressionData statData) {
        this.statData = statData;
        this.title = title;

        if (viewInited) {
            // Initialize View
            statsView.setTitle(this.title);
            if (statData != null) {
                statsView.setStatisticSummaryList(statData.entryList);
                noDataLayout.setVisibility(View.GONE);
            } else {
                statsView.setStatisticSummaryList(null);
                noDataLayout.setVisibility(View.VISIBLE);
                if (Settings.getBoolean(Settings.KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE, false, getActivity())) {
                    noDataTextView.setText(R.string.progression_no_data);
                } else {
                    noDataTextView.setText(R.string.progression_no_phone);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // There is no null check here, so the presenter must be set, as createInstance does,
        // before the fragment pauses or resumes.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
