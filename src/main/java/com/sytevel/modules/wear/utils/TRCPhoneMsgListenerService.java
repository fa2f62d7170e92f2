/*
 * Wear-side listener service that turns each phone message into a broadcast, carrying the message
 * path as EXTRA_ACTION and the raw bytes as EXTRA_PAYLOAD, restricted by PHONE_MESSAGE_PERMISSION.
 * Changed data items under /trace/ whose path contains /image are resolved from their "image"
 * asset to bytes and broadcast the same way, with their "imageuri" string added. Loading an asset
 * and sending to the phone each build a temporary GoogleApiClient, connect with a blocking wait of
 * up to CONNECTION_TIME_OUT_MS, then disconnect. nodeId keeps the sender of the latest message and
 * is the target used by sendMessageToPhone.
 */
package com.sytevel.modules.wear.utils;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.sytevel.core.wear.ByteConverter;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Belongs to the application on the Wear device.
 * Listens to phone messages being relayed so it could notify listeners on the Wear app.
 */
public class TRCPhoneMsgListenerService extends WearableListenerService {
    private final String TAG = "PhoneMsgListenerService";
    public final static String WEAR_MANAGER_BROADCAST = "WEAR_MANAGER_BROADCAST";
    public final static String EXTRA_ACTION = "EXTRA_ACTION";
    public final static String EXTRA_STRING = "EXTRA_STRING";
    public final static String EXTRA_PAYLOAD = "EXTRA_PAYLOAD";
    /** Only apps holding it, this app alone, receive the broadcasts or may send them to it. */
    public final static String PHONE_MESSAGE_PERMISSION = "com.sytevel.modules.wear.permission.PHONE_MESSAGE";
    /**
     * Bounds each blocking connect, in both asset loading and sending, to 5000 ms.
     */
    private final int CONNECTION_TIME_OUT_MS = 5000;
    private String nodeId;

    @Override
	public void onMessageReceived(MessageEvent messageEvent) {
		try {
			// Overwritten on every message, so outgoing messages go to whichever node sent most
			// recently; it stays null until a first message arrives.
			nodeId = messageEvent.getSourceNodeId();
			String action = messageEvent.getPath();
			byte[] payload = messageEvent.getData();
			Log.d(TAG, "onMessageReceived for action=" + action);

			// The intent names no component, so it reaches receivers registered for
			// WEAR_MANAGER_BROADCAST, which tell message types apart by EXTRA_ACTION.
			Intent intent = new Intent();
			intent.setAction(WEAR_MANAGER_BROADCAST);
			intent.putExtra(EXTRA_ACTION, action);
			intent.putExtra(EXTRA_PAYLOAD, payload);

			this.sendBroadcast(intent, PHONE_MESSAGE_PERMISSION);
			Log.d(TAG, "sent broadcast");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            String path = event.getDataItem().getUri().getPath();

            // Only updates pass, not deletions, e.g. "/trace/42/image" qualifies while "/trace/42"
            // does not.
            if (event.getType() == DataEvent.TYPE_CHANGED &&
                    path.startsWith("/trace/") &&
                    path.contains("/image")) {
                try {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    Asset profileAsset = dataMapItem.getDataMap().getAsset("image");
                    String imageUri = dataMapItem.getDataMap().getString("imageuri");
                    // WearableListenerService delivers callbacks on a background thread, so the
                    // blocking connect inside is allowed here; a missing "image" asset throws
                    // IllegalArgumentException, which the catch below prints.
                    byte[] imageData = loadBytesFromAsset(profileAsset);
                    if (imageData != null) {
                        Intent intent = new Intent();
                        intent.setAction(WEAR_MANAGER_BROADCAST);
                        // EXTRA_ACTION carries the full data path, not a TRCPhoneAction name, so
                        // receivers recognise image updates by the path.
                        intent.putExtra(EXTRA_ACTION, path);
                        intent.putExtra(EXTRA_PAYLOAD, imageData);
                        intent.putExtra(EXTRA_STRING, imageUri);
                        this.sendBroadcast(intent, PHONE_MESSAGE_PERMISSION);
                        Log.d(TAG, "sent broadcast");
                    } else {
                        Log.w(TAG, "Could not receive image data for " + imageUri);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

   public byte[] loadBytesFromAsset(Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        // A new client is built per call, so no connection is shared between calls.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        ConnectionResult result =
                googleApiClient.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
        // A failed connect within the timeout yields null, the same result the caller gets for an
        // unknown asset or a read error.
        if (!result.isSuccess()) {
            return null;
        }
        // convert asset into an input stream
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                googleApiClient, asset).await().getInputStream();
        // The stream was obtained before disconnecting; its bytes are read afterwards.
        googleApiClient.disconnect();

        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }
        // read the stream into bytes
        try {
            // Any read error is printed and turned into null, so the caller logs a warning instead
            // of broadcasting.
            return ByteConverter.readBytes(assetInputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void sendMessageToPhone(String action, byte[] payload) {
        try {
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .build();
            // The connect result is not checked here, unlike in loadBytesFromAsset; any exception
            // is printed below.
            googleApiClient.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
            // The returned result is not awaited, so this returns without confirming delivery
            // before disconnecting.
            Wearable.MessageApi.sendMessage(googleApiClient, nodeId, action, payload);
            googleApiClient.disconnect();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
