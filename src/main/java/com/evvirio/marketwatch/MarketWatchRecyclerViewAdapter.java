/*
 * Binds a list of ModelMatchOddsInfo rows to cardview_market_watch cards in a RecyclerView.
 * ViewHolder finds each card's views once and keeps the card's inflated layout params, and
 * onBindViewHolder fills those views from the item at the bound position. Clicks are passed on to
 * OnListFragmentInteractionListener as the holder's current adapter position. The adapter holds
 * the caller's list by reference. sortArrayListMatchInfo reorders that list in place and
 * getMarketWatchList hands it out, and neither notifies the adapter, so whoever changes the list
 * must request a refresh.
 */
package com.evvirio.marketwatch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;
import com.evvirio.utility.Constants;
import com.evvirio.utility.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketWatchRecyclerViewAdapter extends RecyclerView.Adapter<MarketWatchRecyclerViewAdapter.ViewHolder> {

    /**
     * Same list object passed to the constructor; the adapter does not copy it.
     */
    private List<ModelMatchOddsInfo> arrayListMatchInfo;
    private final OnListFragmentInteractionListener mListener;

    MarketWatchRecyclerViewAdapter(List<ModelMatchOddsInfo> items, OnListFragmentInteractionListener listener) {
        arrayListMatchInfo = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the card layout params from the parent
        // without attaching it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_market_watch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            // Guards against a position at or past the list size, in which case nothing is bound.
            if (getItemCount() > position) {
                holder.mItem = arrayListMatchInfo.get(position);

                // Rows named "Score" or "Session" (any case) get a 0x0 size, so they take no space
                // in the list; any other row gets its inflated size back, as holders are recycled.
                // A null name throws here, and the outer catch leaves the row unbound.
                holder.mView.setLayoutParams(holder.mLayoutParams);
                if (holder.mItem.getName().equalsIgnoreCase(Constants.SCORE_VIEW)) {
                    holder.mView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                }

                if (holder.mItem.getName().equalsIgnoreCase(Constants.SESSION_VIEW)) {
                    holder.mView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                }

                try {
                    // Splits on the case-sensitive "Vs", so "India Vs Australia" gives ["India ",
                    // " Australia"]; with no "Vs", split[1] throws and the catch below shows the
                    // full name unformatted.
                    String[] split = holder.mItem.getFullName().split("Vs");
                    SpannableStringBuilder spanTxt = new SpannableStringBuilder();
                    spanTxt.append(split[0]);
                    spanTxt.append("\n");
                    spanTxt.append("Vs");
                    spanTxt.append("\n");
                    // Colours only the "\nVs\n" part: for "India " the span runs from 6 to 10, the
                    // length after the three appends.
                    spanTxt.setSpan(new ForegroundColorSpan(holder.mView.getResources().getColor(R.color.colorAccent)), split[0].length(), spanTxt.length(), 0);
                    spanTxt.append(split[1]);
                    holder.mTextViewTitle.setText(spanTxt, TextView.BufferType.SPANNABLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.mTextViewTitle.setText(holder.mItem.getFullName());
                }

                holder.mTextViewEvent.setText(holder.mItem.getName());
                holder.mTextViewStatus.setText(holder.mItem.getStatus());
                holder.mTextViewMatchVolume.setText(holder.mItem.getVolume());
                holder.mTextViewCountDown.setText(holder.mItem.getCountDown());
                holder.mTextViewTime.setText(holder.mItem.getTime());
                // Replaces the raw time set on the line above with the result of
                // Utils.getFormattedDateTime for the pattern "dd-MMM hh:mm aa".
                holder.mTextViewTime.setText(Utils.getFormattedDateTime("dd-MMM hh:mm aa", holder.mItem.getTime()));

                // Appending "" turns a null odds value into the text "null" instead of throwing.
                holder.mTextViewBackF.setText(holder.mItem.getBackF() + "");
                holder.mTextViewBackS.setText(holder.mItem.getBackS() + "");
                holder.mTextViewLayF.setText(holder.mItem.getLayF() + "");
                holder.mTextViewLayS.setText(holder.mItem.getLayS() + "");

                // A new listener is set on every bind. It reads getAdapterPosition at click time,
                // so it reports the row's current place after inserts or moves, or
                // RecyclerView.NO_POSITION while a layout update is pending.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the listener that an item has been selected.
                            mListener.onListFragmentInteraction(holder.getAdapterPosition());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a null name, is only logged, and the recycled card keeps
            // whatever it showed before.
            e.printStackTrace();
        }
    }

    //This method will sort the arrayListMatchInfo according to match Id.
    void sortArrayListMatchInfo() {
        // Sorts in place with a case-insensitive comparison of match ids; a null id throws
        // NullPointerException.
        Collections.sort(arrayListMatchInfo, new Comparator<ModelMatchOddsInfo>() {
            @Override
            public int compare(ModelMatchOddsInfo obj1, ModelMatchOddsInfo obj2) {
                return obj1.getMatchId().compareToIgnoreCase(obj2.getMatchId());
            }
        });
    }

    /**
     * Returns the live list, so changes made through it show up in the adapter after the next
     * refresh.
     */
    List<ModelMatchOddsInfo> getMarketWatchList() {
        return arrayListMatchInfo;
    }

    @Override
    public int getItemCount() {
        return arrayListMatchInfo.size();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int position);
    }

    /**
     * Caches a card's child views so binding avoids repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextViewTitle, mTextViewEvent, mTextViewStatus, mTextViewMatchVolume, mTextViewCountDown, mTextViewTime, mTextViewBackF, mTextViewBackS, mTextViewLayF, mTextViewLayS;
        private final View mView;
        /**
         * Captured at construction so that onBindViewHolder can restore the full size of a card
         * that was shrunk to 0x0 for an earlier item.
         */
        private final ViewGroup.LayoutParams mLayoutParams;
        /**
         * Set on every bind and read by the click handling and the binding code.
         */
        public ModelMatchOddsInfo mItem;

        private ViewHolder(View v) {
            super(v);
            mView = v;
            mLayoutParams = v.getLayoutParams();
            mTextViewTitle = v.findViewById(R.id.cardview_market_watch_textview_match_title);
            mTextViewEvent = v.findViewById(R.id.cardview_market_watch_textview_event);
            mTextViewStatus = v.findViewById(R.id.cardview_market_watch_textview_status);
            mTextViewMatchVolume = v.findViewById(R.id.cardview_market_watch_textview_match_volume);
            mTextViewCountDown = v.findViewById(R.id.cardview_market_watch_textview_countdown);
            mTextViewTime = v.findViewById(R.id.cardview_market_watch_textview_time);
            mTextViewBackF = v.findViewById(R.id.cardview_market_watch_textview_backf);
            mTextViewBackS = v.findViewById(R.id.cardview_market_watch_textview_backs);
            mTextViewLayF = v.findViewById(R.id.cardview_market_watch_textview_layf);
            mTextViewLayS = v.findViewById(R.id.cardview_market_watch_textview_lays);
        }

        @Override
        public String toString() {
            // Adds the title text to the default description for easier logging.
            return super.toString() + " '" + mTextViewTitle.getText().toString() + "'";
        }
    }
}
