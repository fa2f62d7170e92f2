/*
 * Callbacks through which RecordSessionInteractor reports recording state, weather, stats, resort
 * data, ambient-mode changes and the session summary to its view; isManualMode is queried by the
 * interactor rather than being a notification.
 */
package com.sytevel.modules.wear.logic;

import com.sytevel.models.wear.ResortData;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.models.SessionStat;

public interface RecordSessionInteractorOutput {
    void onRecordSessionStateChanged(RecordSessionInteractor.State state);

    void onWeatherInfoChanged(Integer weatherResId, String conditionsDescr);

    void onTrToolStatsUpdate(TrToolStatCollection trToolStats);

    void onResortData(ResortData resortData);

    void onExitAmbient(RecordSessionInteractor.State state);

    void onEnterAmbient(RecordSessionInteractor.State state);

    void onUpdateAmbient(RecordSessionInteractor.State state);

    void onSessionSummaryReady(SessionStat[] sessionStats);

    boolean isManualMode();
}
