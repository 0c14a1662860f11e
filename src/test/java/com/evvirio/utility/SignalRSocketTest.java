/*
 * Checks how hub pushes from TestBackend's server change the LoadContent singleton.
 * OnMarketRateList uses '#'-separated fields to update, partly update or append a match market.
 * SendMatchMasterInfo deletes, inserts or updates matches by code "D", "I" or "U", SendUserInfo
 * applies only to the own RegId, and SendTickerMessage sets the ticker. Helpers copy the lists
 * before iterating, so a push handled meanwhile cannot change a list mid-loop.
 */
package com.evvirio.utility;

import com.evvirio.TestBackend;
import com.evvirio.marketwatch.model.ModelMatchMaster;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignalRSocketTest {

    @After
    public void tearDown() {
        TestBackend.tearDown();
    }

    @Test
    public void matchAndMarketPushesUpdateTheMatchList() {
        // The list is cleared, so the wait below only sees the login answer.
        LoadContent.getInstance().setModelMatchMasterList(null);
        TestBackend.dashboard("hub-match-device");
        TestBackend.waitFor("login answer", () -> match("1215") != null && match("1215").getModelMatchOddsInfoList().size() == 3);
        assertEquals(List.of("Score", "Session", "Market Rate", "Tied Match"), names("1201"));
        assertEquals(List.of("Score", "Session", "Market Rate"), names("1187"));

        // Field five is the volume, six the status and seven the suspended flag; of the four
        // prices, 1.70 becomes BackF and 2.44 becomes LayS.
        TestBackend.SERVER.push("OnMarketRateList", "1201#Market Rate#x#Live#2000000#OPEN#false#1.70#1.72#2.40#2.44");
        TestBackend.waitFor("full update", () -> "2.44".equals(odds("1201", "Market Rate").getLayS()));
        assertEquals("1.70", odds("1201", "Market Rate").getBackF());
        // A seven-field update changes volume, status and suspended but keeps the earlier prices.
        TestBackend.SERVER.push("OnMarketRateList", "1201#Market Rate#x#Live#2100000#SUSPENDED#true");
        TestBackend.waitFor("short update", () -> "true".equals(odds("1201", "Market Rate").getSuspended()));
        ModelMatchOddsInfo rate = odds("1201", "Market Rate");
        assertEquals(List.of("2100000", "SUSPENDED", "1.70", "2.44"), List.of(rate.getVolume(), rate.getStatus(), rate.getBackF(), rate.getLayS()));
        // An unknown market name is appended, taking its full name from the match name and its
        // time from the match start time.
        TestBackend.SERVER.push("OnMarketRateList", "1201#Over 20 Runs#x#Live#5000#OPEN#false");
        TestBackend.waitFor("new market", () -> names("1201").size() == 5);
        ModelMatchOddsInfo added = odds("1201", "Over 20 Runs");
        assertEquals(List.of("India Vs Australia", match("1201").getStartTime(), "5000"), List.of(added.getFullName(), added.getTime(), added.getVolume()));

        // The same insert is pushed twice, and 1215's delete is pushed last. Once 1215 is gone,
        // the earlier pushes are taken as handled.
        TestBackend.SERVER.push("SendMatchMasterInfo", "1187", "D", Map.of());
        TestBackend.SERVER.push("SendMatchMasterInfo", "1300", "I", Map.of("MatchId", "1300", "MatchName", "Pakistan Vs Bangladesh"));
        TestBackend.SERVER.push("SendMatchMasterInfo", "1300", "I", Map.of("MatchId", "1300", "MatchName", "Pakistan Vs Bangladesh"));
        TestBackend.SERVER.push("SendMatchMasterInfo", "1201", "U", Map.of("MatchId", "1201", "MatchName", "India Vs Australia"));
        TestBackend.SERVER.push("SendMatchMasterInfo", "1215", "D", Map.of());
        TestBackend.waitFor("match pushes", () -> match("1215") == null);
        // The duplicate insert produced one match, and 1187 and 1215 were deleted.
        assertEquals(List.of("1201", "1300"), ids());
        // A new match gets the Score and Session markets, and the update leaves 1201's five
        // markets in place.
        assertEquals(List.of("Score", "Session"), names("1300"));
        assertEquals(5, names("1201").size());
    }

    @Test
    public void userInfoAppliesOnlyToOwnRegistration() {
        TestBackend.dashboard("hub-user-device");
        // The RegId belongs to the registration the dashboard logged in with; the second push uses
        // another RegId and must be ignored.
        long regId = LoadContent.getInstance().getRegId();
        TestBackend.SERVER.push("SendUserInfo", Map.of("RegId", regId, "ContactNo", "+91 11111 11111",
                "Ticker", "Own ticker", "AllowTicker", true, "AllowMessages", true, "ShowContact", true));
        TestBackend.SERVER.push("SendUserInfo", Map.of("RegId", regId + 1, "ContactNo", "+91 22222 22222",
                "Ticker", "Other ticker"));
        // The ticker is pushed last as a marker. Once it shows, both user pushes are taken as
        // handled, so the contact number must be the own one.
        TestBackend.SERVER.push("SendTickerMessage", "Marker ticker");
        TestBackend.waitFor("pushes handled", () -> "Marker ticker".equals(LoadContent.getInstance().getTicker()));
        assertEquals("+91 11111 11111", LoadContent.getInstance().getContactNumber());
    }

    private static List<ModelMatchMaster> masters() {
        List<ModelMatchMaster> list = LoadContent.getInstance().getModelMatchMasterList();
        // A null list yields an empty copy, so callers never see null.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static ModelMatchMaster match(String id) {
        // Null entries are skipped, and an absent id returns null.
        for (ModelMatchMaster master : masters())
            if (master != null && id.equals(master.getMatchId()))
                return master;
        return null;
    }

    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        masters().forEach(m -> ids.add(m.getMatchId()));
        return ids;
    }

    private static List<String> names(String matchId) {
        List<String> names = new ArrayList<>();
        // This throws if the match is absent, so callers look up only matches already waited for.
        new ArrayList<>(match(matchId).getModelMatchOddsInfoList()).forEach(o -> names.add(o.getName()));
        return names;
    }

    private static ModelMatchOddsInfo odds(String matchId, String name) {
        for (ModelMatchOddsInfo info : new ArrayList<>(match(matchId).getModelMatchOddsInfoList()))
            if (name.equals(info.getName()))
                return info;
        return null;
    }
}
