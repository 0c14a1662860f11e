/*
 * Handles an uncaught exception by restarting the app from SplashActivity, once it is set as a
 * thread's uncaught handler. It logs the failure to Crashlytics, sets a one-shot alarm to start
 * SplashActivity in a new, cleared task 100 ms later, finishes the activity and ends the process.
 * The alarm then relaunches the app.
 */
package com.evvirio.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evvirio.GlobalApplication;
import com.evvirio.SplashActivity;

/**
 * this is use for to restart the application if any crash occor (means if any bug handle thrown by android system )
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public MyExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        // The log tag includes the line number of the top frame of the stack trace.
        Crashlytics.log(Log.ERROR,"RESTART AT "
                .concat(":" + exception.getStackTrace()[0].getLineNumber())
                ,exception.getMessage());
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(GlobalApplication.getInstance().getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mgr = (AlarmManager) GlobalApplication.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);

        // Uses the RTC wall clock, which does not wake the device. The 100 ms delay lets
        // System.exit run before the restart fires.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        activity.finish();
        // Exits with status 2. Without this, the crashed process would stay alive, and the alarm
        // would start the app while it is still running.
        System.exit(2);
    }
}
