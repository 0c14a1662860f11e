/*
 * A JobService that listens for connectivity changes only while its job runs. onCreate builds a
 * NetworkBroadcastReceiver with this service as its callback, onStartJob registers it for the
 * connectivity broadcast, and onStopJob unregisters it. Each broadcast reaches
 * onNetworkConnectionChanged, which passes the state on to the listener held by GlobalApplication,
 * if one is set.
 */
package com.evvirio.utility;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.evvirio.GlobalApplication;

/**
 * This is use to trigger if internet change or not then trigger to call listner and handle according to change
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkSchedulerService extends JobService implements
        NetworkBroadcastReceiver.ConnectivityReceiverListener {
    public static final String TAG = NetworkSchedulerService.class.getSimpleName();
    private NetworkBroadcastReceiver mConnectivityReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        mConnectivityReceiver = new NetworkBroadcastReceiver(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Log.i(TAG, "onStartJob" + mConnectivityReceiver);
        try {
            // Registration failures are printed and swallowed, so the job still reports that it is
            // running.
            registerReceiver(mConnectivityReceiver, new IntentFilter(
                    Constants.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true tells the scheduler the work goes on after this method returns, so the
        // receiver stays registered until the job is stopped.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        try {
            // If the receiver was never registered, this throws IllegalArgumentException, which is
            // caught here.
            unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true asks the scheduler to reschedule the job.
        return true;
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (mConnectivityReceiver != null && GlobalApplication.getInstance().getOnNetworkReceiverListener() != null) {
            // The isConnected argument is not used; the state is checked again with
            // Utils.isSocketConnected before it is passed on.
            GlobalApplication.getInstance().getOnNetworkReceiverListener().onNetworkConnectionChanged(Utils.isSocketConnected(this));
        }
    }
}
