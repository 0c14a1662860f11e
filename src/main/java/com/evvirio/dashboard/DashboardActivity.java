/*
 * Main screen after login: it hosts a navigation drawer, an ad banner, a scrolling top ticker, a
 * bottom expiry line and a contact strip, all filled from the shared LoadContent singleton.
 * onPostCreate starts the shared SignalR socket, and its connection callbacks send a login request
 * and open market watch on the first run. Data events redraw the ticker and contact views on the
 * main thread. onResume attaches the socket, logout and notification listeners, and onPause
 * detaches them, so callbacks only reach this screen while it is in front. The exit and logout
 * dialogs both return to SplashActivity, which is told through the EXIT extra whether to quit.
 */
package com.evvirio.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.SplashActivity;
import com.evvirio.appsettings.AppSettingsActivity;
import com.evvirio.chatmessages.ChatMessagesActivity;
import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.marketwatch.MarketWatchActivity;
import com.evvirio.utility.Constants;
import com.evvirio.utility.DatabaseTable;
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.MyExceptionHandler;
import com.evvirio.utility.OnLocalNotificationListeners;
import com.evvirio.utility.OnLogoutListeners;
import com.evvirio.utility.OnSocketServicesListeners;
import com.evvirio.utility.ScrollTextView;
import com.evvirio.utility.SignalRSocket;
import com.evvirio.utility.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import microsoft.aspnet.signalr.client.ConnectionState;

public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Process-wide socket singleton, shared with other screens; this activity only swaps its
     * listeners in and out and stops the hub in onDestroy.
     */
    private SignalRSocket signalRSocket = SignalRSocket.getInstance();
    /**
     * Re-read in onResume, so callbacks see whichever instance is current when the screen returns
     * to the front.
     */
    private LoadContent loadContent = LoadContent.getInstance();
    private ScrollTextView textViewTopTicker;
    private TextView textViewBottomTicker;
    private AdView mAdView;
    private NavigationView navigationView;
    private View bottomContactInfoView;
    private TextView textViewEmail, textViewNumber;

    /**
     * Registered in onPostCreate and again in onResume, and cleared in onPause, so socket events
     * are only handled while this screen is resumed.
     */
    OnSocketServicesListeners onSocketServicesListeners = new OnSocketServicesListeners() {
        @Override
        public void onConnected() {

            Utils.printLog("$$$$$$", "run: HERE You Connected");

            // Constants.IS_APP_FIRST_TIME is shared static state, so it is cleared right after
            // opening market watch; later connections in the same process skip this jump.
            if(Constants.IS_APP_FIRST_TIME) {

                Intent intent = new Intent(DashboardActivity.this, MarketWatchActivity.class);
                intent.putExtra("isFirstTime", Constants.IS_APP_FIRST_TIME);
                startActivity(intent);

                Constants.IS_APP_FIRST_TIME = false;
            }
        }

        @Override
        public void onSlowConnection() {


        }

        @Override
        public void onDisConnected() {

            Utils.printLog("$$$$$$", "run: HERE You DISConnected");

        }

        @Override
        public void onStateChanged(ConnectionState oldState, ConnectionState newState) {

            Utils.printLog("$$$$$$", "run: Your State Changed");

            // The login is sent on a fresh connect but not when the socket comes back from
            // Reconnecting. For example, Connecting to Connected sends LoginRequestFromClient with
            // the stored credentials and client type, while Reconnecting to Connected sends
            // nothing.
            if ((oldState != ConnectionState.Reconnecting) && (newState == ConnectionState.Connected)) {
                signalRSocket.getHubProxy().invoke("LoginRequestFromClient", loadContent.getRegId(),
                        loadContent.getLoginId(), loadContent.getToken(),
                        loadContent.getGroupId(), loadContent.isDemoUser(), Constants.ClientType);
            }

        }

        @Override
        public void onReconnecting() {

        }

        @Override
        public void onDataReceived(String event, Object obj) {

            // There is no break after the ticker case, so a ticker event runs on into the
            // user-info case and also reloads the ticker a second time and the contact details.
            switch (event) {

                case Constants.CODE_ON_TICKER_MESSAGE:
                    loadTicker();

                case Constants.CODE_ON_USER_INFO:
                    loadTicker();
                    loadContactDetail();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is inflated, so a crash during the rest of setup also
        // reaches MyExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if ("demo".equalsIgnoreCase("demo")) {
            mAdView = findViewById(R.id.adView);

            // The listed device IDs are registered as test devices for this ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4518DEE0882FE06096F487BD963D252B")
                    .addTestDevice("6EEAC09B23FAA6AC59CA64870AD13067")
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("727DF51AC8D0A9A11F33D794F1394543")
                    .build();
            mAdView.loadAd(adRequest);

            hideItem();
        }


        bottomContactInfoView = findViewById(R.id.bottomContactInfoView);
        textViewEmail = findViewById(R.id.bottomContactEmailTextView);
        textViewNumber = findViewById(R.id.bottomContactNumberTextView);
        textViewTopTicker = findViewById(R.id.txtTopTicker);
        textViewBottomTicker = findViewById(R.id.txtBottomTicker);
    }


    /**
     * Hides the logout entry in the drawer menu. If the item is missing, findItem yields null and
     * the resulting exception is caught and printed, so screen setup carries on.
     */
    private void hideItem() {

        try {

            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_logout).setVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back first closes an open drawer; only a second press, with the drawer shut, brings up the
     * exit confirmation instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            onClickExit(drawer.getRootView());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    /**
     * Settings is consumed without any action, while share opens the share chooser and still
     * passes the item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_share) {
            onClickShareApp(item.getActionView());
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_match) {
            onClickMarketWatch(item.getActionView());

        } else if (id == R.id.nav_messaage) {
            onClickChatMessages(item.getActionView());

        } else if (id == R.id.nav_settings) {
            onClickSettings(item.getActionView());

        } else if (id == R.id.nav_exit) {
            onClickExit(item.getActionView());

        } else if (id == R.id.nav_share) {
            onClickShareApp(item.getActionView());

        } else if (id == R.id.nav_logout) {
            // Logout confirmation reuses the notification dialog layout, showing the negative
            // button that the layout otherwise leaves to its own default.
            final Dialog dialog = new Dialog(this, R.style.AppThemeDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_notification_dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button buttonPositive = dialog.findViewById(R.id.button_positive);
            Button buttonNegative = dialog.findViewById(R.id.button_negative);
            buttonNegative.setVisibility(View.VISIBLE);
            TextView textViewDialogTitle = dialog.findViewById(R.id.textViewDialogTitle);
            TextView textViewDesc = dialog.findViewById(R.id.textViewDesc);
            TextView textViewContent = dialog.findViewById(R.id.textViewContent);

            textViewContent.setText("Are you sure to logout?");
            textViewDialogTitle.setText(R.string.app_name);
            textViewDesc.setText(null);

            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // CLEAR_TOP with NEW_TASK brings SplashActivity forward and removes the
                    // activities above it. EXIT false tells it to restart instead of quitting, and
                    // finish closes this screen as well.
                    Intent intent = new Intent(DashboardActivity.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXIT", false);
                    startActivity(intent);
                    finish();
                }
            });

            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sends the app's store address, built from the running package name, as plain text through
     * the system share chooser.
     */
    public void onClickShareApp(View view) {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    public void onClickMarketWatch(View view) {
        Intent intent = new Intent(DashboardActivity.this, MarketWatchActivity.class);
        startActivity(intent);
    }

    public void onClickChatMessages(View view) {
        Intent intent = new Intent(DashboardActivity.this, ChatMessagesActivity.class);
        startActivity(intent);
    }

    /**
     * Same dialog layout as logout, but confirming sends EXIT true to SplashActivity. This handler
     * does not call finish itself and relies on CLEAR_TOP to remove this screen from the stack.
     */
    public void onClickExit(View view) {

        final Dialog dialog = new Dialog(DashboardActivity.this, R.style.AppThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_notification_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button buttonPositive = dialog.findViewById(R.id.button_positive);
        Button buttonNegative = dialog.findViewById(R.id.button_negative);
        TextView textViewDialogTitle = dialog.findViewById(R.id.textViewDialogTitle);
        TextView textViewDesc = dialog.findViewById(R.id.textViewDesc);
        TextView textViewContent = dialog.findViewById(R.id.textViewContent);

        textViewContent.setText("Are you sure to exit?");

        textViewDesc.setText(null);
        textViewDialogTitle.setText(R.string.app_name);
        buttonNegative.setVisibility(View.VISIBLE);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(DashboardActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
        });
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void onClickSettings(View view) {
        Intent intent = new Intent(DashboardActivity.this, AppSettingsActivity.class);
        startActivity(intent);
    }


    /**
     * Called from socket callbacks and from onResume. runOnUiThread runs the view updates on the
     * main thread whichever thread calls in. When tickers are allowed, setSelected plus
     * startScroll starts the marquee; otherwise the view is collapsed.
     */
    private void loadTicker() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (loadContent.isAllowTicker()) {
                        textViewTopTicker.setVisibility(View.VISIBLE);
                        textViewTopTicker.setText(loadContent.getTicker());
                        textViewTopTicker.setSelected(true);
                        textViewTopTicker.startScroll();
                    } else {
                        textViewTopTicker.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Utils.printException(DashboardActivity.this, TAG, e, true);
                }

            }
        });
    }

    /**
     * Shows the bottom contact strip with the stored email and number only when LoadContent allows
     * it, and hides the strip otherwise.
     */
    private void loadContactDetail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (loadContent.isShowContact()) {
                        bottomContactInfoView.setVisibility(View.VISIBLE);
                        textViewEmail.setText(loadContent.getEmailId());
                        textViewNumber.setText(loadContent.getContactNumber());
                    } else {
                        bottomContactInfoView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Utils.printException(DashboardActivity.this, TAG, e, true);
                }

            }
        });
    }

    /**
     * Fills the bottom line from text_demo_warning with days left, expiry date and either "Demo"
     * or "Your Subscription". For example, a demo user with 5 days left would get 5, the stored
     * date and "Demo". An empty or null expiry date hides the line instead.
     */
    private void loadExpiryDates() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (loadContent != null &&
                            loadContent.getExpiryDate() != null &&
                            !TextUtils.isEmpty(loadContent.getExpiryDate())
                            ) {

                        textViewBottomTicker.setText(String.format(getString(R.string.text_demo_warning),
                                LoadContent.getInstance().getDaysLeft(),
                                LoadContent.getInstance().getExpiryDate(),
                                LoadContent.getInstance().isDemoUser() ? "Demo" : "Your Subscription"));

                    } else {
                        textViewBottomTicker.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Utils.printException(DashboardActivity.this, TAG, e, true);
                }

            }
        });
    }

    /**
     * Hands the server's logout message to Utils.logOutFromApp with this activity as the context.
     */
    private void logOutFromApp(String msg) {
        Utils.logOutFromApp(this, msg);
    }


    /**
     * Shows the dialog even when storing fails. The message is saved, already marked read, only
     * when sendTime is non-null.
     */
    private void sendNotification(String message, String sendTime) {

        try {

            // A storage failure is caught and only printed, so the dialog below still appears.
            DatabaseTable databaseTable = new DatabaseTable(this);
            ModelChatMessages modelChat = new ModelChatMessages();
            modelChat.setSendTime(sendTime);
            modelChat.setMsg(message);

            if (sendTime != null) {
                modelChat.setMessageRead(String.valueOf(true));
                databaseTable.insertMessage(modelChat);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Utils.notifyMessageDialog(DashboardActivity.this, message, sendTime);

    }

    /**
     * Runs after onPostCreate on first start and again each time the screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }

        loadContent = LoadContent.getInstance();

        // With no socket address loaded, the session cannot connect, so the app returns to
        // SplashActivity with EXIT false. The return skips attaching listeners and drawing
        // content.
        if (loadContent == null || loadContent.getSocketIP() == null ||
                TextUtils.isEmpty(loadContent.getSocketIP())) {

            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXIT", false);
            startActivity(intent);
            return;
        }

        Utils.hideDefaultControls(this);

        signalRSocket.setOnSocketServicesListeners(onSocketServicesListeners);

        // The socket hands over the send time as an Object, and toString turns it into the string
        // that sendNotification stores and shows.
        signalRSocket.setOnLocalNotificationListeners(new OnLocalNotificationListeners() {
            @Override
            public void onLocalNotificationReceived(String message, Object sendTime) {
                sendNotification(message, sendTime.toString());
            }
        });

        signalRSocket.setOnLogoutListeners(new OnLogoutListeners() {
            @Override
            public void onLogout(String method, Object logoutMessage) {
                logOutFromApp(logoutMessage.toString());
            }
        });

        // Redraws from stored values at once, without waiting for the next socket event.
        loadTicker();
        loadExpiryDates();
        loadContactDetail();
    }

    @Override
    public void onPause() {

        if (mAdView != null) {
            mAdView.pause();
        }

        // Nulls out every listener set in onResume, so socket events that arrive while paused do
        // not touch this activity's views or open dialogs over another screen.
        signalRSocket.setOnSocketServicesListeners(null);
        signalRSocket.setOnLogoutListeners(null);
        signalRSocket.setOnLocalNotificationListeners(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }

        // Stops the shared hub connection that onPostCreate started, so the socket does not stay
        // open once this screen is gone.
        signalRSocket.getHubConnection().stop();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onCreate and onStart, so the listener is in place before
        // startSignalR connects and the first onConnected or state change is not missed.
        signalRSocket.setOnSocketServicesListeners(onSocketServicesListeners);
        signalRSocket.startSignalR();
    }
}
