package com.evvirio.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is use to recive if internet change or not then trigger to call listner and handle according to change
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    public ConnectivityReceiverListener mConnectivityReceiverListener;

    /**
     * Needed when the system creates the receiver itself. The listener is then null and onReceive
     * does nothing.
     */
    public NetworkBroadcastReceiver() {
    }

    public NetworkBroadcastReceiver(ConnectivityReceiverListener mConnectivityReceiverListener) {
        this.mConnectivityReceiverListener = mConnectivityReceiverListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (mConnectivityReceiverListener != null) {
            // Reports Utils.isSocketConnected instead of reading the broadcast's extras.
            mConnectivityReceiverListener.onNetworkConnectionChanged(Utils.isSocketConnected(context));
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
