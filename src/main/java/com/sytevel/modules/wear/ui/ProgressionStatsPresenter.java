/*
 * Prepares the first progression series for charting in ProgressionStatsFragment. setStats
 * rewrites each entry in place with a percent of the series' min-to-max span and a month index
 * from its date, then passes the series and its title to the fragment, or a no-data title and null
 * when the collection is empty.
 */
package com.sytevel.modules.wear.ui;

import android.content.Context;

import com.sytevel.models.wear.ProgressionCollection;
import com.sytevel.models.wear.ProgressionData;
import com.sytevel.models.wear.ProgressionEntry;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.fragments.ProgressionStatsFragment;
import com.sytevel.modules.wear.logic.ProgressionStatsInteractor;

import java.util.Calendar;

public class ProgressionStatsPresenter {

    private ProgressionCollection stats;
    private ProgressionStatsInteractor mInteractor;

    private ProgressionStatsFragment fragment;
    private Context mContext;

    public ProgressionStatsPresenter(Context context) {
        mContext = context;
    }

    public ProgressionStatsInteractor getInteractor() {
        return mInteractor;
    }

    public void setInteractor(ProgressionStatsInteractor interactor) {
        this.mInteractor = interactor;
    }

    public void setFragment(ProgressionStatsFragment fragment) {
        this.fragment = fragment;
    }

    public void setStats(ProgressionCollection statsData) {
        stats = statsData;
        String[] statNames = mContext.getResources().getStringArray(R.array.mini_progression_stat_names);
        Calendar calendar = Calendar.getInstance();
        if (!stats.dataList.isEmpty()) {
            // Only the first series and the first stat name are used; any later series are
            // ignored.
            ProgressionData data = stats.dataList.get(0);
            double range = data.maxValue - data.minValue;
            for (ProgressionEntry entry : data.entryList) {
                // Values at or below the minimum are clamped to 0; otherwise, for example, min 10,
                // max 30 and value 25 give 15 / 20 * 100 = 75.
                entry.percent = entry.value <= data.minValue ?
                        0 : (entry.value - data.minValue) / range * 100d;
                calendar.setTimeInMillis(entry.date);
                // Month is zero-based, 0 for January to 11 for December, in the device's default
                // time zone.
                entry.index = calendar.get(Calendar.MONTH);
            }
            this.fragment.setStatData(statNames[0], data);
        } else {
            // The fragment receives null data here, so it must handle a missing series.
            this.fragment.setStatData(mContext.getResources().getString(R.string.nodata), null);
        }
    }

    public void onPause() {
        if (mInteractor != null) {
            mInteractor.onPause();
        }
    }

    public void onResume() {
        if (mInteractor != null) {
            mInteractor.onResume();
        }
    }
}
