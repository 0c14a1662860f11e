/*
 * Shows one market's rate rows for a match inside a MatchDetailsActivity. newInstance stores the
 * odds-info JSON in the arguments, onCreate parses it with Gson, and onCreateView fills the header
 * and attaches an empty adapter. Rows arrive later through setMarketRateList, and setLandscape
 * flips the rows between the short and the wide layout; both are posted to the UI thread. The host
 * must implement OnListFragmentInteractionListener, which onAttach enforces. The host learns about
 * the market on every resume, and about its removal when the close icon is tapped.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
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
import com.evvirio.matchdetails.model.ModelMarketRate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MarketRateFragment extends Fragment
{
	private final String TAG = MarketRateFragment.class.getSimpleName();
	/**
	 * Bundle key under which newInstance stores the odds JSON and onCreate reads it back.
	 */
	private static final String ARG_ODDS_INFO = "odds-info";

	private ModelMatchOddsInfo modelMatchOddsInfo;
	/**
	 * Raw JSON from the arguments. It is set only through newInstance, and onCreateView uses the
	 * parsed model without a null check, so the fragment must be created that way.
	 */
	private String mStringMatchOddsInfo;
	/**
	 * Set in onAttach and cleared in onDetach, so every callback checks it for null first.
	 */
	private OnListFragmentInteractionListener mListener;

	/**
	 * The host activity, used for the layout manager, UI-thread posting and the fragment
	 * transaction that removes this fragment.
	 */
	private MatchDetailsActivity mContext;
	/**
	 * Created in onCreateView, so getMarketRateList, setMarketRateList and setLandscape must not
	 * be called before the view exists.
	 */
	private MyMarketRateRecyclerViewAdapter myMarketRateRecyclerViewAdapter;

	private Gson gson = GlobalApplication.getInstance().getGson();

	public MarketRateFragment()
	{
	}

	/**
	 * Keeping the JSON in the arguments lets the framework re-create the fragment with the same
	 * data.
	 */
	public static MarketRateFragment newInstance(String oddsInfo)
	{
		MarketRateFragment fragment = new MarketRateFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ODDS_INFO, oddsInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments the JSON stays null.
		if (getArguments() != null)
			mStringMatchOddsInfo = getArguments().getString(ARG_ODDS_INFO);

		// Throws ClassCastException if the fragment is hosted by any other activity.
		mContext = (MatchDetailsActivity) getActivity();
		// The anonymous TypeToken subclass captures the target type for Gson.
		modelMatchOddsInfo = gson.fromJson(mStringMatchOddsInfo, new TypeToken<ModelMatchOddsInfo>()
		{
		}.getType());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_marketrate_list, container, false);

		TextView textViewMatch = view.findViewById(R.id.marketrate_fragment_textview_match);
		TextView textViewTitle = view.findViewById(R.id.marketrate_fragment_textview_view_title);
		RecyclerView recyclerView = view.findViewById(R.id.list);
		ImageView imageViewClose = view.findViewById(R.id.imageView);
		ImageView imageViewAdd = view.findViewById(R.id.imageViewAdd);

		imageViewAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != mListener)
					mListener.onClickAddWindow();
			}
		});
		// Header shows the full name, with the market name upper-cased as the title.
		textViewMatch.setText(modelMatchOddsInfo.getFullName());
		textViewTitle.setText(modelMatchOddsInfo.getName().toUpperCase());

		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

		// The adapter starts with no rows and shares the host listener, so row events reach the
		// same activity.
		myMarketRateRecyclerViewAdapter = new MyMarketRateRecyclerViewAdapter(
				mContext,
				new ArrayList<ModelMarketRate>(),
				mListener
		);

		recyclerView.setAdapter(myMarketRateRecyclerViewAdapter);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

		imageViewClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDeleteClick();
			}
		});
		return view;
	}

	/**
	 * Tells the host which market is closing before removing itself. The commit is scheduled, not
	 * run at once.
	 */
	private void onDeleteClick()
	{
		if (null != mListener)
			mListener.onClickDeleteWindow(modelMatchOddsInfo);
		mContext.getSupportFragmentManager()
				.beginTransaction()
				.remove(this)
				.commit();
	}

	/**
	 * Returns the adapter's own list object, so changes to it affect what the adapter shows.
	 */
	public List<ModelMarketRate> getMarketRateList()
	{
		return myMarketRateRecyclerViewAdapter.getMarketRateList();
	}

	/**
	 * Posting to the UI thread lets background callers update rows. The adapter swaps in the given
	 * list and redraws every row.
	 */
	public void setMarketRateList(final List<ModelMarketRate> mMarketRateList)
	{
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				myMarketRateRecyclerViewAdapter.setMarketRateList(mMarketRateList);
			}
		});
	}

	/**
	 * Changes the current list in place: each item gets the flag, is written back to the same
	 * index, and the list is handed back to force a full redraw. For example, with 3 rows and
	 * true, all 3 rows show their second and third value pairs.
	 */
	public void setLandscape(final boolean landscape)
	{
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				List<ModelMarketRate> marketRateList = getMarketRateList();
				for (int i = 0; i < marketRateList.size(); i++)
				{
					ModelMarketRate marketRate = marketRateList.get(i);
					marketRate.setOrientationLandscape(landscape);
					marketRateList.set(i, marketRate);
				}
				myMarketRateRecyclerViewAdapter.setMarketRateList(marketRateList);
			}
		});
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Fails fast when the host cannot receive callbacks.
		if (context instanceof OnListFragmentInteractionListener)
		{
			mListener = (OnListFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString()
					+ " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the host so the click handlers and onResume stop calling it after detach.
		mListener = null;
	}


	/*
	 * Interface that will allow us to communicate between this fragment and matchDetailActivity
	 */
	public interface OnListFragmentInteractionListener
	{
		void onListFragmentInteraction(ModelMarketRate item);

		void onClickAddWindow();

		void onClickDeleteWindow(ModelMatchOddsInfo modelMatchOddsInfo);

		/**
		 * Called from onResume with the match id and the trimmed market name.
		 */
		void onMarketRateFragmentCreated(String matchId, String marketId);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first, so the host may receive the same pair several
		// times.
		if (null != mListener && null != modelMatchOddsInfo)
			mListener.onMarketRateFragmentCreated(modelMatchOddsInfo.getMatchId(), modelMatchOddsInfo.getName().trim());
	}
}
