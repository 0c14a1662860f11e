/*
 * Robolectric tests of the market watch screen fed by the TestBackend fake server and its hub. The
 * open helper clears the match list cached in LoadContent, goes through splash and dashboard to
 * the market watch that dashboard starts, and waits until rows appear; the tests then check row
 * order and hiding, live rate and advert pushes, opening match details by tap or search, and the
 * reconnect loop. The reconnect test runs a local HTTP server that answers 503 and points the
 * reachability.url system property at it, then restores that property. One test calls the list
 * adapter directly to check that row sizes are reset when a holder is rebound.
 */
package com.evvirio.marketwatch;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.TestBackend;
import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.MatchDetailsActivity;
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.SignalRSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen so that many rows are laid out at once, since the helpers here read only the child
 * views the lists have attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class MarketWatchActivityTest {

    /**
     * The market row title puts the two team names on separate lines around "Vs".
     */
    private static final String INDIA_VS_AUSTRALIA = "India \nVs\n Australia";

    @After
    public void tearDown() {
        // No disconnect callback may reach the market watch: it would start its reconnect loop.
        SignalRSocket.getInstance().setOnSocketServicesListeners(null);
        TestBackend.tearDown();
    }

    @Test
    public void showsLiveMarketRowsSortedByMatch() {
        MarketWatchActivity marketWatch = open("mw-rows");
        RecyclerView list = marketWatch.findViewById(R.id.recyclerViewMarketWatch);
        // Score and Session entries still count as adapter items even though their rows are not
        // visible.
        assertEquals(10, list.getAdapter().getItemCount()); // 3 x (Score, Session) + 4 markets
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String event = text(row, R.id.cardview_market_watch_textview_event);
            boolean hidden = event.equals("Score") || event.equals("Session");
            // Score and Session rows are collapsed to zero size instead of removed; each row must
            // have zero size exactly when its event is one of those two.
            assertEquals(event, hidden, row.getHeight() == 0 && row.getWidth() == 0);
            if (!hidden)
                shown.add(text(row, R.id.cardview_market_watch_textview_match_title) + "|" + event);
        }
        // Shown rows are grouped by match, and the match titles run England, India, South Africa;
        // within India, Market Rate comes before Tied Match.
        assertEquals(Arrays.asList("England \nVs\n New Zealand|Market Rate", INDIA_VS_AUSTRALIA + "|Market Rate",
                INDIA_VS_AUSTRALIA + "|Tied Match", "South Africa \nVs\n Sri Lanka|Market Rate"), shown);
        assertTrue(TestBackend.shownTexts(list).containsAll(Arrays.asList("1.62", "1.64", "2.56", "2.60", "1854200")));

        // A '#'-separated rate line for match 1201's Market Rate; afterwards that row must show
        // SUSPENDED, 2000000 and the four new rates, and "2.44" appearing is the sign that the
        // push was applied.
        TestBackend.SERVER.push("OnMarketRateList", "1201#Market Rate#x#00:00:00#2000000#SUSPENDED#true#1.70#1.73#2.40#2.44");
        TestBackend.waitFor("the new odds", () -> TestBackend.shownTexts(list).contains("2.44"));
        assertTrue(TestBackend.shownTexts(rowOf(list, INDIA_VS_AUSTRALIA, "Market Rate")).containsAll(
                Arrays.asList("SUSPENDED", "2000000", "1.70", "1.73", "2.40", "2.44")));

        MenuItem status = ((Toolbar) marketWatch.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_connection_status);
        // The status icon is checked through the resource it was created from; a connected hub
        // gives ic_socket_connected.
        assertEquals(R.drawable.ic_socket_connected, shadowOf(status.getIcon()).getCreatedFromResId());
    }

    @Test
    public void showsAdvertsOfPageOneAndPushedOnes() {
        MarketWatchActivity marketWatch = open("mw-adverts");
        RecyclerView adverts = marketWatch.findViewById(R.id.recyclerViewAdvertise);
        // Adverts load after the rows, so the test waits for the last expected title.
        TestBackend.waitFor("the adverts", () -> TestBackend.shownTexts(adverts).contains("Test cricket season"));
        assertEquals(Arrays.asList("Live scores, ball by ball", "Share with friends", "Test cricket season"), titles(adverts));

        // The page-two advert is pushed first and must not be added; the page-one advert that
        // follows is appended after the three existing ones.
        TestBackend.SERVER.push("OnAdv", Map.of("Id", 6, "Title", "Page two", "Desc", "d", "Url", "u", "PageId", 2));
        TestBackend.SERVER.push("OnAdv", Map.of("Id", 5, "Title", "World cup", "Desc", "Every match live.", "Url", "u", "PageId", 1));
        TestBackend.waitFor("the pushed advert", () -> titles(adverts).contains("World cup"));
        assertEquals(Arrays.asList("Live scores, ball by ball", "Share with friends", "Test cricket season", "World cup"), titles(adverts));
    }

    @Test
    public void tapOrSearchPickOpensMatchDetails() {
        MarketWatchActivity marketWatch = open("mw-open");
        RecyclerView list = marketWatch.findViewById(R.id.recyclerViewMarketWatch);
        rowOf(list, INDIA_VS_AUSTRALIA, "Tied Match").performClick();
        // A tap starts match details with the whole market watch list plus the tapped position,
        // which is checked by looking the entry up at that position.
        Intent intent = shadowOf(marketWatch).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ModelMatchOddsInfo> sent = intent.getParcelableArrayListExtra("arrayListMarketWatch");
        ModelMatchOddsInfo tapped = sent.get(intent.getIntExtra("position", -1));
        assertEquals("1201 Tied Match", tapped.getMatchId() + " " + tapped.getName());

        ((Toolbar) marketWatch.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // The search dialog fragment is added asynchronously, so the test waits until it exists
        // and has built its view.
        TestBackend.waitFor("the search window", () -> search(marketWatch) != null && search(marketWatch).getView() != null);
        View search = search(marketWatch).getView();
        RecyclerView rows = search.findViewById(R.id.search_item_list);
        View pick = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Search items are named as the full match name on one line and the event on the next,
            // without the line breaks the market rows put around "Vs".
            if (text(rows.getChildAt(i), R.id.search_item_textview_name).equals("South Africa Vs Sri Lanka\nSession"))
                pick = rows.getChildAt(i);
        }
        pick.findViewById(R.id.search_item_checkbox).performClick();
        search.findViewById(R.id.buttonOk).performClick();
        // OK closes the search window; the next started intent is only read once the fragment is
        // gone.
        TestBackend.waitFor("the search window to close", () -> search(marketWatch) == null);

        intent = shadowOf(marketWatch).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromSearchWindow", false));
        List<String> chosen = new ArrayList<>();
        for (ModelMatchOddsInfo info : marketWatchList())
            if (info.isShown())
                chosen.add(info.getMatchId() + " " + info.getName());
        // After the pick, only the chosen entry is flagged as shown in the match list held by
        // LoadContent.
        assertEquals(Arrays.asList("1215 Session"), chosen);
    }

    @Test
    public void reconnectChecksRunWhileTheServerIsUnreachableStopWhilePausedAndReconnectOnResume() throws IOException {
        AtomicInteger checks = new AtomicInteger();
        // Port 0 lets the system choose a free port. The handler counts every reachability check
        // and holds each one for 300 ms before answering 503, so checks keep failing and each
        // stays in flight for a while.
        HttpServer unreachable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unreachable.createContext("/", exchange -> {
            checks.incrementAndGet();
            try {
                Thread.sleep(300); // the check stays in flight for a while
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unreachable.start();
        try {
            // Clears the match list held by LoadContent so this run fetches its own matches.
            LoadContent.getInstance().setModelMatchMasterList(null);
            DashboardActivity dashboard = TestBackend.dashboard("mw-reconnect");
            TestBackend.waitFor("the market watch to start", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
            ActivityController<MarketWatchActivity> controller =
                    Robolectric.buildActivity(MarketWatchActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
            MenuItem status = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_connection_status);
            TestBackend.waitFor("the connected icon", () -> shadowOf(status.getIcon()).getCreatedFromResId() == R.drawable.ic_socket_connected);
            HubConnection first = SignalRSocket.getInstance().getHubConnection();
            // The login count before the drop, so the one login on the new connection can be told
            // apart.
            long logins = logins();

            // Checks are pointed at the failing server before the hub connections are ended, so
            // the disconnect starts a reconnect loop whose checks all fail.
            System.setProperty("reachability.url", "http://127.0.0.1:" + unreachable.getAddress().getPort() + "/");
            TestBackend.SERVER.endHubConnections();
            TestBackend.waitFor("the disconnected icon", () -> shadowOf(status.getIcon()).getCreatedFromResId() == R.drawable.ic_socket_disconnected);
            // Two failed checks show that the loop keeps retrying after a failure.
            TestBackend.waitFor("two failed checks", () -> checks.get() >= 2);
            int seen = checks.get();
            // Waits for a fresh check to start so the pause below happens while a check is in
            // flight.
            TestBackend.waitFor("a check in flight", () -> checks.get() > seen);
            controller.pause();
            int atPause = checks.get();
            long paused = SystemClock.uptimeMillis();
            // For 3 s of uptime after the pause the check count must not grow, so a paused screen
            // starts no new checks.
            TestBackend.waitFor("3 s paused", () -> SystemClock.uptimeMillis() > paused + 3000);
            assertEquals(atPause, checks.get());

            // Checks are pointed back at the fake server before resuming, so the check made on
            // resume succeeds and reconnects.
            System.setProperty("reachability.url", TestBackend.SERVER.url());
            controller.resume();
            TestBackend.waitFor("the connected icon", () -> shadowOf(status.getIcon()).getCreatedFromResId() == R.drawable.ic_socket_connected);
            // Resuming builds a new HubConnection, not the old one reused, and logs in exactly
            // once on it.
            assertNotSame(first, SignalRSocket.getInstance().getHubConnection());
            TestBackend.waitFor("the login on the new connection", () -> logins() == logins + 1);
            RecyclerView list = controller.get().findViewById(R.id.recyclerViewMarketWatch);
            TestBackend.waitFor("the market rows", () -> TestBackend.shownTexts(list).contains("South Africa \nVs\n Sri Lanka"));
        } finally {
            // Restored even when an assertion fails, so later tests check reachability against the
            // fake server.
            System.setProperty("reachability.url", TestBackend.SERVER.url());
            unreachable.stop(0);
        }
    }

    @Test
    public void recycledScoreOrSessionRowGetsItsSizeBackForAnOrdinaryRow() {
        ModelMatchOddsInfo score = new ModelMatchOddsInfo();
        score.setName("Score");
        score.setFullName("India Vs Australia");
        ModelMatchOddsInfo rate = new ModelMatchOddsInfo();
        rate.setName("Market Rate");
        rate.setFullName("India Vs Australia");
        MarketWatchRecyclerViewAdapter adapter = new MarketWatchRecyclerViewAdapter(new ArrayList<>(List.of(score, rate)), null);
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        MarketWatchRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // A Score entry collapses the row to height 0.
        assertEquals(0, holder.itemView.getLayoutParams().height);
        adapter.onBindViewHolder(holder, 1);
        // Rebinding the same holder to an ordinary entry must restore WRAP_CONTENT height and
        // MATCH_PARENT width; without that, a recycled holder that last showed a Score row would
        // stay invisible.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.itemView.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, holder.itemView.getLayoutParams().width);
    }

    private static long logins() {
        return TestBackend.SERVER.invocations().stream().filter(i -> i.startsWith("LoginRequestFromClient ")).count();
    }

    /** Splash, dashboard, then the market watch the dashboard opens, with its rows shown. */
    private static MarketWatchActivity open(String deviceId) {
        LoadContent.getInstance().setModelMatchMasterList(null);
        MarketWatchActivity marketWatch = TestBackend.next(TestBackend.dashboard(deviceId), MarketWatchActivity.class);
        RecyclerView list = marketWatch.findViewById(R.id.recyclerViewMarketWatch);
        TestBackend.waitFor("the market rows", () -> TestBackend.shownTexts(list).contains("South Africa \nVs\n Sri Lanka"));
        return marketWatch;
    }

    private static DialogFragment search(MarketWatchActivity marketWatch) {
        return (DialogFragment) marketWatch.getSupportFragmentManager().findFragmentByTag("search_fragment");
    }

    private static List<ModelMatchOddsInfo> marketWatchList() {
        List<ModelMatchOddsInfo> all = new ArrayList<>();
        // Flattens each match's odds entries in match order into one list.
        LoadContent.getInstance().getModelMatchMasterList().forEach(m -> all.addAll(m.getModelMatchOddsInfoList()));
        return all;
    }

    private static View rowOf(RecyclerView list, String title, String event) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.cardview_market_watch_textview_match_title).equals(title)
                    && text(row, R.id.cardview_market_watch_textview_event).equals(event))
                return row;
        }
        // Throws so that a missing row fails the test with its title and event, rather than with a
        // null pointer later.
        throw new AssertionError("no row " + title + " " + event);
    }

    private static List<String> titles(RecyclerView adverts) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adverts.getChildCount(); i++)
            titles.add(text(adverts.getChildAt(i), R.id.textViewTitle));
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
