/*
 * Shows a live list of match odds, with a scrolling ticker and advert rows, and keeps it in step
 * with a SignalR socket. onResume checks that a socket address is stored, registers the socket,
 * notification, logout and network listeners, and loads the cached lists; onPause removes those
 * listeners, so callbacks reach this screen only while it is in the foreground. Each socket data
 * callback re-runs a loader that copies cached data from the LoadContent singleton into an adapter
 * on the UI thread. When the socket drops, a Handler loop checks reachability once a second and
 * restarts the socket. Tapping a row or using the search dialog opens MatchDetailsActivity.
 */
package com.evvirio.marketwatch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.SplashActivity;
import com.evvirio.authentication.model.response.ModelAdvertisment;
import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.marketwatch.model.ModelMatchMaster;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.MatchDetailsActivity;
import com.evvirio.matchdetails.fragments.MyAdvertiseRecyclerViewAdapter;
import com.evvirio.matchdetails.fragments.SearchItemFragment;
import com.evvirio.utility.Constants;
import com.evvirio.utility.DatabaseTable;
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.NetworkSchedulerService;
import com.evvirio.utility.OnLocalNotificationListeners;
import com.evvirio.utility.OnLogoutListeners;
import com.evvirio.utility.OnNetworkReceiverListener;
import com.evvirio.utility.OnSocketServicesListeners;
import com.evvirio.utility.ScrollTextView;
import com.evvirio.utility.SignalRSocket;
import com.evvirio.utility.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Screen that lists every market's odds and reacts to socket events for as long as it is resumed.
 */
public class MarketWatchActivity extends AppCompatActivity {

    RecyclerView recyclerView, recyclerViewAdvertise;
    MarketWatchRecyclerViewAdapter marketWatchRecyclerViewAdapter;
    MyAdvertiseRecyclerViewAdapter advertiseRecyclerViewAdapter;
    private AdView mAdView;
    private MenuItem menuItemStatus;
    /**
     * Local store for chat messages; sendNotification writes incoming messages to it before
     * showing them.
     */
    DatabaseTable databaseTable = new DatabaseTable(this);
    private final String TAG = MarketWatchActivity.class.getSimpleName();
    /**
     * Shared socket singleton: the listeners set on it in onResume are cleared in onPause, so no
     * other screen's callbacks are replaced while this one is paused.
     */
    private SignalRSocket signalRSocket = SignalRSocket.getInstance();
    private ScrollTextView textViewTopTicker;
    /**
     * Source of the cached match, advert, ticker and login data; onResume fetches the instance
     * again before using it.
     */
    private LoadContent loadContent = LoadContent.getInstance();
    /**
     * Created during field initialization, so it posts to the thread that builds the activity; the
     * reconnect loop runs on it.
     */
    private Handler handler = new Handler();
    /**
     * Current reconnect retry; null when no loop is active. startReconnectLoop replaces it and
     * onPause clears it.
     */
    private Runnable runnable;
    /**
     * Socket callbacks, registered only between onResume and onPause. Match master and market rate
     * events both rebuild the whole odds list, and ticker and user info events both refresh the
     * ticker.
     */
    private OnSocketServicesListeners onSocketServicesListeners = new OnSocketServicesListeners() {
        @Override
        public void onConnected() {
            Utils.printLog("$$$$$$", "run: HERE You Connected");
            // A new connection turns the status icon to connected and reloads the odds, since the
            // cached list may have changed while the socket was down.
            showConnectionStatus(true);
            new LoadMarketWatchData().execute();
        }

        @Override
        public void onDisConnected() {
            Utils.printLog("$$$$$$", "run: HERE You DISConnected");
            // Updates the icon and, if the socket is still down, starts the reconnect loop.
            checkConnection();
        }

        @Override
        public void onReconnecting() {

        }

        @Override
        public void onStateChanged(ConnectionState oldState, ConnectionState newState) {

            Utils.printLog("$$$$$$", "run: Your State Changed " + newState);
            // Sends the login request only on a transition into Connected that did not come from
            // Reconnecting, so a reconnect does not log in a second time.
            if (oldState != ConnectionState.Reconnecting && newState == ConnectionState.Connected) {
                // Long.valueOf throws NumberFormatException if the stored registration or group id
                // is not numeric, so these ids must hold digits.
                signalRSocket.getHubProxy().invoke("LoginRequestFromClient", Long.valueOf(loadContent.getRegId()), loadContent.getLoginId(),
                        loadContent.getToken(), Long.valueOf(loadContent.getGroupId()), loadContent.isDemoUser(), Constants.ClientType);

            }
        }

        @Override
        public void onSlowConnection() {

        }

        @Override
        public void onDataReceived(String methodName, Object data) {
            switch (methodName) {
                case Constants.CODE_ON_SEND_MATCH_MASTER:
                    new LoadMarketWatchData().execute();
                    break;
                case Constants.CODE_ON_ADVERTISEMENT_ADD:
                    new LoadAdvertisement().execute();
                    break;
                case Constants.CODE_ON_TICKER_MESSAGE:
                    loadTicker();
                    break;
                case Constants.CODE_ON_USER_INFO:
                    loadTicker();
                    break;
                case Constants.CODE_ON_MATCH_MARKET_RATE:
                    new LoadMarketWatchData().execute();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the retry loop on the UI thread: each pass runs an asynchronous reachability check
     * and, on success, starts SignalR only if the socket is not already connected.
     */
    public void startReconnectLoop() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Kept in a field so that the retry can post itself again and onPause can
                    // cancel it. A loop started earlier is stopped, so only one runs.
                    handler.removeCallbacks(runnable);
                    runnable = new Runnable() {
                        public void run() {
                            // Kept so the completion callback can tell whether this pass is still
                            // the active loop before it reschedules.
                            final Runnable current = this;
                            Utils.URLExistAsyncTask asyncTask = new Utils.URLExistAsyncTask(new Utils.AsyncTaskCompleteListener<Boolean>() {
                                @Override
                                public void onTaskComplete(boolean result) {

                                    if (result) {
                                        try {
                                            if (!Utils.isSocketConnected(MarketWatchActivity.this))
                                                signalRSocket.startSignalR();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // A failure to restart the socket is reported and the
                                            // screen is closed as if Back were pressed.
                                            Utils.printException(MarketWatchActivity.this, "restartConnection", ex, true);
                                            onBackPressed();
                                        }
                                    } else {
                                        // The host is not reachable yet, so the same runnable is
                                        // posted again after 1000 ms. This repeats once a second
                                        // until the check succeeds, a newer loop replaces this one
                                        // or onPause clears the runnable.
                                        if (current == runnable)
                                            handler.postDelayed(runnable, 1000);
                                    }
                                }
                            });
                            // The host to check comes from the reachability.url system property,
                            // with a fixed public site as the fallback.
                            asyncTask.execute(System.getProperty("reachability.url", "http://www.google.com"));
                        }
                    };
                    handler.post(runnable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.printException(MarketWatchActivity.this, "startReconnectLoop", ex, true);
                }
            }
        });
    }

    /**
     * Sets the toolbar status icon on the UI thread; it does nothing before the menu is created,
     * and onCreateOptionsMenu then sets the first icon itself.
     */
    private void showConnectionStatus(final boolean connected) {
        if (menuItemStatus != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (connected) {
                            menuItemStatus.setIcon(R.drawable.ic_socket_connected);
                        } else {
                            menuItemStatus.setIcon(R.drawable.ic_socket_disconnected);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_watch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if ("demo".equalsIgnoreCase("demo")) {
            // Look up the AdView as a resource and load a request.
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4518DEE0882FE06096F487BD963D252B")
                    .addTestDevice("6EEAC09B23FAA6AC59CA64870AD13067")
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("727DF51AC8D0A9A11F33D794F1394543")
                    .build();
            mAdView.loadAd(adRequest);
        
        }
        recyclerView = findViewById(R.id.recyclerViewMarketWatch);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        textViewTopTicker = findViewById(R.id.txtTopTicker);
        
        // Set the adapter
        marketWatchRecyclerViewAdapter = new MarketWatchRecyclerViewAdapter(new ArrayList<ModelMatchOddsInfo>(), new MarketWatchRecyclerViewAdapter.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(int position) {
                Intent intent = new Intent(MarketWatchActivity.this, MatchDetailsActivity.class);
                intent.putExtra("position", position);
                // The cast needs the adapter's list to be an ArrayList, because a parcelable list
                // extra takes an ArrayList.
                intent.putParcelableArrayListExtra("arrayListMarketWatch", (ArrayList<ModelMatchOddsInfo>) marketWatchRecyclerViewAdapter.getMarketWatchList());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(marketWatchRecyclerViewAdapter);
        try {
            // Chat history and adverts are fetched only when the launching intent marks this as
            // the first visit; a missing extra counts as false.
            if (getIntent().getBooleanExtra("isFirstTime", false)) {
                new Utils.ChatMessagesData().execute(this);
                new Utils.AdvertiseData().execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        recyclerViewAdvertise = findViewById(R.id.recyclerViewAdvertise);
        recyclerViewAdvertise.setLayoutManager(new LinearLayoutManager(MarketWatchActivity.this));
        // Starts empty; LoadAdvertisement fills it on each resume and on each advert event.
        advertiseRecyclerViewAdapter = new MyAdvertiseRecyclerViewAdapter(MarketWatchActivity.this, new ArrayList<ModelAdvertisment>());
        recyclerViewAdvertise.setAdapter(advertiseRecyclerViewAdapter);
    }

    /**
     * Rebuilds the odds list; doInBackground only posts the work to the UI thread, because the
     * adapter and RecyclerView may be touched only there.
     */
    protected class LoadMarketWatchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The old rows are cleared and shown as empty first, so a null master list
                        // leaves the screen empty instead of showing stale odds.
                        marketWatchRecyclerViewAdapter.getMarketWatchList().clear();
                        marketWatchRecyclerViewAdapter.notifyDataSetChanged();
                        recyclerView.removeAllViews();
                        ArrayList<ModelMatchOddsInfo> arrayModelMatchOddsInfo = new ArrayList<>();
                        List<ModelMatchMaster> arrayModelMatchMaster = loadContent.getModelMatchMasterList();
                        if (arrayModelMatchMaster != null) {
                            for (ModelMatchMaster modelMatchMaster : arrayModelMatchMaster) {
                                // Flattens the odds lists of all matches into one list; for
                                // example, two matches with three and two markets give five rows.
                                arrayModelMatchOddsInfo.addAll(modelMatchMaster.getModelMatchOddsInfoList());
                            }
                            marketWatchRecyclerViewAdapter.getMarketWatchList().addAll(arrayModelMatchOddsInfo);
                            marketWatchRecyclerViewAdapter.notifyDataSetChanged();
                            // Reorders the rows the adapter now holds, after the new data has been
                            // added.
                            marketWatchRecyclerViewAdapter.sortArrayListMatchInfo();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return null;
        }
    }

    /**
     * Reads the live socket state rather than relying on callbacks, so the icon is correct on
     * resume as well.
     */
    private void checkConnection() {
        boolean connected = Utils.isSocketConnected(this);
        showConnectionStatus(connected);
        if (!connected) {
            startReconnectLoop();
        }
    }

    private void logOutFromApp(String message) {
        Utils.logOutFromApp(this, message);
    }

    /**
     * Stores the message as already read and then shows it in a dialog.
     */
    private void sendNotification(String message, String sendTime) {
        try {
            ModelChatMessages modelChatMessages = new ModelChatMessages();
            modelChatMessages.setSendTime(sendTime);
            modelChatMessages.setMsg(message);
            // The message is stored only when its send time is non-null. The dialog below is shown
            // in either case.
            if (sendTime != null) {
                modelChatMessages.setMessageRead(String.valueOf(true));
                databaseTable.insertMessage(modelChatMessages);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Utils.notifyMessageDialog(this, message, sendTime);
    }

    /**
     * Shows and scrolls the ticker text when the cached settings allow it; otherwise the view is
     * hidden and takes no layout space.
     */
    private void loadTicker() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadContent.isAllowTicker()) {
                        textViewTopTicker.setVisibility(View.VISIBLE);
                        textViewTopTicker.setText(loadContent.getTicker());
                        // Selection is set before scrolling starts, since marquee-style text views
                        // scroll only while selected.
                        textViewTopTicker.setSelected(true);
                        textViewTopTicker.startScroll();
                    } else {
                        textViewTopTicker.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    Utils.printException(MarketWatchActivity.this, TAG, ex, true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.market_menu, menu);
        menuItemStatus = menu.findItem(R.id.action_connection_status);
        // The socket may have connected or dropped before the menu existed, so the icon starts
        // from the current state.
        showConnectionStatus(Utils.isSocketConnected(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            // The search dialog gets the adapter's current list, so it offers the same rows that
            // are on screen.
            final SearchItemFragment fragment = SearchItemFragment.newInstance(marketWatchRecyclerViewAdapter.getMarketWatchList());
            fragment.setSearchItemFragmentInteractionListener(new SearchItemFragment.OnListFragmentInteractionListener() {
                @Override
                public void onListFragmentInteraction(int position, ModelMatchOddsInfo selectedValue) {
                    // Picking a single item only closes the dialog; this screen does nothing
                    // further with it.
                    fragment.dismiss();
                }

                @Override
                public void onSetMatchOddsInfoList(List<ModelMatchOddsInfo> list) {
                    fragment.dismiss();
                    try {
                        if (list != null) {
                            Intent intent = new Intent(MarketWatchActivity.this, MatchDetailsActivity.class);
                            // This flag tells the details screen that it was opened from search;
                            // no list or position is passed.
                            intent.putExtra("fromSearchWindow", true);
                            startActivity(intent);
                        }
                        // Clears focus left by the search field once the dialog has closed.
                        View viewFocus = getCurrentFocus();
                        if (viewFocus != null)
                            viewFocus.clearFocus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            fragment.show(getSupportFragmentManager(), "search_fragment");
            return true;
        } else if (id == android.R.id.home) {
            // Up navigation acts as Back; the call then still reaches the superclass handler
            // below.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // The network job and service are used only on API 21 and higher; onPause stops the
        // service under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.scheduleJob(this);
            Intent startServiceIntent = new Intent(this, NetworkSchedulerService.class);
            startService(startServiceIntent);
        }

        loadContent = LoadContent.getInstance();
        // Without a stored socket address the screen cannot work, so it hands over to the splash
        // screen instead.
        if (loadContent != null && loadContent.getSocketIP() != null && !TextUtils.isEmpty(loadContent.getSocketIP())) {
            Utils.hideDefaultControls(this);
            // Listeners are registered before checkConnection and the loaders run, so events fired
            // from here on reach this screen.
            signalRSocket.setOnSocketServicesListeners(onSocketServicesListeners);
            signalRSocket.setOnLocalNotificationListeners(new OnLocalNotificationListeners() {
                @Override
                public void onLocalNotificationReceived(String message, Object sendTime) {
                    // The send time arrives as an Object and is converted to text before it is
                    // stored.
                    sendNotification(message, sendTime.toString());
                }
            });
            signalRSocket.setOnLogoutListeners(new OnLogoutListeners() {
                @Override
                public void onLogout(String methodName, Object logoutMessage) {
                    logOutFromApp(logoutMessage.toString());
                }
            });
            GlobalApplication.getInstance().setOnNetworkReceiverListener(new OnNetworkReceiverListener() {
                @Override
                public void onNetworkConnectionChanged(boolean isConnected) {
                    showConnectionStatus(isConnected);
                }
            });
            // Ticker, connection state, odds and adverts are all refreshed from the cache on every
            // resume, because events that arrived while paused were not delivered here.
            loadTicker();
            checkConnection();
            new LoadMarketWatchData().execute();
            new LoadAdvertisement().execute();
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK with CLEAR_TASK removes this screen and any others in the task, so Back
            // cannot return here without a socket address.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("EXIT", false);
            startActivity(intent);
        }
    }

    /**
     * Like LoadMarketWatchData, it does its work on the UI thread and only starts from a
     * background thread.
     */
    protected class LoadAdvertisement extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ModelAdvertisment> advertismentList = loadContent.getModelAdvertismentList();
                            if (advertismentList != null && advertismentList.size() > 0) {
                                ArrayList<ModelAdvertisment> arrayAdvertisement = new ArrayList<>();
                                for (ModelAdvertisment modelAdvertisement : advertismentList) {
                                    // Only adverts with page id 1 are shown here; for example,
                                    // page ids 1, 2, 1 leave two adverts.
                                    if (modelAdvertisement.getPageId() == 1) {
                                        arrayAdvertisement.add(modelAdvertisement);
                                    }
                                }
                                advertiseRecyclerViewAdapter.setArrayListAdvertisement(arrayAdvertisement);
                            } else {
                                // An empty or missing advert list clears any adverts shown
                                // earlier.
                                advertiseRecyclerViewAdapter.setArrayListAdvertisement(new ArrayList<ModelAdvertisment>());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        // Clearing the listeners stops socket, logout and notification callbacks from touching
        // this screen's views while it is not in the foreground.
        signalRSocket.setOnSocketServicesListeners(null);
        signalRSocket.setOnLogoutListeners(null);
        signalRSocket.setOnLocalNotificationListeners(null);
        GlobalApplication.getInstance().setOnNetworkReceiverListener(null);
        // Stops a pending reconnect retry, and keeps a check still in flight from posting it again,
        // while the screen is paused; onResume starts the loop again if the socket is still down.
        handler.removeCallbacks(runnable);
        runnable = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent stopServiceIntent = new Intent(this, NetworkSchedulerService.class);
            stopService(stopServiceIntent);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view; this is the last lifecycle call that uses it.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
