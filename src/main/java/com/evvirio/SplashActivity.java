/*
 * Runs the launch screen: after a short delay it stores the device's Android ID in
 * Constants.IMEI_NO, then sends a pre-login POST and routes by its answer. A successful pre-login
 * fills the LoadContent singleton and the session store, then compares the server's current
 * version with VERSION_NAME. An equal or older server version leads to an automatic login keyed by
 * the device ID, while a newer one shows an update dialog that opens the store. A successful login
 * stores its response through Utils.setModelLoginResponse, opens DashboardActivity and finishes
 * the splash. Missing connectivity, Volley errors on the pre-login and a null parsed pre-login
 * schedule another enterIntoTheApp after Constants.CONNECTION_RETRY_TIME_OUT while the activity is
 * alive; other failures leave a message in textViewErrorMessage. All callbacks run on the main
 * thread, because Volley delivers responses there and every Handler here is created on that
 * thread.
 */
package com.evvirio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvirio.authentication.model.request.ModelLogin;
import com.evvirio.authentication.model.request.ModelPreLogin;
import com.evvirio.authentication.model.response.ModelLoginResponse;
import com.evvirio.authentication.model.response.ModelPreLoginResp;
import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.utility.Constants;
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.URIBuilder;
import com.evvirio.utility.Utils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds passed to postDelayed in onCreate, between inflating the layout and
     * reading the device ID. It is an instance field, so a change affects only this screen and not
     * the retry delay, which comes from Constants.
     */
    int SPLASH_TIME_OUT = 50;
    /**
     * This is the request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    /**
     * Simple class name, "SplashActivity", passed to Utils.printException and
     * Utils.printVolleyError as the tag for every failure logged from this screen.
     */
    private final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Visible from the layout while requests run. Most outcome branches below set it to GONE, so a
     * new outcome branch should do the same, or the bar stays on screen above the error text.
     */
    ProgressBar progressBarHorizontal;
    /**
     * textViewErrorMessage receives every user-facing failure text from this screen, and each new
     * one replaces the last; textViewVersionCode shows the version label set in onCreate.
     */
    TextView textViewErrorMessage, textViewVersionCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both early checks below return before setContentView, so a splash that closes at once
        // never inflates its layout or schedules the device-ID Runnable.
        super.onCreate(savedInstanceState);
        // To check task root.
        if (!isTaskRoot()) {
            // isTaskRoot is false when this activity is not the first one in its task, meaning the
            // app's task already exists; the splash then closes instead of running the login flow
            // a second time.
            finish();
            return;
        }
        // To check intent extra.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // An intent carrying the boolean extra EXIT set to true closes the splash at once.
            // Without the extra, getBooleanExtra returns the default false and startup continues.
            finish();
            return;
        }
        //Remove notification bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // The immersive flags above go on the decor view before the layout is inflated. The
        // findViewById calls below must follow setContentView, because before it they find no
        // views and the fields would stay null.
        setContentView(R.layout.activity_splash);

        progressBarHorizontal = findViewById(R.id.progress_bar);
        textViewErrorMessage = findViewById(R.id.textViewErrorMessage);
        textViewVersionCode = findViewById(R.id.textViewVersionCode);

        // With VERSION_NAME "5.3" from BuildConfig, the label reads "v5.3".
        if ("demo".equalsIgnoreCase("demo")) {
            textViewVersionCode.setText("v"+BuildConfig.VERSION_NAME);
        }else {
            textViewVersionCode.setText("V"+BuildConfig.VERSION_NAME);
        }

        // Set to true on each launch that passes both checks above. It is a static in Constants,
        // so the value is shared process-wide rather than held by this activity.
        Constants.IS_APP_FIRST_TIME = true;
        // Showing splash screen with a timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The no-argument Handler binds to the looper of the thread running onCreate,
                // which is the main thread, so this Runnable and everything it calls run on the UI
                // thread after SPLASH_TIME_OUT ms.
                try {
                    // On API 23 and above, both outcomes of the READ_PHONE_STATE check call
                    // getImeiNumber, and so does the branch for older APIs. The flow therefore
                    // reaches the device-ID read whether or not that permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            getImeiNumber();
                        } else {
                            getImeiNumber();
                        }
                    } else {
                        getImeiNumber();
                    }
                } catch (Exception e) {
                    // An exception is only printed here. The splash then stays on screen with no
                    // pre-login request sent and no retry scheduled.
                    e.printStackTrace();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * @return void
     * @description Enter into the app.
     */
    private void enterIntoTheApp() {
        // To check network connection.
        if (!Utils.isOnlyNetworkAvailable(this)) {
            // Show no internet connection error.
            textViewErrorMessage.setText(getString(R.string.error_internet_connection));
            // When offline, no request is sent. Instead this same method is posted again after
            // Constants.CONNECTION_RETRY_TIME_OUT, and the check repeats until a network is found
            // or the activity is destroyed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A splash that was left stops retrying.
                        if (!isDestroyed())
                            enterIntoTheApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Constants.CONNECTION_RETRY_TIME_OUT);
        } else {
            try {
                // A freshly built ModelPreLogin is turned into JSON by the shared Gson instance
                // and wrapped in a JSONObject as the POST body. If that conversion throws, the
                // catch at the end of this method shows the data-connection error, and no retry is
                // scheduled.
                ModelPreLogin modelPreLogin = new ModelPreLogin();
                // Get json object.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URIBuilder.buildPreLogin(),
                        new JSONObject(Utils.getGson().toJson(modelPreLogin)), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Volley calls this listener on the main thread with the parsed body.
                            // The JSON text is parsed again into ModelPreLoginResp through a
                            // TypeToken, so field mapping follows that class's Gson names.
                            Utils.printVolleyResponse(response);
                            ModelPreLoginResp modelPreLoginResp = Utils.getGson().fromJson(response.toString(),
                                    new TypeToken<ModelPreLoginResp>() {
                                    }.getType());
                            // A null model is treated as a data error and retried (see the else
                            // branch). A non-null model is judged only by its error message.
                            if (modelPreLoginResp != null) {
                                // TextUtils.isEmpty is true for both null and "", so a response
                                // with no errormsg field or an empty one counts as success. Any
                                // non-empty text is shown as-is further down, and the flow stops
                                // there without a retry.
                                if (TextUtils.isEmpty(modelPreLoginResp.getErrormsg())) {
                                    // Setting contact no and email id to load content.
                                    LoadContent.getInstance().setContactNumber(modelPreLoginResp.getContactNo());
                                    // The LoadContent singleton keeps the contact number, email,
                                    // registration flag, WhatsApp number and app name from this
                                    // response for later reads. They are written before the
                                    // version check, so they are set even when the update dialog
                                    // follows.
                                    LoadContent.getInstance().setEmailId(modelPreLoginResp.getEmailId());
                                    // "isAskforRegistration" authentication is enabled or disabled.
                                    LoadContent.getInstance().setAskForRegistration(modelPreLoginResp.isAskForRegistration());
                                    LoadContent.getInstance().setWhatsAppNumber(modelPreLoginResp.getWhatsAppNo());
                                    LoadContent.getInstance().setAppName(modelPreLoginResp.getAppName());
                                    // Here is creating shared preferences. It is helping to maintain with authentication state.
                                    Utils.getSessionManager().setSharedPreferences(SplashActivity.this, "authentication_state");
                                    // The whole response is also saved as JSON under the key
                                    // "pre_login_resp_model". This follows the call that names the
                                    // "authentication_state" preferences on the same session
                                    // manager, which the remember-me branch later reads for
                                    // "login_req_model".
                                    Utils.getSessionManager().saveStringData("pre_login_resp_model", Utils.getGson().toJson(modelPreLoginResp));
                                    Utils.printLog(Utils.getGson().toJson(modelPreLoginResp));
                                    // Comparing version code between server and local.
                                    Utils.printLog(String.valueOf(Float.parseFloat(BuildConfig.VERSION_NAME)));
                                    // These parses only feed the log. A curVersion that is null or
                                    // not numeric makes Float.parseFloat throw here, before the
                                    // comparison; the catch around this listener then shows the
                                    // unknown-format error, with no retry.
                                    Utils.printLog(String.valueOf(Float.parseFloat(modelPreLoginResp.getCurVersion())));
                                    // Both version strings are compared as floats. With
                                    // VERSION_NAME "5.3": a server value of "5.2" gives 5.2 <= 5.3
                                    // and an equal "5.3" also passes, so the login below runs;
                                    // "5.4" gives 5.4 > 5.3 and the update dialog is shown
                                    // instead.
                                    if (Float.parseFloat(modelPreLoginResp.getCurVersion()) <= Float.parseFloat(BuildConfig.VERSION_NAME)) {
                                        // It's demo app.
                                        if ("demo".equalsIgnoreCase("demo")) {
                                            // Checking for authentication.
                                            if (!modelPreLoginResp.isAskForRegistration()) {
                                                // Here checked network connection.
                                                if (!Utils.isOnlyNetworkAvailable(SplashActivity.this)) {
                                                    // Show no internet connection error.
                                                    textViewErrorMessage.setText(getString(R.string.error_internet_connection));
                                                } else {
                                                    try {
                                                        // Login request model.
                                                        ModelLogin modelLogin = new ModelLogin();
                                                        // The Android ID that getImeiNumber stored in
                                                        // Constants.IMEI_NO serves as both user ID and
                                                        // mobile number. The demo flag is set and no
                                                        // password is sent, unlike the registration branch
                                                        // below.
                                                        modelLogin.setUserID(Constants.IMEI_NO);
                                                        modelLogin.setDemoUser(true);
                                                        modelLogin.setMobileNo(Constants.IMEI_NO);
                                                        // Login request json object.
                                                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                                                URIBuilder.buildLogin(), new JSONObject(Utils.getGson().toJson(modelLogin)),
                                                                new Response.Listener<JSONObject>() {
                                                                    @Override
                                                                    public void onResponse(JSONObject response) {
                                                                        try {
                                                                            // The login body is parsed the same way as the
                                                                            // pre-login. A non-empty errormsg is shown as-is,
                                                                            // and no login callback schedules a retry.
                                                                            Utils.printVolleyResponse(response);
                                                                            ModelLoginResponse modelLoginResponse = Utils.getGson().fromJson(response.toString(),
                                                                                    new TypeToken<ModelLoginResponse>() {
                                                                                    }.getType());
                                                                            if (modelLoginResponse != null) {
                                                                                if (TextUtils.isEmpty(modelLoginResponse.getErrormsg())) {
                                                                                    // The response is stored with true and null, as in
                                                                                    // both demo logins; the remember-me login passes
                                                                                    // false and the saved user ID. Storing comes before
                                                                                    // startActivity so the dashboard starts with the
                                                                                    // session already saved.
                                                                                    Utils.setModelLoginResponse(SplashActivity.this, modelLoginResponse, true, null);
                                                                                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                                                                                    startActivity(intent);
                                                                                    // Finishing right after startActivity takes the
                                                                                    // splash off the back stack, so going back from the
                                                                                    // dashboard does not return here.
                                                                                    finish(); //finish current activity
                                                                                } else {
                                                                                    // Show authentication error.
                                                                                    textViewErrorMessage.setText(modelLoginResponse.getErrormsg());
                                                                                }
                                                                            } else {
                                                                                // Data connection error.
                                                                                textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                                                            }
                                                                        } catch (Exception e) {
                                                                            // Any exception while parsing or storing the login
                                                                            // response ends with the data-connection error. The
                                                                            // progress bar is hidden after this catch, on every
                                                                            // path of this listener.
                                                                            Utils.printException(SplashActivity.this, TAG, e, true);
                                                                            // Data connection error.
                                                                            textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                                                        }
                                                                        // Hiding progress bar after getting response from server.
                                                                        progressBarHorizontal.setVisibility(View.GONE);
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                // Hiding progress bar after getting response from server.
                                                                progressBarHorizontal.setVisibility(View.GONE);
                                                                // A Volley failure of the login request leaves the
                                                                // server-connection error on screen. Unlike the
                                                                // pre-login error listener, this one posts no retry.
                                                                Utils.printVolleyError(SplashActivity.this, TAG, error);
                                                                // Server connection error.
                                                                textViewErrorMessage.setText(getString(R.string.error_server_connection));
                                                            }
                                                        });
                                                        // Printing request body for login request.
                                                        Utils.printVolleyRequest(jsonObjectRequest);
                                                        // Adding request to the request queue.
                                                        GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                                                    } catch (Exception e) {
                                                        // Hiding progress bar on failure.
                                                        progressBarHorizontal.setVisibility(View.GONE);
                                                        // Catches failures in building the login JSON body
                                                        // or queuing the request. The bar is hidden and the
                                                        // error is logged, but textViewErrorMessage keeps
                                                        // whatever it showed before.
                                                        Utils.printException(SplashActivity.this, TAG, e, true);
                                                    }
                                                }
                                            } else if ("demo".equalsIgnoreCase("demo")) {
                                                // Registration-enabled branch. It sends the same
                                                // demo login as above, plus the device ID as
                                                // password. Response handling matches the branch
                                                // above, except that the progress bar is hidden
                                                // inside the try and inside the catch rather than
                                                // after them.
                                                try {
                                                    // Login request model.
                                                    ModelLogin modelLogin = new ModelLogin();
                                                    modelLogin.setUserID(Constants.IMEI_NO);
                                                    modelLogin.setDemoUser(true);
                                                    modelLogin.setMobileNo(Constants.IMEI_NO);
                                                    // The password is the same Android ID used as user
                                                    // ID and mobile number, so all three fields carry
                                                    // one value.
                                                    modelLogin.setPassword(Constants.IMEI_NO);
                                                    // Login request json object.
                                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                                            URIBuilder.buildLogin(), new JSONObject(Utils.getGson().toJson(modelLogin)),
                                                            new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    try {
                                                                        Utils.printVolleyResponse(response);
                                                                        ModelLoginResponse modelLoginResponse = Utils.getGson().fromJson(response.toString(),
                                                                                new TypeToken<ModelLoginResponse>() {
                                                                                }.getType());
                                                                        if (modelLoginResponse != null) {
                                                                            if (TextUtils.isEmpty(modelLoginResponse.getErrormsg())) {
                                                                                // Here the Intent is built before the response is
                                                                                // stored. The order has no effect, because an Intent
                                                                                // does nothing until startActivity is called below.
                                                                                Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                                                                                Utils.setModelLoginResponse(SplashActivity.this, modelLoginResponse, true, null);
                                                                                startActivity(intent);
                                                                                finish(); //finish current activity
                                                                            } else {
                                                                                // Show authentication error.
                                                                                textViewErrorMessage.setText(modelLoginResponse.getErrormsg());
                                                                            }
                                                                        } else {
                                                                            // Data connection error.
                                                                            textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                                                        }
                                                                        // Hiding progress bar after getting response from server.
                                                                        progressBarHorizontal.setVisibility(View.GONE);
                                                                    } catch (Exception e) {
                                                                        // Hiding progress bar after getting response from server.
                                                                        progressBarHorizontal.setVisibility(View.GONE);
                                                                        // Parsing or storing failures hide the bar, log, and
                                                                        // show the data-connection error, without a retry.
                                                                        Utils.printException(SplashActivity.this, TAG, e, true);
                                                                        // Data connection error.
                                                                        textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                                                    }
                                                                }
                                                            }, new Response.ErrorListener() {
                                                        // Transport or HTTP failures of this login show the
                                                        // server-connection error, with no retry.
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Hiding progress bar after getting response from server.
                                                            progressBarHorizontal.setVisibility(View.GONE);
                                                            Utils.printVolleyError(SplashActivity.this, TAG, error);
                                                            // Server connection error.
                                                            textViewErrorMessage.setText(getString(R.string.error_server_connection));
                                                        }
                                                    });
                                                    // Printing request body for login request.
                                                    Utils.printVolleyRequest(jsonObjectRequest);
                                                    // Adding request to the request queue.
                                                    GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                                                } catch (Exception e) {
                                                    // Hiding progress bar on failure.
                                                    progressBarHorizontal.setVisibility(View.GONE);
                                                    // Failures in building or queuing this request are
                                                    // logged after the bar is hidden; the error text is
                                                    // left unchanged.
                                                    Utils.printException(SplashActivity.this, TAG, e, true);
                                                }
                                            } else {
                                                // Hiding progress bar before moving to main screen.
                                                progressBarHorizontal.setVisibility(View.GONE);
                                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish(); //finish current activity
                                            }
                                        } else {
                                            // Remember-me branch: the login request saved earlier
                                            // under "login_req_model" is read from the session
                                            // manager and parsed back into ModelLogin. A null
                                            // result, or one whose remember-me flag is false,
                                            // leads to MainActivity instead.
                                            ModelLogin modelLogin = Utils.getGson().fromJson(Utils.getSessionManager().getStringData("login_req_model"),
                                                    new TypeToken<ModelLogin>() {
                                                    }.getType());
                                            // The null check comes first, so isRememberMe is never
                                            // called on a missing model.
                                            if (modelLogin != null && modelLogin.isRememberMe()) {
                                                try {
                                                    // Login request json object.
                                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URIBuilder.buildLogin(),
                                                            new JSONObject(Utils.getGson().toJson(modelLogin)), new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            try {
                                                                // The saved ModelLogin is sent unchanged as the
                                                                // login body, and its response is checked like the
                                                                // demo logins.
                                                                Utils.printVolleyResponse(response);
                                                                ModelLoginResponse modelLoginResponse = Utils.getGson().fromJson(response.toString(),
                                                                        new TypeToken<ModelLoginResponse>() {
                                                                        }.getType());
                                                                if (modelLoginResponse != null) {
                                                                    if (TextUtils.isEmpty(modelLoginResponse.getErrormsg())) {
                                                                        Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                                                                        // Unlike the demo logins, this passes false and the
                                                                        // user ID from the saved request, which the
                                                                        // anonymous listener can read because modelLogin is
                                                                        // effectively final.
                                                                        Utils.setModelLoginResponse(SplashActivity.this, modelLoginResponse, false,
                                                                                modelLogin.getUserID());
                                                                        startActivity(intent);
                                                                        finish(); //finish current activity
                                                                    } else {
                                                                        // Show authentication error.
                                                                        textViewErrorMessage.setText(modelLoginResponse.getErrormsg());
                                                                    }
                                                                } else {
                                                                    // Data connection error.
                                                                    textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                                                }
                                                            } catch (Exception e) {
                                                                // Exceptions while parsing or storing show the
                                                                // data-connection error; the bar is hidden after
                                                                // this catch.
                                                                Utils.printException(SplashActivity.this, TAG, e, true);
                                                                // Data connection error.
                                                                textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                                            }
                                                            // Hiding progress bar after getting response from server.
                                                            progressBarHorizontal.setVisibility(View.GONE);
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        // Volley failures of the remembered login show the
                                                        // server-connection error, with no retry.
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Hiding progress bar after getting response from server.
                                                            progressBarHorizontal.setVisibility(View.GONE);
                                                            Utils.printVolleyError(SplashActivity.this, TAG, error);
                                                            // Server connection error.
                                                            textViewErrorMessage.setText(getString(R.string.error_server_connection));
                                                        }
                                                    });
                                                    // Printing request body for login request.
                                                    Utils.printVolleyRequest(jsonObjectRequest);
                                                    // Adding request to the request queue.
                                                    GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                                                } catch (Exception e) {
                                                    // Hiding progress bar on failure.
                                                    progressBarHorizontal.setVisibility(View.GONE);
                                                    // Failures in building or queuing the remembered
                                                    // login are logged after the bar is hidden.
                                                    Utils.printException(SplashActivity.this, TAG, e, true);
                                                }
                                            } else {
                                                // Hiding progress bar before moving to main screen.
                                                progressBarHorizontal.setVisibility(View.GONE);
                                                // With no remembered login, the bar is hidden and
                                                // MainActivity opens; finish keeps the splash off
                                                // the back stack.
                                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish(); //finish current activity
                                            }
                                        }
                                    } else {
                                        // Hiding progress bar before show update message.
                                        progressBarHorizontal.setVisibility(View.GONE);
                                        // Initializing dialog.
                                        final Dialog dialog = new Dialog(SplashActivity.this, R.style.AppThemeDialog);
                                        // The window feature must be requested before
                                        // setContentView. The transparent background lets the
                                        // layout's own shape show instead of the default dialog
                                        // frame.
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.fragment_notification_dialog);
                                        // Outside touches do not dismiss the dialog. setCancelable
                                        // is not called, so the back key can still cancel it,
                                        // which leaves the splash on screen with no further step.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        // Initializing views instance.
                                        Button btnPositive = dialog.findViewById(R.id.button_positive);
                                        btnPositive.setText(R.string.button_update);
                                        Button btnNegative = dialog.findViewById(R.id.button_negative);
                                        // Only the Update button is visible, so from this dialog
                                        // the user can go only to the store.
                                        btnNegative.setVisibility(View.GONE);
                                        btnNegative.setText(R.string.button_skip);
                                        TextView textViewDialogTitle = dialog.findViewById(R.id.textViewDialogTitle);
                                        TextView textViewDesc = dialog.findViewById(R.id.textViewDesc);
                                        TextView textViewContent = dialog.findViewById(R.id.textViewContent);
                                        // Setting text values in views.
                                        textViewContent.setText(R.string.app_update_message);
                                        // The description view is cleared so that only the title
                                        // and the update message show.
                                        textViewDesc.setText(null);
                                        textViewDialogTitle.setText(R.string.app_name);
                                        // Update button click listener.
                                        btnPositive.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The dialog closes first. finish is not called, so
                                                // the splash stays under the store screen.
                                                dialog.dismiss();
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                                } catch (ActivityNotFoundException anfe) {
                                                    // The fallback opens the same store page over http,
                                                    // which a browser can handle.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                                }
                                            }
                                        });

                                        // Moving to main screen.
                                        btnNegative.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish(); //finish current activity
                                            }
                                        });
                                        // Showing the dialog is the last step of this branch;
                                        // nothing else happens until a button is pressed.
                                        dialog.show();   //display dialog window
                                    }
                                } else {
                                    // Hiding progress bar after getting response from server.
                                    progressBarHorizontal.setVisibility(View.GONE);
                                    // Show authentication error.
                                    textViewErrorMessage.setText(modelPreLoginResp.getErrormsg());
                                }
                            } else {
                                // Hiding progress bar after getting response from server.
                                progressBarHorizontal.setVisibility(View.GONE);
                                // Data connection error.
                                textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                // A body that Gson maps to null is treated as a data error and the
                                // whole pre-login is retried after 2000 ms. This repeats with no
                                // limit while the splash exists.
                                new Handler().postDelayed(new Runnable() {
                                    // The retry Runnable runs on the main thread and calls
                                    // enterIntoTheApp again, which sends a fresh pre-login
                                    // request.
                                    @Override
                                    public void run() {
                                        try {
                                            // A splash that was left stops retrying.
                                            if (!isDestroyed())
                                                enterIntoTheApp();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, Constants.CONNECTION_RETRY_TIME_OUT);
                            }
                        } catch (Exception e) {
                            // Any runtime exception in the success handling, such as a non-numeric
                            // version string or a failed session write, lands here. The bar is
                            // hidden, the error is logged, and the unknown-format message is
                            // shown; no retry follows.
                            progressBarHorizontal.setVisibility(View.GONE);
                            Utils.printException(SplashActivity.this, TAG, e, true);
                            textViewErrorMessage.setText(getString(R.string.error_unknown_format_data));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hiding progress bar after getting response from server.
                        progressBarHorizontal.setVisibility(View.GONE);
                        // The failure is logged before the server-connection text is set and a new
                        // pre-login is scheduled.
                        Utils.printVolleyError(SplashActivity.this, TAG, error);
                        // Server connection error.
                        textViewErrorMessage.setText(getString(R.string.error_server_connection));
                        // Network and server errors retry the pre-login every 2000 ms with no
                        // limit, until a response arrives or the splash is destroyed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A splash that was left stops retrying.
                                    if (!isDestroyed())
                                        enterIntoTheApp();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, Constants.CONNECTION_RETRY_TIME_OUT);
                    }
                });
                // Printing request body for pre login request.
                Utils.printVolleyRequest(jsonObjectRequest);
                // Adding request to the request queue.
                GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
            } catch (Exception e) {
                // Reached when the pre-login body cannot be built or the request cannot be queued.
                // The data-connection error is shown, no retry follows, and the progress bar is
                // left as it was.
                Utils.printException(SplashActivity.this, TAG, e, true);
                // Data connection error.
                textViewErrorMessage.setText(getString(R.string.error_data_connection));
            }
        }
    }

    /**
     * @return void
     * @description Get the Android ID of the device and use it as the device id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public void getImeiNumber() {
        // Settings.Secure.ANDROID_ID is read through the content resolver and stored in the static
        // Constants.IMEI_NO. This has to happen before enterIntoTheApp, because every login body
        // built later reads the value from there.
        Constants.IMEI_NO = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // enterIntoTheApp is called directly here, so the pre-login starts on the same main-thread
        // pass as the ID read.
        enterIntoTheApp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSIONS_REQUEST_READ_PHONE_STATE (999) is handled; any other request code falls
        // through the switch with no effect.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // Only the first grant result is checked. A denial does nothing, so the splash
                // waits with no request sent.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant runs the same path as startup: read the Android ID, then begin the
                    // pre-login.
                    getImeiNumber();
                }
                break;
        }
    }
}
