/*
 * Robolectric tests that drive the app through TestBackend. Each test opens a dashboard on a named
 * scenario, lets SERVER push hub methods, and polls with waitFor until the UI, the message
 * database or LoadContent shows the effect. TestBackend.tearDown runs after every test so that the
 * scenarios don't affect one another.
 */
package com.evvirio;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.marketwatch.MarketWatchActivity;
import com.evvirio.marketwatch.model.ModelMatchMaster;
import com.evvirio.utility.DatabaseTable;
import com.evvirio.utility.LoadContent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.evvirio.TestBackend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePushTest {

    @After
    public void tearDown() {
        TestBackend.tearDown();
    }

    @Test
    public void dashboardFollowsTickerUserInfoAndSwitches() {
        DashboardActivity dashboard = TestBackend.dashboard("push-ticker");
        TextView ticker = dashboard.findViewById(R.id.txtTopTicker);
        View contact = dashboard.findViewById(R.id.bottomContactInfoView);
        // User-info pushes target a registration id. regId + 1 stands for another user, and regId
        // for this one.
        long regId = LoadContent.getInstance().getRegId();

        SERVER.push("SendTickerMessage", "Rain stops play in Mumbai");
        TestBackend.waitFor("the pushed ticker", () -> ticker.getText().toString().equals("Rain stops play in Mumbai"));

        // Another user's settings change nothing; the contact switch then hides the footer only.
        SERVER.push("SendUserInfo", userInfo(regId + 1, false, false, "not for this user", "+91 00000 00000"));
        SERVER.push("OnSwitchTap", 3, false);
        TestBackend.waitFor("the contact footer to hide", () -> contact.getVisibility() == View.GONE);
        // Neither the other user's settings nor the contact switch touched the ticker.
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals("Rain stops play in Mumbai", ticker.getText().toString());

        // This push matches the user's id, so its ticker text, contact flag and number all take
        // effect.
        SERVER.push("SendUserInfo", userInfo(regId, true, true, "Play resumes at 2:30", "+91 99999 11111"));
        TestBackend.waitFor("this user's new settings", () -> ticker.getText().toString().equals("Play resumes at 2:30"));
        assertEquals(View.VISIBLE, contact.getVisibility());
        assertEquals("+91 99999 11111", ((TextView) dashboard.findViewById(R.id.bottomContactNumberTextView)).getText().toString());

        // The second switch hides the ticker, as the wait checks.
        SERVER.push("OnSwitchTap", 2, false);
        TestBackend.waitFor("the ticker to hide", () -> ticker.getVisibility() == View.GONE);
    }

    @Test
    public void chatMessageDialogIsStoredAndForcedLogoutReturnsToSplash() {
        DashboardActivity dashboard = TestBackend.dashboard("push-chat");
        TextView ticker = dashboard.findViewById(R.id.txtTopTicker);
        // Reads the same app database that the dashboard writes chat messages to.
        DatabaseTable database = new DatabaseTable(RuntimeEnvironment.getApplication());

        SERVER.push("SendChatMessage", "Toss delayed by rain", "2026-03-14T15:30:00");
        TestBackend.waitFor("the message dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Toss delayed by rain", text(message, R.id.textViewContent));
        // The dialog shows the send time reformatted: day first, then a 12-hour clock with AM or
        // PM.
        assertEquals("14/03/2026 03:30 PM", text(message, R.id.textViewDesc));
        ModelChatMessages stored = database.getMessageBySendTime("2026-03-14T15:30:00");
        assertEquals("Toss delayed by rain", stored.getMsg());
        // A pushed message is stored as already read.
        assertEquals("true", stored.getMessageRead());
        // Closing the first dialog keeps the later checks clear of it.
        message.findViewById(R.id.button_positive).performClick();

        // With messages switched off a pushed message is stored but shows no dialog.
        SERVER.push("OnSwitchTap", 1, false);
        SERVER.push("SendChatMessage", "Covers are off", "2026-03-14T16:00:00");
        // The ticker push works as a marker: once its text shows, the wait relies on the chat push
        // sent before it having been handled.
        SERVER.push("SendTickerMessage", "after the message");
        TestBackend.waitFor("the ticker after the message", () -> ticker.getText().toString().equals("after the message"));
        assertEquals("Covers are off", database.getMessageBySendTime("2026-03-14T16:00:00").getMsg());
        // No new dialog was shown; the latest one is still the first message.
        assertEquals(message, ShadowDialog.getLatestDialog());

        SERVER.push("OnLogOut", "You are logged in on another device");
        // Waits for any dialog other than the message dialog to appear.
        TestBackend.waitFor("the logout dialog", () -> ShadowDialog.getLatestDialog() != message);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("You are logged in on another device", text(logout, R.id.textViewContent));
        logout.findViewById(R.id.button_positive).performClick();
        Intent splash = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("EXIT", false));
        // The splash screen is expected to open in a new, cleared task with EXIT set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
    }

    @Test
    public void matchAddedOrRemovedChangesMarketWatchRows() {
        // The dashboard of this scenario starts the market-watch screen, and its intent is reused
        // here.
        Intent intent = shadowOf(TestBackend.dashboard("push-match")).getNextStartedActivity();
        ActivityController<MarketWatchActivity> marketWatch = Robolectric.buildActivity(MarketWatchActivity.class, intent).setup();
        RecyclerView rows = marketWatch.get().findViewById(R.id.recyclerViewMarketWatch);
        // For example, a match with 3 markets counts 5 rows: its Score and Session entries plus
        // the 3 markets.
        int total = 0, removed = 0; // a Score and a Session entry per match, and one per market
        for (JsonElement element : SERVER.data().getAsJsonArray("matches")) {
            JsonObject match = element.getAsJsonObject();
            int entries = 2 + match.getAsJsonArray("Markets").size();
            total += entries;
            if (match.get("MatchId").getAsString().equals("1201"))
                removed = entries;
        }
        // The added match has no markets, so it brings 2 rows. For example, with matches of 3 and
        // 1 markets, total is 5 + 3 = 8, and if 1201 is the first, left is 8 + 2 - 5 = 5.
        int all = total, left = total + 2 - removed;
        TestBackend.waitFor("every market row", () -> rows.getAdapter().getItemCount() == all);

        Map<String, Object> added = Map.of("MatchId", "1300", "MatchName", "Pakistan Vs Sri Lanka",
                "MatchType", 2, "StartTime", "2026-03-14T14:00:00");
        SERVER.push("SendMatchMasterInfo", "1300", "A", added);
        // The same add is pushed twice, to check that a repeated add keeps a single copy.
        SERVER.push("SendMatchMasterInfo", "1300", "A", added);
        // "D" removes the match, and only its id is sent.
        SERVER.push("SendMatchMasterInfo", "1201", "D", Map.of("MatchId", "1201"));
        TestBackend.waitFor("the removed match to go", () -> !matchIds().contains("1201"));
        assertEquals(1, matchIds().stream().filter("1300"::equals).count());
        TestBackend.waitFor("the market rows to follow", () -> rows.getAdapter().getItemCount() == left);
        // Pausing removes the screen's listeners before tearDown.
        marketWatch.pause();
    }

    /**
     * AllowMessages is always true, so only the ticker and contact settings vary between the
     * calls.
     */
    private static Map<String, Object> userInfo(long regId, boolean ticker, boolean contact, String text, String contactNo) {
        return Map.of("RegId", regId, "AllowTicker", ticker, "ShowContact", contact, "AllowMessages", true,
                "Ticker", text, "ContactNo", contactNo);
    }

    private static List<String> matchIds() {
        return LoadContent.getInstance().getModelMatchMasterList().stream().map(ModelMatchMaster::getMatchId).collect(Collectors.toList());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
