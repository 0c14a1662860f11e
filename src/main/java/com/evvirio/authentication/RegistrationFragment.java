/*
 * Shows a registration screen whose two buttons each POST a ModelLogin as JSON to
 * URIBuilder.buildLogin() through the app-wide Volley queue and open DashboardActivity when the
 * reply has no error. onCreate must run before onViewCreated, because it creates the shared
 * progress dialog and casts the host to MainActivity, which onViewCreated needs to find the guest
 * button. Both reply listeners parse the reply into ModelLoginResponse. An empty Errormsg stores
 * the reply through Utils.setModelLoginResponse and starts the dashboard; otherwise the server
 * message or a generic string goes into textViewErrorMessage. The progress dialog is shown before
 * queuing and dismissed in the reply, error and build-failure paths.
 */
package com.evvirio.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvirio.GlobalApplication;
import com.evvirio.MainActivity;
import com.evvirio.R;
import com.evvirio.authentication.model.request.ModelLogin;
import com.evvirio.authentication.model.response.ModelLoginResponse;
import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.utility.Constants;
import com.evvirio.utility.URIBuilder;
import com.evvirio.utility.Utils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class RegistrationFragment extends Fragment {
    /**
     * Passed as the log tag to Utils.printException and Utils.printVolleyError.
     */
    private final String TAG = RegistrationFragment.class.getSimpleName();

    public RegistrationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // One dialog per fragment, shared by the guest and register buttons.
        progressDialog = Utils.getProgressDialog(getActivity());
        // The cast throws if the host is not a MainActivity, and onViewCreated depends on
        // thisActivity being set here.
        thisActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        inputEditTextName = rootView.findViewById(R.id.fragment_register_name_input_edit_text);
        inputEditTextMobileNumber = rootView.findViewById(R.id.fragment_register_mobile_number_input_edit_text);
        buttonRegister = rootView.findViewById(R.id.buttonRegister);

        // The guest button is looked up in the activity's layout, not in this fragment's view, and
        // is made visible only while this fragment's view exists.
        buttonGuest = thisActivity.findViewById(R.id.buttonGuest);
        buttonGuest.setVisibility(View.VISIBLE);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        buttonGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shown before the request is built, so the outer catch can dismiss it if
                    // building fails.
                    progressDialog.show();
                    ModelLogin modelLogin = new ModelLogin();
                    // The guest login sends Constants.IMEI_NO as user ID, mobile number and
                    // password, with the demo flag set.
                    modelLogin.setUserID(Constants.IMEI_NO);
                    modelLogin.setDemoUser(true);
                    modelLogin.setMobileNo(Constants.IMEI_NO);
                    modelLogin.setPassword(Constants.IMEI_NO);
                    // Gson turns the model into a JSON string, and JSONObject parses it back into
                    // the body. A JSONException from that step lands in the outer catch.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            URIBuilder.buildLogin(),
                            new JSONObject(Utils.getGson().toJson(modelLogin)),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // A fragment that was detached meanwhile has no activity or resources.
                                    if (!isAdded()) {
                                        // Dismissed even when detached, so the dialog does not
                                        // stay on screen.
                                        progressDialog.dismiss();
                                        return;
                                    }
                                    try {
                                        Utils.printVolleyResponse(response);
                                        // The anonymous TypeToken subclass supplies the target
                                        // type to Gson. A null result falls through to the
                                        // data-connection message below.
                                        ModelLoginResponse modelLoginResponse = Utils.getGson().fromJson(response.toString(), new TypeToken<ModelLoginResponse>() {
                                        }.getType());
                                        if (modelLoginResponse != null) {
                                            // TextUtils.isEmpty treats a null and an empty
                                            // Errormsg alike, so either counts as success.
                                            if (TextUtils.isEmpty(modelLoginResponse.getErrormsg())) {
                                                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                                Utils.setModelLoginResponse(getActivity(), modelLoginResponse, true, null);
                                                // startActivity does not finish MainActivity, so it
                                                // stays below the dashboard on the back stack.
                                                startActivity(intent);
                                            } else {
                                                textViewErrorMessage.setText(modelLoginResponse.getErrormsg());
                                            }
                                        } else {
                                            textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                        }
                                    } catch (Exception e) {
                                        // Any parse or UI exception, for example a malformed field
                                        // type, ends in the data-connection message rather than a
                                        // crash.
                                        Utils.printException(getActivity(), TAG, e, true);
                                        textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                    }
                                    // Reached after both the success and failure branches above.
                                    progressDialog.dismiss();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Dismissed before the isAdded check, so a detached fragment also
                            // clears the dialog.
                            progressDialog.dismiss();
                            if (!isAdded())
                                return;
                            Utils.printVolleyError(getActivity(), TAG, error);
                            // Transport and HTTP failures get the server-connection string, which
                            // is kept apart from the data-connection string used for an unparsable
                            // reply.
                            textViewErrorMessage.setText(getString(R.string.error_server_connection));
                        }
                    });
                    Utils.printVolleyRequest(jsonObjectRequest);
                    GlobalApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                } catch (Exception e) {
                    // Covers failures while building or queuing the request, when no listener will
                    // ever run.
                    progressDialog.dismiss();
                    Utils.printException(getActivity(), TAG, e, true);
                }
            }
        });

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous attempt's messages, so only this attempt's outcome is shown.
                textViewErrorMessage.setText(null);
                inputEditTextMobileNumber.setError(null);
                // When Utils.isOnlyNetworkAvailable reports no network, no request is made and the
                // dialog is never shown.
                if (Utils.isOnlyNetworkAvailable(getActivity()) == false) {
                    textViewErrorMessage.setText(getString(R.string.error_internet_connection));
                } else if (inputEditTextMobileNumber.getText().toString().length() < 10) {
                    inputEditTextMobileNumber.setError("Min 10 and Max 13 numbers allowed for mobile number!");
                } else {
                    try {
                        progressDialog.show();
                        ModelLogin modelLogin = new ModelLogin();
                        modelLogin.setUserID(Constants.IMEI_NO);
                        modelLogin.setDemoUser(true);
                        // The mobile number comes from its field and the name field's text goes
                        // into Password; the user ID is still Constants.IMEI_NO and the demo flag
                        // is still set.
                        modelLogin.setMobileNo(inputEditTextMobileNumber.getText().toString());
                        modelLogin.setPassword(inputEditTextName.getText().toString());
                        // Request building, parsing and error display match the guest button.
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                URIBuilder.buildLogin(),
                                new JSONObject(Utils.getGson().toJson(modelLogin)),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // A fragment that was detached meanwhile has no activity or resources.
                                        if (!isAdded()) {
                                            progressDialog.dismiss();
                                            return;
                                        }
                                        try {
                                            Utils.printVolleyResponse(response);
                                            ModelLoginResponse modelLoginResponse = Utils.getGson().fromJson(response.toString(), new TypeToken<ModelLoginResponse>() {
                                            }.getType());
                                            if (modelLoginResponse != null) {
                                                if (TextUtils.isEmpty(modelLoginResponse.getErrormsg())) {
                                                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                                    Utils.setModelLoginResponse(getActivity(), modelLoginResponse, true, null);
                                                    startActivity(intent);
                                                } else {
                                                    textViewErrorMessage.setText(modelLoginResponse.getErrormsg());
                                                }
                                            } else {
                                                textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                            }
                                        } catch (Exception e) {
                                            Utils.printException(getActivity(), TAG, e, true);
                                            textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                        }
                                        progressDialog.dismiss();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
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
                        progressDialog.dismiss();
                        Utils.printException(getActivity(), TAG, e, true);
                    }
                }
            }
        });
    }

    /**
     * Assigned in onViewCreated and null before it runs.
     */
    View rootView;
    Button buttonRegister;
    private EditText inputEditTextName, inputEditTextMobileNumber;
    private MainActivity thisActivity;
    private ProgressDialog progressDialog;
    private TextView textViewErrorMessage;
    View buttonGuest;

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Factory that stores both strings as fragment arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static RegistrationFragment newInstance(String param1, String param2) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
}
