/*
 * Robolectric tests of the dashboard reached the real way: SplashActivity is built, and the
 * dashboard is built from the intent the splash starts. One test follows the hub connection,
 * meaning the login invocation, the one-time market watch launch, and the ticker, contact and
 * expiry views filled from the fake server's data. The other turns the ticker and contact settings
 * off and walks the drawer items, the share chooser and the exit confirmation from both the menu
 * and the back key. Started activities are read from the application shadow by nextStarted, which
 * consumes one intent per call, so tests drain intents they do not check.
 */
package com.evvirio.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.SplashActivity;
import com.evvirio.TestBackend;
import com.evvirio.appsettings.AppSettingsActivity;
import com.evvirio.chatmessages.ChatMessagesActivity;
import com.evvirio.marketwatch.MarketWatchActivity;
import com.evvirio.utility.LoadContent;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.evvirio.TestBackend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @After
    public void tearDown() {
        TestBackend.tearDown();
    }

    @Test
    public void connectsLogsInOpensMarketWatchOnceAndShowsTickerContactAndExpiry() {
        ActivityController<DashboardActivity> controller = dashboard("dashboard-main");
        DashboardActivity dashboard = controller.get();
        LoadContent login = LoadContent.getInstance();
        // The exact text the fake server logs for the login call: method name, then the argument
        // list with the registration id, this device id and the token, followed by the fixed
        // values 1, true and 3.
        String loginRequest = "LoginRequestFromClient [" + login.getRegId() + ",\"dashboard-main\",\""
                + login.getToken() + "\",1,true,3]";
        // The login goes over the hub on a background connection, so the test waits until that
        // exact invocation shows up in the server's log.
        TestBackend.waitFor("the hub login", () -> SERVER.invocations().contains(loginRequest));

        // The first connect opens the market watch and marks it with isFirstTime true.
        Intent marketWatch = nextStarted();
        assertEquals(MarketWatchActivity.class.getName(), marketWatch.getComponent().getClassName());
        assertTrue(marketWatch.getBooleanExtra("isFirstTime", false));

        JsonObject settings = SERVER.data().getAsJsonObject("settings");
        TextView ticker = dashboard.findViewById(R.id.txtTopTicker);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals(SERVER.data().getAsJsonObject("userDefaults").get("Ticker").getAsString(), ticker.getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.bottomContactInfoView).getVisibility());
        assertEquals(settings.get("EmailId").getAsString(), text(dashboard, R.id.bottomContactEmailTextView));
        assertEquals(settings.get("ContactNo").getAsString(), text(dashboard, R.id.bottomContactNumberTextView));
        // The expiry line must read like "Demo ends on 05/03/2026 (7 days left)"; the actual text
        // is passed as the failure message so a mismatch shows what was displayed.
        assertTrue(text(dashboard, R.id.txtBottomTicker),
                text(dashboard, R.id.txtBottomTicker).matches("Demo ends on \\d\\d/\\d\\d/\\d{4} \\(7 days left\\)"));

        // A later connect (the screen recreated) logs in again but does not open the market watch.
        int logins = loginCount();
        // Recreating the activity connects again; the login count taken before lets the test wait
        // for a new login, not the first one.
        controller.recreate();
        TestBackend.waitFor("the second hub login", () -> loginCount() > logins);
        // Null means nothing was started after the second login, so the market watch opens only on
        // the first connect.
        assertNull(nextStarted());
    }

    @Test
    public void drawerItemsBackAndExitWithTickerAndContactTurnedOff() {
        // Edits the fake server's shared user defaults before the dashboard reads them and
        // restores them right after it is built, because only the values at connect time matter
        // and later tests expect the defaults.
        JsonObject user = SERVER.data().getAsJsonObject("userDefaults");
        user.addProperty("AllowTicker", false);
        user.addProperty("ShowContact", false);
        DashboardActivity dashboard;
        try {
            dashboard = dashboard("dashboard-drawer").get();
        } finally {
            user.addProperty("AllowTicker", true);
            user.addProperty("ShowContact", true);
        }
        assertEquals(View.GONE, dashboard.findViewById(R.id.txtTopTicker).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.bottomContactInfoView).getVisibility());
        // Consumes the market watch intent from the first connect so each nextStarted below
        // returns the activity started by the drawer item just tapped.
        nextStarted(); // the market watch of the first connect

        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
        // performIdentifierAction runs the navigation view's item handler the same way a tap on
        // the item would.
        menu.performIdentifierAction(R.id.nav_match, 0);
        assertEquals(MarketWatchActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_messaage, 0);
        assertEquals(ChatMessagesActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(AppSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Share wraps the real send intent in a chooser; the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.evvirio", share.getStringExtra(Intent.EXTRA_TEXT));

        // Exit asks first; Cancel stays.
        menu.performIdentifierAction(R.id.nav_exit, 0);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to exit?", text(exit, R.id.textViewContent));
        // Cancel must only dismiss the dialog: it stops showing and no activity is started.
        exit.findViewById(R.id.button_negative).performClick();
        assertFalse(exit.isShowing());
        assertNull(nextStarted());

        // Back closes an open drawer without asking.
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Opening is animated, so settle draws frames until the drawer reports itself open.
        settle(drawer, true);
        dashboard.onBackPressed();
        settle(drawer, false);
        // The latest dialog is still the earlier exit dialog, so back only closed the drawer and
        // asked nothing.
        assertEquals(exit, ShadowDialog.getLatestDialog());

        // Back with the drawer closed asks to exit; OK goes to the splash with EXIT.
        dashboard.onBackPressed();
        Dialog back = ShadowDialog.getLatestDialog();
        // A new dialog, different from the earlier exit dialog, must be showing.
        assertTrue(back != exit && back.isShowing());
        back.findViewById(R.id.button_positive).performClick();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("EXIT", false));
    }

    /** Splash, login, then the dashboard it starts, connected to the hub, with its controller. */
    private static ActivityController<DashboardActivity> dashboard(String deviceId) {
        TestBackend.setDeviceId(deviceId);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.waitFor("the dashboard to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Draws the screen (which runs the drawer's slide) until the drawer is open or closed. */
    private static void settle(DrawerLayout drawer, boolean open) {
        // The drawer's slide advances only when it is drawn, so each poll draws the whole view
        // tree onto a bitmap the drawer's size; the drawer must already be laid out, since a zero
        // width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        TestBackend.waitFor("the drawer to slide", () -> {
            drawer.getRootView().draw(canvas);
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    private static Intent nextStarted() {
        // Reads from the application shadow so it sees starts from any activity; each call removes
        // one intent and returns null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int loginCount() {
        // Matches on the method-name prefix, so every login is counted whatever its arguments.
        return (int) SERVER.invocations().stream().filter(i -> i.startsWith("LoginRequestFromClient ")).count();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
