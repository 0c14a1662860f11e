package com.evvirio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.utility.SignalRSocket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the host: one server stand-in for the whole run, with backend.url (before URIBuilder
 * is first read) and reachability.url pointed at it, and the steps that hand the app's screens on
 * to Robolectric.
 */
public final class TestBackend {

    public static final BackendServer SERVER = start();
    /** Each dashboard starts a connection of its own; SignalRSocket keeps only the last. */
    private static final List<HubConnection> CONNECTIONS = new ArrayList<>();

    private TestBackend() {
    }

    private static BackendServer start() {
        try {
            BackendServer server = BackendServer.start();
            System.setProperty("backend.url", server.url());
            System.setProperty("reachability.url", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app as the host does (the splash with this device id) and hands the dashboard
     * it opens on to Robolectric; the dashboard is connected to the hub when this returns.
     */
    public static DashboardActivity dashboard(String deviceId) {
        setDeviceId(deviceId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, DashboardActivity.class);
    }

    /** Ends what a test left running: the dashboards' hub connections and the crash handler. */
    public static void tearDown() {
        SignalRSocket signalRSocket = SignalRSocket.getInstance();
        CONNECTIONS.add(signalRSocket.getHubConnection());
        for (HubConnection connection : CONNECTIONS) {
            if (connection != null)
                connection.stop();
        }
        CONNECTIONS.clear();
        signalRSocket.setOnSocketServicesListeners(null);
        signalRSocket.setOnLocalNotificationListeners(null);
        signalRSocket.setOnLogoutListeners(null);
        signalRSocket.setOnCommentrySoundListeners(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Gives the device the id that the app logs in with. */
    public static void setDeviceId(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Idles the main looper (and its clock) while the network answers, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that {@code from} starts, checks its class and sets it up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        if (activity instanceof DashboardActivity)
            CONNECTIONS.add(SignalRSocket.getInstance().getHubConnection());
        return activity;
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (view.getVisibility() != View.VISIBLE || (params != null && params.width == 0 && params.height == 0))
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
