package com.evvirio.utility;

/**
 * Interface to pass local notification information to activity class using customized Interface.
 */
public interface OnLocalNotificationListeners {
    /**
     * sendTime is an untyped Object, so implementers must cast it to the sender's type.
     */
    void onLocalNotificationReceived(String message, Object sendTime);
}
