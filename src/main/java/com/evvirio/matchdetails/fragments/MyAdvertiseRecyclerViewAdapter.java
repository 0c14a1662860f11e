/*
 * Lists advertisements as cards showing a title and a description. Tapping a card opens the item's
 * URL with an ACTION_VIEW intent. Any error from parsing the URL or starting the activity, such as
 * no app handling the link, is printed and ignored. setArrayListAdvertisement replaces the whole
 * list and redraws every card.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.authentication.model.response.ModelAdvertisment;

import java.util.List;

public class MyAdvertiseRecyclerViewAdapter extends RecyclerView.Adapter<MyAdvertiseRecyclerViewAdapter.ViewHolder>
{

	// Context
	private Context mContext;

	// Data Set
	private List<ModelAdvertisment> arrayListAdvertisement;

	/**
	 * The list is kept by reference, so later changes by the caller show up after the next notify.
	 */
	public MyAdvertiseRecyclerViewAdapter(Context context, List<ModelAdvertisment> items)
	{
		mContext = context;
		arrayListAdvertisement = items;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.fragment_advertise, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		holder.mItem = arrayListAdvertisement.get(position);
		holder.textViewTitle.setText(holder.mItem.getTitle());
		holder.textViewDesc.setText(holder.mItem.getDesc());

		// The click handler is set again on each bind. It reads holder.mItem when clicked, so a
		// recycled card opens the item it currently shows.
		holder.mView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.mItem.getUrl()));
					mContext.startActivity(i);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public int getItemCount()
	{
		return arrayListAdvertisement.size();
	}

	/**
	 * Swaps the list reference and redraws all cards; no per-item change animation.
	 */
	public void setArrayListAdvertisement(List<ModelAdvertisment> arrayListAdvertisement)
	{
		this.arrayListAdvertisement = arrayListAdvertisement;
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * The item bound last, read by the click handler.
		 */
		public ModelAdvertisment mItem;
		public final View viewItem;
		public final View mView;
		public final TextView textViewTitle;
		public final TextView textViewDesc;


		public ViewHolder(View view)
		{
			super(view);
			mView = view;
			viewItem = view.findViewById(R.id.cardview_advertisement_fragment);
			textViewTitle = view.findViewById(R.id.textViewTitle);
			textViewDesc = view.findViewById(R.id.textViewDesc);
		}

		@Override
		public String toString()
		{
			// Debug label including the shown title.
			return super.toString() + " '" + textViewTitle.getText() + "'";
		}
	}
}
