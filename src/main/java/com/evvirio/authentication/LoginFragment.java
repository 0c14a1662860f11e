/*
 * Shows a user ID and password form, prefilled from a login saved in shared preferences when that
 * login had remember-me set. On a tap it checks the network, then the fields, builds a ModelLogin,
 * posts it as JSON through the application's Volley queue and handles the reply in callbacks. A
 * reply with an empty error message counts as success: the login is saved or cleared according to
 * the checkbox, the response goes to Utils.setModelLoginResponse and DashboardActivity is started.
 * Any other outcome writes a message into textViewErrorMessage, and every path that shows the
 * progress dialog also dismisses it.
 */
package com.evvirio.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.authentication.model.request.ModelLogin;
import com.evvirio.authentication.model.response.ModelLoginResponse;
import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.utility.Constants;
import com.evvirio.utility.URIBuilder;
import com.evvirio.utility.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginFragment extends Fragment {
    private final String TAG = LoginFragment.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Holds the login read back in onCreate, or null if none was stored. Each login tap replaces
     * it with the one just built, so a later save writes the exact values that were sent.
     */
    private ModelLogin modelLogin;
    /**
     * Created once in onCreate and shared by the click handler and both Volley callbacks, which
     * must each dismiss it.
     */
    private ProgressDialog progressDialog;
    private AppCompatCheckBox rememberMeCheckBox;
    private Button buttonLogin;
    private TextView textViewErrorMessage;
    private TextInputLayout inputLayoutTextUserId, inputLayoutTextPassword;
    private TextInputEditText inputEditTextUserId, inputEditTextPassword;
    private View rootView;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        progressDialog = Utils.getProgressDialog(getActivity());
        // Points the session manager at the "authentication_state" store before the read below, so
        // "login_req_model" is looked up there.
        Utils.getSessionManager().setSharedPreferences(getActivity(), "authentication_state");
        // When nothing is stored, the string is null and Gson returns null for it, which leaves
        // modelLogin null and skips the prefill in onViewCreated.
        modelLogin = Utils.getGson().fromJson(Utils.getSessionManager().getStringData("login_req_model"), new TypeToken<ModelLogin>() {
        }.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        inputLayoutTextUserId = rootView.findViewById(R.id.fragment_login_userid_input_layout_text);
        inputEditTextUserId = rootView.findViewById(R.id.fragment_login_userid_input_edit_text);
        inputEditTextPassword = rootView.findViewById(R.id.fragment_login_password_input_edit_text);
        inputLayoutTextPassword = rootView.findViewById(R.id.fragment_login_password_input_layout_text);
        rememberMeCheckBox = rootView.findViewById(R.id.fragment_login_remember_me_checkbox);
        buttonLogin = rootView.findViewById(R.id.buttonLogin);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        // Prefills only when a login exists and its remember-me flag was true when it was sent.
        if (modelLogin != null && modelLogin.isRememberMe()) {
            inputEditTextUserId.setText(modelLogin.getUserID());
            inputEditTextPassword.setText(modelLogin.getPassword());
            rememberMeCheckBox.setChecked(true);
        }
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before validation, so an offline user sees the
                // connection error even if the fields are empty.
                if (!Utils.isOnlyNetworkAvailable(getActivity())) {
                    textViewErrorMessage.setText(getString(R.string.error_internet_connection));
                } else if (areCredentialsValid()) {
                    try {
                        progressDialog.show();
                        // The password is sent as typed, without trimming, while validation only
                        // rejects one made entirely of whitespace.
                        modelLogin = new ModelLogin();
                        modelLogin.setUserID(inputEditTextUserId.getText().toString().trim());
                        modelLogin.setDemoUser(false);
                        modelLogin.setPassword(inputEditTextPassword.getText().toString());
                        modelLogin.setRememberMe(rememberMeCheckBox.isChecked());
                        modelLogin.setMobileNo(Constants.IMEI_NO);
                        // Gson serialises the model and the JSONObject constructor parses that
                        // string into the POST body. A JSONException thrown here is caught by the
                        // outer catch.
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URIBuilder.buildLogin(), new JSONObject(Utils.getGson().toJson(modelLogin)), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A fragment that was detached meanwhile has no activity or resources.
                                if (!isAdded()) {
                                    // Dismissed before returning so the dialog does not stay on
                                    // screen for a fragment that is gone.
                                    progressDialog.dismiss();
                                    return;
                                }
                                try {
                                    Utils.printVolleyResponse(response);
                                    ModelLoginResponse modelLoginResponse = Utils.getGson().fromJson(response.toString(), new TypeToken<ModelLoginResponse>() {
                                    }.getType());
                                    // Guards against a parse that yields no object, which is
                                    // treated like a broken reply.
                                    if (modelLoginResponse == null) {
                                        textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                    } else if (TextUtils.isEmpty(modelLoginResponse.getErrormsg())) {
                                        // Re-selects the same store before writing, so the save
                                        // lands where onCreate reads it, even if the shared
                                        // session manager was pointed elsewhere in the meantime.
                                        Utils.getSessionManager().setSharedPreferences(getActivity(), "authentication_state");
                                        // Reads the checkbox when the reply arrives, which matches
                                        // the value copied into modelLogin at send time unless the
                                        // user toggled it while waiting.
                                        if (rememberMeCheckBox.isChecked()) {
                                            Utils.getSessionManager().saveStringData("login_req_model", Utils.getGson().toJson(modelLogin));
                                        } else {
                                            // A null value removes the login saved earlier.
                                            Utils.getSessionManager().saveStringData("login_req_model", null);
                                        }
                                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                        // Passes false and the trimmed user ID. The demo path in
                                        // LoginSelectionFragment passes true and null here.
                                        Utils.setModelLoginResponse(getActivity(), modelLoginResponse, false, inputEditTextUserId.getText().toString().trim());
                                        startActivity(intent);
                                    } else {
                                        textViewErrorMessage.setText(modelLoginResponse.getErrormsg());
                                    }
                                } catch (Exception e) {
                                    // Exceptions from parsing, saving or starting the dashboard
                                    // all end in the generic data error, and the dismiss below
                                    // still runs.
                                    Utils.printException(getActivity(), TAG, e, true);
                                    textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                }
                                progressDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Unlike the success path, this dismisses before the isAdded
                                // check, so both branches close the dialog.
                                progressDialog.dismiss();
                                if (!isAdded())
                                    return;
                                Utils.printVolleyError(getActivity(), TAG, error);
                                textViewErrorMessage.setText(getString(R.string.error_server_connection));
                            }
                        });
                        Utils.printVolleyRequest(jsonObjectRequest);
                        GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                    } catch (Exception e) {
                        // Reached when building or queueing the request fails. No callback will
                        // come in that case, so the dialog is closed here.
                        progressDialog.dismiss();
                        Utils.printException(getActivity(), TAG, e, true);
                    }
                }
            }
        });
    }

    /**
     * Returns false at the first empty field, after setting that field's error and focusing it.
     * Because the user ID is checked first, at most one field is flagged per attempt. For example,
     * if both fields are blank, only the user ID shows "Enter UserId".
     */
    private boolean areCredentialsValid() {
        // Clears the message and errors left by the previous attempt before checking again.
        textViewErrorMessage.setText(null);
        inputLayoutTextUserId.setError(null);
        inputLayoutTextPassword.setError(null);
        ArrayList<Boolean> areCredentialsInvalid = new ArrayList<>();
        if (TextUtils.isEmpty(inputEditTextUserId.getText().toString().trim())) {
            areCredentialsInvalid.add(true);
            inputLayoutTextUserId.setError("Enter UserId");
            inputEditTextUserId.requestFocus();
            return false;
        } else {
            areCredentialsInvalid.add(false);
        }
        if (TextUtils.isEmpty(inputEditTextPassword.getText().toString().trim())) {
            areCredentialsInvalid.add(true);
            inputLayoutTextPassword.setError("Enter Password");
            inputEditTextPassword.requestFocus();
            return false;
        } else {
            areCredentialsInvalid.add(false);
        }
        // Reached only when both checks added false, so the loop finds no true flag and the method
        // returns true.
        for (boolean flag : areCredentialsInvalid) {
            if (flag) {
                return false;
            }
        }
        return true;
    }
}
