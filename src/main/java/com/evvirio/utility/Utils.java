/*
 * Static helpers shared across the app. They fetch Gson, the session store and the audio manager
 * from the application singleton, and append exceptions and Volley failures to a per-day file in
 * app-private storage. They also check connectivity, show logout and chat-message dialogs and
 * notifications, map the stored font-size preference to text styles, and toggle immersive system
 * bars. The nested AsyncTasks queue Volley POSTs whose parseNetworkResponse wraps the raw body as
 * {"data": body}, and their listeners decode that with Gson. The LoadContent singleton, which
 * setModelLoginResponse fills from a login reply, supplies the group, registration id, token and
 * allow-messages flag that the chat fetch and the notification gates read.
 */
package com.evvirio.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.SplashActivity;
import com.evvirio.authentication.model.response.ModelAdvertisment;
import com.evvirio.authentication.model.response.ModelLoginResponse;
import com.evvirio.chatmessages.ChatMessagesActivity;
import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.chatmessages.model.ModelChatReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Utils.java
 * Common Methods
 */

public class Utils {

    /**
     * Every Gson call in this class goes through this accessor, so all serialization here uses the
     * one instance held by the application.
     */
    public static Gson getGson() {
        return GlobalApplication.getInstance().getGson();
    }

    /**
     * The dialog is built but not shown. Because neither Back nor an outside touch cancels it, the
     * caller must show it and dismiss it on every path, including error callbacks, or the screen
     * stays blocked.
     */
    public static ProgressDialog getProgressDialog(Context mContext) {
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setIndeterminate(false);
        pd.setTitle(null);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    public static SessionManager getSessionManager() {
        return GlobalApplication.getInstance().getSessionManager();
    }

    public static void printException(Context context, String tag, Exception e, boolean writeToFile) {
        if(writeToFile) {
            try {
                String tagWithLine = tag.concat(" Line: ").concat(String.valueOf(e.getStackTrace()[0].getLineNumber()));
                writeToFile(context, tagWithLine, e.getMessage());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public static void printLog(String log) {
    }

    public static void printLog(String TAG, String log) {
    }

    /**
     * The message is chosen by error subtype. Timeout and no-connection errors write a fixed
     * localized string. The other four listed types write error.getMessage(), which may be null
     * and is then written as the text "null". In Volley, NoConnectionError is a subclass of
     * NetworkError, so it must be tested first to reach the timeout branch. A plain VolleyError
     * matches no branch and is not written.
     */
    public static void printVolleyError(Context context, String TAG, VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            writeToFile(context, TAG, context.getString(R.string.error_network_timeout));
        } else if (error instanceof AuthFailureError) {
            writeToFile(context, TAG, error.getMessage());
        } else if (error instanceof ServerError) {
            writeToFile(context, TAG, error.getMessage());
        } else if (error instanceof NetworkError) {
            writeToFile(context, TAG, error.getMessage());
        } else if (error instanceof ParseError) {
            writeToFile(context, TAG, error.getMessage());
        }
    }

    public static void printVolleyRequest(JsonObjectRequest jsonObjectRequest) {
    }

    public static void printVolleyResponse(JSONObject jsonObjectResponse) {
    }

    /**
     * Reachability is judged by resolving a host name through DNS. A successful lookup gives true,
     * and any exception leaves the result false. The permit-all StrictMode policy is installed on
     * the calling thread so the lookup does not throw NetworkOnMainThreadException on the main
     * thread, and that policy stays in place on that thread afterwards.
     */
    public static boolean isInternetConnected(Context context) {
        boolean response = false;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            if (ipAddr != null && !ipAddr.equals(""))
                response = true;
        } catch (Exception e) {
            // Passing false means the failure is not written to the error file.
            printException(context, GlobalApplication.TAG, e, false);
        }
        return response;
    }

    /**
     * The result is true only when the system reports an active network that is connected. A
     * missing ConnectivityManager or no active network gives false, and no traffic is sent to test
     * real reachability.
     */
    public static boolean isOnlyNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * The job uses the fixed id 0, so scheduling it again replaces any pending job with that id.
     * It waits at least one second, and the two-second override deadline lets the scheduler run it
     * even if charging or network are not yet met. A persisted job requires the
     * RECEIVE_BOOT_COMPLETED permission, or build() throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        JobInfo myJob = new JobInfo.Builder(0, new ComponentName(context, NetworkSchedulerService.class))
                .setRequiresCharging(true)
                .setMinimumLatency(1000)
                .setOverrideDeadline(2000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(myJob);
        }
    }

    /**
     * The check is the same as isOnlyNetworkAvailable: an active, connected network gives true,
     * and a null manager or no network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * The && chain short-circuits. The network is checked first, and the hub connection is
     * null-checked before its id and token are read, so a missing connection yields false instead
     * of a NullPointerException.
     */
    public static boolean isSocketConnected(Context context) {
        return (isNetworkAvailable(context)
                && SignalRSocket.getInstance().getHubConnection() != null
                && SignalRSocket.getInstance().getHubConnection().getConnectionId() != null
                && SignalRSocket.getInstance().getHubConnection().getConnectionToken() != null);
    }

    /**
     * The toast is short. Like any Toast, it must be shown from a thread with a Looper, normally
     * the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void debugToast(Context context, String message) {
    }

    /**
     * A demo user's login ID is the mobile number from the response, and otherwise it is
     * loginId.
     */
    public static void setModelLoginResponse(Context context, ModelLoginResponse modelLoginResponse, boolean isDemoUser, String loginId) {
        // Each value is copied into the process-wide LoadContent singleton, overwriting whatever
        // an earlier login stored there.
        LoadContent loadContent = LoadContent.getInstance();
        loadContent.setEmailId(modelLoginResponse.getEmailId());
        loadContent.setWhatsAppNumber(modelLoginResponse.getWhatsAppNo());
        loadContent.setToken(modelLoginResponse.getToken());
        loadContent.setTicker(modelLoginResponse.getTicker());
        loadContent.setSocketPORT(modelLoginResponse.getPort());
        loadContent.setSocketIP(modelLoginResponse.getIP());
        loadContent.setShowContact(modelLoginResponse.isShowContact());
        loadContent.setMobileNo(modelLoginResponse.getMobileNo());
        loadContent.setGroupId(modelLoginResponse.getGroupId());
        loadContent.setExpiryDate(modelLoginResponse.getExpiry());
        loadContent.setDaysLeft(modelLoginResponse.getDaysLeft());
        loadContent.setAllowTicker(modelLoginResponse.isAllowTicker());
        loadContent.setAllowMessages(modelLoginResponse.isAllowMessages());
        loadContent.setRegId(modelLoginResponse.getRegId());
        if (isDemoUser)
            loadContent.setLoginId(modelLoginResponse.getMobileNo());
        else
            loadContent.setLoginId(loginId);
        loadContent.setContactNumber(modelLoginResponse.getContactNo());
        loadContent.setDemoUser(isDemoUser);

        // This points the shared SessionManager at the authentication_state preferences before
        // saving. ChatMessagesData points the same manager at another file, so this selection has
        // to come right before the save.
        Utils.getSessionManager().setSharedPreferences(context, "authentication_state");
        // The whole response is kept as JSON under login_resp_model, so Gson can rebuild the model
        // later without a new login.
        Utils.getSessionManager().saveStringData("login_resp_model", Utils.getGson().toJson(modelLoginResponse));
        printLog(Utils.getGson().toJson(modelLoginResponse));
    }

    /**
     * The file is named by formatting Constants.ERROR_FILE_NAME with an eight-digit year-month-day
     * stamp, which gives one file per calendar day in internal storage. Each entry is a header of
     * hashes around "(short date, medium time/TAG)" followed by the data on its own line. Null
     * data is appended as the text "null". Any failure is printed and never passed to the caller.
     */
    private static void writeToFile(Context context, String TAG, String data) {
        try {
            Date currentTime = Calendar.getInstance().getTime();
            // The stamp uses the device's default time zone, so the day boundary is local
            // midnight.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String dateStamp = dateFormat.format(currentTime);
            File errorFile = new File(context.getApplicationContext().getFilesDir(), String.format(Constants.ERROR_FILE_NAME, dateStamp));
            // Append mode keeps the earlier entries of the same day.
            OutputStreamWriter fOut = new OutputStreamWriter(new FileOutputStream(errorFile, true));
            StringBuffer buffer = new StringBuffer();
            buffer.append("############");
            buffer.append("(");
            buffer.append(DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM).format(currentTime));
            // File.separator is '/' on Android, so the timestamp and the tag are joined by a
            // slash.
            buffer.append(File.separator);
            buffer.append(TAG);
            buffer.append(")");
            buffer.append("############");
            buffer.append("\n");
            buffer.append(data);
            buffer.append("\n");
            // The finally block closes the writer even when the write throws, so the file handle
            // is released before the outer catch runs.
            try {
                fOut.write(buffer.toString());
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Work is posted to the UI thread, so this can be called from network or socket callbacks. The
     * dialog shows the message under the app name. Only the button restarts the app at
     * SplashActivity, while an outside touch just closes the dialog and leaves the user where they
     * were.
     */
    public static void logOutFromApp(final Activity mContext, final String message) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(mContext, R.style.AppThemeDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.fragment_notification_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button buttonPositive = dialog.findViewById(R.id.button_positive);
                TextView textViewDialogTitle = dialog.findViewById(R.id.textViewDialogTitle);
                TextView textViewDesc = dialog.findViewById(R.id.textViewDesc);
                TextView textViewContent = dialog.findViewById(R.id.textViewContent);
                textViewContent.setText(message);
                // The description line is cleared so the layout shows only the message.
                textViewDesc.setText(null);
                textViewDialogTitle.setText(R.string.app_name);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        Intent i = new Intent(mContext, SplashActivity.class);
                        // NEW_TASK with CLEAR_TASK finishes every activity in the task before
                        // SplashActivity starts. The EXIT extra set to true goes with it.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("EXIT", true);
                        mContext.startActivity(i);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Nothing is posted unless the logged-in user allows messages. Tapping the notification opens
     * ChatMessagesActivity. An empty title is replaced with "Notify!" only in the expanded style,
     * while the collapsed title uses messageTitle as given.
     */
    public static void presentNotification(Context mContext, String messageTitle, String sendTime) {
        if (LoadContent.getInstance().isAllowMessages()) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext.getApplicationContext(),
                            mContext.getString(R.string.default_notification_channel_id));
            Intent intent = new Intent(mContext.getApplicationContext(), ChatMessagesActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // The expanded body text is the app name, not the message.
            bigTextStyle.bigText(mContext.getString(R.string.app_name));
            if (!TextUtils.isEmpty(messageTitle)) {
                bigTextStyle.setBigContentTitle(messageTitle);
            } else {
                bigTextStyle.setBigContentTitle("Notify!");
            }

            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setColor(mContext.getResources().getColor(R.color.colorAccent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            } else {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }
            mBuilder.setContentTitle(messageTitle);
            mBuilder.setAutoCancel(true);
            try {
                // The send time is shown formatted, and text that is not a timestamp is shown
                // unchanged.
                mBuilder.setContentText(getFormattedDateTime(Constants.CHAT_DATE_FORMAT_OUT, sendTime));
            } catch (Exception e) {
                e.printStackTrace();
                mBuilder.setContentText(sendTime);
            }
            mBuilder.setStyle(bigTextStyle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // On Lollipop through Marshmallow, public visibility lets the full content appear
                // on the lock screen.
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(mContext.getString(R.string.default_notification_channel_id),
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_HIGH);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(channel);
                }
            }
            // The fixed id 0 means each new message replaces the previous notification instead of
            // stacking.
            mNotificationManager.notify(0 /* ID of notification, this number should only be the same if you want to override the previous notification */, mBuilder.build());
        }
    }

    /**
     * This shows the same alert as an in-app dialog instead of a system notification, under the
     * same allow-messages gate. The description is the send time, reformatted where it parses.
     * Only the button closes the dialog. Errors while building or showing it, such as a window
     * token error on a finishing activity, are caught and printed.
     */
    public static void notifyMessageDialog(final Activity mContext, final String message, final String time) {
        if (LoadContent.getInstance().isAllowMessages()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Dialog dialog = new Dialog(mContext, R.style.AppThemeDialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fragment_notification_dialog);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        Button buttonPositive = dialog.findViewById(R.id.button_positive);
                        TextView textViewDialogTitle = dialog.findViewById(R.id.textViewDialogTitle);
                        TextView textViewDesc = dialog.findViewById(R.id.textViewDesc);
                        TextView textViewContent = dialog.findViewById(R.id.textViewContent);
                        textViewContent.setText(message);
                        textViewDialogTitle.setText(R.string.text_alert);
                        textViewDesc.setText(Utils.getFormattedDateTime(Constants.CHAT_DATE_FORMAT_OUT, time));
                        buttonPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The music stream is muted with a mute flag, and its stored volume is left as it was.
     */
    public static void setMuteAudio() {
        AudioManager audioManager = GlobalApplication.getInstance().getAudioManager();
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    /**
     * Audio is restored by setting the music stream to its maximum index. Flags 0 means no volume
     * UI is shown.
     */
    public static void setUnmuteAudio() {
        AudioManager audioManager = GlobalApplication.getInstance().getAudioManager();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * The result is the current music-stream index, from 0 up to getStreamMaxVolume for that
     * stream.
     */
    public static int getStreamVolume() {
        AudioManager audioManager = GlobalApplication.getInstance().getAudioManager();
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static String getFormattedDateTime(String outPutFormat, String dateVal) {
        // Parses the first 19 characters as a yyyy-MM-dd'T'HH:mm:ss timestamp
        try {
            // Both formatters use the device locale, so month or day names in the output follow
            // the device language.
            SimpleDateFormat fmt = new SimpleDateFormat(Constants.CHAT_DATE_FORMAT_IN, Locale.getDefault());
            // The first 19 characters match the pattern exactly. A
            // string shorter than 19 characters, or null, throws here. The exception is caught,
            // and the input is then returned unchanged.
            Date date = fmt.parse(dateVal.substring(0, 19));
            // The outPutFormat pattern is supplied by the caller. ChatMessagesData passes the
            // input pattern itself here, which trims a longer timestamp to its first 19 characters
            // in the same layout.
            SimpleDateFormat fmtOut = new SimpleDateFormat(outPutFormat, Locale.getDefault());
            dateVal =fmtOut.format(date);
        } catch (Exception e) {
            printLog(e.getMessage());
        }
        return dateVal;
    }

    /**
     * This reads the shared font-size preference as a string, defaulting to "16", and maps it to a
     * style. Values "11", "12", "14" and "18" have their own styles. "16" and any unlisted value
     * fall to Subhead, so "14" gives Small and "20" gives Subhead.
     */
    public static int getPrefFontScoreStyle(Context mContext) {
        int preferanceStyle;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // If this key ever holds a non-string value, getString throws ClassCastException.
        String fontValue = sharedPref.getString(mContext.getString(R.string.key_match_detail_fontsize), "16");
        switch (fontValue) {
            case "11":
                preferanceStyle = R.style.TextAppearanceTiny;
                break;
            case "12":
                preferanceStyle = R.style.TextAppearanceCaption;
                break;
            case "14":
                preferanceStyle = R.style.TextAppearanceSmall;
                break;
            case "18":
                preferanceStyle = R.style.TextAppearanceMedium;
                break;
            default:
                preferanceStyle = R.style.TextAppearanceSubhead;
                break;
        }
        return preferanceStyle;
    }

    /**
     * The same preference is mapped one step smaller than the score style. "12", the default "16"
     * and any unlisted value all give Caption, and "18" gives Medium.
     */
    public static int getPrefFontCommentaryStyle(Context mContext) {
        int preferanceStyle;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String fontValue = sharedPref.getString(mContext.getString(R.string.key_match_detail_fontsize), "16");
        switch (fontValue) {
            case "11":
                preferanceStyle = R.style.TextAppearanceTiny;
                break;
            case "14":
                preferanceStyle = R.style.TextAppearanceSmall;
                break;
            case "18":
                preferanceStyle = R.style.TextAppearanceMedium;
                break;
            case "12":
            default:
                preferanceStyle = R.style.TextAppearanceCaption;
                break;
        }
        return preferanceStyle;
    }

    /**
     * The same preference is mapped to the bold black variants, set larger than the score style.
     * "11" gives Caption, "14" gives Subhead, "18" gives Title, and "16" or any unlisted value
     * gives Medium.
     */
    public static int getPrefFontMarketRateStyle(Context mContext) {
        int preferanceStyle;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String fontValue = sharedPref.getString(mContext.getString(R.string.key_match_detail_fontsize), "16");
        switch (fontValue) {
            case "11":
                preferanceStyle = R.style.TextAppearanceCaption_BlackBold;
                break;
            case "12":
                preferanceStyle = R.style.TextAppearanceSmall_BlackBold;
                break;
            case "14":
                preferanceStyle = R.style.TextAppearanceSubhead_BlackBold;
                break;
            case "18":
                preferanceStyle = R.style.TextAppearanceTitle_BlackBold;
                break;
            default:
                preferanceStyle = R.style.TextAppearanceMedium_BlackBold;
                break;
        }
        return preferanceStyle;
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws. Only the bottom
     * margin changes.
     */
    public static void setMarginBottom(Context context, View v, int dpValue) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        float density = context.getResources().getDisplayMetrics().density;
        // This converts dp to pixels, rounding to the nearest pixel.
        int margin = (int) (dpValue * density + 0.5f);
        // The params are changed in place and no layout is requested here, so the new margin shows
        // on the view's next layout pass.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin);
    }

    /**
     * Hides system bars.
     */
    @SuppressLint("InlinedApi")
    public static void hideDefaultControls(@NonNull final Activity activity) {

        // An activity without a window is left untouched.
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        try {
            // This removes the force-not-fullscreen flag that showDefaultControls adds, which
            // would otherwise keep the status bar visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            final View decorView = window.getDecorView();
            // Starting from the current visibility keeps any flags already set and only ORs in the
            // new ones.
            int uiOptions = decorView.getSystemUiVisibility();

            // Navigation bar hiding
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sticky immersive mode lets a swipe reveal the bars briefly, after which they
                // hide again without clearing the flags.
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            decorView.setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows system controls.
     */
    public static void showDefaultControls(@NonNull final Activity activity) {
        // Shows the system bars by removing the flags set when hiding them
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // These two flag changes reverse hideDefaultControls. Fullscreen is cleared, and
        // force-not-fullscreen keeps the status bar shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        final View decorView = window.getDecorView();
        // Only the two hide flags are masked out of the current value, so other visibility flags
        // survive.
        int uiOptions = decorView.getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * doInBackground only enqueues the request and returns null. The response is handled later by
     * the Volley listener, so onPostExecute gets no meaningful result.
     */
    public static class AdvertiseData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The POST sends no JSON body.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URIBuilder.buildAdvertiseHistory(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // "data" holds the raw response text put there by
                            // parseNetworkResponse, and Gson decodes it as a list of
                            // advertisements.
                            List<ModelAdvertisment> advertismentList = Utils.getGson().fromJson(response.get("data").toString(), new TypeToken<List<ModelAdvertisment>>() {
                            }.getType());
                            // A null or empty list leaves the previously stored list in place and
                            // does not notify the listener.
                            if (advertismentList != null && advertismentList.size() > 0) {
                                try {
                                    LoadContent.getInstance().setModelAdvertismentList(advertismentList);
                                    // The socket services listener is told that advertisements
                                    // changed, with no payload. It must read the list from
                                    // LoadContent.
                                    if (SignalRSocket.getInstance().getOnSocketServicesListeners() != null)
                                        SignalRSocket.getInstance().getOnSocketServicesListeners().onDataReceived(Constants.CODE_ON_ADVERTISEMENT_ADD, null);
                                } catch (Exception e) {
                                    printLog(e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        Response<JSONObject> parsed;
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            String data = (new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
                            jsonResponse.put("data", data);
                            parsed = Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            parsed = Response.error(new ParseError(e));
                        } catch (JSONException je) {
                            parsed = Response.error(new ParseError(je));
                        }
                        return parsed;
                    }
                };
                printVolleyRequest(jsonObjectRequest);
                GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class ChatMessagesData extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Context... contexts) {
            // A Context must be passed to execute. This read is outside the try, so calling with
            // no argument throws.
            final Context mContext = contexts[0];
            // The table is created here but used in the Volley listener, which runs later on the
            // main thread.
            final DatabaseTable databaseTable = new DatabaseTable(mContext);
            LoadContent loadContent = LoadContent.getInstance();
            try {
                ModelChatReq modelChatReq = new ModelChatReq();
                modelChatReq.setGroupId(loadContent.getGroupId());
                modelChatReq.setRegId(loadContent.getRegId());
                modelChatReq.setToken(loadContent.getToken());
                modelChatReq.setUserID(Constants.IMEI_NO);
                printLog(GlobalApplication.getInstance().getGson().toJson(modelChatReq));
                // The request body is built by serializing the request model with Gson and
                // wrapping the result in a JSONObject.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URIBuilder.buildChatHistory(), new JSONObject(getGson().toJson(modelChatReq)), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // This points the shared SessionManager at the app component
                            // preferences before the install flag is read and written below.
                            Utils.getSessionManager().setSharedPreferences(mContext, Constants.PREF_COMPONENT_APP);
                            List<ModelChatMessages> chatMessagesList = Utils.getGson().fromJson(response.get("data").toString(), new TypeToken<List<ModelChatMessages>>() {
                            }.getType());

                            if (chatMessagesList != null && chatMessagesList.size() > 0) {
                                for (ModelChatMessages modelChatMessages : chatMessagesList) {
                                    // Each send time is cut to its first 19 characters in the
                                    // input layout before it is inserted. A time that does not
                                    // parse is stored unchanged.
                                    modelChatMessages.setSendTime(Utils.getFormattedDateTime(Constants.CHAT_DATE_FORMAT_IN, modelChatMessages.getSendTime()));
                                    databaseTable.insertMessage(modelChatMessages);
                                }
                                databaseTable.deleteMessages();

                                List<ModelChatMessages> databaseMessageList = databaseTable.getAllUnreadMessages();
                                if (databaseMessageList.size() > 0) {
                                    for (ModelChatMessages databaseModelChatMessage : databaseMessageList) {
                                        // Each message is marked read, as the string "true", and
                                        // saved before any notice is raised, so later queries for
                                        // unread rows no longer return it.
                                        databaseModelChatMessage.setMessageRead(String.valueOf(Boolean.TRUE));
                                        databaseTable.updateMessage(databaseModelChatMessage);
                                        //Don't show notification in first time
                                        if (Utils.getSessionManager().getBooleanData(Constants.IS_APP_ALREADY_INSTALLED)) {
                                            try {
                                                // A registered local-notification listener takes the
                                                // message. Without one, or if the listener throws, a
                                                // system notification is posted instead.
                                                if (SignalRSocket.getInstance().getOnLocalNotificationListeners() != null)
                                                    SignalRSocket.getInstance().getOnLocalNotificationListeners().onLocalNotificationReceived(databaseModelChatMessage.getMsg(), databaseModelChatMessage.getSendTime());
                                                else
                                                    Utils.presentNotification(mContext, databaseModelChatMessage.getMsg(), databaseModelChatMessage.getSendTime());
                                            } catch (Exception e) {
                                                Utils.printLog(e.getMessage());
                                                Utils.presentNotification(mContext, databaseModelChatMessage.getMsg(), databaseModelChatMessage.getSendTime());
                                            }
                                        }
                                    }
                                }
                            }
                            // The flag is written even when the list was empty, so notifications
                            // start from the second response onward.
                            Utils.getSessionManager().saveBooleanData(Constants.IS_APP_ALREADY_INSTALLED, Boolean.TRUE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        Response<JSONObject> parsed;
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            String data = (new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
                            jsonResponse.put("data", data);
                            parsed = Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            parsed = Response.error(new ParseError(e));
                        } catch (JSONException je) {
                            parsed = Response.error(new ParseError(je));
                        }
                        return parsed;
                    }
                };
                printVolleyRequest(jsonObjectRequest);
                GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    }

    /**
     * The task checks whether a URL answers a GET with status 200, and the result goes to the
     * callback on the main thread.
     */
    public static class URLExistAsyncTask extends AsyncTask<String, Void, Boolean> {
        AsyncTaskCompleteListener<Boolean> callback;

        public URLExistAsyncTask(AsyncTaskCompleteListener<Boolean> cb) {
            this.callback = cb;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // A missing argument or a malformed URL ends in a catch below, and the task then
                // reports false.
                URL u = new URL(args[0]);
                HttpURLConnection huc = (HttpURLConnection) u.openConnection();
                huc.setRequestMethod("GET");
                // HttpURLConnection follows same-protocol redirects by default, so the status
                // checked below is that of the final response.
                huc.connect();

                // Only status 200 counts, so any other status, including other 2xx codes, gives
                // false. The connection is released either way.
                try {
                    return huc.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    huc.disconnect();
                }
            } catch (IOException e) {
                // Network failures, including DNS errors and timeouts, are reported as false
                // rather than passed on.
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean exist) {
            // The callback must be non-null. The Boolean is unboxed into the listener's boolean,
            // which is never null here because doInBackground returns true or false on every path.
            this.callback.onTaskComplete(exist);
        }
    }

    /**
     * The type parameter T is not used by the method, which always takes a primitive boolean.
     */
    public interface AsyncTaskCompleteListener<T> {
        void onTaskComplete(boolean result);
    }
}
