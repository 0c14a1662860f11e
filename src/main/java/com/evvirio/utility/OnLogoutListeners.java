package com.evvirio.utility;

/**
 * This listener Interface created Use for switching between activity that is called in adapter class and handle by main activity.
 */
public interface OnLogoutListeners {
    void onLogout(String method, Object logoutMessage);
}
