/*
 * Turns a LeaderboardCollection into display pages for LeaderboardFragment, one page per stat type
 * that both the sport's resource set lists and the collection holds data for. Each page gets a
 * localized weekly or season subtitle, the resort title and ranked entries whose values are
 * formatted in the user's unit system. Avatar bitmaps fetched elsewhere come back through
 * imageReceived and go to the fragment keyed by URL. The fragment and interactor must both be set
 * before use, since nothing here checks them for null.
 */
package com.sytevel.modules.wear.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sytevel.core.stores.LeaderUtils;
import com.sytevel.core.stores.TraceUnitConverter;
import com.sytevel.models.wear.LeaderboardCollection;
import com.sytevel.models.wear.LeaderboardData;
import com.sytevel.models.wear.LeaderboardEntry;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.fragments.LeaderboardFragment;
import com.sytevel.modules.wear.logic.LeaderboardInteractor;
import com.sytevel.modules.wear.models.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaderboardPresenter {
    private static final String TAG = "LeadPres";
    private LeaderboardInteractor interactor;
    private LeaderboardFragment fragment;
    private LeaderboardCollection leaderboards;
    private Context mContext;

    public LeaderboardPresenter(final Context context) {
        mContext = context;
    }

    public LeaderboardInteractor getInteractor() {
        return interactor;
    }

    public void setInteractor(LeaderboardInteractor interactor) {
        this.interactor = interactor;
    }

    public LeaderboardFragment getFragment() {
        return fragment;
    }

    public void setFragment(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    public void setLeaderboards(LeaderboardCollection leaderboards) {
        this.leaderboards = leaderboards;
        // The stat type, format and name arrays come from one sub-sport resource, chosen by the
        // collection's sport type and the app sport, and are read in step by index.
        LeaderUtils.SubSportResource resources = LeaderUtils.getSubSportMiniResource(
                this.leaderboards.sportType, mContext,
                mContext.getResources().getString(R.string.app_sport_string));
        String[] statTypes = resources.getStatTypes(mContext);
        String[] statFormats = resources.getStatFormats(mContext);
        String[] statNames = resources.getStatNames(mContext);
        List<DisplayPage> pages = new ArrayList<>();
        for (int i = 0; i < statTypes.length; ++i) {
            LeaderboardData data = this.leaderboards.dataMap.get(statTypes[i]);
            // Stat types without data are skipped, so page order follows the resource order, not
            // the map.
            if (data != null) {
                String subTitle = getSubTitle(data);
                DisplayPage page = new DisplayPage(subTitle);
                page.title = statNames[i];
                page.resortTitle = this.leaderboards.resortTitle;
                String format = statFormats[i];
                // One display entry per leaderboard entry, in the order the data supplies them;
                // ranks are not recomputed.
                page.entries = new DisplayEntry[data.entries.length];
                for (int j = 0; j < page.entries.length; ++j) {
                    page.entries[j] = fillDisplayEntry(data.entries[j], format);
                }
                pages.add(page);
            }
        }
        fragment.updateUI(pages);
    }

    private String getSubTitle(LeaderboardData data) {
        String subTitle;
        // Type 1 is the only case given the weekly subtitle; every other type gets a season
        // subtitle.
        if (data.leaderboardType == 1) {
            subTitle = mContext.getResources().getString(R.string.weekly_subtitle);
        } else {
            Calendar calendar = Calendar.getInstance();
            // Starts one year back so the snow branch can step forward; outside snow the printed
            // value is season + 1, the current year, for example 2024 for any date in 2024.
            int season = calendar.get(Calendar.YEAR) - 1;
            if ("snow".equals(mContext.getResources().getString(R.string.app_sport_string))) {
                // From July on the season is the one that starts this year. For example, March
                // 2024 gives (2023, 24), and August 2024 gives (2024, 25).
                if (calendar.get(Calendar.MONTH) > Calendar.JUNE) ++season;
                String fmtString = mContext.getResources().getString(R.string.season_subtitle);
                subTitle = String.format(fmtString,
                        season, (season + 1) % 100);
            } else {
                String fmtString = mContext.getResources().getString(R.string.season_subtitle2);
                subTitle = String.format(fmtString, season + 1);
            }
        }
        return subTitle;
    }

    private DisplayEntry fillDisplayEntry(LeaderboardEntry entry, String format) {
        DisplayEntry dispEntry = new DisplayEntry();
        // Prefixes the rank, giving for example "3. name" for rank 3.
        dispEntry.userName = entry.rank + ". " + entry.userName;
        dispEntry.value = TraceUnitConverter.formatValue(
                entry.value, format, Settings.isImperial(), true);
        dispEntry.picUrl = entry.picUrl;
        return dispEntry;
    }

    public void imageReceived(Bitmap bitmap, String url) {
        Log.d(TAG, "Image " + url + " to leaderboards");
        // The URL lets the fragment find which entries share this picUrl.
        fragment.setAvatar(bitmap, url);
    }


    /**
     * Throws if setInteractor has not been called.
     */
    public void onPause() {
        interactor.onPause();
    }

    public void onResume() {
        interactor.onResume();
    }

    public static class DisplayPage {
        public String title;
        public String resortTitle;
        public String subTitle;
        public DisplayEntry[] entries;

        public DisplayPage(String subTitle) {
            this.subTitle = subTitle;
        }
    }

    public static class DisplayEntry {
        public String userName;
        public String value;
        public String picUrl;
    }
}
