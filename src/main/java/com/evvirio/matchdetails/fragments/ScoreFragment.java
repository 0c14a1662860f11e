/*
 * Shows the live score panel for one match: title, status and volume, last ball, commentary and a
 * vertical list with one ModelScore row per team. The match JSON arrives in the arguments, is
 * parsed in onCreate and matched by id against the list held by LoadContent to find its
 * ModelMatchMaster, whose match type switches test-match headings and is passed to the adapter.
 * Once onCreateView has bound the views, the public update methods post their changes to the UI
 * thread so they can be called from other threads. The host must implement the listener, which
 * hears resume, add-window and close events.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.marketwatch.model.ModelMatchMaster;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.MatchDetailsActivity;
import com.evvirio.matchdetails.model.ModelScore;
import com.evvirio.utility.Constants;
import com.evvirio.utility.LoadContent;
import com.evvirio.utility.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class ScoreFragment extends Fragment {

    private final String TAG = ScoreFragment.class.getSimpleName();
    private static final String ARG_ODDS_INFO = "odds-info";
    /**
     * Stays null when no master in LoadContent has this match id; onCreateView then throws at the
     * match-type check and its catch logs it, leaving the list without an adapter.
     */
    public ModelMatchMaster matchMaster;
    private OnListFragmentInteractionListener mListener;
    private String mStringMatchOddsInfo;
    private MatchDetailsActivity mContext;
    private MyScoreRecyclerViewAdapter myScoreRecyclerViewAdapter;
    private TextView textViewLastBall, textViewCommentry, textViewStatus, textViewVolume;
    private ModelMatchOddsInfo modelMatchOddsInfo;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ScoreFragment() {
    }

    public static ScoreFragment newInstance(String stringMatchOddsInfo) {
        ScoreFragment fragment = new ScoreFragment();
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
        mContext = (MatchDetailsActivity) getActivity();
        modelMatchOddsInfo = GlobalApplication.getInstance().getGson().fromJson(mStringMatchOddsInfo, new TypeToken<ModelMatchOddsInfo>() {
        }.getType());

        try {
            // Keeps the first master whose id equals this match's id and stops searching there.
            for (ModelMatchMaster master : LoadContent.getInstance().getModelMatchMasterList()) {
                if (master.getMatchId().equals(modelMatchOddsInfo.getMatchId())) {
                    matchMaster = master;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.printException(getActivity(), "ScoreFragment86", e, true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_list, container, false);

        Context context = view.getContext();
        //Initialize Top
        ImageView imageViewClose = view.findViewById(R.id.score_fragment_imageview_close);
        ImageView imageViewAdd = view.findViewById(R.id.score_fragment_imageview_add);
        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickAddWindow();
                }
            }
        });
        TextView textViewMatch = view.findViewById(R.id.score_fragment_textview_match);
        textViewStatus = view.findViewById(R.id.score_fragment_textview_status);
        textViewVolume = view.findViewById(R.id.score_fragment_textview_volume);
        textViewLastBall = view.findViewById(R.id.score_fragment_textview_lastball);
        textViewCommentry = view.findViewById(R.id.score_fragment_textview_commentry);
        TextView textViewFirstInning = view.findViewById(R.id.score_fragment_textview_run);
        TextView textViewSecondInning = view.findViewById(R.id.score_fragment_textview_over);
        TextView textViewFour = view.findViewById(R.id.score_fragment_textview_four);
        TextView textViewSix = view.findViewById(R.id.score_fragment_textview_six);
        TextView textViewWide = view.findViewById(R.id.score_fragment_textview_wide);
        TextView textViewRunrate = view.findViewById(R.id.score_fragment_textview_runrate);
        // Must run after textViewLastBall and textViewCommentry are assigned above, because it
        // styles those two fields.
        changeStyleOfTextView();

        // Builds one ModelScore per part of the full name split on "Vs", holding only the trimmed
        // team name, e.g. "A Vs B" gives rows "A" and "B"; the other score values are not set
        // here.
        String[] teamsArray = modelMatchOddsInfo.getFullName().split("Vs");
        ArrayList<ModelScore> scoreList = new ArrayList<>();
        for (String teamName : teamsArray) {
            ModelScore modelScore = new ModelScore();
            modelScore.setTeam(teamName.trim());
            scoreList.add(modelScore);
        }

        textViewMatch.setText(modelMatchOddsInfo.getFullName());
        // set status volume
        if (modelMatchOddsInfo.getName().replaceAll(" ", "").trim().toLowerCase().equalsIgnoreCase("marketrate")) {
            // Status and volume are shown only when the odds name, with spaces removed and
            // ignoring case, equals "marketrate", e.g. "Market Rate"; otherwise both views keep
            // their layout text.
            updateStatusVolume(modelMatchOddsInfo.getStatus(), modelMatchOddsInfo.getVolume());
        }
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });

        try {
            // a test match shows innings columns instead of the limited-overs stats
            if(matchMaster.getMatchType() == Constants.MATCH_TEST) {
                textViewFour.setVisibility(View.GONE);
                textViewSix.setVisibility(View.GONE);
                textViewWide.setVisibility(View.GONE);
                textViewRunrate.setVisibility(View.GONE);
                // The run and over columns are reused as the two innings headings.
                textViewFirstInning.setText("I Innings");
                textViewSecondInning.setText("II Innings");
            }

            // Set the adapter
            RecyclerView recyclerView = view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter receives the match type from the master found in onCreate along with the
            // listener and the team rows.
            myScoreRecyclerViewAdapter = new MyScoreRecyclerViewAdapter(mContext, scoreList, mListener, matchMaster.getMatchType());
            recyclerView.setAdapter(myScoreRecyclerViewAdapter);
            recyclerView.setNestedScrollingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            // Logs to Crashlytics using the tag plus the line number of the top stack frame.
            Crashlytics.log(Log.ERROR, TAG + ":" + e.getStackTrace()[0].getLineNumber(), e.getMessage());
        }
        return view;
    }

    private void onDeleteClick() {
        if (mListener != null) {
            // The listener hears the close before removal, receiving the odds info this panel was
            // built from.
            mListener.onClickDeleteWindow(modelMatchOddsInfo);
        }
        mContext.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public void updateLastBall(final String lastBall) {
        // Posted to the UI thread so callers on background threads can update the view;
        // onCreateView must have run first, since the view field is assigned there.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty value clears the view by setting null text.
                textViewLastBall.setText((!TextUtils.isEmpty(lastBall)) ? lastBall : null);
            }
        });
    }

    public void updateCommentry(final String commentry) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewCommentry.setText((!TextUtils.isEmpty(commentry)) ? commentry : null);
            }
        });
    }

    public void updateStatusVolume(final String status, final String volume) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewStatus.setText((!TextUtils.isEmpty(status)) ? status : null);
                textViewVolume.setText((!TextUtils.isEmpty(volume)) ? volume : null);
            }
        });
    }

    public List<ModelScore> getScoreList() {
        // Returns the adapter's list, so it relies on onCreateView having created the adapter.
        return myScoreRecyclerViewAdapter.getScoreList();
    }

    public void setScoreList(final List<ModelScore> scoreList) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is replaced on the UI thread, where the RecyclerView reads adapter
                // data.
                myScoreRecyclerViewAdapter.setScoreList(scoreList);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onResume() {
        super.onResume();
        // Reports the match id on every resume, provided a listener is attached and the odds info
        // was parsed.
        if (mListener != null && modelMatchOddsInfo != null) {
            mListener.onScoreFragmentCreated(modelMatchOddsInfo.getMatchId());
        }
    }

    private void changeStyleOfTextView() {
        int styleOfCommentaryTextView = Utils.getPrefFontCommentaryStyle(getActivity());
        textViewLastBall.setTextAppearance(getActivity(), styleOfCommentaryTextView);
        textViewCommentry.setTextAppearance(getActivity(), styleOfCommentaryTextView);
        textViewCommentry.setTextColor(mContext.getResources().getColor(android.R.color.black));
    }

    /**
     * Highlights every occurrence of textToHighlight starting at or after the last colon, e.g. in
     * "Last: 4 and 4" with "4" the colon is at index 4, so matches at 6 and 12 are styled. With no
     * colon, lastIndexOf gives -1, which indexOf treats as searching from 0.
     */
    public void setHighLightedText(TextView textView, String textToHighlight) {

        String text = textView.getText().toString();
        int matchStart = text.indexOf(textToHighlight, text.lastIndexOf(":"));
        Spannable wordToSpan = new SpannableString(textView.getText());

        // The first pass searches again from the position already found and so re-finds the same
        // match; each later pass starts one past the previous match, so overlapping occurrences
        // are found too.
        for (int searchFrom = matchStart; searchFrom < text.length() && matchStart != -1; searchFrom = matchStart + 1) {
            matchStart = text.indexOf(textToHighlight, searchFrom);
            if (matchStart == -1)
                break;
            else {
                //Add Image Before Text
                Drawable drawable = getResources().getDrawable(R.drawable.lastball);
                // Fixed 60 by 60 pixel bounds give the drawable a size, which the ImageSpan needs
                // to draw it.
                drawable.setBounds(0, 0, 60, 60);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

                //Adding Styles
                wordToSpan.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorAccent)), matchStart, matchStart + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), matchStart, matchStart + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)), matchStart, matchStart + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The image span covers the matched characters, so the icon is drawn in their
                // place while the colour and bold spans share the same range.
                wordToSpan.setSpan(imageSpan, matchStart, matchStart + textToHighlight.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Setting the text inside the loop reapplies the growing set of spans after each
                // match.
                textView.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ModelScore modelScore);

        void onScoreFragmentCreated(String matchId);

        void onClickAddWindow();

        void onClickDeleteWindow(ModelMatchOddsInfo modelMatchOddsInfo);
    }
}
