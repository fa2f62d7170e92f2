/*
 * Lists the stats of the latest recorded session, with a header showing its date and resort, and a
 * fallback message when there is nothing to show. createInstance creates a LatestSessionPresenter
 * and a LatestSessionInteractor, giving the interactor the presenter and the TRCPhoneMsgManager
 * instance, and points the presenter back at this fragment. The presenter then pushes data in
 * through setStatItemList and setHeader. Pause and resume are forwarded to the presenter. The
 * adapter wraps the fragment's own statItemList directly, so updates replace that list's contents
 * in place.
 */
package com.sytevel.modules.wear.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.LatestSessionInteractor;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.LatestSessionPresenter;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LatestSessionFragment extends BaseFragment {
    StatLViewAdapter adapter;
    /**
     * This is the same list object the adapter is built on. It is refilled rather than replaced,
     * so the adapter keeps seeing the current data.
     */
    List<StatDisplayItem> statItemList = new ArrayList<>();
    private LatestSessionPresenter presenter;
    private TextView headerDateView;
    private TextView noDataView;
    private ListView listView;
    private TextView headerResortView;

    public static LatestSessionFragment createInstance(Context context) {
        LatestSessionFragment newFragment = new LatestSessionFragment();
        LatestSessionPresenter presenter = new LatestSessionPresenter(context);
        LatestSessionInteractor interactor = new LatestSessionInteractor(context, presenter, TRCPhoneMsgManager.getInstance(context));
        presenter.setInteractor(interactor);
        presenter.setSessionStatFragment(newFragment);
        newFragment.setPresenter(presenter);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInited = true;

        View view = inflater.inflate(R.layout.fragment_latest_session, container, false);
        listView = (ListView) view.findViewById(R.id.stats_list);
        // Each onCreateView builds a new adapter over the same statItemList, so data set earlier
        // is still shown in a recreated view.
        adapter = new StatLViewAdapter(getActivity(), R.layout.latest_session_stat_item, statItemList);
        listView.setAdapter(adapter);

        headerDateView = (TextView) view.findViewById(R.id.mystat_date);
        noDataView = (TextView) view.findViewById(R.id.mystat_nodata);
        headerResortView = (TextView) view.findViewById(R.id.mystat_resort);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    public LatestSessionPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(LatestSessionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Needs onCreateView to have run, since adapter, noDataView and listView are only assigned
     * there. An empty list swaps the list for a message: "no data" if Settings records that a
     * phone has been connected before, otherwise "no phone".
     */
    public void setStatItemList(List<StatDisplayItem> newStatItemList) {
        statItemList.clear();
        statItemList.addAll(newStatItemList);
        // Tells the ListView to redraw from the list that was just refilled in place.
        adapter.notifyDataSetChanged();
        if (statItemList.isEmpty()) {
            if (Settings.getBoolean(Settings.KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE, false, getActivity())) {
                noDataView.setText(getString(R.string.latest_session_no_data));
            } else {
                noDataView.setText(getString(R.string.latest_session_no_phone));
            }
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void setHeader(long sessionTime, String resortTitle) {
        Date sessionDate = new Date(sessionTime);
        // Formats the epoch milliseconds as a date only, in the default locale's short style, so
        // the time of day is dropped.
        String dateString = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(sessionDate);
        headerDateView.setText(dateString);

        // Null, empty and whitespace-only titles all hide the resort line. The second test catches
        // a title like "  ", which trims to empty.
        if (TextUtils.isEmpty(resortTitle) || TextUtils.isEmpty(resortTitle.trim())) {
            headerResortView.setVisibility(View.GONE);
        } else {
            headerResortView.setText(resortTitle);
            headerResortView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A pair of already formatted texts. The adapter shows them exactly as given, with no unit
     * conversion.
     */
    public static class StatDisplayItem {
        public String caption;
        public String valueString;

        public StatDisplayItem(String caption, String valueString) {
            this.caption = caption;
            this.valueString = valueString;
        }
    }

    private class StatLViewAdapter extends ArrayAdapter<StatDisplayItem> {
        private final LayoutInflater inflater;

        public StatLViewAdapter(Context context, int resource, List<StatDisplayItem> statItemList) {
            super(context, resource, statItemList);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.latest_session_stat_item, null);
            }

            TextView nameTextView = (TextView) convertView.findViewById(R.id.mystat_name);
            TextView valueTextView = (TextView) convertView.findViewById(R.id.mystat_value);
            StatDisplayItem currentItem = getItem(position);
            nameTextView.setText(currentItem.caption);
            valueTextView.setText(currentItem.valueString);
            return convertView;
        }

        /**
         * With isEnabled also returning false for every position, rows can't be tapped or
         * selected, so the list is display-only.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
