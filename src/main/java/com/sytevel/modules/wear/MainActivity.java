/*
 * Sets up the wearable main screen. onCreate first sets up logging, sets the default Realm
 * configuration and inflates the watch layout. Once the layout stub has inflated, setupUI wires a
 * record-session presenter and interactor, adds three stat fragments and positions the pager. A
 * background Play Store check then decides whether those three frames stay visible. Lifecycle and
 * ambient callbacks are forwarded to the shared interactor, which stays null until setupUI has
 * run.
 */
package com.sytevel.modules.wear;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;

import com.sytevel.core.util.DefaultLogImpl;
import com.sytevel.core.util.ExLog;
import com.sytevel.modules.wear.fragments.ExitFragment;
import com.sytevel.modules.wear.fragments.LatestSessionFragment;
import com.sytevel.modules.wear.fragments.LeaderboardFragment;
import com.sytevel.modules.wear.fragments.ProgressionStatsFragment;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.models.Migration;
import com.sytevel.modules.wear.models.TraceModelRealmModule;
import com.sytevel.modules.wear.ui.HorizontalPager;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;
import com.sytevel.modules.wear.utils.TraceController;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MainActivity extends WearableActivity implements HorizontalPager.OnScreenSwitchListener
{
    private static final String TAG = "MainActivity";

    /**
     * PLAY_STORE_AVAILABILITY_PATH is declared further down but is a compile-time constant, so it
     * is inlined here. If it stopped being a constant, this static initializer would read it as
     * null.
     */
    public static final Uri PLAY_STORE_AVAILABILITY_URI =
            new Uri.Builder().scheme("content")
                    .authority("com.google.android.wearable.settings")
                    .path(MainActivity.PLAY_STORE_AVAILABILITY_PATH)
                    .build();
    public static final String KEY_PLAY_STORE_AVAILABILITY = "play_store_availability";

    /**
     * These codes are compared with the int that getPlayStoreAvailability reads from column 1 of
     * the settings cursor.
     */
    public static final int PLAY_STORE_AVAILABILITY_UNKNOWN = 0;
    public static final int PLAY_STORE_AVAILABLE = 1;
    public static final int PLAY_STORE_UNAVAILABLE = 2;

    public static final String PLAY_STORE_AVAILABILITY_PATH = "play_store_availability";

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Written by the AsyncTask's background thread and read in onPostExecute on the main thread,
     * which AsyncTask runs only after doInBackground finishes.
     */
    private int playAvailability = PLAY_STORE_AVAILABILITY_UNKNOWN;

    ///////////////////////////////////////////////////////////////////////////
    // WearableActivity callbacks

    private RecordSessionInteractor mRecordSessionInteractor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The screens are not restored: their presenters live in fields that a saved state does not
        // keep, and setupUI builds every screen anew.
        super.onCreate(null);

        // Logging is set up before any other work.
        ExLog.initLog(this, new DefaultLogImpl());

        // Realm requires the default configuration to be set before any Realm.getDefaultInstance()
        // call, so it is set before the layout and fragments exist.
        setupRealmDatabase();

        setContentView(R.layout.activity_main);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The stub inflates its layout asynchronously, so setupUI waits for this callback to be
        // sure the frames and the pager exist.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                setupUI();
            }
        });

        // For Android >= 6.0, we need to ask for Location (ACCESS_COARSE) to the user
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "requesting ACCESS_COARSE_LOCATION");

            // Asks only when the permission is missing; the answer arrives in
            // onRequestPermissionsResult under PERMISSION_REQUEST_COARSE_LOCATION.
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }

        // Matched by the onDestroy call on the same singleton in this activity's onDestroy.
        TRCPhoneMsgManager.getInstance(this).onCreate();

        // Enables Always-on
        setAmbientEnabled();
    }

    /**
     * Builds the objects that depend on inflated views. It runs from the stub callback, so the
     * interactor field stays null until then.
     */
    private void setupUI()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        TraceController recordSessionController = new TraceController(this);
        recordSessionController.setup();

        // Presenter and interactor reference each other: the interactor takes the presenter in its
        // constructor, and the presenter gets the interactor through setInput before open is
        // called.
        RecordSessionPresenter rsPresenter = new RecordSessionPresenter(this);
        mRecordSessionInteractor = new RecordSessionInteractor(getApplicationContext(), locationManager, sensorManager, recordSessionController, TRCPhoneMsgManager.getInstance(this), rsPresenter);
        rsPresenter.setInput(mRecordSessionInteractor);
        rsPresenter.open(getResources().getBoolean(R.bool.app_allow_trace_recording));

        {
            // Each fragment gets its own frame and transaction; disableScreensByPlayStore later
            // toggles the visibility of these same three frames.
            Fragment latestSessionFragment = LatestSessionFragment.createInstance(getApplicationContext());
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction()
                    .add(R.id.latest_session_frame, latestSessionFragment)
                    .commit();
        }

        {
            Fragment progressionStatsFragment = ProgressionStatsFragment.createInstance(getApplicationContext());
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction()
                    .add(R.id.progression_stat_frame, progressionStatsFragment)
                    .commit();
        }

        {
            Fragment leaderboardFragment = LeaderboardFragment.createInstance(getApplicationContext());
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction()
                    .add(R.id.leaderboards_frame, leaderboardFragment)
                    .commit();
        }

        HorizontalPager pager = (HorizontalPager) findViewById(R.id.hPager);
        // Starts on screen 1. Screen 0 is where onScreenSwitched makes the exit fragment start
        // waiting.
        pager.setCurrentScreen(1, false);
        pager.setOnScreenSwitchListener(this);

        // The content resolver query runs off the main thread; the frames are only touched in
        // onPostExecute, back on the main thread.
        new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    playAvailability = getPlayStoreAvailability(MainActivity.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    disableScreensByPlayStore();
                }
            }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the coarse-location request code is handled; any other code falls through and does
        // nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "coarse location permission granted!");
                } else {

                    Log.d(TAG, "coarse location permission NOT granted!");

                    // On denial or cancellation, shows an informational dialog. The OK button has
                    // no listener and only dismisses the dialog, and the dismiss callback does
                    // nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.ble_prompt_response_title));
                    builder.setMessage(getString(R.string.ble_prompt_response_msg));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();

        // onResume can run before the stub finishes inflating, when setupUI has not yet created
        // the interactor.
        if (mRecordSessionInteractor != null) {
            mRecordSessionInteractor.open(getResources().getBoolean(R.bool.app_allow_trace_recording));
        }
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause");
        super.onPause();

        if (mRecordSessionInteractor != null) {
            mRecordSessionInteractor.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Tears down the phone message manager and closes the interactor before the framework's
        // own teardown.
        TRCPhoneMsgManager.getInstance(this).onDestroy();

        if (mRecordSessionInteractor != null) {
            mRecordSessionInteractor.close();
        }

        super.onDestroy();
    }

    public void connect() {
    }

    @Override
    public void onScreenSwitched(int screen)
    {
        FragmentManager fm = getFragmentManager();
        // Looked up by id. If no such fragment exists, screen switches are ignored.
        ExitFragment fragment = (ExitFragment)fm.findFragmentById(R.id.fragment_exit);

        if (fragment != null) {

            // For example, swiping from screen 1 to 0 calls startWaiting, and swiping back to 1
            // calls stopWaiting; any screen other than 0 stops waiting.
            if (screen == 0) {

                fragment.startWaiting();

            } else {

                fragment.stopWaiting();
            }
        }
    }

    private void setupRealmDatabase()
    {
        // Stored data is at schema version 9; when an existing file is older, Realm runs
        // Migration. The default module is combined with TraceModelRealmModule so both sets of
        // model classes belong to the schema.
        RealmConfiguration config = new RealmConfiguration.Builder(this)
                .schemaVersion(9)
                .setModules(Realm.getDefaultModule(), new TraceModelRealmModule())
                .migration(new Migration())
                .build();

        Realm.setDefaultConfiguration(config);

        // Opens an instance once so that the file is created or migrated now, logs its path, and
        // releases it straight away.
        Realm realm = Realm.getDefaultInstance();
        String path = realm.getPath();
        Log.d("ARApplication", path);
        realm.close();
    }


    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        Log.d(TAG, "Entering Ambient mode");

        // The pager is hidden before the interactor switches to ambient; onExitAmbient reverses
        // this, with the interactor first and the pager shown last.
        HorizontalPager hPager = (HorizontalPager) findViewById(R.id.hPager);
        hPager.setVisibility(View.GONE);

        mRecordSessionInteractor.onEnterAmbient();

        super.onEnterAmbient(ambientDetails);
    }

    @Override
    public void onExitAmbient() {
        Log.d(TAG, "Leaving Ambient mode");
        super.onExitAmbient();

        mRecordSessionInteractor.onExitAmbient();

        HorizontalPager hPager = (HorizontalPager) findViewById(R.id.hPager);
        hPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateAmbient() {
        Log.d(TAG, "Updating screen in ambient mode");
        super.onUpdateAmbient();
        mRecordSessionInteractor.onUpdateAmbient();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Play Store availability stuff
    ///////////////////////////////////////////////////////////////////////////

    private static int getPlayStoreAvailability(Context context) {
        Log.d(TAG, "Check for Play Store availability");

        // Remains UNKNOWN when the provider returns no cursor or no row carries the matching name.
        int playAvailability = PLAY_STORE_AVAILABILITY_UNKNOWN;
        Cursor cursor = context.getContentResolver().query(
                PLAY_STORE_AVAILABILITY_URI, null, null, null, null);
        if (cursor != null) {
            try {
                // Rows hold a name in column 0 and a value in column 1, and the first matching row
                // wins. For example, the row ("play_store_availability", 2) yields
                // PLAY_STORE_UNAVAILABLE.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (PLAY_STORE_AVAILABILITY_PATH.equals(name)) {
                        playAvailability = cursor.getInt(1);
                        break;
                    }
                }
            } finally {
                // The finally block closes the cursor even if reading a column throws.
                cursor.close();
            }

            Log.d(TAG, "Play store availability result=" + playAvailability);
        }
        return playAvailability;
    }

    private void disableScreensByPlayStore()
    {
        // Latest session, leaderboards and progression stats are hidden when the Play Store is unavailable
        int[] frameIds = {R.id.latest_session_frame, R.id.leaderboards_frame, R.id.progression_stat_frame};
        for (int frameId : frameIds)
        {
            View frame = findViewById(frameId);
            // Only UNAVAILABLE (2) hides the frames. UNKNOWN (0), for example after a failed
            // query, and AVAILABLE (1) both leave them visible.
            frame.setVisibility((playAvailability == PLAY_STORE_UNAVAILABLE ? View.GONE : View.VISIBLE));
        }
    }
}
