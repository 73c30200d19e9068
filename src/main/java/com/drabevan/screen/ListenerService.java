/*
 * Rebroadcasts each incoming Wearable message as a local "wearable-message" Intent carrying the
 * payload and the sending node's ID, so in-app receivers get it without binding to this service;
 * data changes only reach the base class.
 */
package com.drabevan.screen;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerService extends WearableListenerService {
    /**
     * Source node of the latest message, overwritten on each receipt.
     */
    private String nodeId;
    public static final String TAG = ListenerService.class.getSimpleName();

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
    }


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        nodeId = messageEvent.getSourceNodeId();
        // Forward the message to local receivers
        Intent message = new Intent("wearable-message");
        message.putExtra("message", messageEvent.a());
        message.putExtra("nodeId", messageEvent.getSourceNodeId());
        // Delivered only within this app's process; receivers must register for the
        // "wearable-message" action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(message);
        Log.v("WearMessage", "Message received on service");

    }
}
