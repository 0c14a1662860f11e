/*
 * Shows an over-by-over score strip for one match in a horizontal RecyclerView, with the match
 * title, two team names and buttons to close the panel or scroll ahead. The match arrives as a
 * JSON string in the arguments, is parsed with the application's Gson in onCreate, and the team
 * names are split from its full name there before onCreateView displays them. The adapter wraps an
 * initially empty list owned by the fragment and is exposed through
 * getMyOverScoreRecyclerViewAdapter for outside code to fill. The host must implement the
 * listener, which is called each time the fragment resumes.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.MatchDetailsActivity;
import com.evvirio.matchdetails.model.ModelOverScore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class OverScoreFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the match JSON and onCreate reads it back.
     */
    private static final String ARG_ODDS_INFO = "odds-info";
    ArrayList<ModelOverScore> overScoreArrayList;
    private String mStringMatchOddsInfo;
    private OnListFragmentInteractionListener mListener;
    private MatchDetailsActivity mContext;
    private MyOverScoreRecyclerViewAdapter myOverScoreRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager horizontalLayoutManagaer;
    private String teamOneName, teamTwoName;
    private ModelMatchOddsInfo modelMatchOddsInfo;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OverScoreFragment() {
    }

    /**
     * The JSON goes into the arguments rather than a constructor parameter so it survives the
     * framework recreating the fragment through the empty constructor.
     */
    public static OverScoreFragment newInstance(String stringMatchOddsInfo) {
        OverScoreFragment fragment = new OverScoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ODDS_INFO, stringMatchOddsInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStringMatchOddsInfo = getArguments().getString(ARG_ODDS_INFO);
        }
        // The cast requires the host to be a MatchDetailsActivity; onDeleteClick uses it for the
        // fragment manager.
        mContext = (MatchDetailsActivity) getActivity();
        overScoreArrayList = new ArrayList<>();

        // A missing argument string gives a null model here, and the split below then throws
        // inside the try and is only printed.
        modelMatchOddsInfo = GlobalApplication.getInstance().getGson().fromJson(mStringMatchOddsInfo, new TypeToken<ModelMatchOddsInfo>() {
        }.getType());

        try {
            // Splits the full name on the case-sensitive "Vs", e.g. "India Vs Australia" gives
            // "India" and "Australia" after trimming. A name without "Vs" yields one element, so
            // reading index 1 throws, the catch prints it and teamTwoName stays null.
            String[] teamsArray = modelMatchOddsInfo.getFullName().split("Vs");
            teamOneName = (!TextUtils.isEmpty(teamsArray[0])) ? teamsArray[0].trim() : null;
            teamTwoName = (!TextUtils.isEmpty(teamsArray[1])) ? teamsArray[1].trim() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_over_score_list, container, false);

        Context context = view.getContext();
        //Initialize Top
        TextView textViewMatch = view.findViewById(R.id.overscore_fragment_textview_match);
        textViewMatch.setText(modelMatchOddsInfo.getFullName());
        TextView textViewOverScoreTeam1 = view.findViewById(R.id.team1Name);
        TextView textViewOverScoreTeam2 = view.findViewById(R.id.team2Name);
        ImageView overScoreFragmentImageView = view.findViewById(R.id.overscore_fragment_imageview_close);
        overScoreFragmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        try {
            textViewOverScoreTeam1.setText(teamOneName);
            textViewOverScoreTeam2.setText(teamTwoName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = view.findViewById(R.id.recyclerViewOverSore);
        // The manager is kept in a field because the arrow handler asks it for the last visible
        // position.
        horizontalLayoutManagaer
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        // The adapter wraps overScoreArrayList itself, so items added to that list show once the
        // adapter is notified.
        myOverScoreRecyclerViewAdapter = new MyOverScoreRecyclerViewAdapter(getActivity(), overScoreArrayList);
        recyclerView.setAdapter(myOverScoreRecyclerViewAdapter);

        ImageView imageViewArrowRight = view.findViewById(R.id.arrow_right);
        imageViewArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Scrolls five items past the last visible one, e.g. with items 0 to 3 visible
                    // it scrolls toward position 8.
                    recyclerView.smoothScrollToPosition(horizontalLayoutManagaer.findLastVisibleItemPosition() + 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach when the host does not implement the listener, since onResume calls it
        // without a null check.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first creation, so the host is notified again after
        // the fragment returns to the foreground.
        mListener.onOverScoreFragmentCreated();
    }

    private void onDeleteClick() {
        // Removes only this fragment; unlike the score panel's close, no listener callback is made
        // first.
        mContext.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public MyOverScoreRecyclerViewAdapter getMyOverScoreRecyclerViewAdapter() {
        return myOverScoreRecyclerViewAdapter;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onOverScoreFragmentCreated();
    }

}
