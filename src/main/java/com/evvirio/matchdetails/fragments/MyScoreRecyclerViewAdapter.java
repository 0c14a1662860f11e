/*
 * Shows one row per team score: team name, runs and overs, plus fours, sixes, wides and run rate
 * unless the match is a test match. An icon marks the row as batting or bowling, chosen from text
 * containing "Ball" or "Bat", and a hint line appears only when there is hint text. The match type
 * and font style are fixed when the adapter is built. The icon and hint steps each have their own
 * try, so a failure there still lets the later styling run.
 */
package com.evvirio.matchdetails.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.matchdetails.model.ModelScore;
import com.evvirio.utility.Constants;
import com.evvirio.utility.Utils;

import java.util.List;

public class MyScoreRecyclerViewAdapter extends RecyclerView.Adapter<MyScoreRecyclerViewAdapter.ViewHolder>
{

    // Context
    private Context mContext;

    // Data Set
    private List<ModelScore> mScoreList;

    // Listener
    private final ScoreFragment.OnListFragmentInteractionListener mListener;

    // Text style
    private int styleOfTextView;

    // Match Type
    private int mMatchType;

    public MyScoreRecyclerViewAdapter(Context context, List<ModelScore> items, ScoreFragment.OnListFragmentInteractionListener listener, int matchType)
    {
        mContext = context;
        mScoreList = items;
        mListener = listener;
        mMatchType = matchType;

        styleOfTextView = Utils.getPrefFontScoreStyle(context);

    }

    @Override
    public MyScoreRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_score, parent, false);
        return new MyScoreRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyScoreRecyclerViewAdapter.ViewHolder holder, int position)
    {
        try
        {
            // The holder's adapter position is used instead of the position argument. A
            // NO_POSITION (-1) value makes get throw, which the outer catch absorbs.
            holder.mItem = mScoreList.get(holder.getAdapterPosition());

            holder.textViewName.setText(holder.mItem.getTeam());

            holder.textViewRun.setText(holder.mItem.getRuns());
            holder.textViewOver.setText(holder.mItem.getOver());
            holder.textViewFour.setText(holder.mItem.getFour());
            holder.textViewSix.setText(holder.mItem.getSix());
            holder.textViewWide.setText(holder.mItem.getWide());
            holder.textViewRunRate.setText(holder.mItem.getRunRate());

            // These views are never set back to VISIBLE here. That works because mMatchType is
            // fixed per adapter, so every row of one adapter gets the same choice.
            if (mMatchType == Constants.MATCH_TEST)
            {
                holder.textViewFour.setVisibility(View.GONE);
                holder.textViewSix.setVisibility(View.GONE);
                holder.textViewWide.setVisibility(View.GONE);
                holder.textViewRunRate.setVisibility(View.GONE);
            }

            try
            {
                // When the value is empty, the icon keeps the visibility and image it had from an
                // earlier bind.
                if (!TextUtils.isEmpty(holder.mItem.getBatBall()))
                {
                    // "Ball" is checked first and the match is case-sensitive. "Bat/Ball" shows
                    // the ball icon, and "ball" matches neither check, so the icon is hidden.
                    if (holder.mItem.getBatBall().contains("Ball"))
                    {
                        holder.imageViewBallBat.setVisibility(View.VISIBLE);
                        holder.imageViewBallBat.setImageResource(R.drawable.ball_white);
                    }
                    else if (holder.mItem.getBatBall().contains("Bat"))
                    {
                        holder.imageViewBallBat.setVisibility(View.VISIBLE);
                        holder.imageViewBallBat.setImageResource(R.drawable.bat_white);
                    }
                    else
                        holder.imageViewBallBat.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // A null or empty hint hides the line and clears its text, so a recycled row shows
                // no stale hint.
                holder.textViewHint.setVisibility(TextUtils.isEmpty(holder.mItem.getHint()) ? View.GONE : View.VISIBLE);
                holder.textViewHint.setText(TextUtils.isEmpty(holder.mItem.getHint()) ? null : holder.mItem.getHint());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The team name is styled first and then colored yellow, so the style's own color does
            // not replace it.
            holder.textViewName.setTextAppearance(mContext, styleOfTextView);
            holder.textViewName.setTextColor(mContext.getResources().getColor(R.color.colorYellow));

            holder.textViewRun.setTextAppearance(mContext, styleOfTextView);
            holder.textViewOver.setTextAppearance(mContext, styleOfTextView);
            holder.textViewFour.setTextAppearance(mContext, styleOfTextView);
            holder.textViewWide.setTextAppearance(mContext, styleOfTextView);
            holder.textViewRunRate.setTextAppearance(mContext, styleOfTextView);
            holder.textViewSix.setTextAppearance(mContext, styleOfTextView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the list reference and redraws every row.
     */
    public void setScoreList(List<ModelScore> mScoreList)
    {
        this.mScoreList = mScoreList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ModelScore> getScoreList()
    {
        return mScoreList;
    }

    @Override
    public int getItemCount()
    {
        // The list must not be null; an empty list gives zero rows.
        return mScoreList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView textViewHint;
        public final TextView textViewName;

        public final TextView textViewRun;
        public final TextView textViewOver;
        public final TextView textViewFour;
        public final TextView textViewSix;
        public final TextView textViewWide;
        public final TextView textViewRunRate;

        public final ImageView imageViewBallBat;

        public ModelScore mItem;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            textViewHint = view.findViewById(R.id.textViewHint);
            textViewName = view.findViewById(R.id.textViewName);

            textViewRun = view.findViewById(R.id.textViewRun);
            textViewOver = view.findViewById(R.id.textViewOver);
            textViewFour = view.findViewById(R.id.textViewFour);
            textViewSix = view.findViewById(R.id.textViewSix);
            textViewWide = view.findViewById(R.id.textViewWide);
            textViewRunRate = view.findViewById(R.id.textViewRunRate);

            imageViewBallBat = view.findViewById(R.id.imageViewBallBat);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + textViewName.getText() + "'";
        }
    }
}
