/*
 * Marks the tapped row shown on LoadContent's entry, then builds one fragment per shown entry and
 * records each in the windows map under a "matchId#name" key. While resumed, the screen registers
 * its listeners on the shared SignalRSocket and removes them again in onPause. Pushes are posted
 * to the UI thread, where updateWindow picks the target fragment by method and key. Fragment
 * callbacks send the hub requests, the search dialog changes shown flags and triggers a rebuild,
 * and commentary sounds play only for matches that have a window.
 */
package com.evvirio.matchdetails;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.marketwatch.model.ModelMatchMaster;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.fragments.MarketRateFragment;
import com.evvirio.matchdetails.fragments.MySessionRecyclerViewAdapter;
import com.evvirio.matchdetails.fragments.OverScoreFragment;
import com.evvirio.matchdetails.fragments.ScoreFragment;
import com.evvirio.matchdetails.fragments.SearchItemFragment;
import com.evvirio.matchdetails.fragments.SessionFragment;
import com.evvirio.matchdetails.model.ModelMarketRate;
import com.evvirio.matchdetails.model.ModelOverScore;
import com.evvirio.matchdetails.model.ModelScore;
import com.evvirio.matchdetails.model.ModelSession;
import com.evvirio.utility.Constants;
import com.evvirio.utility.DatabaseTable;
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.OnCommentrySoundListeners;
import com.evvirio.utility.OnLocalNotificationListeners;
import com.evvirio.utility.OnLogoutListeners;
import com.evvirio.utility.OnSocketServicesListeners;
import com.evvirio.utility.SignalRSocket;
import com.evvirio.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Match details: one window per entry of LoadContent's match masters whose isShown() is true.
 * "Score" gives a score window with an over window under it, "Session" a session window and any
 * other name a market-rate window. The windows ask the hub for their data when they resume, and
 * the hub's pushes are routed to them by match id.
 */
public class MatchDetailsActivity extends AppCompatActivity implements
        MarketRateFragment.OnListFragmentInteractionListener,
        SessionFragment.OnListFragmentInteractionListener,
        ScoreFragment.OnListFragmentInteractionListener,
        OverScoreFragment.OnListFragmentInteractionListener {

    /**
     * Key suffix for the over window that goes with each score window; no LoadContent entry
     * carries this name.
     */
    private static final String OVER_VIEW = "Over";
    /**
     * A shared instance that holds one listener of each kind, so whichever screen resumed last
     * receives the pushes.
     */
    private SignalRSocket signalRSocket = SignalRSocket.getInstance();
    private Gson gson = GlobalApplication.getInstance().getGson();
    /**
     * The open windows by match id and name; read and changed on the UI thread only.
     */
    private final Map<String, Fragment> windows = new HashMap<>();

    /**
     * Only onDataReceived does any work; the connection events are ignored on this screen.
     */
    private OnSocketServicesListeners onSocketServicesListeners = new OnSocketServicesListeners() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onSlowConnection() {
        }

        @Override
        public void onDisConnected() {
        }

        @Override
        public void onDataReceived(final String method, final Object data) {
            // Posted to the UI thread because updateWindow changes views and reads the windows
            // map. An exception from a malformed payload is caught here and reported, so one bad
            // push does not end the screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateWindow(method, data);
                    } catch (Exception e) {
                        Utils.printException(MatchDetailsActivity.this, method, e, true);
                    }
                }
            });
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onStateChanged(ConnectionState oldState, ConnectionState newState) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extras are copies, so the tapped row is set shown on LoadContent's own entry.
        ArrayList<ModelMatchOddsInfo> arrayListMarketWatch = getIntent().getParcelableArrayListExtra("arrayListMarketWatch");
        // Falls back to -1 when the extra is absent. The bounds check then skips the marking, and
        // only entries that were already shown get windows.
        int position = getIntent().getIntExtra("position", -1);
        if (arrayListMarketWatch != null && position >= 0 && position < arrayListMarketWatch.size())
            setShown(arrayListMarketWatch.get(position), true);
        loadWindows();
    }

    /**
     * Sets shown on LoadContent's own entry of the given one (found by match id and name).
     */
    private void setShown(ModelMatchOddsInfo modelMatchOddsInfo, boolean shown) {
        // Checks every entry, so duplicates with the same match id and name all get the new flag.
        // An entry with a null match id would throw here.
        for (ModelMatchOddsInfo entry : getAllMatchOddsInfo()) {
            if (entry.getMatchId().equals(modelMatchOddsInfo.getMatchId())
                    && entry.getName().equals(modelMatchOddsInfo.getName())) {
                entry.setShown(shown);
            }
        }
    }

    private List<ModelMatchOddsInfo> getAllMatchOddsInfo() {
        // Flattens each master's odds-info list into a new list. The entries are LoadContent's own
        // objects, so a change made through this list is seen by LoadContent. Returns an empty
        // list when there is no master list.
        List<ModelMatchOddsInfo> list = new ArrayList<>();
        List<ModelMatchMaster> modelMatchMasterList = LoadContent.getInstance().getModelMatchMasterList();
        if (modelMatchMasterList != null) {
            for (ModelMatchMaster modelMatchMaster : modelMatchMasterList) {
                list.addAll(modelMatchMaster.getModelMatchOddsInfoList());
            }
        }
        return list;
    }

    private static String windowKey(String matchId, String name) {
        // The name is trimmed, so for example windowKey("1201", "Session ") and windowKey("1201",
        // "Session") both give "1201#Session".
        return matchId + "#" + name.trim();
    }

    /**
     * Replaces every window with one per shown entry, in the order of LoadContent's entries.
     */
    private void loadWindows() {
        // The removals and the additions go into one transaction, so the container switches from
        // the old windows to the new ones in a single step.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only fragments in the details container are removed, so the search dialog and any other
        // fragment stay.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getId() == R.id.match_details_container)
                transaction.remove(fragment);
        }
        // The map is cleared in step with the removals, so a push that arrives after this call can
        // reach only the new fragments.
        windows.clear();
        for (ModelMatchOddsInfo modelMatchOddsInfo : getAllMatchOddsInfo()) {
            if (!modelMatchOddsInfo.isShown())
                continue;
            // Each window receives its entry as a JSON string, not as LoadContent's object.
            String json = gson.toJson(modelMatchOddsInfo);
            String matchId = modelMatchOddsInfo.getMatchId();
            Fragment fragment;
            // The over fragment is stored under the Over key so that CODE_ON_OVER_DETAIL pushes
            // can find it separately from the score fragment.
            if (Constants.SCORE_VIEW.equals(modelMatchOddsInfo.getName())) {
                fragment = ScoreFragment.newInstance(json);
                OverScoreFragment overScoreFragment = OverScoreFragment.newInstance(json);
                transaction.add(R.id.match_details_container, fragment);
                transaction.add(R.id.match_details_container, overScoreFragment);
                windows.put(windowKey(matchId, OVER_VIEW), overScoreFragment);
            } else {
                if (Constants.SESSION_VIEW.equals(modelMatchOddsInfo.getName()))
                    fragment = SessionFragment.newInstance(json);
                else
                    fragment = MarketRateFragment.newInstance(json);
                transaction.add(R.id.match_details_container, fragment);
            }
            // If two shown entries give the same key, the later one replaces the earlier one in
            // the map, while both fragments stay in the container.
            windows.put(windowKey(matchId, modelMatchOddsInfo.getName()), fragment);
        }
        // commitNow applies the transaction before it returns, so the fragments exist when the map
        // is used.
        transaction.commitNow();
    }

    /**
     * Hands a hub push to the window it belongs to. Texts are split with
     * Constants.MESSAGE_SEPARATOR_DOLLARTAG; lists come as JSON arrays.
     */
    private void updateWindow(String method, Object data) {
        // Market-rate pushes carry a ModelMatchOddsInfo object instead of text. Only its status
        // and volume are used, and they go to that match's score window.
        if (Constants.CODE_ON_MATCH_MARKET_RATE.equals(method)) {
            ModelMatchOddsInfo modelMatchOddsInfo = (ModelMatchOddsInfo) data;
            ScoreFragment scoreFragment = (ScoreFragment) windows.get(windowKey(modelMatchOddsInfo.getMatchId(), Constants.SCORE_VIEW));
            if (scoreFragment != null)
                scoreFragment.updateStatusVolume(modelMatchOddsInfo.getStatus(), modelMatchOddsInfo.getVolume());
            return;
        }
        // Any other payload that is not a String is dropped.
        if (!(data instanceof String))
            return;
        // String.split reads the separator as a regular expression and drops trailing empty
        // fields. For example, a commentary payload of a match id followed by an empty text gives
        // one field, so updateCommentry receives null.
        String[] fields = ((String) data).split(Constants.MESSAGE_SEPARATOR_DOLLARTAG);
        String matchId = fields[0];
        // Orientation is read once per push, so every row of one list gets the same flag.
        boolean landscape = isLandscape();
        switch (method) {
            case Constants.CODE_ON_MARKET_PICTURE: {
                // Market windows are found by the name in fields[1], because one match can have
                // several market windows.
                MarketRateFragment fragment = (MarketRateFragment) windows.get(windowKey(matchId, fields[1]));
                if (fragment != null) {
                    // A JSON null here gives a null list, and the loop then throws. The exception
                    // is caught and reported in onDataReceived.
                    List<ModelMarketRate> marketRateList = gson.fromJson(fields[2], new TypeToken<List<ModelMarketRate>>() {
                    }.getType());
                    for (ModelMarketRate marketRate : marketRateList)
                        marketRate.setOrientationLandscape(landscape);
                    fragment.setMarketRateList(marketRateList);
                }
                break;
            }
            case Constants.CODE_ON_SESSION_DATA: {
                SessionFragment fragment = (SessionFragment) windows.get(windowKey(matchId, Constants.SESSION_VIEW));
                if (fragment != null) {
                    List<ModelSession> sessionList = gson.fromJson(fields[1], new TypeToken<List<ModelSession>>() {
                    }.getType());
                    for (ModelSession session : sessionList)
                        session.setOrientationLandscape(landscape);
                    // The adapter's own list is refilled in place instead of being replaced, so
                    // the adapter keeps the same list object.
                    MySessionRecyclerViewAdapter adapter = fragment.getMySessionRecyclerViewAdapter();
                    adapter.getSessionList().clear();
                    adapter.getSessionList().addAll(sessionList);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case Constants.CODE_ON_SCORE_UPDATE: {
                ScoreFragment fragment = (ScoreFragment) windows.get(windowKey(matchId, Constants.SCORE_VIEW));
                if (fragment != null) {
                    List<ModelScore> scoreList = gson.fromJson(fields[1], new TypeToken<List<ModelScore>>() {
                    }.getType());
                    fragment.setScoreList(scoreList);
                    // The last-ball field is optional; with only two fields the fragment receives
                    // null.
                    fragment.updateLastBall(fields.length > 2 ? fields[2] : null);
                }
                break;
            }
            case Constants.CODE_ON_COMMENTARY_UPDATE: {
                ScoreFragment fragment = (ScoreFragment) windows.get(windowKey(matchId, Constants.SCORE_VIEW));
                if (fragment != null)
                    fragment.updateCommentry(fields.length > 1 ? fields[1] : null);
                break;
            }
            case Constants.CODE_ON_OVER_DETAIL: {
                OverScoreFragment fragment = (OverScoreFragment) windows.get(windowKey(matchId, OVER_VIEW));
                if (fragment != null) {
                    List<ModelOverScore> overScoreList = gson.fromJson(fields[1], new TypeToken<List<ModelOverScore>>() {
                    }.getType());
                    fragment.getMyOverScoreRecyclerViewAdapter().setOverScoreList(overScoreList);
                }
                break;
            }
            default:
                break;
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only market and session windows get the new flag. Rows that arrive later take their flag
        // from isLandscape in updateWindow.
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        for (Fragment fragment : windows.values()) {
            if (fragment instanceof MarketRateFragment)
                ((MarketRateFragment) fragment).setLandscape(landscape);
            else if (fragment instanceof SessionFragment)
                ((SessionFragment) fragment).setLandscape(landscape);
        }
    }

    /**
     * Plays the clip of a commentary event, for a match with an open window.
     */
    public void playCommentarySound(String matchId, String code) {
        // A match counts as open if any key starts with its id and "#". The "#" keeps an id of 12
        // from matching the keys of match 120.
        boolean hasOpenWindow = false;
        for (String key : windows.keySet()) {
            hasOpenWindow |= key.startsWith(matchId + "#");
        }
        // A result of 0 marks a code with no clip, and then nothing plays.
        int sound = getSound(code);
        if (!hasOpenWindow || sound == 0)
            return;
        // MediaPlayer.create returns null when the clip can't be prepared. Each clip gets its own
        // player, and that player is released when the clip finishes, so overlapping clips don't
        // share state.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, sound);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * Maps each known code to its raw clip. Android resource ids are never 0, so 0 can safely
     * stand for "no clip".
     */
    private static int getSound(String code) {
        switch (code) {
            case Constants.Sound1Run:
                return R.raw.run_1;
            case Constants.Sound2Run:
                return R.raw.run_2;
            case Constants.Sound3Run:
                return R.raw.run_3;
            case Constants.Sound4Run:
                return R.raw.run_4;
            case Constants.Sound6Run:
                return R.raw.run_6;
            case Constants.SoundNoRun:
                return R.raw.no_run;
            case Constants.SoundWide:
                return R.raw.wide;
            case Constants.SoundNoBall:
                return R.raw.no_ball;
            case Constants.SoundWidePlusFour:
                return R.raw.wide_plus_four;
            case Constants.SoundFreeHit:
                return R.raw.free_hit;
            case Constants.SoundRain:
                return R.raw.rain;
            case Constants.SoundBreak:
                return R.raw.break_time;
            case Constants.Sound3rdUmpire:
                return R.raw.third_umpire;
            case Constants.SoundNotOut:
                return R.raw.not_out;
            case Constants.SoundBallRun:
                return R.raw.ball_run;
            case Constants.SoundOverComplete:
                return R.raw.over_complete;
            case Constants.SoundWicket:
                return R.raw.wicket;
            case Constants.SoundPlayerEnter:
                return R.raw.player_enter;
            case Constants.SoundPlayerInjure:
                return R.raw.player_injure;
            default:
                return 0;
        }
    }

    @Override
    public void onClickAddWindow() {
        // The dialog receives LoadContent's own entries, so pressing OK changes their shown flags
        // directly, and loadWindows then rebuilds from them.
        final SearchItemFragment fragment = SearchItemFragment.newInstance(getAllMatchOddsInfo());
        fragment.setSearchItemFragmentInteractionListener(new SearchItemFragment.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(int position, ModelMatchOddsInfo selectedValue) {
                // Tapping a name only closes the dialog; the windows stay as they are.
                fragment.dismiss();
            }

            @Override
            public void onSetMatchOddsInfoList(List<ModelMatchOddsInfo> list) {
                fragment.dismiss();
                // A null list comes from Cancel, so no rebuild is done. An empty list from OK
                // still rebuilds, which removes every window.
                if (list != null)
                    loadWindows();
            }
        });
        fragment.show(getSupportFragmentManager(), "search_fragment");
    }

    @Override
    public void onClickDeleteWindow(ModelMatchOddsInfo modelMatchOddsInfo) {
        // Clearing the flag keeps the entry out of the next loadWindows. Removing the key stops
        // pushes from being routed to this window from now on.
        setShown(modelMatchOddsInfo, false);
        windows.remove(windowKey(modelMatchOddsInfo.getMatchId(), modelMatchOddsInfo.getName()));
    }

    @Override
    public void onMarketRateFragmentCreated(String matchId, String marketId) {
        // The result of invoke is not read here. The window is filled by the pushes that
        // updateWindow handles.
        signalRSocket.getHubProxy().invoke(Constants.CODE_IN_MARKET_REQ, matchId, marketId);
    }

    @Override
    public void onSessionFragmentCreated(String matchId) {
        signalRSocket.getHubProxy().invoke(Constants.CODE_IN_SESSION_REQ, matchId);
    }

    @Override
    public void onScoreFragmentCreated(String matchId) {
        signalRSocket.getHubProxy().invoke(Constants.CODE_IN_SCORE_REQ, matchId);
    }

    /**
     * The over window sends no request of its own; only CODE_ON_OVER_DETAIL pushes fill it.
     */
    @Override
    public void onOverScoreFragmentCreated() {
    }

    @Override
    public void onListFragmentInteraction(ModelMarketRate item) {
    }

    @Override
    public void onListFragmentInteraction(ModelSession modelSession) {
    }

    @Override
    public void onListFragmentInteraction(ModelScore modelScore) {
    }

    /**
     * A message is stored, already marked read, only when it has a send time. A database failure
     * is only logged, and the dialog is shown either way.
     */
    private void sendNotification(String message, String sendTime) {
        try {
            ModelChatMessages modelChatMessages = new ModelChatMessages();
            modelChatMessages.setSendTime(sendTime);
            modelChatMessages.setMsg(message);
            if (sendTime != null) {
                modelChatMessages.setMessageRead(String.valueOf(true));
                new DatabaseTable(this).insertMessage(modelChatMessages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.notifyMessageDialog(this, message, sendTime);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are registered again on every resume, because onPause clears them on the
        // shared socket.
        signalRSocket.setOnSocketServicesListeners(onSocketServicesListeners);
        signalRSocket.setOnLocalNotificationListeners(new OnLocalNotificationListeners() {
            @Override
            public void onLocalNotificationReceived(String message, Object sendTime) {
                sendNotification(message, sendTime.toString());
            }
        });
        signalRSocket.setOnLogoutListeners(new OnLogoutListeners() {
            @Override
            public void onLogout(String method, Object logoutMessage) {
                Utils.logOutFromApp(MatchDetailsActivity.this, logoutMessage.toString());
            }
        });
        signalRSocket.setOnCommentrySoundListeners(new OnCommentrySoundListeners() {
            @Override
            public void onCommentrySoundReceived(final String matchId, final Object soundCode) {
                // Posted to the UI thread because playCommentarySound reads the windows map.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playCommentarySound(matchId, soundCode.toString());
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // The listeners are cleared before super.onPause, so no push reaches the screen once it
        // starts pausing.
        signalRSocket.setOnSocketServicesListeners(null);
        signalRSocket.setOnLogoutListeners(null);
        signalRSocket.setOnLocalNotificationListeners(null);
        signalRSocket.setOnCommentrySoundListeners(null);
        super.onPause();
    }
}
