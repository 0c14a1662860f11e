package com.evvirio.utility;

/**
 * Interface to pass local notification information to activity class using customized Interface.
 */
public interface OnLocalNotificationListeners {
    void onLocalNotificationReceived(String message, Object sendTime);
}
