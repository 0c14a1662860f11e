/*
 * Keeps one application-wide instance, set in onCreate, through which screens reach a shared Gson,
 * a SessionManager, the audio service, a network listener slot and a Volley request queue. The
 * queue is created lazily on the first addToRequestQueue call, backed by an on-disk cache in a
 * "volley" folder under the app cache directory, and every request added to it carries the same
 * tag.
 */
package com.evvirio;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.evvirio.utility.OnNetworkReceiverListener;
import com.evvirio.utility.SessionManager;
import com.google.gson.Gson;

import java.io.File;

/**
 * The application: holds the one Volley request queue, Gson, the session manager and the network
 * listener that the screens share.
 */
public class GlobalApplication extends Application {

    public static final String TAG = GlobalApplication.class.getSimpleName();
    private static GlobalApplication mInstance;
    private RequestQueue mRequestQueue;
    private final Gson gson = new Gson();
    private final SessionManager sessionManager = new SessionManager();
    private OnNetworkReceiverListener onNetworkReceiverListener;

    /**
     * Returns null until onCreate has run, since mInstance is assigned only there.
     */
    public static synchronized GlobalApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public Gson getGson() {
        return gson;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * The queue is built from a HurlStack, since Volley.newRequestQueue also reaches its
     * org.apache.http paths.
     */
    public synchronized <T> void addToRequestQueue(Request<T> request) {
        // Built at most once: the method is synchronized, so two first calls cannot create two
        // queues. start() launches the queue's dispatcher threads before any request is added.
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        // Every request shares this tag, so a cancelAll(TAG) on the queue would cancel all pending
        // requests at once.
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    public AudioManager getAudioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public OnNetworkReceiverListener getOnNetworkReceiverListener() {
        return onNetworkReceiverListener;
    }

    public void setOnNetworkReceiverListener(OnNetworkReceiverListener onNetworkReceiverListener) {
        this.onNetworkReceiverListener = onNetworkReceiverListener;
    }
}
