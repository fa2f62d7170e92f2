/*
 * Shows the pre-recording status screen and starts a session through the presenter. The presenter
 * is supplied by createInstance, and the start button and onResume both call it. onCreateView
 * binds the device, battery, GPS, weather and reconnect views. The public update methods then
 * redraw those views, so they work only after the view exists. updateDeviceType also sets
 * showHours, which changes how later updateBattery calls format their text.
 */
package com.sytevel.modules.wear.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;

import java.util.Locale;

public class StartSessionFragment extends BaseFragment {

    private ImageView mDeviceTypeImageView;
    private Button mStartButton;
    private ImageView mBatteryImageView;
    private TextView mBatteryTextView;
    private ImageView mGpsImageView;
    private TextView mGpsLabelTextView;
    private ImageView mWeatherImageView;
    private TextView mTemperatureTextView;

    private RecordSessionPresenter mPresenter;
    private RelativeLayout mReconnectingView;
    private RelativeLayout mDeviceInfoView;

    // aux needed to display hours
    private boolean showHours = true;

    /**
     * Create a new instance of StartSessionFragment bound to the given presenter.
     * @param presenter
     */
    public static StartSessionFragment createInstance(RecordSessionPresenter presenter) {
        // createInstance is the only place in this class that sets mPresenter, and both onResume
        // and the start button use it.
        StartSessionFragment fragment = new StartSessionFragment();
        fragment.mPresenter = presenter;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the container
        // adds it.
        View view = inflater.inflate(R.layout.fragment_start_session, container, false);

        mDeviceTypeImageView = (ImageView) view.findViewById(R.id.img_device_type);
        mStartButton = (Button) view.findViewById(R.id.buttonStartSession);
        // Starting a recording is left to the presenter; the button's enabled state is set
        // separately by updateStartButton.
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.startRecording();
            }
        });
        mBatteryImageView = (ImageView) view.findViewById(R.id.ivBattery);
        mBatteryTextView = (TextView) view.findViewById(R.id.txt_battery);
        mGpsLabelTextView = (TextView) view.findViewById(R.id.tvGPS);
        mGpsImageView = (ImageView) view.findViewById(R.id.ivGPS);
        mWeatherImageView = (ImageView) view.findViewById(R.id.ivWeather);
        mDeviceInfoView = (RelativeLayout) view.findViewById(R.id.rl_device_info);
        mReconnectingView = (RelativeLayout) view.findViewById(R.id.rl_reconnecting);
        mTemperatureTextView = (TextView) view.findViewById(R.id.tvTemperature);

        // Sets the flag inherited from BaseFragment only after every view reference below has been
        // bound.
        viewInited = true;

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume asks the presenter for fresh state and weather, so the screen is refreshed
        // after returning from the background.
        mPresenter.requestUpdate();

        mPresenter.getWeather();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void updateDeviceType(RecordSessionInteractor.DeviceType deviceType) {
        // Apart from the device icon, each type only hides widgets, and nothing in this class
        // makes them visible again, so a later Trace call does not restore views hidden by Watch
        // or Phone.
        switch (deviceType) {
            case Trace:
                mDeviceTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_trace, null));
                break;
            case Watch:
                mDeviceTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_watch, null));
                // A Watch shows neither weather, temperature nor GPS.
                mWeatherImageView.setVisibility(View.GONE);
                mTemperatureTextView.setVisibility(View.GONE);
                mGpsImageView.setVisibility(View.GONE);
                mGpsLabelTextView.setVisibility(View.GONE);
                break;
            case Phone:
                mDeviceTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_phone, null));
                mGpsImageView.setVisibility(View.GONE);
                mGpsLabelTextView.setVisibility(View.GONE);
                // Once a Phone type has been applied, updateBattery shows only the percentage for
                // the rest of this fragment's life.
                showHours = false;
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateBattery(Integer batteryLevel) {
        // When batteryLevel is null, the icon is battery_0 and the texts stay "--".
        Drawable img  = null;
        String percent = "--";
        String hours = "--";

        if (batteryLevel == null) {
            img = getResources().getDrawable(R.drawable.battery_0, null);
        } else {
            // percentage
            percent = String.format(Locale.US,"%d%%", batteryLevel);
            // calc hours for a 8-hour battery life
            hours = String.format(Locale.US, "%.2f hrs", 8 * (batteryLevel / 100.0));

            // Upper bounds are inclusive, so 25 gives battery_25. A level of 60 gives "60%", 8 *
            // 0.6 = "4.80 hrs" and battery_75, and any value of 25 or less, negatives included,
            // gives battery_25.
            if (batteryLevel <= 25)
                img = getResources().getDrawable(R.drawable.battery_25, null);
            else if (batteryLevel <= 50)
                img = getResources().getDrawable(R.drawable.battery_50, null);
            else if (batteryLevel <= 75)
                img = getResources().getDrawable(R.drawable.battery_75, null);
            else
                img = getResources().getDrawable(R.drawable.battery_100, null);
        }

        mBatteryImageView.setImageDrawable(img);
        // Example output with showHours true is "60% - 4.80 hrs".
        if (showHours)
            mBatteryTextView.setText(percent + " - " + hours);
        else //  for Phone devices we only show the percentage
            mBatteryTextView.setText(percent);
    }

    public void updateGPSSignalStrength(Integer percentage) {
        // Null and negative inputs are treated as 0, so they show the empty signal icon.
        if (percentage == null || percentage < 0)
            percentage = 0;

        // The bands are 0, 1 to 14, 15 to 22, 23 to 29, and 30 or more. For example, 20 selects
        // signal_50.
        if (percentage == 0)
        {
            mGpsImageView.setImageDrawable(getResources().getDrawable(R.drawable.signal_0, null));
        } else
        if(percentage < 15) {
            mGpsImageView.setImageDrawable(getResources().getDrawable(R.drawable.signal_25, null));
        } else
        if(percentage < 23) {
            mGpsImageView.setImageDrawable(getResources().getDrawable(R.drawable.signal_50, null));
        } else
        if(percentage < 30) {
            mGpsImageView.setImageDrawable(getResources().getDrawable(R.drawable.signal_75, null));
        } else {
            mGpsImageView.setImageDrawable(getResources().getDrawable(R.drawable.signal_100, null));
        }
    }

    public void updateStartButton(Boolean canRecord) {
        // A null Boolean disables the button, the same as false.
        if (canRecord != null && canRecord) {
            mStartButton.setEnabled(true);
        } else {
            mStartButton.setEnabled(false);
        }
    }

    public void updateWeather(Integer temp, String icon){
        // A null temperature leaves the current text unchanged, and a null icon leaves the current
        // image unchanged, so the two can be updated separately.
        if(temp!=null) {
            String tempText;
            if (Settings.isImperial())
                tempText = temp + "°";
            else {
                // The input is taken as Fahrenheit and converted with integer division, which
                // truncates toward zero. For example, 50 gives 5 * 18 / 9 = 10, and 33 gives 5 / 9
                // = 0.
                int celciusTmp = 5*(temp-32)/9;
                tempText = celciusTmp + "°";
            }
            mTemperatureTextView.setText(tempText);
        }
        // The null check matters because getIconDrawable switches on the string, and a switch on a
        // null String throws NullPointerException.
        if(icon!=null){
            int drawable = getIconDrawable(icon);
            mWeatherImageView.setImageDrawable(getResources().getDrawable(drawable, null));
        }
    }

    public void updateReconnecting(boolean isReconnecting) {
        // The reconnecting panel and the device info panel are always toggled as a pair, so
        // exactly one of them is visible.
        if (isReconnecting) {
            mReconnectingView.setVisibility(View.VISIBLE);
            mDeviceInfoView.setVisibility(View.GONE);
        } else {
            mReconnectingView.setVisibility(View.GONE);
            mDeviceInfoView.setVisibility(View.VISIBLE);
        }
    }

    private int getIconDrawable(String iconCode) {
        int iconRes;
        // Several codes share one drawable, and any code not listed falls back to weather_clouds,
        // so an unexpected string never fails.
        switch (iconCode) {
            case "01d":
                iconRes = R.drawable.weather_sun;
                break;
            case "02d":
                iconRes = R.drawable.weather_partly_cloudly;
                break;
            case "03d":
                iconRes = R.drawable.weather_clouds;
                break;
            case "04d":
                iconRes = R.drawable.weather_clouds;
                break;
            case "09d":
                iconRes = R.drawable.weather_rain;
                break;
            case "10d":
                iconRes = R.drawable.weather_partly_cloudy_rain;
                break;
            case "11d":
                iconRes = R.drawable.weather_lightning;
                break;
            case "13d":
                iconRes = R.drawable.weather_snow;
                break;
            case "50d":
                iconRes = R.drawable.weather_little_rain;
                break;
            case "01n":
                iconRes = R.drawable.weather_moon;
                break;
            case "02n":
                iconRes = R.drawable.weather_cloudy_moon;
                break;
            case "03n":
                iconRes = R.drawable.weather_clouds;
                break;
            case "04n":
                iconRes = R.drawable.weather_clouds;
                break;
            case "09n":
                iconRes = R.drawable.weather_rain;
                break;
            case "10n":
                iconRes = R.drawable.weather_rain;
                break;
            case "11n":
                iconRes = R.drawable.weather_lightning;
                break;
            case "13n":
                iconRes = R.drawable.weather_snow;
                break;
            case "50n":
                iconRes = R.drawable.weather_little_rain;
                break;
            default:
                iconRes = R.drawable.weather_clouds;
        }

        return iconRes;
    }
}
