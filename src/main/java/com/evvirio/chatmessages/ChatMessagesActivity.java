/*
 * Shows a group's chat messages in a newest-first list and keeps it in step with the shared
 * SignalRSocket singleton. onResume registers socket, local-notification and logout listeners and
 * reloads the list, and onPause removes those listeners again, so socket callbacks reach the
 * activity only while it is in the foreground. A reload clears the adapter's list, then either
 * shows a not-allowed notice or posts a chat-history request through Volley. The response's
 * messages are written to DatabaseTable and the adapter is then handed the database's message
 * list. Messages pushed from the socket are stored, shown in a dialog and inserted at the top of
 * the list.
 */
package com.evvirio.chatmessages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.SplashActivity;
import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.chatmessages.model.ModelChatReq;
import com.evvirio.utility.Constants;
import com.evvirio.utility.DatabaseTable;
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.OnLocalNotificationListeners;
import com.evvirio.utility.OnLogoutListeners;
import com.evvirio.utility.OnSocketServicesListeners;
import com.evvirio.utility.SignalRSocket;
import com.evvirio.utility.URIBuilder;
import com.evvirio.utility.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesActivity extends AppCompatActivity {

    private final String TAG = ChatMessagesActivity.class.getSimpleName();
    private SignalRSocket signalRSocket = SignalRSocket.getInstance();
    /**
     * Shared user and session data read for login, requests and ad choice; onResume fetches the
     * singleton again before using it.
     */
    private LoadContent loadContent = LoadContent.getInstance();


    private RecyclerView recyclerView;
    private MyChatMessagesRecyclerViewAdapter myChatMessagesRecyclerViewAdapter;
    /**
     * Created in onCreate, before onResume can register any listener, because both
     * sendNotification and the history response write to it.
     */
    private DatabaseTable databaseTable;

    /**
     * Set only for demo users and null otherwise, which is why every lifecycle method checks it
     * before calling pause, resume or destroy.
     */
    private AdView mAdView;


    /**
     * Registered on the socket in onResume and cleared in onPause.
     */
    private OnSocketServicesListeners onSocketServicesListeners = new OnSocketServicesListeners() {
        @Override
        public void onConnected() {
            Utils.printLog("$$$$$$", "run: HERE You Connected");
        }

        @Override
        public void onDisConnected() {
            Utils.printLog("$$$$$$", "run: HERE You DISConnected");
        }

        @Override
        public void onStateChanged(ConnectionState oldState, ConnectionState newState) {
            Utils.printLog("$$$$$$", "run: Your State Changed");
            // Logs in only on a fresh connect. A transition out of Reconnecting is skipped.
            if (oldState != ConnectionState.Reconnecting && newState == ConnectionState.Connected) {
                // Sends the stored registration id, login id, token, group id, demo flag and
                // client type to the hub so the server can tie this connection to the user.
                signalRSocket.getHubProxy().invoke("LoginRequestFromClient", Long.valueOf(loadContent.getRegId()), loadContent.getLoginId(), loadContent.getToken(), Long.valueOf(loadContent.getGroupId()), loadContent.isDemoUser(), Constants.ClientType);
            }
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onDataReceived(String method, Object data) {
            switch (method) {
                // Only this method name causes a reload; any other name received is ignored here.
                case Constants.CODE_ON_USER_INFO:
                    reloadChatMessages();
                    break;
            }
        }

        @Override
        public void onSlowConnection() {
        }
    };
    /**
     * Click handler given to the adapter; it does nothing with the clicked message.
     */
    private OnListFragmentInteractionListener mListener = new OnListFragmentInteractionListener() {
        @Override
        public void onListFragmentInteraction(ModelChatMessages item) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);
        databaseTable = new DatabaseTable(ChatMessagesActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Ads are loaded only for demo users, so the ad view is looked up and used only in that
        // case.
        if (loadContent.isDemoUser()) {
            mAdView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4518DEE0882FE06096F487BD963D252B")
                    .addTestDevice("6EEAC09B23FAA6AC59CA64870AD13067")
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("727DF51AC8D0A9A11F33D794F1394543")
                    .build();

            mAdView.loadAd(adRequest);
        }

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty and is filled by loadChatMessages once onResume triggers a reload.
        myChatMessagesRecyclerViewAdapter = new MyChatMessagesRecyclerViewAdapter(new ArrayList<ModelChatMessages>(), mListener);
        recyclerView.setAdapter(myChatMessagesRecyclerViewAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(ChatMessagesActivity.this, DividerItemDecoration.VERTICAL));
    }

    private void logOutFromApp(String msg) {
        Utils.logOutFromApp(ChatMessagesActivity.this, msg);
    }

    /**
     * The message becomes the row text, stored with its send time. The row goes to the database
     * only when sendTime is non-null. A failed insert is logged and skipped; the
     * dialog and list row are still shown.
     */
    private void sendNotification(String message, String sendTime) {
        try {
            ModelChatMessages chatMessages = new ModelChatMessages();
            chatMessages.setSendTime(sendTime);
            chatMessages.setMsg(message);
            if (sendTime != null) {
                // Pushed messages are stored already marked as read.
                chatMessages.setMessageRead(String.valueOf(true));
                databaseTable.insertMessage(chatMessages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.notifyMessageDialog(ChatMessagesActivity.this, message, sendTime);
        // The adapter is changed on the UI thread; runOnUiThread runs the block at once when
        // already on it and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addNewItem(message, sendTime);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's Up arrow acts as a plain back press.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Socket callbacks use this to load on the UI thread; any exception from the load is reported
     * through Utils.printException instead of reaching the caller.
     */
    private void reloadChatMessages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadChatMessages();
                } catch (Exception e) {
                    Utils.printException(ChatMessagesActivity.this, TAG, e, true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        loadContent = LoadContent.getInstance();
        // With no session data or an empty socket address, the app restarts at the splash screen
        // in a fresh task; no listeners are registered and nothing is loaded.
        if (loadContent == null || loadContent.getSocketIP() == null || TextUtils.isEmpty(loadContent.getSocketIP())) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("EXIT", false);
            startActivity(intent);
        } else {
            // These three listeners are paired with the null assignments in onPause.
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
                    logOutFromApp(logoutMessage.toString());
                }
            });

            reloadChatMessages();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        // Clearing all three listeners stops pushed messages, logouts and reloads from touching
        // this activity while it is paused.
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
        super.onDestroy();
    }

    /**
     * Loads the chat messages, or shows a notice when messages are not allowed
     */
    public void loadChatMessages() {
        // Clearing first keeps repeated resumes or user-info pushes from stacking duplicate rows.
        myChatMessagesRecyclerViewAdapter.getChatMessagesList().clear();
        myChatMessagesRecyclerViewAdapter.notifyDataSetChanged();
        if (loadContent.isAllowMessages()) {
            getChatMessagesData();
        } else {
            // The notice is shown as a single row with no send time.
            addNewItem(getString(R.string.message_not_allowed), null);
        }
    }

    public void addNewItem(String message, String time) {
        ModelChatMessages chatMessages = new ModelChatMessages();
        chatMessages.setSendTime(time);
        chatMessages.setMsg(message);
        // Index 0 keeps the newest item at the top; with three rows, the new one becomes row 0 and
        // the range change rebinds rows 0 to 3.
        myChatMessagesRecyclerViewAdapter.getChatMessagesList().add(0, chatMessages);
        myChatMessagesRecyclerViewAdapter.notifyItemInserted(0);
        myChatMessagesRecyclerViewAdapter.notifyItemRangeChanged(0, myChatMessagesRecyclerViewAdapter.getItemCount());
        // Scrolls to the top so the item just added is visible.
        recyclerView.smoothScrollToPosition(0);
    }

    /*
     * Requests the chat history from the server
     * */
    protected void getChatMessagesData() {
        try {

            // Request body identifying the user: group id, registration id, token, and
            // Constants.IMEI_NO as the user id.
            ModelChatReq modelChatReq = new ModelChatReq();
            modelChatReq.setGroupId(loadContent.getGroupId());
            modelChatReq.setRegId(loadContent.getRegId());
            modelChatReq.setToken(loadContent.getToken());
            modelChatReq.setUserID(Constants.IMEI_NO);

            Utils.printLog(GlobalApplication.getInstance().getGson().toJson(modelChatReq));

            // The request object is serialized with Gson and turned into a JSONObject to serve as
            // the POST body.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URIBuilder.buildChatHistory(), new JSONObject(Utils.getGson().toJson(modelChatReq)),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The data key holds the raw response text wrapped by
                                // parseNetworkResponse, which is parsed here as a JSON array of
                                // messages.
                                List<ModelChatMessages> chatMessagesList = Utils.getGson().fromJson(response.get("data").toString(), new TypeToken<List<ModelChatMessages>>() {
                                }.getType());
                                if (chatMessagesList != null && chatMessagesList.size() > 0) {
                                    for (ModelChatMessages messages : chatMessagesList) {
                                        messages.setMessageRead(String.valueOf(true));
                                        // Each send time is reformatted with the input chat format
                                        // and the message is marked read before it is stored.
                                        messages.setSendTime(Utils.getFormattedDateTime(Constants.CHAT_DATE_FORMAT_IN, messages.getSendTime()));
                                        databaseTable.insertMessage(messages);
                                    }
                                    // After the inserts, deleteMessages runs, and the adapter is
                                    // then given the list that getAllMessages returns, replacing
                                    // its current list object.
                                    databaseTable.deleteMessages();
                                    myChatMessagesRecyclerViewAdapter.setChatMessagesList(databaseTable.getAllMessages());
                                } else {
                                    // A null or empty history shows a notice row instead, on a
                                    // list that loadChatMessages has already cleared.
                                    addNewItem(getString(R.string.message_array_empty), null);
                                }
                            } catch (Exception e) {
                                // Any failure while parsing or storing is logged and reported to
                                // the user as a data error.
                                Utils.printException(ChatMessagesActivity.this, TAG, e, true);
                                Utils.showToast(ChatMessagesActivity.this, getString(R.string.error_data_connection));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.printVolleyError(ChatMessagesActivity.this, TAG, error);
                    Utils.showToast(ChatMessagesActivity.this, getString(R.string.error_server_connection));
                }
            }) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    Response<JSONObject> returnValue;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        jsonObject.put("data", str);
                        returnValue = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        returnValue = Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        returnValue = Response.error(new ParseError(je));
                    }
                    return returnValue;
                }
            };

            Utils.printVolleyRequest(jsonObjectRequest);
            GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);

        } catch (Exception e) {
            Utils.printException(ChatMessagesActivity.this, TAG, e, true);
        }
    }

    /**
     * Callback for taps on a chat row; the adapter calls it with the tapped message.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ModelChatMessages item);
    }

}
