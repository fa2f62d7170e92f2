/*
 * Feeds the latest-session screen from two sources: stats the phone sends back as a
 * LatestSessionStatsReceivedEvent, and the newest WatchSession stored locally in Realm. refresh
 * merges them by keeping whichever collection has the later date, saves that resort name in
 * Settings and pushes the result to the presenter. onResume and onPause tie EventBus registration
 * to the screen's lifecycle. requestStats asks the phone only when it is connected and the
 * RequestDelay allows a send.
 */
package com.sytevel.modules.wear.logic;

import android.content.Context;

import com.sytevel.models.LocationLoggingStateEvent;
import com.sytevel.models.wear.RecordMode;
import com.sytevel.models.wear.StatEntry;
import com.sytevel.models.wear.VisitStatCollection;
import com.sytevel.modules.wear.events.LatestSessionStatsReceivedEvent;
import com.sytevel.modules.wear.events.WatchSessionSavedEvent;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.models.User;
import com.sytevel.modules.wear.models.WatchSession;
import com.sytevel.modules.wear.ui.LatestSessionPresenter;
import com.sytevel.modules.wear.utils.RequestDelay;
import com.sytevel.modules.wear.utils.TRCPhoneMsgListener;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

public class LatestSessionInteractor implements TRCPhoneMsgListener {
    private Context context;
    private LatestSessionPresenter presenter;
    private TRCPhoneMsgManager phoneMsgManager;
    /**
     * Paces phone requests: canSend gates requestStats, setSending marks a request as sent, and
     * setReceived records whether the reply carried data.
     */
    private RequestDelay requestDelay = new RequestDelay(5, 30);
    private VisitStatCollection lastCollection;

    public LatestSessionInteractor(Context context,LatestSessionPresenter presenter,TRCPhoneMsgManager phoneMsgManager){
        this.phoneMsgManager = phoneMsgManager;
        this.presenter = presenter;
        this.context = context;

        // Because of this registration, onPhoneConnected asks the phone for stats on every
        // connection without consulting requestDelay.
        phoneMsgManager.addListener(this);
    }

    @Override
    public void onPhoneConnected(String phoneName) {
        phoneMsgManager.getLatestUserSessionStats();
    }

    /**
     * The remaining listener callbacks do nothing in this class.
     */
    @Override
    public void onEcho(String message) {

    }

    @Override
    public void onWeatherReceived(String weather) {

    }

    @Override
    public void onWeekStatsReceived(float[] weekSessionStats) {

    }

    @Override
    public void onRecordModeReceived(RecordMode mode) {

    }

    @Override
    public void onLiveDataReceived(double[] liveStats) {

    }

    @Override
    public void onRecordingStateReceived(LocationLoggingStateEvent loggingStateEvent) {

    }

    public void refresh() {
        VisitStatCollection watchCollection = getLatestWatchSession();
        if(watchCollection != null) {
            // A held collection is replaced only by a strictly newer watch session, so on equal
            // dates the phone data is kept.
            if(lastCollection == null || (lastCollection.date < watchCollection.date))
                lastCollection = watchCollection;
        }
        if(lastCollection != null) {
            // LeaderboardInteractor reads this key to choose which resort's leaderboards to
            // request.
            Settings.setString("watch_last_resort_name",lastCollection.resortName,context);
            presenter.setStats(lastCollection);
        }
    }

    public void requestStats() {
        if(phoneMsgManager.isConnected() && requestDelay.canSend()) {
            phoneMsgManager.getLatestUserSessionStats();
            requestDelay.setSending();
        }
    }

    public void onResume() {
        // Registration comes before the request so that a reply posted on EventBus finds this
        // handler; the isRegistered checks keep repeated resume or pause calls harmless.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        requestStats();
        refresh();
    }

    public void onPause() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LatestSessionStatsReceivedEvent event) {
        // An empty reply is reported to the delay as not received but still overwrites
        // lastCollection, and refresh then prefers a newer local watch session if there is one.
        requestDelay.setReceived(!event.statCollection.isEmpty());
        lastCollection = event.statCollection;
        refresh();
    }

    public void onEventMainThread(WatchSessionSavedEvent event) {
        refresh();
    }

    /**
     * Builds a collection from the newest WatchSession of the user flagged "me", or returns null
     * when there are no sessions; the finally block closes the Realm on both paths.
     */
    private VisitStatCollection getLatestWatchSession() {
        Realm realm = Realm.getDefaultInstance();
        VisitStatCollection collection = new VisitStatCollection();

        try {
            User user = realm.where(User.class).equalTo("me", true).findFirst();
            if (user == null)
                user = new User();
            // findAllSorted with false sorts by startTime in descending order, so first() is the
            // newest session.
            RealmResults<WatchSession> sessions = realm.where(WatchSession.class).equalTo("userId", user.getUserId()).findAllSorted("startTime",false);

            if (sessions.isEmpty())
                return null;
            WatchSession session = sessions.first();
            boolean isSnow = presenter.isSnowApp();
            collection.type = isSnow ? "watch_snow" : "watch_surf";

            collection.date = session.getStartTime().getTime();
            collection.resortName = session.getResort();
            // The length is divided by 1000, so 5400000 becomes 5400.0.
            double sessionLength = session.getSessionLength() / 1000.0;
            collection.add(new StatEntry().setKey("session_time").setValue(sessionLength));
            collection.add(new StatEntry().setKey("total_distance").setValue(session.getDistance()));
            // Altitude is added only in the snow app.
            if(isSnow)
                collection.add(new StatEntry().setKey("altitude").setValue(session.getAltitude()));
            collection.add(new StatEntry().setKey("calories").setValue(session.getCalories()));
            collection.add(new StatEntry().setKey("max_speed").setValue(session.getMaxSpeed()));
            collection.beforeSend();
        } finally {
            realm.close();
        }
        return collection;
    }
}
