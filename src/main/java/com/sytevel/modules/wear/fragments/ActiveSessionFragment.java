/*
 * Shows a running recording session: battery, device type, session time, two swappable stat slots
 * and a grid of live stats, each rewritten by one update method when the presenter calls it. Taps
 * on the stop text and on the first stat slot go back to the presenter as pause and max-speed
 * reset requests. The session clock is a Chronometer whose base updateSessionTime moves. It is
 * started once, then stopped and restarted with the fragment's pause and resume. Every update
 * method writes to views bound in onCreateView, so none may run before it.
 */
package com.sytevel.modules.wear.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.core.stores.TraceUnitConverter;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActiveSessionFragment extends BaseFragment implements ActiveSessionFragmentInterface {
    private TextView mStopRecordingTextView;
    private TextView mStat1TextView;
    private TextView mStat2TextView;
    private TextView mGetTraceAppTextView;
    private TextView mSessionTitleTextView;
    private TextView mSessionWaitFixTextView;
    private ImageView mDeviceTypeImageView;
    private ImageView mBatteryImageView;
    private TextView mBatteryTextView;
    private TextView mStat1Label;
    private TextView mStat2Label;

    /**
     * Last type passed to updateDeviceType, null until the first call; updateSessionTime reads it
     * to decide whether the clock may start without a session length.
     */
    private RecordSessionInteractor.DeviceType deviceType;
    private RelativeLayout mDeviceInfoView, mReconnectingView;
    private Chronometer mSessionTimeChronometer;
    /**
     * Set the first time updateSessionTime starts the clock and never cleared; onResume and
     * onPause touch the clock only once this is true.
     */
    private boolean isChronometerStarted = false;
    /**
     * Tracks whether the chronometer is ticking, so onPause stops it only once and onResume
     * restarts it only if it was stopped.
     */
    private boolean isChronometerRunning = false;

    /**
     * Whether the battery text adds an hours estimate; Phone and Watch turn it off and nothing in
     * this class turns it back on.
     */
    private boolean mShowHours = true;

    private RecordSessionPresenter mPresenter;

    private View rootView = null;
    /**
     * Live-stat bindings built by initLiveStatEntries; stays empty until a build runs while the
     * presenter's state reports Phone.
     */
    private List<StatViewEntry> statViewEntries = new ArrayList<>();

    /**
     * The presenter is set directly on the new instance, and this is the only place it is
     * assigned, so a fragment made any other way has none.
     */
    public static ActiveSessionFragment createInstance(RecordSessionPresenter sessionPresenter) {
        final ActiveSessionFragment fragment = new ActiveSessionFragment();

        fragment.mPresenter = sessionPresenter;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        final View view = inflater.inflate(R.layout.fragment_active_session_phone, container, false);

        // Kept so updateDeviceType and updateLiveStats can look up live-stat views after this
        // method returns.
        rootView = view;

        mStopRecordingTextView = (TextView) view.findViewById(R.id.tvStopRecording);
        mStopRecordingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.pauseRecording();

            }
        });
        mStat1TextView = (TextView) view.findViewById(R.id.tvStat1);
        mStat1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.resetMaxSpeed();
            }
        });
        mGetTraceAppTextView = (TextView) view.findViewById(R.id.txt_phone_required);
        mDeviceTypeImageView = (ImageView) view.findViewById(R.id.img_device_type);
        mBatteryImageView = (ImageView) view.findViewById(R.id.ivBattery);
        mBatteryTextView = (TextView) view.findViewById(R.id.txt_battery);
        mStat2TextView = (TextView) view.findViewById(R.id.tvStat2);
        mStat1Label = (TextView) view.findViewById(R.id.tvStat1Label);
        mStat2Label = (TextView) view.findViewById(R.id.tvStat2Label);
        mDeviceInfoView = (RelativeLayout) view.findViewById(R.id.rl_device_info);
        mReconnectingView = (RelativeLayout) view.findViewById(R.id.rl_reconnecting);
        mSessionTimeChronometer = (Chronometer)view.findViewById(R.id.chSessionTime);
        // With "%s" the clock shows the elapsed time alone, and a base of now makes it read 00:00
        // until updateSessionTime moves the base.
        mSessionTimeChronometer.setFormat("%s");
        mSessionTimeChronometer.setBase(SystemClock.elapsedRealtime());
        mSessionTitleTextView = (TextView)view.findViewById(R.id.text_session_title);
        mSessionWaitFixTextView = (TextView)view.findViewById(R.id.text_session_wait);

        // Inherited flag, set only after every view field above has been bound.
        viewInited = true;
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mPresenter.requestUpdate();
        mPresenter.getWeather();

        // Restarts only a clock a session has already started. Chronometer shows elapsedRealtime
        // minus base, so time spent paused still counts once it ticks again.
        if (isChronometerStarted && !isChronometerRunning) {
            mSessionTimeChronometer.start();
            isChronometerRunning = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping only halts display updates; the base is untouched, so session time stays
        // correct across the pause.
        if (isChronometerStarted && isChronometerRunning) {
            mSessionTimeChronometer.stop();
            isChronometerRunning = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public void updateDeviceType(RecordSessionInteractor.DeviceType deviceType) {
        this.deviceType = deviceType;

        switch (deviceType) {
            case Trace:
                mDeviceTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_trace, null));
                break;
            case Phone:
                mDeviceTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_phone, null));
                mShowHours = false;
                break;
            case Watch:
                mShowHours = false;

                // Picks one of two prompt strings from the stored flag, which reads as false when
                // it was never set.
                if (Settings.getBoolean(Settings.KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE, false, getActivity()))
                    mGetTraceAppTextView.setText(getString(R.string.active_session_connect_phone));
                else
                    mGetTraceAppTextView.setText(getString(R.string.active_session_phone_required));

                mDeviceTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch, null));

                // initLiveStatEntries fills the list only when the presenter's state reports
                // Phone; otherwise this call just clears it.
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
            batteryDrawable = getResources().getDrawable(R.drawable.battery_0, null);
            batteryPercentString = "--";
            batteryHoursString = "--";
        }
        else {
            batteryPercentString = String.format(Locale.US, "%d%%", batteryPercent);
            // Scales 8 hours by the percentage. For example, 60 gives 4.80, shown as "60% - 4.80
            // hrs" when hours are on.
            double battHours = batteryPercent / 100.0 * 8.0;
            batteryHoursString = String.format(Locale.US, "%.2f hrs", battHours);

            // Upper bounds are inclusive: 25 picks the 25 icon, 26 the 50 icon and 76 the 100
            // icon. Zero or negative values also get the 25 icon.
            if (batteryPercent <= 25)
                batteryDrawable = getResources().getDrawable(R.drawable.battery_25, null);
            else if (batteryPercent <= 50)
                batteryDrawable = getResources().getDrawable(R.drawable.battery_50, null);
            else if (batteryPercent <= 75)
                batteryDrawable = getResources().getDrawable(R.drawable.battery_75, null);
            else
                batteryDrawable = getResources().getDrawable(R.drawable.battery_100, null);
        }

        mBatteryImageView.setImageDrawable(batteryDrawable);

        if (mShowHours)
            mBatteryTextView.setText(batteryPercentString + " - " + batteryHoursString);
        else
            mBatteryTextView.setText(batteryPercentString);
    }

    public void updateMaxSpeed(Double maxSpeedMps) {
        // A zero or negative speed shows "--", the same as no reading; the label is left
        // unchanged.
        if (maxSpeedMps == null || maxSpeedMps <= 0) {
            mStat1TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.getUnits(getActivity()).equalsIgnoreCase("imperial");
            String speedMaxStr = TraceUnitConverter.formatValue(maxSpeedMps, "speed", isImperial, true);
            mStat1TextView.setText(speedMaxStr);
        }
    }

    public void updateTotalDistance(Double totalDistanceM, boolean isAltitudeValid) {
        // An invalid altitude also blanks the distance. The label is rewritten on every call
        // because calories and altitude share this slot.
        if (totalDistanceM == null || totalDistanceM <= 0 || !isAltitudeValid) {
            mStat2TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.getUnits(getActivity()).equalsIgnoreCase("imperial");
            String distanceStr = TraceUnitConverter.formatValue(totalDistanceM, "distance", isImperial, true);
            mStat2TextView.setText(distanceStr);
        }
        mStat2Label.setText(R.string.action_session_distance);
    }

    public void updateAltitude(Double altitudeM) {
        // Only readings below -5000 m count as missing, so -5000 itself is shown; this slot's
        // label is left as it was.
        if (altitudeM == null || altitudeM < -5000) {
            mStat2TextView.setText("--");
        }
        else {
            boolean isImperial = Settings.isImperial();
            String altitudeStr = TraceUnitConverter.formatValue(altitudeM, "vertical", isImperial, true);
            mStat2TextView.setText(altitudeStr);
        }
    }

    /**
     * sessionStartMillis is the session start in wall-clock epoch millis. Null or 0 reset the
     * chronometer to 00:00.
     */
    public void updateSessionTime(Long sessionStartMillis, Integer sessionLengthSec) {
        Log.d("TPROP", "Update session chrono: "
                + (sessionStartMillis != null ? sessionStartMillis.toString() : "NULL")
                + "/" + (sessionLengthSec != null ? sessionLengthSec.toString() : "NULL"));

        // Null only rebases the display to 00:00 and never starts the clock.
        if (sessionStartMillis == null)
            mSessionTimeChronometer.setBase(SystemClock.elapsedRealtime());
        else {
            long millisToChrono = 0;

            if (sessionStartMillis == 0) {
                millisToChrono = SystemClock.elapsedRealtime();
            }
            else {
                // Convert the wall-clock start time into the elapsedRealtime base used by the chronometer
                long currentTime = System.currentTimeMillis();
                long realTime = SystemClock.elapsedRealtime();
                // (now - elapsed) is the wall-clock time at boot, so subtracting it maps the start
                // onto elapsedRealtime. Example: wall now 10,000,000, elapsed 4,000,000 and start
                // 9,940,000 give base 3,940,000, and the clock reads 01:00.
                millisToChrono = sessionStartMillis - (currentTime - realTime);
                // A start later than now is clamped to now, so the clock shows 00:00 instead of a
                // negative time.
                if (millisToChrono > realTime) millisToChrono = realTime;
            }

            mSessionTimeChronometer.setBase(millisToChrono);

            // Trace devices start the clock only once a non-negative session length arrives; any
            // other type, including a null one, starts it at once. This happens once per instance,
            // and later calls only move the base.
            if ((deviceType != RecordSessionInteractor.DeviceType.Trace
                    || (sessionLengthSec != null && sessionLengthSec >= 0))
                        && !isChronometerStarted) {
                isChronometerRunning = true;
                isChronometerStarted = true;
                mSessionTimeChronometer.start();

                // The session title replaces the waiting message at the moment the clock starts;
                // nothing in this class swaps them back.
                mSessionTitleTextView.setVisibility(View.VISIBLE);
                mSessionWaitFixTextView.setVisibility(View.GONE);
            }
        }
    }

    public void updateCalories(Double calories) {
        if (calories == null || calories <= 0) {
            mStat2TextView.setText("--");
        }
        else {
            // Calories ignore the unit setting: the call always passes true for imperial and false
            // for the last flag.
            String calStr = TraceUnitConverter.formatValue(calories, "integer", true, false);
            mStat2TextView.setText(calStr);
        }
        mStat2Label.setText(R.string.action_session_calories);
    }

    /**
     * No reading shows "--"; zero and below-zero readings are shown. This takes over the first
     * stat slot and its label.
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

        // After each call exactly one of the two panels is visible.
        if (isReconnecting) {
            mReconnectingView.setVisibility(View.VISIBLE);
            mDeviceInfoView.setVisibility(View.GONE);
        }
        else {
            mReconnectingView.setVisibility(View.GONE);
            mDeviceInfoView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears first so repeated calls never duplicate entries. The six entries, each pairing a
     * dataMap key with a format name and a grid cell, are added only when the view exists and the
     * presenter state is Phone.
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
        // Builds the list lazily on the first update; if the state isn't Phone it stays empty, and
        // only the layout's visibility changes below.
        if (statViewEntries.isEmpty())
            initLiveStatEntries(rootView);

        // Needs rootView, so onCreateView must have run first.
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

                // Keys missing from dataMap show "--". Present values use the entry's format name
                // and the current unit setting.
                String statValueStr = statValue != null ? TraceUnitConverter.formatValue(statValue, statViewEntry.format, isImperial, true) : "--";
                statViewEntry.valueView.setText(statValueStr);
            }
        }
    }

    /**
     * One live-stat cell: the dataMap key, the format name given to TraceUnitConverter, and the
     * TextView looked up once at construction.
     */
    private class StatViewEntry {
        String key;
        String format;
        TextView valueView;

        StatViewEntry(View rootView, String key, String format, int viewResourceId) {
            this.key = key;
            this.format = format;
            // The lookup runs within the root passed in, and the cast needs the id to name a
            // TextView.
            this.valueView = (TextView)rootView.findViewById(viewResourceId);
        }
    }
}
