/*
 * Backs a dialog with a RecyclerView of entries and a parallel boolean array holding each row's
 * check state, indexed the same way as the list. The check boxes write only into that array, and
 * the entries' flags change only when OK is pressed, so Cancel leaves them untouched. Both buttons
 * report through the listener and leave closing the dialog to it; with no listener set, neither
 * button does anything.
 */
package com.evvirio.matchdetails.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.marketwatch.model.ModelMatchOddsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The search window: lists every entry it is given with a check box set from isShown(). OK sets
 * setShown on the entries from the check boxes and reports the chosen ones; Cancel reports null.
 * The entries are kept by reference, so OK changes the caller's objects.
 */
public class SearchItemFragment extends DialogFragment {

    /**
     * The list and the flags are set in newInstance and not stored in the fragment's arguments, so
     * a fragment rebuilt by the framework starts with these empty defaults.
     */
    private List<ModelMatchOddsInfo> matchOddsInfoList = new ArrayList<>();
    private boolean[] checked = new boolean[0];
    private OnListFragmentInteractionListener mListener;

    public SearchItemFragment() {
    }

    public static SearchItemFragment newInstance(List<ModelMatchOddsInfo> matchOddsInfoList) {
        SearchItemFragment fragment = new SearchItemFragment();
        fragment.matchOddsInfoList = matchOddsInfoList;
        // checked[i] mirrors the entry at index i. The two must keep the same length and order,
        // because the OK handler and the adapter index them together.
        fragment.checked = new boolean[matchOddsInfoList.size()];
        for (int i = 0; i < fragment.checked.length; i++) {
            fragment.checked[i] = matchOddsInfoList.get(i).isShown();
        }
        return fragment;
    }

    public void setSearchItemFragmentInteractionListener(OnListFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_item, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.search_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SearchItemAdapter());

        view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ModelMatchOddsInfo> chosenList = new ArrayList<>();
                for (int i = 0; i < matchOddsInfoList.size(); i++) {
                    // Every entry's flag is written, not only the ones that changed. For example,
                    // with flags false, true, true, the first entry is hidden and the list passed
                    // on holds the other two.
                    matchOddsInfoList.get(i).setShown(checked[i]);
                    if (checked[i]) {
                        chosenList.add(matchOddsInfoList.get(i));
                    }
                }
                if (mListener != null)
                    mListener.onSetMatchOddsInfoList(chosenList);
            }
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onSetMatchOddsInfoList(null);
            }
        });
        return view;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int position, ModelMatchOddsInfo selectedValue);

        void onSetMatchOddsInfoList(List<ModelMatchOddsInfo> list);
    }

    private class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_search_item_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            ModelMatchOddsInfo item = matchOddsInfoList.get(position);
            holder.textViewName.setText(item.getFullName() + "\n" + item.getName());
            // The old listener is detached first, so setting the checked state of a recycled row
            // does not write into the slot of the row it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checked[position]);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses the holder's current adapter position, so the right slot is written
                    // even if the row moved after it was bound.
                    checked[holder.getAdapterPosition()] = isChecked;
                }
            });
            holder.textViewName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the position at click time, for the same reason as in the check-box
                    // listener.
                    int adapterPosition = holder.getAdapterPosition();
                    if (mListener != null)
                        mListener.onListFragmentInteraction(adapterPosition, matchOddsInfoList.get(adapterPosition));
                }
            });
        }

        @Override
        public int getItemCount() {
            return matchOddsInfoList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final CheckBox checkBox;
            private final TextView textViewName;

            ViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.search_item_checkbox);
                textViewName = view.findViewById(R.id.search_item_textview_name);
            }
        }
    }
}
