package com.evvirio.utility;

/**
 * this listener use for different action of commentery,like when event occur then play sound to call this interface
 */
public interface OnCommentrySoundListeners {
    void onCommentrySoundReceived(String matchId, Object soundCode);
}
