/*
 * Lists the runs for two teams, one row per over. Rows alternate between the accent color and a
 * dark overlay by position. The constructor is package-private and reads the commentary font style
 * once from preferences. setOverScoreList replaces the list and redraws every row.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.matchdetails.model.ModelOverScore;
import com.evvirio.utility.Utils;

import java.util.List;

public class MyOverScoreRecyclerViewAdapter extends RecyclerView.Adapter<MyOverScoreRecyclerViewAdapter.ViewHolder>
{

	// Context
	private Context mContext;

	// Data Set
	private List<ModelOverScore> mOverScoreList;

	// Text style
	private int styleOfTextView;

	/**
	 * The list is kept by reference and must not be null, since getItemCount reads its size.
	 */
	MyOverScoreRecyclerViewAdapter(Context context, List<ModelOverScore> items)
	{
		mContext = context;
		mOverScoreList = items;

		styleOfTextView = Utils.getPrefFontCommentaryStyle(context);


	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.fragment_over_score, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		try
		{
			// Uses the holder's adapter position, not the position argument. If it is NO_POSITION
			// (-1), get throws and the catch leaves the row unbound.
			holder.mItem = mOverScoreList.get(holder.getAdapterPosition());
			holder.textViewOverNo.setText(holder.mItem.getOver());
			// Appending "" shows a missing run count as the text "null".
			holder.textViewT1Run.setText(holder.mItem.getT1Run() + "");
			holder.textViewT2Run.setText(holder.mItem.getT2Run() + "");
			// The chosen font style goes first, as setTextAppearance also resets the color.
			holder.textViewOverNo.setTextAppearance(mContext, styleOfTextView);
			holder.textViewT1Run.setTextAppearance(mContext, styleOfTextView);
			holder.textViewT2Run.setTextAppearance(mContext, styleOfTextView);

			// Even positions use the accent color and odd ones the overlay: rows 0, 2 and 4 are
			// accent, rows 1 and 3 overlay. The color is set after the style so it wins.
			if (holder.getAdapterPosition() % 2 == 0)
			{
				holder.textViewOverNo.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
				holder.textViewT1Run.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
				holder.textViewT2Run.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
			}
			else
			{
				holder.textViewOverNo.setTextColor(mContext.getResources().getColor(R.color.dark_black_overlay));
				holder.textViewT1Run.setTextColor(mContext.getResources().getColor(R.color.dark_black_overlay));
				holder.textViewT2Run.setTextColor(mContext.getResources().getColor(R.color.dark_black_overlay));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public List<ModelOverScore> getOverScoreList()
	{
		return mOverScoreList;
	}

	/**
	 * Replaces the list reference and redraws all rows, which also recomputes the alternating
	 * colors.
	 */
	public void setOverScoreList(List<ModelOverScore> mOverScoreList)
	{
		this.mOverScoreList = mOverScoreList;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return mOverScoreList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private final View mView;
		private final TextView textViewOverNo;
		private final TextView textViewT1Run;
		private final TextView textViewT2Run;

		private ModelOverScore mItem;

		/**
		 * Private constructor; only this adapter creates holders.
		 */
		private ViewHolder(View view)
		{
			super(view);
			mView = view;
			textViewOverNo = view.findViewById(R.id.textViewOverNo);
			textViewT1Run = view.findViewById(R.id.team1Run);
			textViewT2Run = view.findViewById(R.id.team2Run);
		}
	}
}
