/*
 * Shows the session list for one match. newInstance stores the match odds info as a JSON string in
 * the fragment arguments, onCreate parses it with Gson, and onCreateView shows its full name above
 * a RecyclerView whose adapter starts with an empty list. Nothing in this class adds rows; the
 * adapter is reached through getMySessionRecyclerViewAdapter. The host activity must both be a
 * MatchDetailsActivity and implement OnListFragmentInteractionListener, which receives the match
 * id on every resume, add and delete clicks, and the listener handed to the adapter. setLandscape
 * shows or hides four side views and flags every session row with the new orientation.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.GlobalApplication;
import com.evvirio.R;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.matchdetails.MatchDetailsActivity;
import com.evvirio.matchdetails.model.ModelSession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class SessionFragment extends Fragment {
    /** Tag for log output; unused. */
    private final String TAG = SessionFragment.class.getSimpleName();
    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_ODDS_INFO = "odds-info";

    /**
     * Set in onAttach and cleared in onDetach, so each use in this class is null-checked.
     */
    private OnListFragmentInteractionListener mListener;

    /**
     * Taken from getActivity in onCreate by a cast, so a host of any other type throws
     * ClassCastException there.
     */
    private MatchDetailsActivity mContext;

    /**
     * Parsed form of mStringMatchOddsInfo; stays null when no arguments were supplied, because
     * Gson returns null for a null string.
     */
    private ModelMatchOddsInfo modelMatchOddsInfo;
    private String mStringMatchOddsInfo;

    private RecyclerView mRecyclerView;
    private MySessionRecyclerViewAdapter mySessionRecyclerViewAdapter;

    /**
     * Side views assigned in onCreateView; any call to setOrientationLandscape before then finds
     * them null.
     */
    private View viewLeft1, viewLeft2, viewRight1, viewRight2;

    /**
     * Fetched during field initialisation, so the application singleton must exist before the
     * fragment is constructed.
     */
    private Gson gson = GlobalApplication.getInstance()
            .getGson();

    /**
     * The JSON goes into the arguments rather than a field, because the system recreates fragments
     * through the empty constructor and restores only their arguments.
     */
    public static SessionFragment newInstance(String strMatchOddsInfo) {
        SessionFragment fragment = new SessionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ODDS_INFO, strMatchOddsInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SessionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built directly with the constructor has no arguments, which leaves the JSON
        // string null.
        if (getArguments() != null) {
            mStringMatchOddsInfo = getArguments().getString(ARG_ODDS_INFO);
        }
        mContext = ((MatchDetailsActivity) getActivity());
        modelMatchOddsInfo = gson.fromJson(mStringMatchOddsInfo, new TypeToken<ModelMatchOddsInfo>() {
        }.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_list, container, false);

        TextView textViewMatch = view.findViewById(R.id.session_fragment_textview_match);
        // Needs a parsed model; with no arguments modelMatchOddsInfo is null and this call throws.
        textViewMatch.setText(modelMatchOddsInfo.getFullName());

        // Set the adapter
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The list starts empty, and the listener passed is the one set by onAttach, which has
        // already run by view creation.
        mySessionRecyclerViewAdapter = new MySessionRecyclerViewAdapter(mContext, new ArrayList<>(), mListener);
        mRecyclerView.setAdapter(mySessionRecyclerViewAdapter);
        // Keeps the list out of nested scrolling so an enclosing scrolling parent handles the
        // scroll.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        ImageView imageViewClose = view.findViewById(R.id.imageView);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        ImageView imageViewAdd = view.findViewById(R.id.imageViewAdd);
        viewRight1 = view.findViewById(R.id.viewRight1);
        viewRight2 = view.findViewById(R.id.viewRight2);
        viewLeft1 = view.findViewById(R.id.viewLeft1);
        viewLeft2 = view.findViewById(R.id.viewLeft2);

        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onClickAddWindow();
                }
            }
        });


        // Applies the orientation in effect at creation, so the side views are right before any
        // setLandscape call.
        int currentOrientation = getResources().getConfiguration().orientation;
        setOrientationLandscape(currentOrientation == Configuration.ORIENTATION_LANDSCAPE);

        return view;
    }

    /**
     * The listener hears about the deletion before the fragment removes itself;
     * commitAllowingStateLoss lets the removal run even after the activity has saved its state, at
     * the risk of the removal being lost on restore.
     */
    private void onDeleteClick() {
        if (null != mListener) {
            mListener.onClickDeleteWindow(modelMatchOddsInfo);
        }
        mContext.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public MySessionRecyclerViewAdapter getMySessionRecyclerViewAdapter() {
        return mySessionRecyclerViewAdapter;
    }

    /**
     * Replaces only the field; the RecyclerView keeps showing the adapter from onCreateView unless
     * the caller also sets it on getRecyclerView().
     */
    public void setMySessionRecyclerViewAdapter(MySessionRecyclerViewAdapter mySessionRecyclerViewAdapter) {
        this.mySessionRecyclerViewAdapter = mySessionRecyclerViewAdapter;
    }

    /**
     * Posts to the UI thread, so callers on any thread may use it. For three rows with landscape
     * true, the side views become visible, each session's flag is set to true, and rows 0, 1 and 2
     * are notified. Any exception, for example when called before the views exist, is printed and
     * swallowed.
     */
    public void setLandscape(final boolean landscape) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    setOrientationLandscape(landscape);
                    for (int i = 0; i < mySessionRecyclerViewAdapter.getSessionList().size(); i++) {
                        ModelSession session = mySessionRecyclerViewAdapter.getSessionList().get(i);
                        session.setOrientationLandscape(landscape);
                        mySessionRecyclerViewAdapter.getSessionList().set(i, session);
                        // The second argument is a payload object (here the item count), passed to
                        // the adapter's payload-aware bind for row i.
                        mySessionRecyclerViewAdapter.notifyItemChanged(i, mySessionRecyclerViewAdapter.getItemCount());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void setOrientationLandscape(boolean orientationLandscape) {
        // Landscape shows the four views; portrait uses GONE, so they take no layout space.
        if (orientationLandscape) {
            viewLeft1.setVisibility(View.VISIBLE);
            viewLeft2.setVisibility(View.VISIBLE);
            viewRight1.setVisibility(View.VISIBLE);
            viewRight2.setVisibility(View.VISIBLE);
        } else {
            viewLeft1.setVisibility(View.GONE);
            viewLeft2.setVisibility(View.GONE);
            viewRight1.setVisibility(View.GONE);
            viewRight2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach, before any view is built, when the host does not implement the
        // listener.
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

        // Runs on every resume, so the listener can hear the same match id several times; it is
        // skipped when the model is null.
        if (null != mListener && null != modelMatchOddsInfo) {
            mListener.onSessionFragmentCreated(modelMatchOddsInfo.getMatchId());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Not called in this class; the listener is only handed to the adapter.
         */
        void onListFragmentInteraction(ModelSession modelSession);

        /**
         * Called from onResume with the parsed match id.
         */
        void onSessionFragmentCreated(String matchId);

        /**
         * Called from the add icon.
         */
        void onClickAddWindow();

        /**
         * Called from the close icon, just before the fragment removes itself.
         */
        void onClickDeleteWindow(ModelMatchOddsInfo modelMatchOddsInfo);
    }

}
