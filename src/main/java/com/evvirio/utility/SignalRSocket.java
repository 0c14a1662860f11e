/*
 * Holds one shared SignalR hub connection and turns the server's pushes into changes to
 * LoadContent state and calls on listener interfaces. startSignalR builds a connection from the
 * socket host and port in LoadContent, attaches lifecycle callbacks and one handler per hub
 * method, then starts it over server-sent events and waits for the start to finish. The match
 * handlers keep LoadContent's match list in step and patch each match's odds entries from
 * '#'-separated rate messages. Listeners are read when an event fires, so they may be set or
 * cleared at any time; a missing listener means that event is not forwarded.
 */
package com.evvirio.utility;

import android.util.Log;

import com.android.volley.VolleyLog;
import com.evvirio.GlobalApplication;
import com.evvirio.authentication.model.response.ModelAdvertisment;
import com.evvirio.authentication.model.response.ModelUserInfoSetting;
import com.evvirio.marketwatch.model.ModelMatchMaster;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class SignalRSocket {

    /**
     * Created anew on each startSignalR call and null until the first one, so getHubConnection,
     * getHubProxy and sendDataToServer depend on startSignalR having run.
     */
    private HubConnection mHubConnection;
    /**
     * Proxy for the server hub named ClientHub; every handler registered below and every
     * sendDataToServer call goes through it.
     */
    private HubProxy mHubProxy;
    private static SignalRSocket mInstance = null;
    /**
     * Receives connection lifecycle events and most data pushes, each data push tagged with a
     * Constants code.
     */
    private OnSocketServicesListeners onSocketServicesListeners;
    /**
     * When this is null, chat pushes are shown as system notifications instead.
     */
    private OnLocalNotificationListeners onLocalNotificationListeners;
    /**
     * When this is null, commentary sound pushes are dropped.
     */
    private OnCommentrySoundListeners onCommentrySoundListeners;
    /**
     * Read only by the server-forced logout handler; its getter is private.
     */
    private OnLogoutListeners onLogoutListeners;

    /**
     * Synchronized so that concurrent first calls still create a single instance; every later call
     * returns that same object.
     */
    public synchronized static SignalRSocket getInstance() {
        if (mInstance == null) {
            mInstance = new SignalRSocket();
        }
        return mInstance;
    }

    public void setOnSocketServicesListeners(OnSocketServicesListeners onSocketServicesListeners) {
        this.onSocketServicesListeners = onSocketServicesListeners;
    }

    public OnSocketServicesListeners getOnSocketServicesListeners() {
        return onSocketServicesListeners;
    }

    public OnLocalNotificationListeners getOnLocalNotificationListeners() {
        return onLocalNotificationListeners;
    }

    public void setOnLocalNotificationListeners(OnLocalNotificationListeners onLocalNotificationListeners) {
        this.onLocalNotificationListeners = onLocalNotificationListeners;
    }

    public OnCommentrySoundListeners getOnCommentrySoundListeners() {
        return onCommentrySoundListeners;
    }

    public void setOnCommentrySoundListeners(OnCommentrySoundListeners onCommentrySoundListeners) {
        this.onCommentrySoundListeners = onCommentrySoundListeners;
    }

    private OnLogoutListeners getOnLogoutListeners() {
        return onLogoutListeners;
    }

    public void setOnLogoutListeners(OnLogoutListeners onLogoutListeners) {
        this.onLogoutListeners = onLogoutListeners;
    }

    /**
     * Returns null before startSignalR has run, and a new object after each later call to it.
     */
    public HubConnection getHubConnection() {
        return mHubConnection;
    }

    public HubProxy getHubProxy() {
        return mHubProxy;
    }


    /**
     * Invokes the named hub method with one string argument; the future returned by invoke is not
     * awaited, so this returns before the server answers. mHubProxy is null until startSignalR has
     * run.
     */
    public void sendDataToServer(final String Method, String message) {
        mHubProxy.invoke(Method, message);
    }

    /*  Start the SignalR connection and register the hub event handlers */
    public void startSignalR() {
        // The SignalR client needs its Android platform component loaded before a HubConnection is
        // created.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        String connectionUrl = "http://" + LoadContent.getInstance().getSocketIP() + ":" + LoadContent.getInstance().getSocketPORT();
        Utils.printLog(connectionUrl);
        mHubConnection = new HubConnection(connectionUrl);
        String SERVER_HUB_NAME = "ClientHub";
        mHubProxy = mHubConnection.createHubProxy(SERVER_HUB_NAME);
        // Each lifecycle callback looks up the current listener when it fires, so a listener set
        // after startSignalR still receives these events.
        mHubConnection.connected(new Runnable() {
            @Override
            public void run() {
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onConnected();
            }
        });
        // Forwards every transition with both the old and the new state.
        mHubConnection.stateChanged(new StateChangedCallback() {
            @Override
            public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onStateChanged(oldState, newState);
            }
        });
        mHubConnection.closed(new Runnable() {
            @Override
            public void run() {
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDisConnected();
            }
        });
        mHubConnection.reconnecting(new Runnable() {
            @Override
            public void run() {
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onReconnecting();
            }
        });
        mHubConnection.connectionSlow(new Runnable() {
            @Override
            public void run() {
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onSlowConnection();
            }
        });
        String CLIENT_METHOD_BROADAST_MESSAGE = "addMessage";
        // Each registration pairs a hub method name with a handler and the parameter classes the
        // client uses to deserialize that method's arguments, in order.
        mHubProxy.on(CLIENT_METHOD_BROADAST_MESSAGE,
                new SubscriptionHandler2<String, String>() {
                    @Override
                    public void run(final String s, final String s2) {
                        s2.toString();
                    }
                }, String.class, String.class);

        /**
         * On Send User login data
         */
        mHubProxy.on(Constants.CODE_ON_LOGIN, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String data) {
                Utils.printLog(data);
            }
        }, String.class);

        /**
         * Receive the match master list; each match gets a Score and a Session odds entry
         */
        mHubProxy.on(Constants.CODE_ON_MATCH_MASTER_DETAILS, new SubscriptionHandler1<Object>() {
            @Override
            public void run(final Object data) {
                Utils.printLog(Constants.CODE_ON_MATCH_MASTER_DETAILS, data.toString());
                Gson gson = GlobalApplication.getInstance().getGson();
                // The payload arrives as an untyped Object; writing it back to JSON and parsing it
                // with a TypeToken yields a typed list of ModelMatchMaster.
                List<ModelMatchMaster> modelMatchMasterList = gson.fromJson(gson.toJson(data), new TypeToken<List<ModelMatchMaster>>() {
                }.getType());
                // A JSON null payload leaves the stored list untouched; otherwise the parsed list
                // replaces the stored one wholesale.
                if (modelMatchMasterList != null) {
                    for (int i = 0; i < modelMatchMasterList.size(); i++) {
                        // Every match gets exactly two entries, SCORE_VIEW then SESSION_VIEW, each
                        // with the match name and id; any odds list parsed from the payload is
                        // replaced. The market-rate handler later patches these entries or appends
                        // to this list by name.
                        List<ModelMatchOddsInfo> modelMatchOddsInfoList = new ArrayList<>();
                        ModelMatchMaster modelMatchMaster = modelMatchMasterList.get(i);
                        ModelMatchOddsInfo modelMatchOddsInfo = new ModelMatchOddsInfo();
                        modelMatchOddsInfo.setFullName(modelMatchMaster.getMatchName());
                        modelMatchOddsInfo.setName(Constants.SCORE_VIEW);
                        modelMatchOddsInfo.setMatchId(modelMatchMaster.getMatchId());
                        modelMatchOddsInfoList.add(modelMatchOddsInfo);
                        modelMatchOddsInfo = new ModelMatchOddsInfo();
                        modelMatchOddsInfo.setFullName(modelMatchMaster.getMatchName());
                        modelMatchOddsInfo.setName(Constants.SESSION_VIEW);
                        modelMatchOddsInfo.setMatchId(modelMatchMaster.getMatchId());
                        modelMatchOddsInfoList.add(modelMatchOddsInfo);
                        modelMatchMaster.setModelMatchOddsInfoList(modelMatchOddsInfoList);
                        modelMatchMasterList.set(i, modelMatchMaster);
                    }
                    Utils.printLog(Constants.CODE_ON_MATCH_MASTER_DETAILS, "SIZE: " + modelMatchMasterList.size());
                    // Stored only after every match has been given its two entries.
                    LoadContent.getInstance().setModelMatchMasterList(modelMatchMasterList);
                }
            }
        }, Object.class);

        /**
         * Single match master update: flag "D" removes the match, otherwise it is added if not present
         */
        mHubProxy.on(Constants.CODE_ON_SEND_MATCH_MASTER, new SubscriptionHandler3<String, String, Object>() {
            @Override
            public void run(final String matchId, final String action, final Object data) {
                Utils.printLog(Constants.CODE_ON_SEND_MATCH_MASTER, data.toString());
                // The flag is compared ignoring case, so "d" also deletes; any other value is
                // treated as an add.
                if (action.equalsIgnoreCase("D")) {
                    List<ModelMatchMaster> modelMatchMasterList = LoadContent.getInstance().getModelMatchMasterList();
                    // Removes only the first match whose id equals matchId; if none matches, the
                    // list is stored back unchanged.
                    for (int i = 0; i < modelMatchMasterList.size(); i++) {
                        ModelMatchMaster modelMatchMaster = modelMatchMasterList.get(i);
                        if (modelMatchMaster.getMatchId().equals(matchId)) {
                            modelMatchMasterList.remove(modelMatchMasterList.get(i));
                            break;
                        }
                    }
                    LoadContent.getInstance().setModelMatchMasterList(modelMatchMasterList);
                } else {
                    Gson gson = GlobalApplication.getInstance().getGson();
                    // Same JSON round trip as the full-list handler, here for a single
                    // ModelMatchMaster.
                    ModelMatchMaster modelMatchMaster = gson.fromJson(gson.toJson(data), new TypeToken<ModelMatchMaster>() {
                    }.getType());
                    // An already listed match is left as it is; the payload does not update it.
                    boolean isMatchExits = false;
                    List<ModelMatchMaster> modelMatchMasterList = LoadContent.getInstance().getModelMatchMasterList();
                    for (int i = 0; i < modelMatchMasterList.size(); i++) {
                        ModelMatchMaster existingMatchMaster = modelMatchMasterList.get(i);
                        if (existingMatchMaster.getMatchId().equals(matchId)) {
                            isMatchExits = true;
                            break;
                        }
                    }
                    if (!isMatchExits) {
                        // A new match gets the same two SCORE_VIEW and SESSION_VIEW entries as in
                        // the full-list handler, so the market-rate handler can find them by name.
                        List<ModelMatchOddsInfo> modelMatchOddsInfoList = new ArrayList<>();
                        ModelMatchOddsInfo modelMatchOddsInfo = new ModelMatchOddsInfo();
                        modelMatchOddsInfo.setFullName(modelMatchMaster.getMatchName());
                        modelMatchOddsInfo.setName(Constants.SCORE_VIEW);
                        modelMatchOddsInfo.setMatchId(modelMatchMaster.getMatchId());
                        modelMatchOddsInfoList.add(modelMatchOddsInfo);
                        modelMatchOddsInfo = new ModelMatchOddsInfo();
                        modelMatchOddsInfo.setFullName(modelMatchMaster.getMatchName());
                        modelMatchOddsInfo.setName(Constants.SESSION_VIEW);
                        modelMatchOddsInfo.setMatchId(modelMatchMaster.getMatchId());
                        modelMatchOddsInfoList.add(modelMatchOddsInfo);
                        modelMatchMaster.setModelMatchOddsInfoList(modelMatchOddsInfoList);
                        // Appends to the list returned by getModelMatchMasterList without calling
                        // the setter.
                        LoadContent.getInstance().getModelMatchMasterList().add(modelMatchMaster);
                    }
                }
                // Fires after both delete and add, even when nothing changed, with a null payload,
                // so the new state has to be read from LoadContent.
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_SEND_MATCH_MASTER, null);
            }
        }, String.class, String.class, Object.class);

        /**
         * OnMarketRateList carries a single '#'-separated MatchOddsInfo update
         */
        mHubProxy.on(Constants.CODE_ON_MATCH_MARKET_RATE, new SubscriptionHandler1<Object>() {
            @Override
            public void run(final Object data) {
                Utils.printLog(Constants.CODE_ON_MATCH_MARKET_RATE, data.toString());
                String message = data.toString();
                // Limit -1 keeps trailing empty fields so positions stay fixed. Field 0 is the
                // match id, 1 the entry name, 3 to 6 countdown, volume, status and suspended;
                // field 2 is not read, so at least seven fields are needed. Example: "M1#Market
                // Rate#x#30#500#OPEN#0#1.5#1.6#2.5#2.6" splits into 11 fields, so the prices at 7
                // to 10 are applied too.
                String[] fields = message.split(Constants.MESSAGE_SEPARATOR_HASHTAG, -1);
                // Stays null when no match has fields[0] as its id, which suppresses the listener
                // call below.
                ModelMatchOddsInfo modelMatchOddsInfo = null;
                List<ModelMatchMaster> modelMatchMasterList = LoadContent.getInstance().getModelMatchMasterList();
                for (int i = 0; i < modelMatchMasterList.size(); i++) {
                    ModelMatchMaster modelMatchMaster = modelMatchMasterList.get(i);
                    // Only the first match with this id is updated; the loop breaks after it.
                    if (modelMatchMaster.getMatchId().equals(fields[0])) {
                        List<ModelMatchOddsInfo> modelMatchOddsInfoList = modelMatchMaster.getModelMatchOddsInfoList();
                        boolean isFound = false;
                        for (int j = 0; j < modelMatchOddsInfoList.size(); j++) {
                            modelMatchOddsInfo = modelMatchOddsInfoList.get(j);
                            // Entry names are compared exactly here, unlike the relaxed name check
                            // before notifying.
                            if (modelMatchOddsInfo.getName().equals(fields[1])) {
                                modelMatchOddsInfo.setCountDown(fields[3]);
                                modelMatchOddsInfo.setVolume(fields[4]);
                                modelMatchOddsInfo.setStatus(fields[5]);
                                modelMatchOddsInfo.setSuspended(fields[6]);
                                // With 11 or more fields the two back and two lay prices are
                                // applied; with 7 to 10 fields the entry keeps its existing
                                // prices.
                                if (fields.length > 10) {
                                    modelMatchOddsInfo.setBackF(fields[7]);
                                    modelMatchOddsInfo.setLayF(fields[8]);
                                    modelMatchOddsInfo.setBackS(fields[9]);
                                    modelMatchOddsInfo.setLayS(fields[10]);
                                }
                                modelMatchOddsInfoList.set(j, modelMatchOddsInfo);
                                isFound = true;
                                break;
                            }
                        }
                        // An unseen name for a known match appends a new entry, which also takes
                        // the match name and start time from the master.
                        if (!isFound) {
                            modelMatchOddsInfo = new ModelMatchOddsInfo();
                            modelMatchOddsInfo.setMatchId(fields[0]);
                            modelMatchOddsInfo.setName(fields[1]);
                            modelMatchOddsInfo.setFullName(modelMatchMaster.getMatchName());
                            modelMatchOddsInfo.setTime(modelMatchMaster.getStartTime());
                            modelMatchOddsInfo.setCountDown(fields[3]);
                            modelMatchOddsInfo.setVolume(fields[4]);
                            modelMatchOddsInfo.setStatus(fields[5]);
                            modelMatchOddsInfo.setSuspended(fields[6]);
                            if (fields.length > 10) {
                                modelMatchOddsInfo.setBackF(fields[7]);
                                modelMatchOddsInfo.setLayF(fields[8]);
                                modelMatchOddsInfo.setBackS(fields[9]);
                                modelMatchOddsInfo.setLayS(fields[10]);
                            }
                            modelMatchOddsInfoList.add(modelMatchOddsInfo);
                        }
                        modelMatchMaster.setModelMatchOddsInfoList(modelMatchOddsInfoList);
                        modelMatchMasterList.set(i, modelMatchMaster);
                        // The whole list is stored back after each patch.
                        LoadContent.getInstance().setModelMatchMasterList(modelMatchMasterList);
                        break;
                    }
                }
                // Only an entry whose name, with spaces removed and case ignored, equals
                // "marketrate" reaches the listener, e.g. "Market Rate" and "MARKETRATE" both
                // pass.
                if (getOnSocketServicesListeners() != null && modelMatchOddsInfo != null
                        && modelMatchOddsInfo.getName().replaceAll(" ", "").trim().equalsIgnoreCase("marketrate"))
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_MATCH_MARKET_RATE, modelMatchOddsInfo);

            }
        }, Object.class);

        /**
         * Server pushes the ticker message
         */
        mHubProxy.on(Constants.CODE_ON_TICKER_MESSAGE, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String ticker) {
                // The text is stored as given, whatever the allow-ticker flag is, and the listener
                // is told to refresh the ticker.
                LoadContent.getInstance().setTicker(ticker);
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_TICKER_MESSAGE, null);
            }
        }, String.class);

        /**
         * Server switches: 1 = allow messages, 2 = allow ticker, 3 = show contact details
         */
        mHubProxy.on(Constants.CODE_ON_SWITCH_TAP, new SubscriptionHandler2<Integer, Boolean>() {
            @Override
            public void run(final Integer onOffType, final Boolean onOffFlag) {
                // A null type fails on unboxing in the switch and is caught below, so that push is
                // dropped.
                try {
                    Log.i(VolleyLog.TAG, "run: " + onOffFlag);
                    // Type codes other than 1, 2 and 3 match no case and change nothing.
                    switch (onOffType) {
                        // Case 1 updates the flag without notifying any listener.
                        case 1:
                            LoadContent.getInstance().setAllowMessages(onOffFlag);
                            break;
                        case 2:
                            LoadContent.getInstance().setAllowTicker(onOffFlag);
                            // Turning the ticker off also clears the stored text; the ticker code
                            // is sent either way so the UI refreshes.
                            if (!onOffFlag) {
                                LoadContent.getInstance().setTicker(null);
                            }
                            if (getOnSocketServicesListeners() != null)
                                getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_TICKER_MESSAGE, null);
                            break;
                        case 3:
                            // Contact visibility is reported under the user-info code, the same
                            // code the settings handler sends.
                            LoadContent.getInstance().setShowContact(onOffFlag);
                            if (getOnSocketServicesListeners() != null)
                                getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_USER_INFO, null);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Integer.class, Boolean.class);

        // Score, market picture, session, commentary and over pushes are not parsed here; the raw
        // string goes to the listener under the matching code.
        mHubProxy.on(Constants.CODE_ON_SCORE_UPDATE, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String data) {
                Utils.printLog(Constants.CODE_ON_SCORE_UPDATE, data);
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_SCORE_UPDATE, data);
            }
        }, String.class);

        mHubProxy.on(Constants.CODE_ON_MARKET_PICTURE, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String data) {
                Utils.printLog(Constants.CODE_ON_MARKET_PICTURE, data);
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_MARKET_PICTURE, data);
            }
        }, String.class);

        mHubProxy.on(Constants.CODE_ON_SESSION_DATA, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String data) {
                Utils.printLog(Constants.CODE_ON_SESSION_DATA, data);
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_SESSION_DATA, data);
            }
        }, String.class);

        mHubProxy.on(Constants.CODE_ON_COMMENTARY_UPDATE, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String data) {
                Utils.printLog(data);
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_COMMENTARY_UPDATE, data);
            }
        }, String.class);
        /** Server-forced logout: stop the connection and notify the listener */
        mHubProxy.on(Constants.CODE_ON_LOGOUT, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String data) {
                Utils.printLog(Constants.CODE_ON_LOGOUT, data);
                // Stop is requested before the logout listener is told; using the socket again
                // needs another startSignalR call, which builds a new connection.
                mHubConnection.stop();
                // Exceptions thrown by the logout listener are caught and logged so they do not
                // escape the hub handler.
                try {
                    if (getOnLogoutListeners() != null)
                        getOnLogoutListeners().onLogout(Constants.CODE_ON_LOGOUT, data);
                } catch (Exception e) {
                    Utils.printLog(e.getMessage());
                }
            }
        }, String.class);

        /** User settings update, applied only when it matches this registration id */
        mHubProxy.on(Constants.CODE_ON_USER_INFO, new SubscriptionHandler1<Object>() {
            @Override
            public void run(final Object data) {
                boolean isDataChange = false;
                Utils.printLog(data.toString());
                Gson gson = GlobalApplication.getInstance().getGson();
                ModelUserInfoSetting modelUserInfoSetting = gson.fromJson(gson.toJson(data), new TypeToken<ModelUserInfoSetting>() {
                }.getType());
                // Applied only when the pushed regId matches the one held in LoadContent, so
                // pushes meant for other users are ignored; a JSON null payload is ignored too.
                if (modelUserInfoSetting != null && LoadContent.getInstance().getRegId() == modelUserInfoSetting.getRegId()) {
                    isDataChange = true;
                    // All six settings are overwritten together, including the ticker text.
                    LoadContent.getInstance().setAllowMessages(modelUserInfoSetting.isAllowMessages());
                    LoadContent.getInstance().setAllowTicker(modelUserInfoSetting.isAllowTicker());
                    LoadContent.getInstance().setShowContact(modelUserInfoSetting.isShowContact());
                    LoadContent.getInstance().setWhatsAppNumber(modelUserInfoSetting.getWhatsAppNo());
                    LoadContent.getInstance().setContactNumber(modelUserInfoSetting.getContactNo());
                    LoadContent.getInstance().setTicker(modelUserInfoSetting.getTicker());
                }
                // The listener is told only when the settings were applied.
                if (getOnSocketServicesListeners() != null && isDataChange) {
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_USER_INFO, null);
                }
            }
        }, Object.class);

        /** Advertisement pushed by the server */
        mHubProxy.on(Constants.CODE_ON_ADVERTISEMENT_ADD, new SubscriptionHandler1<Object>() {
            @Override
            public void run(final Object data) {
                Utils.printLog(data.toString());
                Gson gson = GlobalApplication.getInstance().getGson();
                ModelAdvertisment modelAdvertisment = gson.fromJson(gson.toJson(data), new TypeToken<ModelAdvertisment>() {
                }.getType());
                if (modelAdvertisment != null) {
                    // Appended to LoadContent's advertisement list with no duplicate check; a null
                    // parse result adds nothing and sends no notification.
                    LoadContent.getInstance().getModelAdvertismentList().add(modelAdvertisment);
                    if (getOnSocketServicesListeners() != null) {
                        getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_ADVERTISEMENT_ADD, null);
                    }
                }
            }
        }, Object.class);

        /** Over detail update, forwarded to the listener */
        mHubProxy.on(Constants.CODE_ON_OVER_DETAIL, new SubscriptionHandler1<String>() {
            @Override
            public void run(final String data) {
                Utils.printLog(data);
                if (getOnSocketServicesListeners() != null)
                    getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_OVER_DETAIL, data);
            }
        }, String.class);

        mHubProxy.on(Constants.CODE_ON_CHAT_MESSAGE, new SubscriptionHandler2<String, Object>() {
            @Override
            public void run(final String message, final Object sendTime) {
                Utils.printLog(message);
                try {
                    // A registered listener takes the message; otherwise a system notification is
                    // built from the application context. Without a listener a null sendTime fails
                    // on toString, is caught and logged, and that message is not shown.
                    if (getOnLocalNotificationListeners() != null) {
                        getOnLocalNotificationListeners().onLocalNotificationReceived(message, sendTime);
                    } else {
                        Utils.presentNotification(GlobalApplication.getInstance().getBaseContext(), message, sendTime.toString());
                    }
                } catch (Exception e) {
                    Utils.printLog(e.getMessage());
                }
            }
        }, String.class, Object.class);

        mHubProxy.on(Constants.CODE_ON_COMMENTARY_SOUND, new SubscriptionHandler2<String, Object>() {
            @Override
            public void run(final String matchId, final Object soundCode) {
                Utils.printLog(matchId);
                try {
                    // Without a listener the sound push is dropped; exceptions from the listener
                    // are caught and logged.
                    if (getOnCommentrySoundListeners() != null) {
                        getOnCommentrySoundListeners().onCommentrySoundReceived(matchId, soundCode);
                    }
                } catch (Exception e) {
                    Utils.printLog(e.getMessage());
                }
            }
        }, String.class, Object.class);
        // The handlers are in place before the connection starts, so a push that answers the
        // login sent from the Connected callback is not lost.
        ClientTransport clientTransport = new ServerSentEventsTransport(mHubConnection.getLogger());
        SignalRFuture<Void> signalRFuture = mHubConnection.start(clientTransport);
        try {
            // Blocks the calling thread until the start succeeds or fails.
            signalRFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            // A failed or interrupted start returns without reporting an error to the caller;
            // mHubConnection and mHubProxy stay set to the new objects.
            return;
        }
    }

}
