/*
 * Builds the list of session statistics shown on the watch from a VisitStatCollection and hands
 * it, with a date and resort header, to LatestSessionFragment. The collection's type picks three
 * parallel resource arrays of labels, map keys and formats; the loop formats each present stat
 * with TraceUnitConverter in the user's unit system. Both the fragment and the interactor are
 * injected through setters after construction; the fragment must be set before setStats runs,
 * while the lifecycle calls quietly skip a missing interactor.
 */
package com.sytevel.modules.wear.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sytevel.core.stores.TraceUnitConverter;
import com.sytevel.models.wear.StatEntry;
import com.sytevel.models.wear.VisitStatCollection;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.fragments.LatestSessionFragment;
import com.sytevel.modules.wear.logic.LatestSessionInteractor;
import com.sytevel.modules.wear.models.Settings;

import java.util.ArrayList;
import java.util.List;

public class LatestSessionPresenter {
    private LatestSessionFragment mLatestSessionFragment;
    private Context mContext;
    private LatestSessionInteractor mInteractor;

    public LatestSessionPresenter(Context context) {
        mContext = context;
    }

    public void onResume() {
        // The interactor is optional here, so lifecycle calls arriving before setInteractor do
        // nothing instead of failing.
        if (mInteractor != null) {
            mInteractor.onResume();
        }
    }

    public void onPause() {
        if (mInteractor != null) {
            mInteractor.onPause();
        }
    }

    /**
     * Compares the app's sport resource string case-insensitively, so "Snow" and "SNOW" also
     * count.
     */
    public boolean isSnowApp() {
        return mContext.getResources().getString(
                R.string.app_sport_string).equalsIgnoreCase("snow");
    }

    /**
     * The type string must be non-null, since every branch calls equalsIgnoreCase on it.
     */
    public void setStats(VisitStatCollection stats) {
        String[] statLabels = null;
        String[] statKeys = null;
        String[] statFormats = null;
        // Starts empty so that only the snow-app fallback branch can lock stats; every other
        // branch leaves nothing locked.
        String[] lockedStats = new String[0];
        Resources res = mContext.getResources();
        if (stats.type.equalsIgnoreCase("kite")) {
            statLabels = res.getStringArray(R.array.visit_kite_session_stat_labels);
            statKeys = res.getStringArray(R.array.visit_kite_session_stat_keys);
            statFormats = res.getStringArray(R.array.visit_kite_session_stat_formats);
        } else if (stats.type.equalsIgnoreCase("wind")) {
            statLabels = res.getStringArray(R.array.visit_wind_session_stat_labels);
            statKeys = res.getStringArray(R.array.visit_wind_session_stat_keys);
            statFormats = res.getStringArray(R.array.visit_wind_session_stat_formats);
        } else if (stats.type.equalsIgnoreCase("sup_surf")) {
            statLabels = res.getStringArray(R.array.visit_sup_surf_labels);
            statKeys = res.getStringArray(R.array.visit_sup_surf_keys);
            statFormats = res.getStringArray(R.array.visit_sup_surf_formats);
        } else if (stats.type.equalsIgnoreCase("sup_race")) {
            statLabels = res.getStringArray(R.array.visit_sup_race_labels);
            statKeys = res.getStringArray(R.array.visit_sup_race_keys);
            statFormats = res.getStringArray(R.array.visit_sup_race_formats);
        } else if (stats.type.equalsIgnoreCase("kayak")) {
            statLabels = res.getStringArray(R.array.visit_kayak_labels);
            statKeys = res.getStringArray(R.array.visit_kayak_keys);
            statFormats = res.getStringArray(R.array.visit_kayak_formats);
        } else if (stats.type.equalsIgnoreCase("wake")) {
            statLabels = res.getStringArray(R.array.visit_wake_labels);
            statKeys = res.getStringArray(R.array.visit_wake_keys);
            statFormats = res.getStringArray(R.array.visit_wake_formats);
        } else if (stats.type.equalsIgnoreCase("watch_surf")) {
            statLabels = res.getStringArray(R.array.visit_surf_watch_stat_labels);
            statKeys = res.getStringArray(R.array.visit_surf_watch_stat_keys);
            statFormats = res.getStringArray(R.array.visit_surf_watch_stat_formats);
        } else if (stats.type.equalsIgnoreCase("watch_snow")) {
            statLabels = res.getStringArray(R.array.visit_snow_watch_stat_labels);
            statKeys = res.getStringArray(R.array.visit_snow_watch_stat_keys);
            statFormats = res.getStringArray(R.array.visit_snow_watch_stat_formats);
        } else if (res.getString(R.string.app_sport_string).equalsIgnoreCase("snow")) {
            statLabels = res.getStringArray(R.array.visit_snow_session_stat_labels);
            statKeys = res.getStringArray(R.array.visit_snow_session_stat_keys);
            statFormats = res.getStringArray(R.array.visit_snow_session_stat_formats);
            lockedStats = res.getStringArray(R.array.visit_snow_session_stat_locks);
        } else {
            statLabels = res.getStringArray(R.array.visit_surf_session_stat_labels);
            statKeys = res.getStringArray(R.array.visit_surf_session_stat_keys);
            statFormats = res.getStringArray(R.array.visit_surf_session_stat_formats);
        }

        // The three arrays are indexed in step, so labels and formats must be at least as long as
        // the keys array for the chosen sport.
        List<LatestSessionFragment.StatDisplayItem> statItemList = new ArrayList<>();
        boolean imperial = Settings.isImperial();
        for (int i = 0; i < statKeys.length; i++) {
            StatEntry entry = stats.entryMap.get(statKeys[i]);
            // Stats missing from the map or with a null value are skipped, so the list can be
            // shorter than the keys array and positions are not kept.
            if (entry != null && entry.value != null) {
                String titleString = statLabels[i];
                String valueString = TraceUnitConverter.formatValue(
                        entry.value, statFormats[i], imperial, true);
                LatestSessionFragment.StatDisplayItem item = new LatestSessionFragment.StatDisplayItem(
                        titleString, valueString);
                // A locked stat still appears with its label, but its formatted value is replaced
                // by the get_trace text.
                boolean isLocked = getLocked(statKeys[i], lockedStats);
                if (isLocked)
                    item.valueString = res.getString(R.string.get_trace);
                statItemList.add(item);
                Log.d("Stat", "SessStat: " + item.caption + "=" + item.valueString);
            }
        }
        // Throws if setSessionStatFragment has not been called yet.
        mLatestSessionFragment.setStatItemList(statItemList);
        mLatestSessionFragment.setHeader(stats.date, stats.resortName);
    }

    /**
     * Linear, case-insensitive scan; an empty locks array always gives false, and duplicate keys
     * change nothing.
     */
    private boolean getLocked(String theKey, String[] lockedStats) {
        boolean res = false;
        for (String key : lockedStats) {
            if (key.equalsIgnoreCase(theKey)) {
                res = true;
                break;
            }
        }
        return res;
    }

    public void setInteractor(LatestSessionInteractor mInteractor) {
        this.mInteractor = mInteractor;
    }

    public void setSessionStatFragment(LatestSessionFragment latestSessionFragment) {
        mLatestSessionFragment = latestSessionFragment;
    }
}
