package com.evvirio.utility;

/*
 * this is use when change network(internet)
 * let you know from the status
 */
public interface OnNetworkReceiverListener {
    /**
     * Callers in this package pass the result of Utils.isSocketConnected, so the flag reflects
     * that check.
     */
    void onNetworkConnectionChanged(boolean isConnected);
}
