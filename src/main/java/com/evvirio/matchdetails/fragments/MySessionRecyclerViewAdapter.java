/*
 * Binds a list of ModelSession rows into RecyclerView items inflated from fragment_session, each
 * showing a session head, no and yes values with their prices, and a ball status. Font styles are
 * read from preferences once in the constructor and reapplied on every bind. Four side layouts are
 * shown or hidden per item according to its landscape flag. The list passed in is held by
 * reference and returned as-is by getSessionList, so a caller that changes it must notify the
 * adapter itself.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.matchdetails.model.ModelSession;
import com.evvirio.utility.Utils;

import java.util.List;

public class MySessionRecyclerViewAdapter extends RecyclerView.Adapter<MySessionRecyclerViewAdapter.ViewHolder> {

    private final SessionFragment.OnListFragmentInteractionListener mListener;
    private List<ModelSession> mSessionList;
    private Context mContext;
    private int styleOfTextView;
    private int styleOfScoreTextView;

    public MySessionRecyclerViewAdapter(Context context, List<ModelSession> items, SessionFragment.OnListFragmentInteractionListener listener) {
        mContext = context;
        mSessionList = items;
        mListener = listener;

        // Text appearance styles are read once here, so a font preference change only affects
        // adapters built afterwards.
        styleOfTextView = Utils.getPrefFontMarketRateStyle(context);
        styleOfScoreTextView = Utils.getPrefFontScoreStyle(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_session, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = mSessionList.get(position);
            holder.textViewName.setText(holder.mItem.getSessionHead());
            holder.textViewNo.setText(holder.mItem.getNo());
            holder.textViewNoPrice.setText(holder.mItem.getNoValue());
            holder.textViewYes.setText(holder.mItem.getYes());
            holder.textViewYesPrice.setText(holder.mItem.getYesValue());
            holder.textViewBallStatus.setText(holder.mItem.getBallRun());

            // Both branches set all four layouts because holders are recycled; setting only one
            // state would let a row keep the visibility left by whichever item last used the
            // holder.
            if (holder.mItem.isOrientationLandscape()) {
                holder.layoutLeft1.setVisibility(View.VISIBLE);
                holder.layoutLeft2.setVisibility(View.VISIBLE);
                holder.layoutRight1.setVisibility(View.VISIBLE);
                holder.layoutRight2.setVisibility(View.VISIBLE);
            }
            else {
                holder.layoutLeft1.setVisibility(View.GONE);
                holder.layoutLeft2.setVisibility(View.GONE);
                holder.layoutRight1.setVisibility(View.GONE);
                holder.layoutRight2.setVisibility(View.GONE);
            }

            holder.textViewName.setTextAppearance(mContext, styleOfScoreTextView);
            // The colour is set after setTextAppearance because applying a style can replace the
            // text colour with the style's own.
            holder.textViewName.setTextColor(mContext.getResources().getColor(android.R.color.black));
            holder.textViewNo.setTextAppearance(mContext, styleOfTextView);
            holder.textViewYes.setTextAppearance(mContext, styleOfTextView);
            holder.textViewBallStatus.setTextAppearance(mContext, styleOfTextView);
            holder.textViewBallStatus.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }
        catch (Exception e) {
            // Any failure while binding, such as a null field on the model, is only printed, so
            // the row may be left partly showing its previous item's values.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mSessionList.size();
    }

    public List<ModelSession> getSessionList() {
        return mSessionList;
    }

    /**
     * Looks up each child view once per inflated layout so binding does not search the hierarchy
     * again; mItem records which model the row currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView textViewName;
        public final TextView textViewNo;
        public final TextView textViewNoPrice;
        public final TextView textViewYes;
        public final TextView textViewYesPrice;
        public final TextView textViewBallStatus;
        private final View layoutLeft1;
        private final View layoutLeft2;
        private final View layoutRight1;
        private final View layoutRight2;
        public ModelSession mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            textViewName = view.findViewById(R.id.textViewName);
            textViewNo = view.findViewById(R.id.textViewNo);
            textViewNoPrice = view.findViewById(R.id.textViewNoPrice);
            textViewYes = view.findViewById(R.id.textViewYes);
            textViewYesPrice = view.findViewById(R.id.textViewYesPrice);
            textViewBallStatus = view.findViewById(R.id.textViewBallStatus);
            layoutLeft1 = view.findViewById(R.id.layoutLeft1);
            layoutLeft2 = view.findViewById(R.id.layoutLeft2);
            layoutRight1 = view.findViewById(R.id.layoutRight1);
            layoutRight2 = view.findViewById(R.id.layoutRight2);
        }

        @Override
        public String toString() {
            // Appends the current name text to the default description for debugging output.
            return super.toString() + " '" + textViewName.getText() + "'";
        }
    }
}
