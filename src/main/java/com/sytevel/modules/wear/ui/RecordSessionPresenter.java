/*
 * Decides which session screen an Android activity shows, and feeds each interactor state update
 * into that screen; it implements RecordSessionInteractorOutput so the RecordSessionInteractor set
 * through setInput can call back into it. User actions such as start, pause, finish and mode
 * changes are passed on to the interactor. Each state callback, and several of those actions, runs
 * onRecordSessionStateChanged, which first swaps the fragment in R.id.record_session_frame and
 * then pushes device, battery, GPS and live stats into it. Two local flags, mRecordingPaused and
 * mCompletingSession, override the interactor state when picking the screen. Ambient mode and the
 * lock overlay are tracked beside the fragment, and setInput must be called before any method that
 * uses mInput.
 */
package com.sytevel.modules.wear.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.sytevel.models.wear.ResortData;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.fragments.ActiveSessionFragment;
import com.sytevel.modules.wear.fragments.ActiveSessionFragmentInterface;
import com.sytevel.modules.wear.fragments.AmbientSessionScreen;
import com.sytevel.modules.wear.fragments.ChooseModeFragment;
import com.sytevel.modules.wear.fragments.ConnectingFragment;
import com.sytevel.modules.wear.fragments.SessionResultFragment;
import com.sytevel.modules.wear.fragments.StartSessionFragment;
import com.sytevel.modules.wear.fragments.StopRecordingFragment;
import com.sytevel.modules.wear.fragments.UnlockSessionScreen;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.logic.RecordSessionInteractorOutput;
import com.sytevel.modules.wear.models.SessionStat;

public class RecordSessionPresenter implements RecordSessionInteractorOutput {

    /**
     * Only keeps the activity; mInput stays null until setInput is called, so calling open,
     * startRecording or any state refresh before then fails.
     */
    public RecordSessionPresenter(Activity activity)
    {
        this.mActivity = activity;
    }

    public void open(boolean allowPhone) {
        mInput.open(allowPhone);
    }

    /**
     * Because this returns false, a missing device always leads to ConnectingFragment, never
     * ChooseModeFragment, and the discovery branch in updateVisibleFragmentIfNeeded is never
     * taken.
     */
    @Override
    public boolean isManualMode() {
        return false;
    }

    /**
     * Both flags are cleared first so the next refresh is ruled only by the interactor state. On a
     * Watch with location services off, recording is not started: the dialog cannot be dismissed
     * without OK, which opens the system location settings, and the caller has to call
     * startRecording again afterwards.
     */
    public void startRecording() {
        mRecordingPaused = false;
        mCompletingSession = false;
        if(mInput.getState().deviceType == RecordSessionInteractor.DeviceType.Watch && !mInput.isLocationServiceEnabled())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.enable_gps_title);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }else {

            mInput.startRecording();
        }
    }

    /**
     * Every device type sets mRecordingPaused, but a Trace device is stopped instead of paused.
     * The refresh at the end shows StopRecordingFragment at once, because the local flag alone
     * selects it even before the interactor reports isRecordingPaused.
     */
    public void pauseRecording() {
        RecordSessionInteractor.State state = mInput.getState();
        if(state.deviceType == RecordSessionInteractor.DeviceType.Phone) {
            mRecordingPaused = true;
            mCompletingSession = false;
            mInput.pauseRecording();
        }
        else if(state.deviceType == RecordSessionInteractor.DeviceType.Trace)
        {
            mRecordingPaused = true;
            mCompletingSession = false;
            mInput.stopRecording();
        }else {
            mRecordingPaused = true;
            mCompletingSession = false;
            mInput.pauseRecording();
        }

        onRecordSessionStateChanged(mInput.getState());
    }

    public void resumeRecording() {
        mRecordingPaused = false;
        mCompletingSession = false;
        mInput.resumeRecording();
    }

    /**
     * Setting mCompletingSession gives SessionResultFragment priority over every other screen, so
     * the results stay up even after later state updates until doneWithSessionResults clears the
     * flag.
     */
    public void finishSession () {

        mRecordingPaused = false;
        mCompletingSession = true;
        mInput.finishRecording();
    }

    /**
     * Clearing both flags and refreshing lets the screen fall back to whatever the current state
     * calls for, usually StartSessionFragment when nothing is recording.
     */
    public void doneWithSessionResults()
    {
        mRecordingPaused = false;
        mCompletingSession = false;

        this.onRecordSessionStateChanged(mInput.getState());
    }

    public void resetMaxSpeed() {
        mInput.resetMaxSpeed();
    }

    public void requestUpdate() {
        onRecordSessionStateChanged(mInput.getState());
    }

    public void getWeather()
    {
        mInput.getWeather();
    }

    public void getSessionResults()
    {
        mInput.getSessionResults();
    }

    /**
     * Switches the screen first, so the update helpers below work on the fragment that matches
     * this state; each helper acts only if mFragment is its own type. While in ambient mode the
     * fragment is left alone and only the ambient screen gets the device type.
     */
    @Override
    public void onRecordSessionStateChanged(RecordSessionInteractor.State state) {
        try{
            updateVisibleFragmentIfNeeded(state);

            if(mFragment != null && mFragment.isAdded() && !ambientMode) {
                updateStartSessionFragment(state);
                updateActiveSessionFragment(state);
                updateSessionResultsFragment(state);
                updateStopRecordingFragment(state);
            }

            if(ambientSessionScreen != null)
                ambientSessionScreen.updateDeviceType(state.deviceType);
        }catch (IllegalStateException illegalState)
        {

        }

    }

    /**
     * Uses an exact class match, so weather is shown only while the start screen is current; a
     * subclass would not match.
     */
    @Override
    public void onWeatherInfoChanged(Integer temperature, String condition)
    {
        if(mFragment != null && mFragment.isAdded() && mFragment.getClass().equals(StartSessionFragment.class)) {
            StartSessionFragment startSessionFragment = (StartSessionFragment)mFragment;
            startSessionFragment.updateWeather(temperature, condition);
        }
    }

    @Override
    public void onSessionSummaryReady(SessionStat [] sessionSummary) {
        if(mFragment.getClass().equals(SessionResultFragment.class))
        {
            SessionResultFragment sessionResultFragment = (SessionResultFragment)mFragment;
            sessionResultFragment.setWatchStats(sessionSummary);
        }
    }

    /**
     * Live stats go to any screen implementing ActiveSessionFragmentInterface; when the results
     * screen is up, the same stats fill in its totals instead.
     */
    @Override
    public void onTrToolStatsUpdate(TrToolStatCollection sessionStats) {
        if(mFragment != null && mFragment instanceof ActiveSessionFragmentInterface) {
            ActiveSessionFragmentInterface activeSessionFragment = (ActiveSessionFragmentInterface) mFragment;
            activeSessionFragment.updateLiveStats(sessionStats);
        }
        else if(mFragment != null && mFragment.getClass().equals(SessionResultFragment.class))
        {
            SessionResultFragment sessionResultFragment = (SessionResultFragment)mFragment;
            sessionResultFragment.updateResults(sessionStats);
        }
    }

    @Override
    public void onResortData(ResortData resortData)
    {
        this.resortData = resortData;
    }

    /**
     * Picks the screen in a fixed order: results while completing, then the stop screen if either
     * the interactor or the local flag says paused, then connecting during manual discovery for
     * non-Watch devices, then the active screen if recording, else the start screen. Example:
     * recording=true, isRecordingPaused=true and mCompletingSession=false gives
     * StopRecordingFragment. A fragment is created only when the current one is of another type,
     * so repeated updates keep the same instance.
     */
    private void updateVisibleFragmentIfNeeded(RecordSessionInteractor.State state)
    {
        if(state.deviceType != RecordSessionInteractor.DeviceType.Unknown) {
            // We have connected device

            if(mCompletingSession)
            {
                if(mFragment == null || ! mFragment.getClass().equals(SessionResultFragment.class)) {
                    SessionResultFragment sessionResultFragment = SessionResultFragment.createInstance(this);
                    setFragment(sessionResultFragment);
                }
            }
            else if((state.isRecordingPaused != null && state.isRecordingPaused) || mRecordingPaused)
            {
                if(mFragment == null || ! mFragment.getClass().equals(StopRecordingFragment.class)) {
                    StopRecordingFragment stopRecordingFragment = StopRecordingFragment.createInstance(this);
                    setFragment(stopRecordingFragment);
                }
            }
            else if(state.inDiscovery && isManualMode() && state.deviceType != RecordSessionInteractor.DeviceType.Watch)
            {
                if (mFragment == null || !mFragment.getClass().equals(ConnectingFragment.class)) {
                    ConnectingFragment connectingFragment = new ConnectingFragment();
                    setFragment(connectingFragment);
                }
            }else
            {
                if(state.recording != null && state.recording)
                {
                    if(mFragment == null || !(mFragment instanceof ActiveSessionFragmentInterface))
                    {
                        ActiveSessionFragment activeSessionFragment = ActiveSessionFragment.createInstance(this);
                        setFragment(activeSessionFragment);

                        // Called after setFragment, which itself only unlocks, so the lock overlay
                        // goes up when the active screen first appears.
                        doLock();
                    }
                }else {
                    if (mFragment == null || !mFragment.getClass().equals(StartSessionFragment.class)) {
                        StartSessionFragment sessionFragment = StartSessionFragment.createInstance(this);
                        setFragment(sessionFragment);
                    }
                }
            }
        }else{
            // We don't have connected device

            if(this.isManualMode()) {
                if (mFragment == null || !mFragment.getClass().equals(ChooseModeFragment.class)) {
                    ChooseModeFragment chooseModeFragment = ChooseModeFragment.createInstance(this);
                    setFragment(chooseModeFragment);
                }
            }else
            {
                if(mFragment == null || !mFragment.getClass().equals(ConnectingFragment.class))
                {
                    ConnectingFragment connectingFragment = new ConnectingFragment();
                    setFragment(connectingFragment);
                }
            }
        }
    }

    /**
     * The first fragment is added to the empty frame and later ones replace it. The commit is
     * scheduled rather than run at once, but mFragment is updated right away, so the next refresh
     * already compares against the new fragment.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fm = mActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mFragment == null) {
            ft.add(R.id.record_session_frame, fragment);
        } else {
            ft.replace(R.id.record_session_frame, fragment);
        }
        ft.commit();

        // Hold a reference for later use.
        mFragment = fragment;
        // Any screen other than the active session removes the lock overlay.
        if(!(mFragment instanceof ActiveSessionFragmentInterface)) {
            doUnlock();
        }
    }

    private void updateStopRecordingFragment(RecordSessionInteractor.State state){
        if(mFragment != null && mFragment.getClass().equals(StopRecordingFragment.class))
        {
            StopRecordingFragment stopRecordingFragment = (StopRecordingFragment)mFragment;
            stopRecordingFragment.updateReconnecting(state.reconnecting);
        }
    }

    private void updateStartSessionFragment(RecordSessionInteractor.State state) {
        if(mFragment != null && mFragment.getClass().equals(StartSessionFragment.class))
        {
            StartSessionFragment startSessionFragment = (StartSessionFragment)mFragment;
            startSessionFragment.updateDeviceType(state.deviceType);
            startSessionFragment.updateBattery(state.batteryLevel);
            startSessionFragment.updateGPSSignalStrength(state.gpsSignalStrength);
            startSessionFragment.updateStartButton(state.canRecord);
            startSessionFragment.updateReconnecting(state.reconnecting);
        }
    }

    private void updateActiveSessionFragment(RecordSessionInteractor.State state) {
        if(mFragment != null && mFragment instanceof ActiveSessionFragmentInterface)
        {
            ActiveSessionFragmentInterface activeSessionFragment = (ActiveSessionFragmentInterface)mFragment;
            updateActiveSessionObject(state, activeSessionFragment);
        }
    }

    /**
     * Shared by the active fragment and the ambient screen, both used through
     * ActiveSessionFragmentInterface. The app_sport_string resource picks the layout: "snow", in
     * any case, shows max speed and altitude; otherwise the Watch shows distance, the Phone
     * calories and the Trace distance. A device type with no case, such as Unknown, gets only
     * device type, session time and battery.
     */
    private void updateActiveSessionObject(RecordSessionInteractor.State state, ActiveSessionFragmentInterface activeSessionFragment) {

        boolean isSkinPackSnow = mActivity.getString(R.string.app_sport_string).equalsIgnoreCase("snow");

        activeSessionFragment.updateDeviceType(state.deviceType);

        activeSessionFragment.updateSessionTime(state.sessionStartedRecordingAt, state.sessionLengthSec);
        activeSessionFragment.updateBattery(state.batteryLevel);

        if(isSkinPackSnow)
        {
            switch (state.deviceType)
            {
                case Watch:
                    activeSessionFragment.updateMaxSpeed(state.sessionMaxSpeed);
                    activeSessionFragment.updateAltitude(state.sessionAltitude);
                    break;
                case Phone:
                    activeSessionFragment.updateMaxSpeed(state.sessionMaxSpeed);
                    activeSessionFragment.updateAltitude(state.sessionAltitude);
                    break;
                case Trace:
                    activeSessionFragment.updateMaxSpeed(state.sessionMaxSpeed);
                    activeSessionFragment.updateAltitude(state.sessionAltitude);
                    activeSessionFragment.updateReconnecting(state.reconnecting);
                    break;

            }
        }else{
            switch (state.deviceType)
            {
                case Watch:
                    activeSessionFragment.updateMaxSpeed(state.sessionMaxSpeed);
                    // The Watch always passes true as the GPS-fix flag, while Trace passes its
                    // real gpsHasFix.
                    activeSessionFragment.updateTotalDistance(state.sessionDistance, true);
                    break;
                case Phone:
                    activeSessionFragment.updateMaxSpeed(state.sessionMaxSpeed);
                    activeSessionFragment.updateCalories(state.sessionCalories);
                    break;
                case Trace:
                    activeSessionFragment.updateMaxSpeed(state.sessionMaxSpeed);
                    activeSessionFragment.updateTotalDistance(state.sessionDistance,state.gpsHasFix);
                    // Only the Trace branch reports reconnecting, in both layouts.
                    activeSessionFragment.updateReconnecting(state.reconnecting);
                    break;

            }
        }
    }

    private void updateSessionResultsFragment(RecordSessionInteractor.State state) {

        if(mFragment != null && mFragment.getClass().equals(SessionResultFragment.class))
        {
            SessionResultFragment srf = (SessionResultFragment)mFragment;
            srf.updateDeviceType(state.deviceType);
        }
    }

    /**
     * A new ambient screen is created on each entry and bound to the ambient_layout view. While
     * recording it gets the full live stats; otherwise only battery. The lock overlay is removed
     * because doLock never shows it in ambient mode.
     */
    @Override
    public void onEnterAmbient(RecordSessionInteractor.State state){
        this.ambientMode = true;
        ambientSessionScreen = AmbientSessionScreen.createInstance(this, mActivity, mActivity.findViewById(R.id.ambient_layout));

        ambientSessionScreen.onEnterAmbient();

        if(state.recording != null && state.recording == true)
        {
            updateActiveSessionObject(state, ambientSessionScreen);
        }else {
            ambientSessionScreen.updateBattery(state.batteryLevel);

        }
        doUnlock();
    }

    /**
     * Needs a prior onEnterAmbient, since ambientSessionScreen is used without a null check.
     * ambientMode is cleared before the refresh so the fragment updates that were skipped in
     * ambient mode run again, and the lock returns if the active screen is current.
     */
    @Override
    public void onExitAmbient(RecordSessionInteractor.State state){
        this.ambientMode = false;
        ambientSessionScreen.onExitAmbient();
        onRecordSessionStateChanged(state);
        if(mFragment instanceof ActiveSessionFragmentInterface) {
            doLock();
        }
    }

    /**
     * Recording shows live stats; not recording and explicitly not paused resets the screen to
     * defaults; paused or unknown leaves the last values in place. Battery is refreshed in every
     * case.
     */
    @Override
    public void onUpdateAmbient(RecordSessionInteractor.State state){

        if(null != ambientSessionScreen)
        {
            if(state.recording != null) {
                if (state.recording == true) {
                    updateActiveSessionObject(state, ambientSessionScreen);
                } else if (state.isRecordingPaused != null && state.isRecordingPaused == false) {
                    ambientSessionScreen.updateToDefaults();
                }
            }
            ambientSessionScreen.updateBattery(state.batteryLevel);

            ambientSessionScreen.onUpdateAmbient();
        }
    }

    public void doUnlock(){
        if(null != unlockSessionScreen) {
            unlockSessionScreen.hide();
        }
    }

    /**
     * The overlay appears only over the active session screen outside ambient mode; it is created
     * once over the mainFrame view and reused, and in any other case it is hidden.
     */
    public void doLock(){
        if(mFragment instanceof ActiveSessionFragmentInterface && ambientMode == false) {
            if(null == unlockSessionScreen) {
                unlockSessionScreen = UnlockSessionScreen.createInstance(this, mActivity, mActivity.findViewById(R.id.mainFrame));
            }

            unlockSessionScreen.show();
        }
        else
        {
            doUnlock();
        }
    }

    public void setWatchMode(){
        mInput.setWatchMode();
    }

    public void setPhoneMode(){
        mInput.setPhoneMode();
    }
    public void setTraceMode(){
        mInput.setTraceMode();
    }

    public void setInput(RecordSessionInteractor input)
    {
        mInput = input;
    }

    public RecordSessionInteractor.State getState() {
        return mInput.getState();
    }

    /**
     * Reads resort data from the interactor state on each call, not from the resortData field set
     * by onResortData.
     */
    public ResortData getResortData()
    {
        return mInput.getState().resortData;
    }

    /**
     * Set by the presenter's own pause action; either this or the interactor's isRecordingPaused
     * selects the stop screen.
     */
    private boolean mRecordingPaused = false;
    /**
     * True from finishSession until doneWithSessionResults, or until a start, pause or resume call
     * clears it; while set, the results screen wins over every other state.
     */
    private boolean mCompletingSession = false;
    private boolean ambientMode = false;
    private ResortData resortData = null;

    private RecordSessionInteractor mInput;
    /**
     * The fragment last committed to record_session_frame; null only before the first setFragment,
     * which decides between add and replace.
     */
    private Fragment mFragment = null;
    private Activity mActivity;
    private AmbientSessionScreen ambientSessionScreen;
    private UnlockSessionScreen unlockSessionScreen;
}
