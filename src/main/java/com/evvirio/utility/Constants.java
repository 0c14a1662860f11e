/*
 * Holds app-wide values as static fields: server and socket endpoint parts, request and event name
 * strings, sound codes, preference keys, separators and date patterns. There is nothing to call.
 * Each static final String or int set from a literal is a compile-time constant, so Java copies
 * its value into the classes that use it, and a change only reaches them when they are recompiled.
 * Only IS_APP_FIRST_TIME and IMEI_NO are mutable, and either one is shared by the whole process.
 */
package com.evvirio.utility;

/**
 * this is use for declare constant fields in application...
 */
public class Constants {

    public static final int MATCH_TEST = 1;
    public static final int TEST_MATCH_ADVERTISE_TIME_OUT_MINUTE = 4;
    public static final String PREF_COMPONENT_APP = "application_state";
    public static final String IS_APP_ALREADY_INSTALLED = "is_app_already_installed";
    /**
     * Not final, so any code can change it at run time, and every reader in the process sees the
     * change.
     */
    public static boolean IS_APP_FIRST_TIME = false;
    public static final int ClientType = 3;
    public static final String Sound3Run = "3";
    public static final String Sound2Run = "2";
    public static final String Sound1Run = "1";
    public static final String Sound4Run = "4";

    public static final String SoundRain = "R";
    public static final String Sound6Run = "6";
    public static final String SoundWide = "W";
    public static final String SoundNoBall = "N";
    public static final String SoundBreak = "Brk";
    public static final String Sound3rdUmpire = "TU";
    public static final String SoundNotOut = "NO";
    public static final String SoundWidePlusFour = "WF";
    public static final String SoundFreeHit = "FH";
    public static final String SoundNoRun = "0";
    public static final String SoundBallRun = "BR";
    public static final String SoundOverComplete = "OC";
    public static final String SoundWicket = "Wk";
    public static final String SoundPlayerEnter = "PE";
    public static final String SoundPlayerInjure = "PI";

    /**
     * The host and port are kept as separate strings, so a caller joins them with SCHEME to build
     * an address.
     */
    public static final String WEB_IP = "live-scores.example";
    public static final String WEB_PORT = "5000";
    public static final String SOCKET_IP = "192.168.0.56";
    public static final String SOCKET_PORT = "5555";
    public static final String SCHEME = "Http";

    public static final int CONNECTION_RETRY_TIME_OUT = 2000;
    /**
     * Equals the platform's connectivity-change broadcast action; NetworkSchedulerService builds
     * its IntentFilter from it.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String CONNECT_TO_MOBILE = "MOBILE"; //mobile Data
    public static final String CONNECT_TO_WIFI = "WIFI"; //wifi
    public static final String NOT_CONNECT = "NOT_CONNECT";

    public static final String CODE_IN_MARKET_REQ = "FullExcelDataReq";
    public static final String CODE_IN_SCORE_REQ = "FullScoreReq";
    public static final String CODE_IN_SESSION_REQ = "SessionReq";
    public static final String CODE_IN_ADVERTISE_REQ = "AdvHistory";

    public static final String CODE_ON_MARKET_PICTURE = "OnMarketPicture";
    public static final String CODE_ON_SCORE_UPDATE = "OnScoreUpdate";
    public static final String CODE_ON_COMMENTARY_UPDATE = "OnCommentaryUpdate";
    public static final String CODE_ON_COMMENTARY_SOUND = "CommentrySound";

    public static final String CODE_ON_TICKER_MESSAGE = "SendTickerMessage";
    public static final String CODE_ON_CHAT_MESSAGE = "SendChatMessage";
    public static final String CODE_ON_SESSION_DATA = "OnSessionUpdate";
    public static final String CODE_ON_MATCH_MARKET_RATE = "OnMarketRateList";
    public static final String CODE_ON_SWITCH_TAP = "OnSwitchTap";
    public static final String CODE_ON_LOGIN = "OnLogin";
    public static final String CODE_ON_LOGOUT = "OnLogOut";

    public static final String CODE_ON_OVER_DETAIL = "OnOverDetail";
    public static final String CODE_ON_SEND_MATCH_MASTER = "SendMatchMasterInfo";

    public static final String CODE_ON_ADVERTISEMENT_ADD = "OnAdv";
    public static final String CODE_ON_MATCH_MASTER_DETAILS = "OnMatchMasterDetails";
    public static final String CODE_ON_USER_INFO = "SendUserInfo";

    public static final String SCORE_VIEW = "Score";
    public static final String SESSION_VIEW = "Session";
    /**
     * A String.format pattern: its single %s takes the distinguishing part of the file name.
     */
    public static final String ERROR_FILE_NAME = "Error_%s.txt";

    /**
     * Used as a plain character, while the dollar separator below is written as a regex because an
     * unescaped $ means end of input.
     */
    public static final String MESSAGE_SEPARATOR_HASHTAG = "#";
    public static final String MESSAGE_SEPARATOR_DOLLARTAG = "\\$";// escaped for use as a regex

    public static final String CURRENCY_SYMBOL = "";

    /**
     * A SimpleDateFormat pattern with a quoted literal T between date and time, using 24-hour
     * hours.
     */
    public static final String CHAT_DATE_FORMAT_IN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Uses 12-hour hours (hh) with the aa AM/PM marker, so the marker is needed to tell morning
     * from evening.
     */
    public static final String CHAT_DATE_FORMAT_OUT = "dd/MM/yyyy hh:mm aa";

    /**
     * Null until some code assigns it.
     */
    public static String IMEI_NO;
}
