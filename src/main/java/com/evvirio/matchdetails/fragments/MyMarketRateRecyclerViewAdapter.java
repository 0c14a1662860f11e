/*
 * Renders each market rate as a row with a bet name and three B and three L value/price pairs. The
 * second and third pairs of each side are shown only when the item's landscape flag is set;
 * otherwise only the first pair shows. Font styles come from preferences once, in the constructor.
 * The list can be replaced with setMarketRateList, and MarketRateFragment also changes it in place
 * through getMarketRateList.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.matchdetails.model.ModelMarketRate;
import com.evvirio.utility.Utils;

import java.util.List;

public class MyMarketRateRecyclerViewAdapter extends RecyclerView.Adapter<MyMarketRateRecyclerViewAdapter.ViewHolder>
{

	// Context
	private Context mContext;

	// Data Set
	private List<ModelMarketRate> mMarketRateList;

	// Listener
	private final MarketRateFragment.OnListFragmentInteractionListener mListener;

	// Text styles
	private int styleOfTextView;
	/**
	 * Style resource ids read once, so a later preference change needs a new adapter.
	 */
	private int styleOfScore;

	public MyMarketRateRecyclerViewAdapter(Context context, List<ModelMarketRate> items, MarketRateFragment.OnListFragmentInteractionListener listener)
	{
		mContext = context;
		// Held by reference; MarketRateFragment starts it as an empty list, so there are no rows
		// until rates arrive.
		mMarketRateList = items;
		mListener = listener;
		styleOfTextView = Utils.getPrefFontMarketRateStyle(context);
		styleOfScore = Utils.getPrefFontScoreStyle(context);

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.fragment_marketrate, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		try
		{
			// Any error while binding is printed, and the row keeps whatever the recycled holder
			// showed before the failure.
			holder.mItem = mMarketRateList.get(position);
			holder.textViewName.setText(holder.mItem.getBetName());

			holder.textViewB1.setText(holder.mItem.getB1());
			holder.textViewB1Price.setText(holder.mItem.getB1Price());

			holder.textViewB2.setText(holder.mItem.getB2());
			holder.textViewB2Price.setText(holder.mItem.getB2Price());

			holder.textViewB3.setText(holder.mItem.getB3());
			holder.textViewB3Price.setText(holder.mItem.getB3Price());

			holder.textViewL1.setText(holder.mItem.getL1());
			holder.textViewL1Price.setText(holder.mItem.getL1Price());

			holder.textViewL2.setText(holder.mItem.getL2());
			holder.textViewL2Price.setText(holder.mItem.getL2Price());

			holder.textViewL3.setText(holder.mItem.getL3());
			holder.textViewL3Price.setText(holder.mItem.getL3Price());


			// GONE, not INVISIBLE, so the hidden pairs take no space in the row.
			if (holder.mItem.isOrientationLandscape())
			{
				holder.layoutB2.setVisibility(View.VISIBLE);
				holder.layoutB3.setVisibility(View.VISIBLE);

				holder.layoutL2.setVisibility(View.VISIBLE);
				holder.layoutL3.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.layoutB2.setVisibility(View.GONE);
				holder.layoutB3.setVisibility(View.GONE);

				holder.layoutL2.setVisibility(View.GONE);
				holder.layoutL3.setVisibility(View.GONE);
			}

			// Styles are applied on every bind so recycled rows match. The name color is set after
			// its style because a text appearance can carry its own color. The price views are not
			// styled.
			holder.textViewName.setTextAppearance(mContext, styleOfScore);
			holder.textViewName.setTextColor(mContext.getResources().getColor(android.R.color.black));

			holder.textViewB1.setTextAppearance(mContext, styleOfTextView);
			holder.textViewB2.setTextAppearance(mContext, styleOfTextView);
			holder.textViewB3.setTextAppearance(mContext, styleOfTextView);

			holder.textViewL1.setTextAppearance(mContext, styleOfTextView);
			holder.textViewL2.setTextAppearance(mContext, styleOfTextView);
			holder.textViewL3.setTextAppearance(mContext, styleOfTextView);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public int getItemCount()
	{
		return mMarketRateList.size();
	}

	public List<ModelMarketRate> getMarketRateList()
	{
		return mMarketRateList;
	}

	/**
	 * Replaces the list reference and redraws every row; setLandscape also passes the same list
	 * back through here to force a redraw.
	 */
	public void setMarketRateList(List<ModelMarketRate> mMarketRateList)
	{
		this.mMarketRateList = mMarketRateList;
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private final View mView;
		private final TextView textViewName;

		private final TextView textViewB1;
		private final TextView textViewB1Price;

		/**
		 * Container for the second B pair, hidden unless the item is in landscape.
		 */
		private final View layoutB2;
		private final TextView textViewB2;
		private final TextView textViewB2Price;

		private final View layoutB3;
		private final TextView textViewB3;
		private final TextView textViewB3Price;

		private final TextView textViewL1;
		private final TextView textViewL1Price;

		private final View layoutL2;
		private final TextView textViewL2;
		private final TextView textViewL2Price;

		private final View layoutL3;
		private final TextView textViewL3;
		private final TextView textViewL3Price;

		/**
		 * The item bound last to this row.
		 */
		private ModelMarketRate mItem;

		public ViewHolder(View view)
		{
			super(view);
			mView = view;
			textViewName = view.findViewById(R.id.textViewName);

			textViewB1 = view.findViewById(R.id.textViewB1);
			textViewB1Price = view.findViewById(R.id.textViewB1Price);

			layoutB2 = view.findViewById(R.id.layoutB2);
			textViewB2 = view.findViewById(R.id.textViewB2);
			textViewB2Price = view.findViewById(R.id.textViewB2Price);

			layoutB3 = view.findViewById(R.id.layoutB3);
			textViewB3 = view.findViewById(R.id.textViewB3);
			textViewB3Price = view.findViewById(R.id.textViewB3Price);

			textViewL1 = view.findViewById(R.id.textViewL1);
			textViewL1Price = view.findViewById(R.id.textViewL1Price);

			layoutL2 = view.findViewById(R.id.layoutL2);
			textViewL2 = view.findViewById(R.id.textViewL2);
			textViewL2Price = view.findViewById(R.id.textViewL2Price);

			layoutL3 = view.findViewById(R.id.layoutL3);
			textViewL3 = view.findViewById(R.id.textViewL3);
			textViewL3Price = view.findViewById(R.id.textViewL3Price);
		}

		@Override
		public String toString()
		{
			return super.toString() + " '" + textViewName.getText() + "'";
		}
	}
}
