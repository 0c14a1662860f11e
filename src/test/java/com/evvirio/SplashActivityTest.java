/*
 * Runs SplashActivity under Robolectric against the shared test server and follows it from the
 * version check and demo login to DashboardActivity. Each test gives the device an id through
 * TestBackend.setDeviceId before launching, then waits on the looper clock for error texts or a
 * started activity. Network loss and server failure are made by clearing the shadow
 * ConnectivityManager's active network and by editing the server's JSON data, and each such change
 * is undone in finally because the server lives for the whole run. Timing checks read
 * SystemClock.uptimeMillis, which advances as waitFor idles the main looper.
 */
package com.evvirio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.utility.Constants;
import com.evvirio.utility.LoadContent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void checksVersionLogsInWithDeviceIdAndOpensDashboard() {
        // launch stores the id as ANDROID_ID before setup, since the splash logs in while it
        // starts.
        SplashActivity splash = launch("splash-start-device");
        assertEquals(DashboardActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The splash finishes itself once it has started the dashboard.
        assertTrue(splash.isFinishing());
        // The demo login sends the device id as the mobile number, which the server echoes back.
        assertEquals("splash-start-device", LoadContent.getInstance().getLoginId());
        assertTrue(LoadContent.getInstance().isDemoUser());
    }

    @Test
    public void noNetworkAndServerErrorShowTextAndRetryEveryTwoSeconds() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is saved before being cleared so the finally block can put it back
        // for later tests.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        JsonObject data = TestBackend.SERVER.data();
        JsonElement settings = data.get("settings");
        try {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            SplashActivity splash = launch("splash-retry-device");
            TextView error = splash.findViewById(R.id.textViewErrorMessage);
            waitForText(error, splash.getString(R.string.error_internet_connection));
            long noNetworkShown = SystemClock.uptimeMillis();

            data.remove("settings"); // VersionCheck now answers HTTP 500
            shadowOf(connectivity).setActiveNetworkInfo(network);
            waitForText(error, splash.getString(R.string.error_server_connection));
            long serverErrorShown = SystemClock.uptimeMillis();
            // The server error appears only on the next retry, about two seconds after the
            // no-network text; 1900 ms leaves a margin below that period.
            assertTrue(serverErrorShown - noNetworkShown >= 1900);

            // With settings back, the following retry passes the version check and logs in, again
            // no sooner than one period after the failure.
            data.add("settings", settings);
            assertEquals(DashboardActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
            assertTrue(SystemClock.uptimeMillis() - serverErrorShown >= 1900);
        } finally {
            // Repeated in finally so a failed assertion cannot leave the server without settings
            // or the device offline for other tests.
            data.add("settings", settings);
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /**
     * Once the splash is destroyed, restoring the network must not let a pending retry log in:
     * 4000 ms of looper time covers two retry periods with no activity start.
     */
    @Test
    public void noNetworkRetryStopsOnceTheSplashIsLeft() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        try {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            TestBackend.setDeviceId("splash-left-device");
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            SplashActivity splash = controller.get();
            waitForText(splash.findViewById(R.id.textViewErrorMessage), splash.getString(R.string.error_internet_connection));
            // pause, stop and destroy run in lifecycle order, as leaving the screen would.
            controller.pause().stop().destroy();
            shadowOf(connectivity).setActiveNetworkInfo(network);
            long left = SystemClock.uptimeMillis();
            TestBackend.waitFor("4 s after leaving", () -> SystemClock.uptimeMillis() > left + 4000);
            assertNull(shadowOf(splash).peekNextStartedActivity());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /**
     * Even with AskForRegistration set on the server, the splash still moves on to the dashboard
     * and finishes.
     */
    @Test
    public void askedForRegistrationTheDemoBuildStillLogsInAndLeavesTheSplash() {
        JsonObject settings = TestBackend.SERVER.data().getAsJsonObject("settings");
        try {
            settings.addProperty("AskForRegistration", true);
            SplashActivity splash = launch("splash-ask-device");
            assertEquals(DashboardActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            // LoadContent's flag is reset as well as the server setting, so later tests in the run
            // start without it.
            settings.addProperty("AskForRegistration", false);
            LoadContent.getInstance().setAskForRegistration(false);
        }
    }

    @Test
    public void serverErrormsgIsShownWithoutRetry() {
        SplashActivity splash = launch(""); // the server refuses an empty device id
        TextView error = splash.findViewById(R.id.textViewErrorMessage);
        waitForText(error, "Device id is missing; please restart the app.");
        // Waiting 3.5 s of looper time, longer than one retry period, with a valid id in place; no
        // started activity and an unchanged message show that no retry was made.
        Constants.IMEI_NO = "splash-no-retry-device"; // a retry would now get through
        long shown = SystemClock.uptimeMillis();
        TestBackend.waitFor("3.5 s after the message", () -> SystemClock.uptimeMillis() > shown + 3500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals("Device id is missing; please restart the app.", error.getText().toString());
    }

    /**
     * With CurVersion set to 5.4 on the server the splash offers an update instead of logging in,
     * and the dialog has only its Update button.
     */
    @Test
    public void newerServerVersionAsksToUpdateAndOpensStore() {
        JsonObject settings = TestBackend.SERVER.data().getAsJsonObject("settings");
        JsonElement version = settings.get("CurVersion");
        try {
            settings.addProperty("CurVersion", "5.4");
            SplashActivity splash = launch("splash-update-device");
            // The dialog appears only after the version check answers, so the test polls for it.
            TestBackend.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            Button update = dialog.findViewById(R.id.button_positive);
            assertEquals("Update", update.getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.button_negative).getVisibility());
            assertNull(shadowOf(splash).peekNextStartedActivity()); // no login before the update

            // Update starts a view intent for the app's market page and closes the dialog.
            update.performClick();
            Intent store = nextStarted(splash);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.evvirio", store.getDataString());
            assertFalse(dialog.isShowing());
        } finally {
            // Restoring the saved element keeps the server's version for later tests.
            settings.add("CurVersion", version);
        }
    }

    /**
     * The id must be set before setup(), since the splash uses it as soon as it starts.
     */
    private static SplashActivity launch(String deviceId) {
        TestBackend.setDeviceId(deviceId);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Polls the looper until the view shows exactly this text; the quoted text names the wait in a
     * timeout message.
     */
    private static void waitForText(TextView view, String text) {
        TestBackend.waitFor("\"" + text + "\"", () -> text.equals(view.getText().toString()));
    }

    /**
     * Consumes the started intent, so each call sees only the next start.
     */
    private static Intent nextStarted(Activity from) {
        TestBackend.waitFor("an activity to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
