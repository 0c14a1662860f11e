/*
 * RecyclerView adapter that shows ModelChatMessages as rows with a message text and a formatted
 * send time. It keeps the list it is given, and getChatMessagesList returns that same list, so
 * ChatMessagesActivity changes it in place and makes the notify calls itself. setChatMessagesList
 * swaps in a new list and refreshes every row. Row taps go to the listener, if one is set,
 * together with the bound item.
 */
package com.evvirio.chatmessages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.utility.Constants;
import com.evvirio.utility.Utils;

import java.util.List;

public class MyChatMessagesRecyclerViewAdapter extends RecyclerView.Adapter<MyChatMessagesRecyclerViewAdapter.ViewHolder> {

    private final ChatMessagesActivity.OnListFragmentInteractionListener mListener;
    private List<ModelChatMessages> chatMessagesList;

    public MyChatMessagesRecyclerViewAdapter(List<ModelChatMessages> items, ChatMessagesActivity.OnListFragmentInteractionListener listener) {
        chatMessagesList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_chatmessages, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The holder keeps the bound model so the click handler passes the item shown in that row.
        holder.chatMessages = chatMessagesList.get(position);
        holder.mMessageTitle.setText(chatMessagesList.get(position).getMsg());
        // The stored send time is passed through Utils.getFormattedDateTime with the output chat
        // format for display.
        holder.mMessageTime.setText(Utils.getFormattedDateTime(Constants.CHAT_DATE_FORMAT_OUT,holder.chatMessages.getSendTime()));

        // The click handler is set again on every bind because holders are reused for other
        // positions.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.chatMessages);
                }
            }
        });
    }

    public List<ModelChatMessages> getChatMessagesList() {
        return chatMessagesList;
    }

    /**
     * Replaces the list reference and refreshes every row, for example after a reload from the
     * database.
     */
    public void setChatMessagesList(List<ModelChatMessages> chatMessagesList) {
        this.chatMessagesList = chatMessagesList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must not be null; the constructor and setter store whatever list they are
        // given.
        return chatMessagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mMessageTitle;

        public final TextView mMessageTime;
        public ModelChatMessages chatMessages;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mMessageTitle = view.findViewById(R.id.chat_message_title);
            mMessageTime = view.findViewById(R.id.chat_message_time);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mMessageTitle.getText() + "'";
        }
    }
}
