/*
 * Robolectric tests of the match details screen, opened the way the market watch opens it: an
 * intent carrying the flattened match list from LoadContent and the tapped position, with other
 * entries flagged shown beforehand. Each entry that is shown gets a fragment window in
 * match_details_container; the tests check what the windows show at first and after hub pushes,
 * that windows are added from search and closed again, the extra columns in landscape, and the
 * commentary sounds played. shownTexts from TestBackend gives a window's visible texts in order,
 * and waitFor polls until pushed updates reach them.
 */
package com.evvirio.matchdetails;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.TestBackend;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.fragments.MarketRateFragment;
import com.evvirio.matchdetails.fragments.OverScoreFragment;
import com.evvirio.matchdetails.fragments.ScoreFragment;
import com.evvirio.matchdetails.fragments.SessionFragment;
import com.evvirio.utility.LoadContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class MatchDetailsActivityTest {

    /**
     * One runner, India, with three B and three L rates and their prices; in portrait only B1 and
     * L1 are expected with prices (1.70 9100, 1.73 8200), while landscape also shows 1.68, 1.69,
     * 1.74 and 1.75.
     */
    private static final String RATES = "[{\"BetName\":\"India\",\"B1\":\"1.70\",\"B1Price\":\"9100\",\"B2\":\"1.69\",\"B2Price\":\"1\","
            + "\"B3\":\"1.68\",\"B3Price\":\"1\",\"L1\":\"1.73\",\"L1Price\":\"8200\",\"L2\":\"1.74\",\"L2Price\":\"1\",\"L3\":\"1.75\",\"L3Price\":\"1\"}]";

    @After
    public void tearDown() {
        TestBackend.tearDown();
    }

    @Test
    public void tappedMarketGetsAWindowFilledAndKeptLiveFromTheHub() {
        MatchDetailsActivity details = open("md-market", "1201 Market Rate").get();
        // Only the tapped entry gets a window, because no other entry was flagged shown.
        assertEquals(1, windows(details).size());
        View window = window(details, MarketRateFragment.class).getView();
        TestBackend.waitFor("the market picture", () -> TestBackend.shownTexts(window).contains("Australia"));
        assertEquals(Arrays.asList("MARKET RATE", "India Vs Australia", "India", "1.62", "25000", "1.64", "30000",
                "Australia", "2.56", "18000", "2.60", "15000"), TestBackend.shownTexts(window));
        // Opening the window sends FullExcelDataReq for the match id and market name.
        assertTrue(TestBackend.SERVER.invocations().contains("FullExcelDataReq [\"1201\",\"Market Rate\"]"));

        // The push is "match id$market name$rates JSON"; it replaces the picture, so the two
        // Australia rows disappear and only India's rates remain.
        TestBackend.SERVER.push("OnMarketPicture", "1201$Market Rate$" + RATES);
        TestBackend.waitFor("the new picture", () -> TestBackend.shownTexts(window).contains("1.73"));
        assertEquals(Arrays.asList("MARKET RATE", "India Vs Australia", "India", "1.70", "9100", "1.73", "8200"),
                TestBackend.shownTexts(window));
    }

    @Test
    public void addsScoreAndSessionWindowsThenClosesOne() {
        MatchDetailsActivity details = open("md-add", "1201 Market Rate").get();
        window(details, MarketRateFragment.class).getView().findViewById(R.id.imageViewAdd).performClick();
        TestBackend.waitFor("the search window", () -> search(details) != null && search(details).getView() != null);
        RecyclerView rows = search(details).getView().findViewById(R.id.search_item_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.search_item_textview_name)).getText().toString();
            if (name.equals("India Vs Australia\nScore") || name.equals("India Vs Australia\nSession"))
                rows.getChildAt(i).findViewById(R.id.search_item_checkbox).performClick();
        }
        search(details).getView().findViewById(R.id.buttonOk).performClick();
        // Picking Score and Session gives four windows: the existing market rate window plus
        // score, over score and session windows.
        TestBackend.waitFor("the new windows", () -> search(details) == null && windows(details).size() == 4);
        View score = window(details, ScoreFragment.class).getView();
        View overs = window(details, OverScoreFragment.class).getView();
        View session = window(details, SessionFragment.class).getView();
        TestBackend.waitFor("the score", () -> TestBackend.shownTexts(score).contains("245/4")
                && TestBackend.shownTexts(overs).contains("38") && TestBackend.shownTexts(session).contains("50 Over Runs IND"));
        assertTrue(TestBackend.shownTexts(score).containsAll(Arrays.asList("India", "245/4", "38.2", "Australia", "0/0", "4",
                "Short of a length outside off, pulled hard through square leg for FOUR. India 245/4 after 38.2 overs.")));

        // Score, commentary, over and session pushes share the form "match id$payload"; the
        // trailing 6 of the score push is expected back as "6" in the score window.
        TestBackend.SERVER.push("OnScoreUpdate", "1201$[{\"Team\":\"India\",\"Runs\":\"251/4\",\"Over\":\"39.0\"}]$6");
        TestBackend.SERVER.push("OnCommentaryUpdate", "1201$Over the rope for SIX.");
        TestBackend.SERVER.push("OnOverDetail", "1201$[{\"Over\":\"39\",\"T1Run\":\"14\",\"T2Run\":\"0\"}]");
        TestBackend.SERVER.push("OnSessionUpdate", "1201$[{\"SessionHead\":\"Lunch Runs IND\",\"No\":\"300\",\"Yes\":\"303\"}]");
        // A session push for match 1187, which has no window here, must leave the session window
        // untouched; the exact list below expects only Lunch Runs IND.
        TestBackend.SERVER.push("OnSessionUpdate", "1187$[{\"SessionHead\":\"Lunch Runs NZ\",\"No\":\"1\",\"Yes\":\"2\"}]");
        TestBackend.SERVER.push("OnMarketRateList", "1201#Market Rate#x#00:00:00#2000000#SUSPENDED#true");
        // The rate list is pushed last, so waiting for its SUSPENDED status gives the earlier
        // pushes time to reach their windows before the exact lists are compared.
        TestBackend.waitFor("the live updates", () -> TestBackend.shownTexts(score).contains("SUSPENDED"));
        assertEquals(Arrays.asList("India Vs Australia", "SUSPENDED", "2000000", "Runs", "Overs", "4s", "6s", "Wd", "RR", "India", "251/4", "39.0",
                "6", "Over the rope for SIX."), TestBackend.shownTexts(score));
        assertEquals(Arrays.asList("India Vs Australia", "India", "Australia", "39", "14", "0"), TestBackend.shownTexts(overs));
        assertEquals(Arrays.asList("India Vs Australia", "Lunch Runs IND", "300", "303"), TestBackend.shownTexts(session));

        session.findViewById(R.id.imageView).performClick();
        // The close icon removes the session window and clears that entry's shown flag in the
        // shared list.
        TestBackend.waitFor("the session window to close", () -> windows(details).size() == 3);
        List<String> shown = new ArrayList<>();
        for (ModelMatchOddsInfo entry : entries())
            if (entry.isShown())
                shown.add(key(entry));
        // The flagged entries are listed in the order of the shared list, not the order their
        // windows were opened.
        assertEquals(Arrays.asList("1201 Score", "1201 Market Rate"), shown);
    }

    @Test
    public void landscapeShowsTheExtraColumns() {
        ActivityController<MatchDetailsActivity> controller = open("md-land", "1201 Market Rate", "1201 Session");
        View market = window(controller.get(), MarketRateFragment.class).getView();
        View session = window(controller.get(), SessionFragment.class).getView();
        TestBackend.waitFor("the rates", () -> TestBackend.shownTexts(market).contains("Australia")
                && TestBackend.shownTexts(session).contains("40 Over Runs IND"));
        int[] extra = {R.id.layoutB2, R.id.layoutB3, R.id.layoutL2, R.id.layoutL3, R.id.layoutLeft1, R.id.layoutLeft2,
                R.id.layoutRight1, R.id.layoutRight2, R.id.viewLeft1, R.id.viewRight2};
        // One character per id in extra; in portrait none of those columns is visible in either
        // window.
        assertEquals("0000000000", visible(extra, market, session));

        // Adds the land qualifier to the current configuration and hands it to the activity. The
        // checks keep using the window views taken before the change, so they pass only if those
        // same views are updated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        TestBackend.waitFor("the extra columns", () -> visible(extra, market, session).equals("1111111111"));
        assertTrue(TestBackend.shownTexts(market).containsAll(Arrays.asList("1.61", "40000", "2.64", "37000")));

        TestBackend.SERVER.push("OnMarketPicture", "1201$Market Rate$" + RATES);
        TestBackend.waitFor("the new picture", () -> TestBackend.shownTexts(market).contains("1.73"));
        assertTrue(TestBackend.shownTexts(market).containsAll(Arrays.asList("1.68", "1.69", "1.70", "1.73", "1.74", "1.75")));
    }

    @Test
    public void playsCommentarySoundsOfMatchesWithAWindow() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source is given a 100 ms length and no preparation delay, so a created player
        // can prepare and start without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open("md-sound", "1201 Score");
        // Only the third push should play: match 1187 has no window, and "zz" is not a sound code
        // the screen knows; "Wk" plays the wicket sound, so exactly one player is created.
        TestBackend.SERVER.push("CommentrySound", "1187", "4");
        TestBackend.SERVER.push("CommentrySound", "1201", "zz");
        TestBackend.SERVER.push("CommentrySound", "1201", "Wk");
        TestBackend.waitFor("a player", () -> !players.isEmpty());
        assertEquals(1, players.size());
        assertEquals(R.raw.wicket, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /** The details screen as the market watch opens it for the tapped entry; more entries shown before. */
    private static ActivityController<MatchDetailsActivity> open(String deviceId, String tapped, String... alsoShown) {
        LoadContent.getInstance().setModelMatchMasterList(null);
        TestBackend.dashboard(deviceId);
        // Waits until all ten entries have been fetched into LoadContent before building the
        // intent from them.
        TestBackend.waitFor("the matches", () -> entries().size() == 10);
        ArrayList<ModelMatchOddsInfo> list = entries();
        int position = -1;
        // Records the tapped entry's position and flags the alsoShown entries; if no entry matches
        // tapped, position stays -1.
        for (int i = 0; i < list.size(); i++)
            if (key(list.get(i)).equals(tapped))
                position = i;
            else if (Arrays.asList(alsoShown).contains(key(list.get(i))))
                list.get(i).setShown(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailsActivity.class)
                .putExtra("position", position).putParcelableArrayListExtra("arrayListMarketWatch", list);
        return Robolectric.buildActivity(MatchDetailsActivity.class, intent).setup();
    }

    private static ArrayList<ModelMatchOddsInfo> entries() {
        ArrayList<ModelMatchOddsInfo> all = new ArrayList<>();
        if (LoadContent.getInstance().getModelMatchMasterList() != null)
            LoadContent.getInstance().getModelMatchMasterList().forEach(m -> all.addAll(m.getModelMatchOddsInfoList()));
        return all;
    }

    private static String key(ModelMatchOddsInfo entry) {
        return entry.getMatchId() + " " + entry.getName();
    }

    /** 1 or 0 for each id: whether the views with that id in the windows (at least one) are all visible. */
    private static String visible(int[] ids, View... windows) {
        StringBuilder flags = new StringBuilder();
        for (int id : ids) {
            List<View> views = new ArrayList<>();
            for (View window : windows)
                collect(window, id, views);
            // isShown also requires each ancestor to be visible, and an id found in neither window
            // counts as 0, not as visible.
            flags.append(!views.isEmpty() && views.stream().allMatch(View::isShown) ? "1" : "0");
        }
        return flags.toString();
    }

    /**
     * Depth-first search that checks the view itself before its children, so a root with the id is
     * found too.
     */
    private static void collect(View view, int id, List<View> views) {
        if (view.getId() == id)
            views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, views);
    }

    private static List<Fragment> windows(MatchDetailsActivity details) {
        List<Fragment> windows = new ArrayList<>();
        // Only fragments placed in match_details_container count as windows; the search dialog
        // fragment is left out.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments())
            if (fragment.getId() == R.id.match_details_container)
                windows.add(fragment);
        return windows;
    }

    private static <T extends Fragment> T window(MatchDetailsActivity details, Class<T> type) {
        for (Fragment fragment : windows(details))
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static DialogFragment search(MatchDetailsActivity details) {
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("search_fragment");
    }
}
