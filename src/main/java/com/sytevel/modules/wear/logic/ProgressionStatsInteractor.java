/*
 * Requests year progression stats from the phone and hands the latest received
 * ProgressionCollection to ProgressionStatsPresenter. It registers with EventBus at construction.
 * It sends a request on resume and on each phone connection, while the phone is connected and the
 * RequestDelay permits. The reply is cached so that refresh can redraw it.
 */
package com.sytevel.modules.wear.logic;

import com.sytevel.models.wear.ProgressionCollection;
import com.sytevel.modules.wear.events.PhoneConnectedEvent;
import com.sytevel.modules.wear.events.ProgressionsReceivedEvent;
import com.sytevel.modules.wear.ui.ProgressionStatsPresenter;
import com.sytevel.modules.wear.utils.RequestDelay;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;

import de.greenrobot.event.EventBus;

public class ProgressionStatsInteractor {
    private ProgressionStatsPresenter presenter;
    private TRCPhoneMsgManager phoneMsgManager;
    private RequestDelay requestDelay = new RequestDelay(20, 15*60);
    private ProgressionCollection lastCollection;

    public ProgressionStatsInteractor(ProgressionStatsPresenter presenter, TRCPhoneMsgManager phoneMsgManager){
        this.phoneMsgManager = phoneMsgManager;
        this.presenter = presenter;
        EventBus.getDefault().register(this);
    }

    public void refresh() {
        if(lastCollection != null)
            presenter.setStats(lastCollection);
    }

    public void requestStats() {
        if(phoneMsgManager.isConnected() && requestDelay.canSend()) {
            phoneMsgManager.getYearProgressions();
            requestDelay.setSending();
        }
    }

    public void onResume() {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        requestStats();
        refresh();
    }

    public void onPause() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ProgressionsReceivedEvent event) {
        // An empty reply is reported to the delay as not received, yet it still replaces
        // lastCollection, so the presenter can be handed an empty collection.
        requestDelay.setReceived(!event.collection.isEmpty());
        lastCollection = event.collection;
        refresh();
    }


    public void onEventMainThread(PhoneConnectedEvent event) {
        requestStats();
    }
}
