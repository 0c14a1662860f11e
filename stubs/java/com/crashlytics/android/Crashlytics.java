// Stand-in for Crashlytics, which no registry serves: log() writes to the Android log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "null" : tag, msg == null ? "null" : msg);
    }
}
