/*
 * Fetches leaderboards from the phone and shows them through LeaderboardPresenter. The last
 * received collection is kept so that refresh can redraw it without a new request. Requests go out
 * on resume and on each PhoneConnectedEvent, only while the phone is connected and the
 * RequestDelay permits, and they name the resort that LatestSessionInteractor last saved in
 * Settings. Avatar images for leaderboard entries arrive as ImageReceivedEvents and go straight to
 * the presenter.
 */
package com.sytevel.modules.wear.logic;

import android.content.Context;

import com.sytevel.models.wear.LeaderboardCollection;
import com.sytevel.modules.wear.events.ImageReceivedEvent;
import com.sytevel.modules.wear.events.LeaderboardsReceivedEvent;
import com.sytevel.modules.wear.events.PhoneConnectedEvent;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.ui.LeaderboardPresenter;
import com.sytevel.modules.wear.utils.RequestDelay;
import com.sytevel.modules.wear.utils.TRCPhoneAction;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;

import de.greenrobot.event.EventBus;

public class LeaderboardInteractor {
    private Context context;
    private LeaderboardPresenter presenter;
    private TRCPhoneMsgManager phoneMsgManager;
    private RequestDelay requestDelay = new RequestDelay(10,300);
    private LeaderboardCollection lastCollection;

    public LeaderboardInteractor(Context context,LeaderboardPresenter presenter,TRCPhoneMsgManager phoneMsgManager){
        this.phoneMsgManager = phoneMsgManager;
        this.presenter = presenter;
        this.context = context;

        // The object is registered at construction, so the isRegistered check in onResume avoids a
        // second registration; after onPause it gets no events until onResume runs again.
        EventBus.getDefault().register(this);
    }

    public void refresh() {
        if(lastCollection != null)
            presenter.setLeaderboards(lastCollection);
    }

    public void requestLeaderboards() {
        if(phoneMsgManager.isConnected() && requestDelay.canSend()) {
            // This is null until a latest session has stored a resort name, and it is passed to
            // the phone as is.
            String lastResort = Settings.getString("watch_last_resort_name",null,context);
            phoneMsgManager.getLeaderboards(lastResort);
            requestDelay.setSending();
        }
    }

    public void onResume() {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        requestLeaderboards();
        refresh();
    }

    public void onPause() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LeaderboardsReceivedEvent event) {
        lastCollection = event.leaderboardCollection;
        requestDelay.setReceived(!event.leaderboardCollection.isEmpty());
        refresh();
    }


    public void onEventMainThread(PhoneConnectedEvent event) {
        requestLeaderboards();
    }


    public void onEventMainThread(ImageReceivedEvent event) {
        // Images for other actions also arrive on this event and are ignored here.
        if(event.action.equals(TRCPhoneAction.LEADER_AVATAR)) {
            presenter.imageReceived(event.bitmap,event.uri);
        }
    }
}
