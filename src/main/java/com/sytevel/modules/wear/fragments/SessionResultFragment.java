/*
 * Shows the results of a finished recording session, driven by RecordSessionPresenter and by the
 * device type used to record. The view opens in a loading state. onResume asks the presenter for
 * an update and for results, and the presenter answers through updateResults, updateDeviceType and
 * setWatchStats. Results arriving as a key-to-value map fill the main stat layout, while
 * watch-recorded stats fill a separate layout, matched by stat name. The done button hands control
 * back to the presenter.
 */
package com.sytevel.modules.wear.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytevel.core.stores.TraceUnitConverter;
import com.sytevel.models.wear.ResortData;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.models.SessionStat;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;

import java.util.ArrayList;
import java.util.List;

public class SessionResultFragment extends BaseFragment {
    /**
     * Set only by createInstance and used without null checks.
     */
    private RecordSessionPresenter mPresenter;
    private TextView mLoadingTextView;
    private TextView mSyncRequired;
    private ImageView mLoadingImageView;
    /**
     * Rebuilt on every onCreateView, so each entry holds a TextView from the current view.
     */
    private List<StatViewEntry> statViewEntries = new ArrayList<>();
    private LinearLayout statLayout;
    private LinearLayout watchStatLayout;
    private TextView mResortTitleView;

    public static SessionResultFragment createInstance(RecordSessionPresenter mPresenter) {
        SessionResultFragment ret = new SessionResultFragment();
        ret.mPresenter = mPresenter;
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_result, container, false);
        mSyncRequired = (TextView) view.findViewById(R.id.txt_sync_to_see_results);
        mLoadingImageView = (ImageView) view.findViewById(R.id.img_loading);
        mLoadingTextView = (TextView) view.findViewById(R.id.txt_loading);
        mResortTitleView = (TextView) view.findViewById(R.id.txt_resort_title);
        Button done = (Button) view.findViewById(R.id.btn_done);
        statLayout = (LinearLayout) view.findViewById(R.id.result_stats_layout);
        watchStatLayout = (LinearLayout) view.findViewById(R.id.result_watch_stats_layout);
        // Each entry links a dataMap key to a TextView and to a format name passed to
        // TraceUnitConverter. A key missing from dataMap leaves its view blank. Entries of an
        // earlier view are dropped.
        statViewEntries.clear();
        statViewEntries.add(new StatViewEntry(view, "distance", "distance", R.id.ret_stat_distance));
        statViewEntries.add(new StatViewEntry(view, "vertical", "vertical", R.id.ret_stat_vertical));
        statViewEntries.add(new StatViewEntry(view, "maxSpeed", "speed", R.id.ret_stat_max_speed));
        statViewEntries.add(new StatViewEntry(view, "susSpeed", "speed", R.id.ret_stat_sus_speed));
        statViewEntries.add(new StatViewEntry(view, "avgSpeed", "speed", R.id.ret_stat_avg_speed));
        statViewEntries.add(new StatViewEntry(view, "calories", "integer", R.id.ret_stat_calories));
        statViewEntries.add(new StatViewEntry(view, "runs", "integer", R.id.ret_stat_runs));
        statViewEntries.add(new StatViewEntry(view, "slopeTime", "time", R.id.ret_stat_slope_time));
        statViewEntries.add(new StatViewEntry(view, "liftTime", "time", R.id.ret_stat_lift_time));
        statViewEntries.add(new StatViewEntry(view, "restTime", "time", R.id.ret_stat_rest_time));

        // The screen starts in the loading state. updateResults, updateDeviceType or
        // updateWatchStats hide these indicators later.
        mLoadingImageView.setVisibility(View.VISIBLE);
        mLoadingTextView.setVisibility(View.VISIBLE);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.doneWithSessionResults();
            }
        });

        viewInited = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen asks the presenter for results again.
        mPresenter.requestUpdate();
        mPresenter.getSessionResults();
    }

    public void updateResults(TrToolStatCollection result) {
        // A successful result hides all three loading and sync hints and fills every entry. For
        // example, if dataMap holds only runs = 5.0, the runs entry gets that value formatted as
        // "integer", and the other nine entries are set to empty text.
        if (result.success) {
            mLoadingImageView.setVisibility(View.GONE);
            mLoadingTextView.setVisibility(View.GONE);
            mSyncRequired.setVisibility(View.GONE);
            // Imperial units are used only when Settings reports exactly "imperial". Any other
            // value passes false to the converter.
            boolean isImperial = Settings.getUnits(getActivity()).equals("imperial");
            statLayout.setVisibility(View.VISIBLE);
            for (StatViewEntry entry : statViewEntries) {
                Double value = result.dataMap.get(entry.key);
                entry.setValue(value, isImperial);
            }
        } else {
            // On failure the loading text is reused for the finished message. The loading image
            // keeps whatever visibility it already had.
            mSyncRequired.setVisibility(View.GONE);
            mLoadingTextView.setText(R.string.session_results_finished);
            statLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used for the Watch device type. It swaps the loading state for the watch stat layout, shows
     * the resort title when the presenter has resort data, and asks for session results again.
     */
    private void updateWatchStats() {
        mLoadingImageView.setVisibility(View.GONE);
        mLoadingTextView.setVisibility(View.GONE);
        mSyncRequired.setVisibility(View.GONE);
        watchStatLayout.setVisibility(View.VISIBLE);

        ResortData resortData = mPresenter.getResortData();
        if (resortData != null) {
            mResortTitleView.setVisibility(View.VISIBLE);
            mResortTitleView.setText(resortData.title);
        }
        mPresenter.getSessionResults();
    }

    public void setWatchStats(SessionStat[] stats) {
        // watchStatLayout is null until onCreateView runs, so stats delivered before then are
        // dropped, not queued.
        if (watchStatLayout != null) {
            boolean isImperial = Settings.getUnits(getActivity()).equals("imperial");
            for (SessionStat stat : stats) {
                // 0 marks a name with no matching view. Generated resource ids are nonzero, so the
                // check below skips only unknown names. For example, "maxspeed" fills the watch
                // max-speed view, but "maxSpeed" matches nothing because the switch is
                // case-sensitive.
                int viewId = 0;
                switch (stat.getName()) {
                    case "session_time":
                        viewId = R.id.ret_stat_session_time;
                        break;
                    case "calories":
                        viewId = R.id.ret_stat_watch_calories;
                        break;
                    case "temperature":
                        viewId = R.id.ret_stat_temperature;
                        break;
                    case "distance":
                        viewId = R.id.ret_stat_watch_distance;
                        break;
                    case "maxspeed":
                        viewId = R.id.ret_stat_watch_max_speed;
                        break;
                    default:
                        break;
                }
                if (viewId != 0) {
                    TextView valueView = (TextView) watchStatLayout.findViewById(viewId);
                    // Unlike the main layout, where the format is fixed per entry, each watch stat
                    // carries its own format name.
                    String valStr = TraceUnitConverter.formatValue(stat.getValue(), stat.getFormat(), isImperial, true);
                    valueView.setText(valStr);
                }
            }
        }
    }

    /**
     * Phone: the "view on phone" hint appears only while the main stat layout isn't visible, so it
     * is not shown over results already on screen. Trace: the loading state stops and the sync
     * hint appears with whatever text it currently has. Watch: the watch stats path runs.
     */
    public void updateDeviceType(RecordSessionInteractor.DeviceType deviceType) {
        switch (deviceType) {
            case Phone:
                if (statLayout.getVisibility() != View.VISIBLE) {
                    mSyncRequired.setText(getString(R.string.session_results_view_on_phone));
                    mSyncRequired.setVisibility(View.VISIBLE);
                }
                break;
            case Trace:
                mLoadingImageView.setVisibility(View.GONE);
                mLoadingTextView.setVisibility(View.GONE);
                mSyncRequired.setVisibility(View.VISIBLE);
                break;
            case Watch:
                updateWatchStats();
                break;
        }
    }

    private class StatViewEntry {
        TextView valueView;

        String key;
        String format;

        StatViewEntry(View rootView, String key, String format, int valueId) {
            this.key = key;
            this.format = format;
            valueView = (TextView) rootView.findViewById(valueId);
        }

        void setValue(Double value, boolean isImperial) {
            String valueText = (value == null) ?
                    "" :
                    TraceUnitConverter.formatValue(value, format, isImperial, true);

            valueView.setText(valueText);
        }
    }

}
