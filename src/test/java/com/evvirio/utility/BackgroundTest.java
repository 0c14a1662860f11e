/*
 * Drives the app from splash through dashboard into market watch against TestBackend, then checks
 * two kinds of background behaviour. Chat sync and pushed chat messages raise a notification and
 * no dialog once the market watch is paused, and the network job turns connectivity broadcasts
 * into the toolbar's connection icon. The marketWatch helper follows each activity's started
 * intent and returns a resumed market watch controller. Work finishes asynchronously, so every
 * check waits on a condition through TestBackend.waitFor.
 */
package com.evvirio.utility;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evvirio.R;
import com.evvirio.SplashActivity;
import com.evvirio.TestBackend;
import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.marketwatch.MarketWatchActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static com.evvirio.TestBackend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * The application gives the shared preferences, the database context and the system services
     * whose Robolectric shadows are inspected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The server and device id live in TestBackend's static state shared by all tests, so
        // cleanup runs after each one.
        TestBackend.tearDown();
    }

    @Test
    public void chatSyncAndPushedMessageNotifyOnlyWhenNoScreenListens() {
        ActivityController<MarketWatchActivity> marketWatch = marketWatch("background-chat");
        SharedPreferences state = app.getSharedPreferences("application_state", Context.MODE_PRIVATE);
        // Waiting for this flag ensures the first sync has filled the chat table before the counts
        // below are compared.
        TestBackend.waitFor("the first chat sync", () -> state.getBoolean("is_app_already_installed", false));
        // The server's chat list for key "1" is mutated below, so the next sync returns one extra
        // message.
        JsonArray chats = SERVER.data().getAsJsonObject("chats").getAsJsonArray("1");
        DatabaseTable database = new DatabaseTable(app);
        // After the first sync every server chat is stored, none counts as unread, and with the
        // market watch resumed no notification or dialog appears.
        assertEquals(chats.size(), database.getChatMessageCount());
        assertTrue(database.getAllUnreadMessages().isEmpty());
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        // Pausing leaves no screen in front, so the next sync must notify rather than show a
        // dialog.
        marketWatch.pause();
        JsonObject added = new JsonObject();
        added.addProperty("Msg", "Rain stopped, play at 3:15");
        added.addProperty("MinutesAgo", 2);
        chats.add(added);
        // The added message is removed in finally, so the shared server data is restored even if
        // the wait times out.
        try {
            // The sync task runs directly with the application context and picks up the one new
            // message.
            new Utils.ChatMessagesData().execute(app);
            TestBackend.waitFor("the sync notification", () -> notifications.size() == 1);
        } finally {
            chats.remove(added);
        }
        assertEquals("Rain stopped, play at 3:15", title(notifications.getAllNotifications()));

        // The push carries text and send time; the title becomes the text and the body the send
        // time in day/month/year with a 12-hour clock, so 12:05:00 shows as "12:05 PM".
        SERVER.push("SendChatMessage", "Lunch taken", "2026-03-14T12:05:00");
        TestBackend.waitFor("the message notification", () -> "Lunch taken".equals(title(notifications.getAllNotifications())));
        assertEquals("14/03/2026 12:05 PM", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void networkJobReportsConnectivityToMarketWatchIcon() {
        ActivityController<MarketWatchActivity> marketWatch = marketWatch("background-network");
        // The connection icon sits on this menu item of the market watch toolbar.
        MenuItem status = ((Toolbar) marketWatch.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_connection_status);
        NetworkSchedulerService service = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        // The job is started by hand with no JobParameters before any broadcast is sent.
        service.onStartJob(null);
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));

        // The icon starts as "disconnected" (the menu comes after onResume): the network up, then down.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric's default active network is connected, so the first broadcast turns the icon
        // to connected.
        TestBackend.waitFor("the connected icon", () -> icon(status) == R.drawable.ic_socket_connected);

        // Clearing the active network makes the next broadcast report no connection.
        connectivity.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.waitFor("the disconnected icon", () -> icon(status) == R.drawable.ic_socket_disconnected);
        marketWatch.pause();
    }

    /** Splash, dashboard (connected, then paused), and the market watch of its first connect. */
    private static ActivityController<MarketWatchActivity> marketWatch(String deviceId) {
        // The device id is set before the splash starts, so the backend sees this test's device.
        TestBackend.setDeviceId(deviceId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each next activity is built from the exact intent the previous one started, so its
        // extras carry over.
        TestBackend.waitFor("the dashboard to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<DashboardActivity> dashboard =
                Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        TestBackend.waitFor("the market watch to start", () -> shadowOf(dashboard.get()).peekNextStartedActivity() != null);
        // The dashboard is paused before the market watch is set up, as it would be when the new
        // screen comes to the front.
        dashboard.pause();
        return Robolectric.buildActivity(MarketWatchActivity.class, shadowOf(dashboard.get()).getNextStartedActivity()).setup();
    }

    private static String title(List<Notification> notifications) {
        // Gives null when nothing is posted, so the waits can compare with "text".equals(...)
        // without a null check.
        return notifications.isEmpty() ? null : notifications.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private static int icon(MenuItem item) {
        // Robolectric records the resource id each drawable came from, so the icon is compared to
        // the connected and disconnected drawables by id.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }
}
