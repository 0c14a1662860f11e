/*
 * Checks that the match-detail font size chosen in AppSettingsActivity changes the text sizes of
 * MatchDetailsActivity. The test loads matches through a dashboard from TestBackend, marks entries
 * shown as a search pick would, and measures three texts in a details screen; it then picks the
 * largest size in the preference's list dialog and measures a newly built details screen. Sizes
 * are read in sp, so the numbers do not depend on screen density. Hub connections left by the
 * dashboard are stopped in tearDown.
 */
package com.evvirio.appsettings;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.TestBackend;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.MatchDetailsActivity;
import com.evvirio.utility.LoadContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class AppSettingsActivityTest {

    @After
    public void tearDown() {
        TestBackend.tearDown();
    }

    @Test
    public void chosenFontSizeRestylesScoreCommentaryAndMarketRate() {
        // LoadContent outlives tests, so the list is cleared first and the size check then waits
        // for this dashboard's own load.
        LoadContent.getInstance().setModelMatchMasterList(null);
        TestBackend.dashboard("settings-font");
        TestBackend.waitFor("the matches", () -> entries().size() == 10);
        // Only match 1201's entries other than Session and Tied Match stay shown, so the details
        // screen lays out a known set of markets.
        for (ModelMatchOddsInfo entry : entries()) // as the search window leaves them after a pick
            entry.setShown(entry.getMatchId().equals("1201") && !entry.getName().equals("Session") && !entry.getName().equals("Tied Match"));
        // At the default setting of 16 the team name is 16 sp, the commentary 12 sp and the first
        // back rate 18 sp.
        assertEquals(Arrays.asList(16f, 12f, 18f), textSizes(details()));

        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        String key = settings.getString(R.string.key_match_detail_fontsize);
        ListPreference fontSize = (ListPreference) fragment.findPreference(key);
        assertEquals("16", fontSize.getValue());
        ListView preferences = fragment.getView().findViewById(android.R.id.list);
        // Item 0 of the preference list is the font size entry; clicking it opens its list dialog.
        preferences.performItemClick(preferences.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's ListView creates its rows during layout, so the test waits for all five.
        TestBackend.waitFor("the font sizes", () -> dialog.getListView().getChildCount() == 5);
        assertEquals(Arrays.asList("Tiny (11)", "Small (12)", "Normal (14)", "Large (16)", "Huge (18)"), TestBackend.shownTexts(dialog.getListView()));
        // Picking row 4, Huge (18), stores the string 18 and dismisses the dialog.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(4), 4, 4);
        TestBackend.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("18", PreferenceManager.getDefaultSharedPreferences(settings).getString(key, null));

        // A details screen built after the change reads the new size: name 18, commentary 18, back
        // rate 20, so the rate stays two above the name.
        assertEquals(Arrays.asList(18f, 18f, 20f), textSizes(details()));
    }

    /** The match details as the market watch opens them after a pick in the search window. */
    private static MatchDetailsActivity details() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailsActivity.class).putExtra("fromSearchWindow", true);
        MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class, intent).setup().get();
        // The rate text 2.56 appearing shows the market data has been drawn, so the sizes are read
        // from a filled screen.
        TestBackend.waitFor("the market picture", () -> TestBackend.shownTexts(details.getWindow().getDecorView()).contains("2.56"));
        return details;
    }

    /** In sp: a score window's team name, its commentary, and a market-rate window's first back rate. */
    private static List<Float> textSizes(MatchDetailsActivity details) {
        View content = details.findViewById(R.id.match_details_container);
        List<Float> sizes = new ArrayList<>();
        for (int id : new int[]{R.id.textViewName, R.id.score_fragment_textview_commentry, R.id.textViewB1}) {
            TextView text = content.findViewById(id); // the first in the screen: the score window comes first
            // getTextSize is in pixels; dividing by the pixels in one sp gives sp, so for instance
            // 42 px at 2.625 px per sp reads as 16.
            sizes.add(text.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, details.getResources().getDisplayMetrics()));
        }
        return sizes;
    }

    /**
     * A null master list yields an empty result, so the wait for ten entries keeps polling until
     * matches load.
     */
    private static List<ModelMatchOddsInfo> entries() {
        List<ModelMatchOddsInfo> all = new ArrayList<>();
        if (LoadContent.getInstance().getModelMatchMasterList() != null)
            LoadContent.getInstance().getModelMatchMasterList().forEach(m -> all.addAll(m.getModelMatchOddsInfoList()));
        return all;
    }
}
