/*
 * Lets the user pick between two entry paths to the app. The paid button swaps the shared fragment
 * container to a LoginFragment. The free button either opens a RegistrationFragment, when
 * LoadContent asks for registration, or posts a demo login built from Constants.IMEI_NO through
 * the application's Volley queue. A demo reply with an empty error message is stored through
 * Utils.setModelLoginResponse and starts DashboardActivity. Any other reply or failure shows a
 * message in textViewErrorMessage.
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
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.URIBuilder;
import com.evvirio.utility.Utils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LoginSelectionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginSelectionFragment extends Fragment {
    private final String TAG = LoginSelectionFragment.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Both child fragments are created on the first click and reused afterwards, so repeated
     * clicks put the same instance back into the container.
     */
    private RegistrationFragment registrationFragment;
    private LoginFragment loginFragment;
    private TextView textViewErrorMessage;
    private View rootView;
    /**
     * Created in onCreate and used only by the demo-login request, whose callbacks and catch block
     * dismiss it.
     */
    private ProgressDialog progressDialog;

    public LoginSelectionFragment() {
        // Required empty public constructor
    }

    public static LoginSelectionFragment newInstance(String param1, String param2) {
        LoginSelectionFragment fragment = new LoginSelectionFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        Button buttonPaidUser = rootView.findViewById(R.id.buttonPaidUser);
        Button buttonFreeUser = rootView.findViewById(R.id.buttonFreeUser);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        buttonFreeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any message left by an earlier attempt before choosing a path.
                textViewErrorMessage.setText(null);
                // Registration takes priority. When LoadContent asks for it, no network check is
                // made and no request is sent.
                if (LoadContent.getInstance().isAskForRegistration()) {
                    if (registrationFragment == null) {
                        registrationFragment = new RegistrationFragment();
                    }
                    // Replacing the content of fragment_container_activity and adding the
                    // transaction to the back stack lets Back return to this selection screen.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container_activity, registrationFragment)
                            .addToBackStack(null)
                            .commit();
                } else if (!Utils.isOnlyNetworkAvailable(getActivity())) {
                    // Shown only when registration is not required and no network is available.
                    textViewErrorMessage.setText(getString(R.string.error_internet_connection));
                } else {
                    try {
                        progressDialog.show();
                        ModelLogin modelLogin = new ModelLogin();
                        // The device value from Constants serves as both user ID and mobile
                        // number, and no password is set for a demo login.
                        modelLogin.setUserID(Constants.IMEI_NO);
                        modelLogin.setDemoUser(true);
                        modelLogin.setMobileNo(Constants.IMEI_NO);
                        // The model is serialised by Gson into the JSON body of a POST to the same
                        // login address that LoginFragment uses.
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URIBuilder.buildLogin(), new JSONObject(Utils.getGson().toJson(modelLogin)), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A fragment that was detached meanwhile has no activity or resources.
                                if (!isAdded()) {
                                    // Closes the dialog before leaving, because a detached
                                    // fragment cannot update its views.
                                    progressDialog.dismiss();
                                    return;
                                }
                                try {
                                    Utils.printVolleyResponse(response);
                                    ModelLoginResponse modelLoginResponse = Utils.getGson().fromJson(response.toString(), new TypeToken<ModelLoginResponse>() {
                                    }.getType());
                                    // A parse that yields no object is reported with the same data
                                    // error as an exception.
                                    if (modelLoginResponse == null) {
                                        textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                    } else if (TextUtils.isEmpty(modelLoginResponse.getErrormsg())) {
                                        // Passes true and no user ID. Unlike LoginFragment,
                                        // nothing is written to "login_req_model", so a demo login
                                        // is never prefilled later.
                                        Utils.setModelLoginResponse(getActivity(), modelLoginResponse, true, null);
                                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                        startActivity(intent);
                                    } else {
                                        textViewErrorMessage.setText(modelLoginResponse.getErrormsg());
                                    }
                                } catch (Exception e) {
                                    // Parsing or navigation failures fall back to the generic data
                                    // error, and the dismiss below still runs afterwards.
                                    Utils.printException(getActivity(), TAG, e, true);
                                    textViewErrorMessage.setText(getString(R.string.error_data_connection));
                                }
                                progressDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Dismissed before the isAdded check, so the dialog closes even
                                // when the fragment has gone.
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
                        // Reached if building or queueing the request throws. No callback will
                        // follow, so the dialog is closed here.
                        progressDialog.dismiss();
                        Utils.printException(getActivity(), TAG, e, true);
                    }
                }
            }
        });
        // The paid path only switches to the login form. Network checks and requests happen inside
        // LoginFragment.
        buttonPaidUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewErrorMessage.setText(null);
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                }
                // Uses the same container and back-stack handling as the registration path, so
                // Back returns to this screen.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container_activity, loginFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }
}
