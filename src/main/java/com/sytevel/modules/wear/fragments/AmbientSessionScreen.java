/*
 * Draws the ambient-mode version of the session screen onto a view the host supplies instead of
 * inflating its own. It binds views in its constructor, gets the presenter from createInstance,
 * and then takes the same interface calls as the fragment. It uses ambient battery icons and
 * writes session time once per call as text, without a ticking clock. onEnterAmbient shows the
 * view, blanks it and asks the presenter for values, onUpdateAmbient refreshes only the wall
 * clock, and onExitAmbient hides it.
 */
package com.sytevel.modules.wear.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.core.stores.TraceUnitConverter;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AmbientSessionScreen implements ActiveSessionFragmentInterface {
    private TextView mStat1TextView;
    private TextView mStat2TextView;
    private TextView mGetTraceAppTextView;
    private TextView mClockTimeTextView;
    private TextView mSessionTimeTextView;
    private TextView mSessionTitleTextView;
    private ImageView mDeviceTypeImageView;
    private ImageView mBatteryImageView;
    private TextView mBatteryTextView;
    private TextView mStat1Label;
    private TextView mStat2Label;

    /**
     * As in the fragment, Phone and Watch set this false and nothing sets it back.
     */
    private boolean mShowHours = true;

    private RecordSessionPresenter mPresenter;

    private View rootView = null;
    private List<StatViewEntry> statViewEntries = new ArrayList<>();
    /**
     * Source of resources and settings, used where a fragment would use its activity.
     */
    private Context context;

    /**
     * The presenter is assigned only after the constructor returns, so nothing the constructor
     * runs may use it.
     */
    public static AmbientSessionScreen createInstance(RecordSessionPresenter sessionPresenter, Context context, View contentView) {
        final AmbientSessionScreen screen = new AmbientSessionScreen(context, contentView);

        screen.mPresenter = sessionPresenter;

        return screen;
    }

    private AmbientSessionScreen(Context context, View contentView) {
        this.context = context;
        // Binds fields only; the given view is already inflated and is kept as the root for later
        // lookups and visibility changes.
        this.rootView = onCreateView(contentView);
    }

    private View onCreateView(View view) {
        mStat1TextView = (TextView) view.findViewById(R.id.tvStat1);
        mGetTraceAppTextView = (TextView) view.findViewById(R.id.txt_phone_required);
        mDeviceTypeImageView = (ImageView) view.findViewById(R.id.img_device_type);
        mBatteryImageView = (ImageView) view.findViewById(R.id.ivBattery);
        mBatteryTextView = (TextView) view.findViewById(R.id.txt_battery);
        mStat2TextView = (TextView) view.findViewById(R.id.tvStat2);
        mStat1Label = (TextView) view.findViewById(R.id.tvStat1Label);
        mStat2Label = (TextView) view.findViewById(R.id.tvStat2Label);
        // Read as a plain TextView because this screen writes the session time as text instead of
        // running a clock.
        mSessionTimeTextView = (TextView)view.findViewById(R.id.chSessionTime);
        mSessionTitleTextView = (TextView)view.findViewById(R.id.text_session_title);
        mClockTimeTextView = (TextView)view.findViewById(R.id.tvClockTime);

        return view;
    }

    @Override
    public void updateDeviceType(RecordSessionInteractor.DeviceType deviceType) {
        Resources res = context.getResources();

        switch (deviceType) {
            case Trace:
                mDeviceTypeImageView.setImageDrawable(res.getDrawable(R.drawable.icon_trace, null));
                break;
            case Phone:
                mDeviceTypeImageView.setImageDrawable(res.getDrawable(R.drawable.icon_phone, null));
                mShowHours = false;
                break;
            case Watch:
                mShowHours = false;

                // Picks one of two prompt strings from the stored flag, which reads as false when
                // it was never set.
                if (Settings.getBoolean(Settings.KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE, false, context))
                    mGetTraceAppTextView.setText(res.getString(R.string.active_session_connect_phone));
                else
                    mGetTraceAppTextView.setText(res.getString(R.string.active_session_phone_required));

                mDeviceTypeImageView.setImageDrawable(res.getDrawable(R.drawable.icon_watch, null));

                // Fills the list only when the presenter's state reports Phone, and relies on
                // mPresenter, which createInstance sets.
                initLiveStatEntries(rootView);
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateBattery(Integer batteryPercent) {
        String batteryPercentString, batteryHoursString;
        Drawable batteryDrawable;

        if (batteryPercent == null) {
            // Ambient variants of the battery icons, with the fragment's inclusive thresholds of
            // 25, 50 and 75.
            batteryDrawable = context.getResources().getDrawable(R.drawable.battery_0_amb, null);
            batteryPercentString = "--";
            batteryHoursString = "--";
        }
        else {
            batteryPercentString = String.format(Locale.US, "%d%%", batteryPercent);
            // Scales 8 hours by the percentage: 40 gives "3.20 hrs", appended only while
            // mShowHours is true.
            double battHours = batteryPercent / 100.0 * 8.0;
            batteryHoursString = String.format(Locale.US, "%.2f hrs", battHours);

            if (batteryPercent <= 25)
                batteryDrawable = context.getResources().getDrawable(R.drawable.battery_25_amb, null);
            else if (batteryPercent <= 50)
                batteryDrawable = context.getResources().getDrawable(R.drawable.battery_50_amb, null);
            else if (batteryPercent <= 75)
                batteryDrawable = context.getResources().getDrawable(R.drawable.battery_75_amb, null);
            else
                batteryDrawable = context.getResources().getDrawable(R.drawable.battery_100_amb, null);
        }

        mBatteryImageView.setImageDrawable(batteryDrawable);

        if (mShowHours)
            mBatteryTextView.setText(batteryPercentString + " - " + batteryHoursString);
        else
            mBatteryTextView.setText(batteryPercentString);
    }

    public void updateMaxSpeed(Double maxSpeedMps) {
        if (maxSpeedMps == null || maxSpeedMps <= 0) {
            mStat1TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.getUnits(context).equalsIgnoreCase("imperial");
            String speedMaxStr = TraceUnitConverter.formatValue(maxSpeedMps, "speed", isImperial, true);
            mStat1TextView.setText(speedMaxStr);
        }
    }

    public void updateAltitude(Double altitudeM) {
        // Only readings below -5000 m count as missing; the slot's label is not changed.
        if (altitudeM == null || altitudeM < -5000) {
            mStat2TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.isImperial();
            String altitudeStr = TraceUnitConverter.formatValue(altitudeM, "vertical", isImperial, true);
            mStat2TextView.setText(altitudeStr);
        }
    }

    public void updateTotalDistance(Double totalDistanceM, boolean isAltitudeValid) {
        // An invalid altitude blanks the distance too, and the label is reset because calories and
        // altitude share this slot.
        if (totalDistanceM == null || totalDistanceM <= 0 || !isAltitudeValid) {
            mStat2TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.isImperial();
            String distanceStr = TraceUnitConverter.formatValue(totalDistanceM, "distance", isImperial, true);
            mStat2TextView.setText(distanceStr);
        }
        mStat2Label.setText(R.string.action_session_distance);
    }

    public void updateSessionTime(Long sessionStartMillis, Integer sessionLengthSec) {
        // A null start shows a placeholder instead of a time.
        if (sessionStartMillis == null) {
            mSessionTimeTextView.setText("--:--");
        }
        else {
            // Elapsed wall-clock time since the start, cut to whole seconds by integer division:
            // 125,400 ms becomes 125 s. The length argument is not used, and the text stays fixed
            // until the next call, since onUpdateAmbient only refreshes the clock.
            long millis = System.currentTimeMillis() - sessionStartMillis;
            String string = TraceUnitConverter.formatValue(millis/1000, "chronommss", false, false);
            mSessionTimeTextView.setText(string);
        }
    }

    public void updateCalories(Double calories) {
        if (calories == null || calories <= 0) {
            mStat2TextView.setText("--");
        }
        else {
            // Calories ignore the unit setting, as in the fragment.
            String calStr = TraceUnitConverter.formatValue(calories, "integer", true, false);
            mStat2TextView.setText(calStr);
        }
        mStat2Label.setText(R.string.action_session_calories);
    }

    /**
     * No reading shows "--"; zero and below-zero readings are shown.
     */
    public void updateTemperature(Double temperature) {
        if (temperature == null) {
            mStat1TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.isImperial();
            String tempStr = TraceUnitConverter.formatValue(temperature, "temp", isImperial, true);
            mStat1TextView.setText(tempStr);
        }
        mStat1Label.setText(R.string.action_session_temperature);
    }

    public void updatePressure(Double pressure) {
        // A zero or negative pressure counts as missing.
        if (pressure == null || pressure <= 0) {
            mStat1TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.isImperial();
            String pressStr = TraceUnitConverter.formatValue(pressure, "pressure", isImperial, true);
            mStat1TextView.setText(pressStr);
        }
        mStat1Label.setText(R.string.action_session_pressure);
    }

    public void updateReconnecting(boolean isReconnecting) {
        //DO NOTHING FOR THIS SCREEN
    }

    /**
     * Clears first so repeated calls never duplicate entries; the six entries are added only when
     * the view exists and the presenter state is Phone.
     */
    private void initLiveStatEntries(View view) {
        statViewEntries.clear();

        if (view != null) {
            if (mPresenter.getState().deviceType == RecordSessionInteractor.DeviceType.Phone) {
                statViewEntries.add(new StatViewEntry(view, "distance", "distance", R.id.tvStat11));
                statViewEntries.add(new StatViewEntry(view, "vertical", "vertical", R.id.tvStat12));
                statViewEntries.add(new StatViewEntry(view, "calories", "integer", R.id.tvStat21));
                statViewEntries.add(new StatViewEntry(view, "runs", "integer", R.id.tvStat22));
                statViewEntries.add(new StatViewEntry(view, "susSpeed", "speed", R.id.tvStat31));
                statViewEntries.add(new StatViewEntry(view, "slopeTime", "time", R.id.tvStat32));
            }
        }
    }

    @Override
    public void updateLiveStats(TrToolStatCollection statsCollection) {
        // Builds the list lazily on the first update; with a non-Phone state it stays empty, and
        // only the layout's visibility changes.
        if (statViewEntries.isEmpty())
            initLiveStatEntries(rootView);

        View layout = rootView.findViewById(R.id.live_stats_layout);

        // A failed collection hides the whole grid and leaves the old values in place.
        if (!statsCollection.success) {
            layout.setVisibility(View.GONE);
        }
        else {
            layout.setVisibility(View.VISIBLE);
            boolean isImperial = Settings.isImperial();

            for (StatViewEntry statViewEntry : statViewEntries) {
                Double statValue = null;

                if (statsCollection.success)
                    statValue = statsCollection.dataMap.get(statViewEntry.key);

                // Keys missing from dataMap show "--"; present values use the entry's format and
                // the current unit setting.
                String statValueStr = statValue != null ? TraceUnitConverter.formatValue(statValue, statViewEntry.format, isImperial, true) : "--";
                statViewEntry.valueView.setText(statValueStr);
            }
        }
    }

    /**
     * Blanks the session time and both stats and refreshes the clock; battery, labels and the
     * live-stat grid keep their last values.
     */
    public void updateToDefaults() {
        mSessionTimeTextView.setText("--:--");
        mStat1TextView.setText("--");
        mStat2TextView.setText("--");
        updateClockTime();
    }

    private void updateClockTime() {
        // Gives text such as "3:07 PM"; the US locale fixes the AM/PM marker, and a new formatter
        // is made on each call.
        SimpleDateFormat sdf =  new SimpleDateFormat("h:mm a", Locale.US);
        mClockTimeTextView.setText(sdf.format(new Date()));
    }

    /**
     * Shows, then blanks, before requesting, so values from the previous ambient period are not on
     * screen while fresh ones are fetched.
     */
    public void onEnterAmbient() {
        rootView.setVisibility(View.VISIBLE);
        updateToDefaults();
        mPresenter.requestUpdate();
    }

    /**
     * Only hides the view; its values stay until the next onEnterAmbient resets them.
     */
    public void onExitAmbient() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Only the wall clock changes here; session time and stats wait for presenter updates.
     */
    public void onUpdateAmbient() {
        updateClockTime();
    }

    /**
     * One live-stat cell: the dataMap key, the format name given to TraceUnitConverter, and the
     * TextView looked up once within the given root.
     */
    private class StatViewEntry {
        String key;
        String format;
        TextView valueView;

        StatViewEntry(View rootView, String key, String format, int viewResourceId) {
            this.key = key;
            this.format = format;
            this.valueView = (TextView)rootView.findViewById(viewResourceId);
        }
    }
}
