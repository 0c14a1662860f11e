package com.evvirio.utility;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * this listener use for socket action,like when socket change their states,data recived,connected,reconnected or slow Connection
 */
public interface OnSocketServicesListeners {
    void onConnected();

    void onSlowConnection();

    void onDisConnected();

    void onDataReceived(String method, Object data);

    void onReconnecting();

    /**
     * Both values are SignalR ConnectionState values, giving the state before and after the
     * change.
     */
    void onStateChanged(ConnectionState oldState, ConnectionState newState);
}
