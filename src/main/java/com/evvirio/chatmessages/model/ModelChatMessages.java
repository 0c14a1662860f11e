package com.evvirio.chatmessages.model;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message: Msg and SendTime as the server sends them, with the read flag and the time
 * the row was stored. The server sends no read flag, so a new message starts unread ("false").
 */
public class ModelChatMessages {

    @SerializedName("Msg")
    private String Msg;
    @SerializedName("SendTime")
    private String SendTime;
    private String isRead = String.valueOf(false);
    private String timestamp;

    public ModelChatMessages() {
    }

    public ModelChatMessages(String msg, String sendTime, String isRead, String timestamp) {
        Msg = msg;
        SendTime = sendTime;
        this.isRead = isRead;
        this.timestamp = timestamp;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }

    public String getMessageRead() {
        return isRead;
    }

    public void setMessageRead(String isRead) {
        this.isRead = isRead;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
