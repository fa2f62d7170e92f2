/*
 * Relays messages between this wearable app and a paired phone over the Wearable message API.
 * Outgoing requests go through sendMessage onto a dedicated HandlerThread, whose ServiceHandler
 * connects a fresh GoogleApiClient for each message and sends it to the node found by
 * connectToPhone, prefixing the path with "/trace/" and the app's sport string. Incoming data
 * arrives as broadcasts from TRCPhoneMsgListenerService; the receiver picks the last path segment
 * of the action and either notifies registered TRCPhoneMsgListeners or decodes the payload with
 * ByteConverter and posts an EventBus event. onCreate must run before any send, and connectToPhone
 * must find a node before anything actually leaves the watch.
 */
package com.sytevel.modules.wear.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.sytevel.core.wear.ByteConverter;
import com.sytevel.models.LocationLoggingStateEvent;
import com.sytevel.models.TrToolStatsEvent;
import com.sytevel.models.wear.LeaderboardCollection;
import com.sytevel.models.wear.PhoneSettings;
import com.sytevel.models.wear.ProgressionCollection;
import com.sytevel.models.wear.ResortData;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.models.wear.VisitStatCollection;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.events.ImageReceivedEvent;
import com.sytevel.modules.wear.events.LatestSessionStatsReceivedEvent;
import com.sytevel.modules.wear.events.LeaderboardsReceivedEvent;
import com.sytevel.modules.wear.events.PhoneConnectedEvent;
import com.sytevel.modules.wear.events.ProgressionsReceivedEvent;
import com.sytevel.modules.wear.events.ResortDataEvent;
import com.sytevel.modules.wear.models.Settings;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class TRCPhoneMsgManager {

    private final String TAG = "TRCWearMessageManager";
    /**
     * Upper bound for each blockingConnect call, both when looking up nodes and when sending, so a
     * missing phone stalls the calling thread for at most five seconds per attempt.
     */
    private final int CONNECTION_TIME_OUT_MS = 5000;
    // Message types handled by the ServiceHandler: with payload / action only
    private final int MSG_DATA = 1;
    private final int MSG_ACTION = 2;
    private final static String TRACE_PATH_PREFIX = "/trace/";
    /**
     * Set only by connectToPhone from the first connected node; while it is null every queued
     * message is dropped by sendMessageToPhone and isConnected reports false.
     */
    private String phoneNodeId;
    /**
     * Replaced wholesale whenever a record-mode payload is decoded, so callers of getPhoneSettings
     * may get a different object than before, or null if decoding yielded null.
     */
    private PhoneSettings phoneSettings = new PhoneSettings();
    protected ServiceConnection serviceConnection;
    private BroadcastReceiver wearManagerReceiver;
    private Context context;
    /**
     * Process-wide singleton, cleared by onDestroy so the next getInstance builds a new manager
     * bound to the context passed then.
     */
    private static TRCPhoneMsgManager instance;
    // Phone Message Listeners
    private List<TRCPhoneMsgListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created in onCreate; sendMessage needs it, so onCreate must run before any send.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;

    /**
     * The first call fixes the Context used for the manager's whole life; later calls ignore their
     * argument until onDestroy resets the instance.
     */
    public static TRCPhoneMsgManager getInstance(Context context) {
        if (instance == null) {
            instance = new TRCPhoneMsgManager(context);
        }
        return instance;
    }

    private TRCPhoneMsgManager(Context context) {
        this.context = context;
        // connection to the listener service, only logs its state
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d(TAG, "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected");
            }
        };
        // this receiver receives data from the listener service and dispatches it by action
        this.wearManagerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the last '/' segment selects the handler, so an action such as "a/b/echo"
                // is dispatched as "echo"; an action without '/' is used whole.
                String[] splittedAction = intent.getStringExtra(TRCPhoneMsgListenerService.EXTRA_ACTION).split("/");
                String action = splittedAction[splittedAction.length - 1];
                byte[] payload = intent.getByteArrayExtra(TRCPhoneMsgListenerService.EXTRA_PAYLOAD);
                Log.d(TAG, "Broadcast Received: action = " + action);
                // Each case either notifies listeners directly with the raw or lightly decoded
                // payload, or hands off to a process method; unknown actions fall to default and
                // are dropped.
                switch (action) {
                    case TRCPhoneAction.TOAST:
                        // just show it
                        Toast.makeText(context, new String(payload), Toast.LENGTH_LONG).show();
                        break;
                    case TRCPhoneAction.ECHO:
                        for (TRCPhoneMsgListener listener : listeners) {
                            listener.onEcho(new String(payload));
                        }
                        break;
                    case TRCPhoneAction.WEATHER:
                        for (TRCPhoneMsgListener listener : listeners) {
                            listener.onWeatherReceived(new String(payload));
                        }
                        break;
                    case TRCPhoneAction.WEEK_STATS:
                        for (TRCPhoneMsgListener listener : listeners) {
                            // The float array is decoded by ByteConverter again for every listener
                            // rather than once before the loop.
                            listener.onWeekStatsReceived(ByteConverter.fromBytesFloatArray(payload));
                        }
                        break;
                    case TRCPhoneAction.RECORD_MODE:
                        processRecordMode(payload);
                        break;
                    case TRCPhoneAction.LIVE_DATA:
                        processLiveData(payload);
                        break;
                    case TRCPhoneAction.RECORDING_STATE:
                        processRecordingState(payload);
                        break;
                    case TRCPhoneAction.LATEST_KNOWN_SESSION_STATS:
                        processLatestSessionStats(payload);
                        break;
                    case TRCPhoneAction.LEADERBOARDS:
                        processLeaderboards(payload);
                        break;
                    case TRCPhoneAction.LEADER_AVATAR:
                        processImage(payload, action);
                        break;
                    case TRCPhoneAction.YEAR_STATS:
                        processYearProgressions(payload);
                        break;
                    case TRCPhoneAction.TRTOOL_STATS:
                        processTrToolStats(payload);
                        break;
                    case TRCPhoneAction.RESORT_DATA:
                        processResortData(payload);
                        break;
                    default:
                        // ignore other actions
                        break;
                }
            }
        };
    }

    public void addListener(TRCPhoneMsgListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(TRCPhoneMsgListener listener) {
        // Removing an absent listener does nothing; a listener added twice needs two removals,
        // since remove drops only one occurrence.
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Sport type comes from the app_sport_string resource: only the exact value "snow" sets
        // isSnow.
        phoneSettings.isSnow = context.getResources().getString(R.string.app_sport_string).equals("snow");
        // register the wearManagerReceiver for any result from the Wear Message Listener; only
        // senders holding the app's signature permission reach it
        if (wearManagerReceiver != null) {
            IntentFilter intentFilter = new IntentFilter(TRCPhoneMsgListenerService.WEAR_MANAGER_BROADCAST);
            // From API 26 the overload with flags is used so the receiver is registered as not
            // exported; older releases get the four-argument form, still gated by the permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(wearManagerReceiver, intentFilter,
                        TRCPhoneMsgListenerService.PHONE_MESSAGE_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(wearManagerReceiver, intentFilter,
                        TRCPhoneMsgListenerService.PHONE_MESSAGE_PERMISSION, null);
            }
        }
        // bind and start the listener service
        Intent intent = new Intent(context, TRCPhoneMsgListenerService.class);
        // Binding plus starting means the service keeps running after unbinding until stopService,
        // which is why onDestroy both stops and unbinds.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
        // configure the HandlerThread for the message sending
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Tears down what onCreate set up and must only follow it: the receiver, service and looper it
     * releases are all created there.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        context.unregisterReceiver(wearManagerReceiver);
        Intent intent = new Intent(context, TRCPhoneMsgListenerService.class);
        context.stopService(intent);
        context.unbindService(serviceConnection);
        // Messages already queued to the phone still go out before the sending thread ends.
        mServiceLooper.quitSafely();
        instance = null;
    }

    public void connectToPhone() {
        try {
            final GoogleApiClient client = getGoogleApiClient(context);
            // Node discovery blocks, so it runs on its own thread; listener callbacks and the
            // PhoneConnectedEvent post therefore happen on that thread, not the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    client.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
                    List<Node> connectedNodes = nodes.getNodes();
                    // With several nodes the first one in the list is treated as the phone; with
                    // none nothing is notified and phoneNodeId keeps its previous value.
                    if (connectedNodes.size() > 0) {
                        phoneNodeId = connectedNodes.get(0).getId();
                        String phoneName = connectedNodes.get(0).getDisplayName();
                        for (TRCPhoneMsgListener listener : listeners) {
                            listener.onPhoneConnected(phoneName);
                        }
                        EventBus.getDefault().post(new PhoneConnectedEvent(phoneName));
                    }
                    client.disconnect();
                }
            }).start();
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void sendEcho(String message) {
        sendMessage(TRCPhoneAction.ECHO, message.getBytes());
    }

    public void sendToast(String message) {
        sendMessage(TRCPhoneAction.TOAST, message.getBytes());
    }

    public void getWeather() {
        sendMessage(TRCPhoneAction.WEATHER, null);
    }

    public void getWeekStats(String[] weekStatParams) {
        byte[] payload = ByteConverter.getBytes(weekStatParams, String[].class);
        // payload.length is logged, so ByteConverter.getBytes must return a non-null array here.
        Log.d(TAG, "getWeekStats() payload length = " + payload.length);
        sendMessage(TRCPhoneAction.WEEK_STATS, payload);
    }

    public void getLatestUserSessionStats() {
        Log.d(TAG, "Asking for the latest known session stats");
        sendMessage(TRCPhoneAction.LATEST_KNOWN_SESSION_STATS, null);
    }

    public void getRecordMode() {
        Log.d(TAG, "getRecordMode() called, requesting phone");
        sendMessage(TRCPhoneAction.RECORD_MODE, null);
    }

    public void getLeaderboards(String payload) {
        Log.d(TAG, "Getting latest leaderboard data from the phone");
        byte[] sendPayload = null;
        // A null or empty string sends the request without payload, which sendMessage turns into
        // an action-only message.
        if (!TextUtils.isEmpty(payload)) {
            sendPayload = payload.getBytes();
        }
        sendMessage(TRCPhoneAction.LEADERBOARDS, sendPayload);
    }

    public void getYearProgressions() {
        Log.d(TAG, "Getting latest year progression data from the phone");
        sendMessage(TRCPhoneAction.YEAR_STATS, null);
    }

    public void startRecording() {
        sendMessage(TRCPhoneAction.START_RECORDING, null);
    }

    public void stopRecording() {
        sendMessage(TRCPhoneAction.STOP_RECORDING, null);
    }

    public void pauseRecording() {
        sendMessage(TRCPhoneAction.PAUSE_RECORDING, null);
    }

    public void resumeRecording() {
        sendMessage(TRCPhoneAction.RESUME_RECORDING, null);
    }

    public void resetMaxSpeed() {
        sendMessage(TRCPhoneAction.RESET_MAX_SPEED, null);
    }

    // Private Helper Methods

    private GoogleApiClient getGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
    }

    /**
     * A null payload becomes an MSG_ACTION message carrying just the path; otherwise path and
     * bytes are wrapped in MessageData under MSG_DATA, and ServiceHandler unpacks them by
     * msg.what.
     */
    private void sendMessage(String path, byte[] payload) {
        Message msgData;
        if (payload == null) {
            msgData = mServiceHandler.obtainMessage(MSG_ACTION, path);
        } else {
            msgData = mServiceHandler.obtainMessage(MSG_DATA, new MessageData(path, payload));
        }
        mServiceHandler.sendMessage(msgData);
    }

    private void processRecordMode(byte[] payload) {
        phoneSettings = ByteConverter.fromBytes(payload, PhoneSettings.class);
        // A null decode result leaves phoneSettings null and skips all settings updates and
        // listener callbacks.
        if (phoneSettings != null) {
            // make sure the app knows it has connected to a phone recently
            Settings.setBoolean(Settings.KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE, true, context);
            // set the units according to the phone settings
            Settings.setUnits(phoneSettings.isImperial ? "imperial" : "metric", context);
            // fall back to the app sport when no subsport key is provided
            if (TextUtils.isEmpty(phoneSettings.subSportKey)) {
                phoneSettings.subSportKey = context.getResources().getString(R.string.app_sport_string);
            }
            Settings.setViewSportKey(phoneSettings.subSportKey, context);
            for (TRCPhoneMsgListener listener : listeners) {
                listener.onRecordModeReceived(phoneSettings.recordMode);
            }
        }
    }

    private void processLiveData(byte[] payload) {
        // The payload must hold at least 16 bytes: two big-endian doubles (ByteBuffer's default
        // order) read in turn into one two-element array shared by all listeners.
        double[] liveData = new double[2];
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        liveData[0] = buffer.getDouble();
        liveData[1] = buffer.getDouble();
        for (TRCPhoneMsgListener listener : listeners) {
            listener.onLiveDataReceived(liveData);
        }
    }

    private void processRecordingState(byte[] payload) {
        // Exactly 11 bytes are expected: an 8-byte big-endian start time, then one byte each for
        // paused, GPS logging and logging, where only the value 1 counts as true; any other length
        // is ignored silently.
        if (payload.length == 11) {
            ByteBuffer bb = ByteBuffer.wrap(payload);
            long startTime = bb.getLong();
            boolean isPaused = (bb.get() == 1);
            boolean isGPSLoggingActive = (bb.get() == 1);
            boolean isLoggingActive = (bb.get() == 1);
            LocationLoggingStateEvent state = new LocationLoggingStateEvent(startTime,
                    isGPSLoggingActive, isLoggingActive, isPaused, -1.0, -1.0);
            for (TRCPhoneMsgListener listener : listeners) {
                listener.onRecordingStateReceived(state);
            }
        }
    }

    private void processLatestSessionStats(byte[] payload){
        VisitStatCollection statCollection = ByteConverter.fromBytes(payload, VisitStatCollection.class);
        if (statCollection == null) {
            // A null payload is logged with a byte count of -1 so it can be told apart from an
            // empty one.
            Log.e(TAG, "Received wrong data for latest session stats, number of bytes=" +
                    (payload == null ? -1 : payload.length));
        } else {
            EventBus.getDefault().post(new LatestSessionStatsReceivedEvent(statCollection));
        }
    }

    private void processLeaderboards(byte[] payload) {
        // payload.length is read for the log, so this and the next process methods need a non-null
        // payload; the decoded collection is posted even when ByteConverter returns null.
        Log.d(TAG, "Received leaderboards information from the phone, " + payload.length + " bytes");
        LeaderboardCollection leaderboardCollection = ByteConverter.fromBytes(payload, LeaderboardCollection.class);
        EventBus.getDefault().post(new LeaderboardsReceivedEvent(leaderboardCollection));
    }

    private void processImage(byte[] payload, String action) {
       // A null payload is ignored; the action string is forwarded with the image so subscribers
       // receive the action that carried it.
       if (payload != null) {
            Log.d(TAG, "Received image data with size=" + payload.length);
            // decode the image from bytes
            ByteConverter.BitmapInfo bi = ByteConverter.fromBytesBitmap(payload);
            if (bi.bitmap == null) {
                Log.w(TAG, "Decoding bitmap failed");
            } else {
                Log.d(TAG, "Converted to bitmap with name=" + bi.uri);
                EventBus.getDefault().post(new ImageReceivedEvent(bi.bitmap, bi.uri, action));
            }
        }
    }

    private void processYearProgressions(byte[] payload) {
        Log.d(TAG, "Received progressions information from the phone, " + payload.length + " bytes");
        ProgressionCollection progressionCollection = ByteConverter.fromBytes(payload, ProgressionCollection.class);
        EventBus.getDefault().post(new ProgressionsReceivedEvent(progressionCollection));
    }

    private void processTrToolStats(byte[] payload) {
        Log.d(TAG, "Received trtool stats information from the phone, " + payload.length + " bytes");
        TrToolStatCollection trToolStatCollection = ByteConverter.fromBytes(payload, TrToolStatCollection.class);
        EventBus.getDefault().post(new TrToolStatsEvent(trToolStatCollection));
    }

    private void processResortData(byte[] payload) {
        Log.d(TAG, "Received resort data from the phone, " + payload.length + " bytes");
        ResortData resortData = ByteConverter.fromBytes(payload, ResortData.class);
        EventBus.getDefault().post(new ResortDataEvent(resortData));
    }

    public PhoneSettings getPhoneSettings() {
        return phoneSettings;
    }

    public boolean isConnected() {
        // True once connectToPhone has recorded a node id; only that method assigns phoneNodeId.
        return !TextUtils.isEmpty(phoneNodeId);
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message without obj cannot carry a path, so it is only logged; MSG_DATA unwraps
            // MessageData and anything else treats obj as the path string.
            if (msg == null || msg.obj == null) {
                Log.d(TAG, "msg to phone is not good");
            } else if (msg.what == MSG_DATA) {
                MessageData mda = (MessageData)msg.obj;
                sendMessageToPhone(mda.action, mda.payload);
            } else {
                sendMessageToPhone((String) msg.obj, null);
            }
        }

        private void sendMessageToPhone(final String path, final byte[] payload) {
            try {
                // Without a known phone node the message is discarded, not retried or kept.
                if (phoneNodeId != null) {
                    // A fresh client is built, connected and disconnected around every send, so
                    // each message pays its own connect of up to CONNECTION_TIME_OUT_MS on the
                    // handler thread.
                    final GoogleApiClient client = getGoogleApiClient(context);
                    client.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
                    // The final path is "/trace/" + app sport string + "/" + path; with sport
                    // "snow" and path "x" it becomes "/trace/snow/x".
                    Wearable.MessageApi.sendMessage(client, phoneNodeId, TRACE_PATH_PREFIX +
                            context.getResources().getString(R.string.app_sport_string) +
                            "/" + path, payload);
                    client.disconnect();
                }
            } catch (Exception e) {
                Log.d(TAG, "" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries path and bytes together through the single obj slot of an MSG_DATA Message.
     */
    private static class MessageData {
        String action;
        byte[] payload;
        MessageData(String action, byte[] payload) {
            this.action = action;
            this.payload = payload;
        }
    }
}
